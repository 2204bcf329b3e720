/*
 * Runs a two-field password entry through modes held in mMode. At rest only the first field shows,
 * masked, and tapping it enters edit mode, which unmasks it and shows the repeat field and lock
 * icon. Each text change in either field passes through pwdCompare to updateIconsAndViews. When
 * the first text reaches SecurityUtils.PASS_MIN_LENGTH and equals the repeat, a lock animation
 * plays and its end listener enters check mode. Check mode collapses to the masked first field and
 * runs the action from setFinalAction, or returns to rest after 1.5 s.
 */
package de.dorrotix.dictanet_1.components;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;

import de.dorrotix.components.Custom_EditText_Clearable;
import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.SecurityUtils;

public class Custom_Repeat_Pwd_Entry extends LinearLayout {
    private RelativeLayout mLeftContainer;
    private LinearLayout mCenterContainer;
    private ImageView mLeftIcon, mRightIcon, mToolTip;
    private Custom_EditText_Clearable mPwdField1, mPwdField2;
    private String tool_tip;
    private RelativeLayout mRightContainer;
    /**
     * Set when the content of a field really changes during edit mode; cleared only through
     * setFormChanged.
     */
    private boolean changed = false;
    private int reveal_icon;

    /**
     * MODE_CHECK and MODE_DONE share the value 2, so every comparison on mMode treats them as the
     * same mode.
     */
    private static final int MODE_CHECK = 2;
    private static final int MODE_DONE = 2;

    private static final int MODE_EDIT = 1;
    private static final int MODE_SHOW = 3;
    private static final int MODE_DEFAULT = 0;

    /**
     * Every listener below branches on this value. setMode is the usual way to change it, but
     * updateIconsAndViews sets MODE_CHECK directly when it starts the animation.
     */
    private int mMode = MODE_DEFAULT;

    /**
     * Run on reaching check mode; while it is null, the entry instead falls back to rest mode
     * after a delay.
     */
    private Runnable action = null;

    /**
     * When false, the lock column is hidden and the fields take its width, see switchSizeMode.
     */
    private boolean showLock = true;

    /**
     * This constructor reads no attributes and sets no initial mode, so showLock stays true,
     * tool_tip stays null and reveal_icon stays 0.
     */
    public Custom_Repeat_Pwd_Entry(Context mContext) {
        super(mContext);
        LayoutInflater.from(mContext).inflate(R.layout.custom_repeat_pwd_entry, this);
        loadViews();
    }

    public Custom_Repeat_Pwd_Entry(Context mContext, AttributeSet attrSet) {
        super(mContext, attrSet);

        LayoutInflater.from(mContext).inflate(R.layout.custom_repeat_pwd_entry, this);

        loadViews();

        Resources res = getResources();

        // Both hints fall back to the same string resource. The tooltip stays null when unset, and
        // the reveal icon defaults to cb_eye_vector.
        TypedArray attributes = mContext.obtainStyledAttributes(attrSet, R.styleable.Custom_Repeat_Pwd_Entry);

        String field1Hint = attributes.getString(R.styleable.Custom_Repeat_Pwd_Entry_pwdHint);
        if(field1Hint == null) field1Hint = res.getString(R.string.custom_repeat_pwd_entry_field_hint);
        mPwdField1.setHint(field1Hint);


        String field2Hint = attributes.getString(R.styleable.Custom_Repeat_Pwd_Entry_repeatHint);
        if(field2Hint == null) field2Hint = res.getString(R.string.custom_repeat_pwd_entry_field_hint);
        mPwdField2.setHint(field2Hint);

        tool_tip = attributes.getString(R.styleable.Custom_Repeat_Pwd_Entry_toolTip);

        showLock = attributes.getBoolean(R.styleable.Custom_Repeat_Pwd_Entry_showLock, true);

        reveal_icon = attributes.getResourceId(R.styleable.Custom_Repeat_Pwd_Entry_pwdRevealIcon, R.drawable.cb_eye_vector);

        attributes.recycle();

        action = null;

        // Sizing comes before setMode. setMode(MODE_DEFAULT) may continue straight into MODE_SHOW
        // when the first field already holds a valid password.
        switchSizeMode();
        setMode(MODE_DEFAULT);
    }

    private void loadViews(){
        mLeftContainer = (RelativeLayout) findViewById(R.id.custom_repeat_pwd_entry_left_container);
        // A tap on the lock column goes to performClickOnPwd2, which either forwards a click to
        // the repeat field or re-runs the match check.
        mLeftContainer.setOnClickListener(performClickOnPwd2);

        mLeftIcon = (ImageView) findViewById(R.id.custom_repeat_pwd_entry_left_icon);
        mLeftIcon.setImageResource(R.drawable.ic_baseline_lock_open_24);
        // Tinted black here and again after every icon swap, since each setImageResource call
        // brings in a new drawable.
        DrawableCompat.setTint(mLeftIcon.getDrawable(), ContextCompat.getColor(getContext(), android.R.color.black));


        mPwdField1 = (Custom_EditText_Clearable) findViewById(R.id.custom_repeat_pwd_entry_field_top);
        mPwdField2 = (Custom_EditText_Clearable) findViewById(R.id.custom_repeat_pwd_entry_field_btm);


        mRightContainer = (RelativeLayout) findViewById(R.id.custom_repeat_pwd_entry_right_container);
        // In show mode the right column works as press-and-hold reveal: pressing unmasks the first
        // field, and lifting or cancelling masks it again. In rest mode a lift opens editing, and
        // in edit mode it re-runs the match check.
        mRightContainer.setOnTouchListener(new OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(mMode == MODE_SHOW) {
                            // The typeface is saved and restored around setInputType, so the field
                            // keeps its font when it switches between plain and password input.
                            Typeface tf = mPwdField1.getTypeface();
                            mPwdField1.setInputType(InputType.TYPE_CLASS_TEXT);
                            mPwdField1.setTypeface(tf);
                        }
                    break;

                    case MotionEvent.ACTION_CANCEL:
                        if(mMode == MODE_SHOW) {
                            Typeface tf = mPwdField1.getTypeface();
                            mPwdField1.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                            mPwdField1.setTypeface(tf);
                        }
                    break;

                    case MotionEvent.ACTION_UP:
                        switch (mMode){
                            case MODE_DEFAULT:
                                mPwdField1.performClick();
                            break;

                            case MODE_EDIT:
                                updateIconsAndViews(true);
                            break;

                            case MODE_SHOW:
                                Typeface tf = mPwdField1.getTypeface();
                                mPwdField1.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                                mPwdField1.setTypeface(tf);
                            break;
                        }
                        break;
                }
                // Returning true on ACTION_DOWN is what lets the later ACTION_UP or ACTION_CANCEL
                // of the same gesture reach this listener.
                return true;
            }

        });
        mRightIcon = (ImageView) findViewById(R.id.custom_repeat_pwd_entry_right_icon);
        mRightIcon.setImageResource(R.drawable.ic_channel_sign_vector_inactive);

        mToolTip = (ImageView) findViewById(R.id.custom_repeat_pwd_entry_right_tooltip);
        mToolTip.setImageResource(R.drawable.cb_dictanet_vector);
        mToolTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows tool_tip in a dialog; the cast requires this view's context to be a
                // FragmentActivity.
                Alert_Dialog
                    .showDialog(
                        ((FragmentActivity)getContext()).getSupportFragmentManager(),
                        Alert_Dialog.newInstance(R.string.dialog_header_tip,
                                R.layout.dialog_info_body,
                                tool_tip,
                                null
                        )
                    );
            }
        });

        mCenterContainer = (LinearLayout) findViewById(R.id.custom_repeat_pwd_entry_field_container);

        // The first field starts out non-focusable, so a tap arrives as a click; the handler below
        // makes it focusable only when editing begins.
        mPwdField1.setClickable(true);
        mPwdField1.setFocusable(false);
        mPwdField1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reacts from rest or show mode. The focus flags are set before
                // setMode(MODE_EDIT) so that its requestFocus can succeed.
                if(mMode == MODE_DEFAULT || mMode == MODE_SHOW) {
                    v.clearFocus();
                    v.setFocusableInTouchMode(true);
                    v.setFocusable(true);
                    setMode(MODE_EDIT);
                }
            }
        });

        // One watcher serves both fields, so a change in either one re-evaluates the pair.
        mPwdField1.addTextChangedListener(pwdCompare);
        mPwdField2.addTextChangedListener(pwdCompare);

        // The IME "next" action on either field moves focus and the keyboard to the repeat field;
        // other actions return false and keep their default handling.
        mPwdField1.setOnEditorActionListener(imeAction);
        mPwdField2.setOnEditorActionListener(imeAction);
    }

    private void switchSizeMode() {
        if(!showLock) {
            // Width 0 with weight 2 lets the middle container take its share by weight, filling
            // the space of the hidden lock column.
            LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f);
            mCenterContainer.setLayoutParams(newParams);
            mLeftContainer.setVisibility(View.GONE);
        }
    }

    private OnClickListener performClickOnPwd2 = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (mMode){
                case MODE_DEFAULT:
                case MODE_SHOW:
                    mPwdField2.performClick();
                break;

                // While editing, a tap re-runs the check, so matching fields start the lock
                // animation.
                case MODE_EDIT:
                    updateIconsAndViews(true);
                break;
            }
        }
    };

    /**
     * Takes a snapshot of both texts before each edit and compares them afterwards, so only a real
     * content change in edit mode sets changed and runs the check.
     */
    private TextWatcher pwdCompare = new TextWatcher() {
        String s1;
        String s2;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // mMode is already MODE_CHECK while the lock animation plays, so typing then disables
            // both fields until the animation's end listener enables them again.
            if(mMode == MODE_CHECK){
                mPwdField1.setEnabled(false);
                mPwdField2.setEnabled(false);
            } else {
                s1 = mPwdField1.getText().toString();
                s2 = mPwdField2.getText().toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Example: in edit mode the fields hold abc and ab, and typing c into the repeat field
            // makes s2 differ from the new text. So changed becomes true and the check runs on abc
            // against abc.
            if(mMode == MODE_EDIT
                && (
                    !s1.equals(mPwdField1.getText().toString())
                    || !s2.equals(mPwdField2.getText().toString())
                )
            ) {
                changed = true;

                updateIconsAndViews(true);
            }
        }
    };

    private TextView.OnEditorActionListener imeAction = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean ret = false;

            if(actionId == EditorInfo.IME_ACTION_NEXT){
                mPwdField2.requestFocus();
                GeneralUtils.showSoftKeyboard(mPwdField2);
                ret = true;
            }

            return ret;
        }
    };

    /**
     * Runs once the lock animation ends. It leaves the first field non-focusable, so a later tap
     * on it arrives as a click again, and leaves the repeat field focusable.
     */
    private Animation.AnimationListener checkAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {
            // setMode runs first, so the final action, if any, runs before the fields are enabled
            // again.
            setMode(MODE_CHECK);

            mPwdField1.setEnabled(true);
            mPwdField2.setEnabled(true);

            mPwdField1.setFocusable(false);
            mPwdField2.setFocusable(false);

            mLeftIcon.clearAnimation();

            mPwdField2.setFocusable(true);
            mPwdField2.setFocusableInTouchMode(true);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}
    } ;

    /**
     * Refreshes the icons from the current texts. Below PASS_MIN_LENGTH the lock shows open, the
     * right icon hides and the tooltip shows if one is set. At or above it the right icon shows,
     * and matching texts close the lock and activate the icon.
     */
    private void updateIconsAndViews(boolean checkPerformed){
        String pass1 = mPwdField1.getText().toString();
        String pass2 = mPwdField2.getText().toString();

        if(pass1.length() >= SecurityUtils.PASS_MIN_LENGTH){
            mRightIcon.setVisibility(View.VISIBLE);
            mToolTip.setVisibility(View.GONE);

            mRightIcon.setImageResource(R.drawable.ic_channel_sign_vector_inactive);

            if(pass1.equals(pass2)) {
                mLeftIcon.setImageResource(R.drawable.ic_baseline_lock_24);

                DrawableCompat.setTint(
                        mLeftIcon.getDrawable(),
                        ContextCompat.getColor(getContext(), android.R.color.black)
                );

                mRightIcon.setImageResource(R.drawable.ic_channel_sign_vector_active);

                if(checkPerformed) {
                    // Set directly rather than through setMode: the check-mode layout waits for
                    // the animation's end, while pwdCompare already treats edits as blocked.
                    mMode = MODE_CHECK;

                    final Animation anim = AnimationUtils.loadAnimation(mLeftIcon.getContext(), R.anim.bump);
                    // A repeat count of 2 plays the bump three times before the end listener
                    // fires.
                    anim.setRepeatCount(2);
                    anim.setAnimationListener(checkAnimationListener);

                    mLeftIcon.startAnimation(anim);
                }
            } else {
                mLeftIcon.setImageResource(R.drawable.ic_baseline_lock_open_24);

                DrawableCompat.setTint(
                        mLeftIcon.getDrawable(),
                        ContextCompat.getColor(getContext(), android.R.color.black)
                );

                mRightIcon.setImageResource(R.drawable.ic_channel_sign_vector_inactive);
            }
        } else if(pass1.length() < SecurityUtils.PASS_MIN_LENGTH) {
            mLeftIcon.setImageResource(R.drawable.ic_baseline_lock_open_24);

            DrawableCompat.setTint(
                    mLeftIcon.getDrawable(),
                    ContextCompat.getColor(getContext(), android.R.color.black)
            );

            mRightIcon.setVisibility(View.GONE);
            if(tool_tip != null)
                mToolTip.setVisibility(View.VISIBLE);
        }
    }

    private void setMode(int mode) {
        mMode = mode;

        // Captured before any setInputType call below, so that each branch can restore the font.
        Typeface tf = mPwdField1.getTypeface();

        switch (mode) {
            case MODE_DEFAULT:
                mLeftIcon.setVisibility(View.GONE);
                mPwdField2.setVisibility(View.GONE);

                // A first field that SecurityUtils.pwdObjectValid accepts is shown in show mode,
                // masked with the closed lock and reveal icon.
                if(SecurityUtils.pwdObjectValid(mPwdField1))
                    setMode(MODE_SHOW);
                else {
                    mRightIcon.setVisibility(View.GONE);
                    if(tool_tip != null)
                        mToolTip.setVisibility(View.VISIBLE);
                }

            break;

            case MODE_EDIT:
                // Passes false, so entering edit mode refreshes the icons without starting the
                // animation, even if the fields already match.
                updateIconsAndViews(false);

                mLeftIcon.setVisibility(View.VISIBLE);

                mPwdField2.setVisibility(View.VISIBLE);

                mPwdField1.requestFocus();

                // Edit mode shows the first password in plain text.
                mPwdField1.setInputType(InputType.TYPE_CLASS_TEXT);
                mPwdField1.setTypeface(tf);

                GeneralUtils.showSoftKeyboard(mPwdField1);
            break;

            case MODE_CHECK:
                mPwdField2.setVisibility(View.GONE);

                mPwdField1.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                mPwdField1.setTypeface(tf);

                // With no final action, the entry returns to MODE_DEFAULT 1500 ms later, and from
                // there to MODE_SHOW if the password is valid.
                if(action != null)
                    action.run();
                else
                    setModeDelayed(MODE_DEFAULT, 1500);
            break;

            case MODE_SHOW:
                mLeftIcon.setVisibility(View.VISIBLE);
                mLeftIcon.setImageResource(R.drawable.ic_baseline_lock_24);
                DrawableCompat.setTint(mLeftIcon.getDrawable(), ContextCompat.getColor(getContext(), android.R.color.black));

                mRightIcon.setVisibility(View.VISIBLE);
                mToolTip.setVisibility(View.GONE);
                mRightIcon.setImageResource(reveal_icon);

                mPwdField1.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                mPwdField1.setTypeface(tf);
            break;
        }
    }

    private void setModeDelayed(final int mode, long delay){
        // Posting to the main looper makes the delayed mode change run on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                setMode(mode);
            }
        }, delay);
    }

    public void resetMode() {
        setMode(MODE_DEFAULT);
    }

    /**
     * Replaces the internal click listeners on the lock column and the first field with the given
     * one, and makes both fields non-focusable. A tap then no longer drives the mode changes those
     * internal listeners handled.
     */
    @Override
    public void setOnClickListener(OnClickListener clickHandler) {
        mLeftContainer.setOnClickListener(clickHandler);

        mPwdField1.setClickable(true);
        mPwdField1.setFocusable(false);
        mPwdField1.setOnClickListener(clickHandler);

        mPwdField2.setClickable(true);
        mPwdField2.setFocusable(false);
        mPwdField2.setOnClickListener(clickHandler);

        mRightContainer.setOnClickListener(clickHandler);
    }

    /**
     * A view keeps only one focus listener, so this replaces any earlier one on both fields.
     */
    public void addFocusListener(OnFocusChangeListener focusListener) {
        mPwdField1.setOnFocusChangeListener(focusListener);
        mPwdField2.setOnFocusChangeListener(focusListener);
    }

    @Override
    public void clearFocus() {
        // Focus is given up only when both texts match, an empty pair included; otherwise focus
        // and mode stay as they are.
        if(mPwdField1.getText().toString().equals(mPwdField2.getText().toString())){
            mPwdField1.clearFocus();
            mPwdField2.clearFocus();
            resetMode();
        }
    }

    @Override
    public boolean hasFocus() {
        return mPwdField1.hasFocus() || mPwdField2.hasFocus();
    }

    /**
     * Simulates a tap on the first field, which opens editing only from rest or show mode.
     */
    public void setFocus() {
        mPwdField1.performClick();
    }

    /**
     * Both setText calls pass through pwdCompare but set changed only in edit mode. resetMode then
     * shows the masked view if pwdObjectValid accepts the value.
     */
    public void setPwd(String pwd) {
        mPwdField1.setText(pwd);
        mPwdField2.setText(pwd);

        resetMode();
    }

    public String getPwd() {
        return mPwdField1.getText().toString();
    }

    /**
     * Valid means the two texts are equal and SecurityUtils.pwdObjectValid accepts the first
     * field.
     */
    public boolean pwdValid() {
        return mPwdField1.getText().toString().equals(mPwdField2.getText().toString()) &&
                SecurityUtils.pwdObjectValid(mPwdField1);
    }

    public void setFormChanged(boolean change) {
        this.changed = change;
    }

    public boolean formChanged() {
        return this.changed;
    }

    /**
     * With a runnable set, reaching check mode runs it instead of the automatic return to rest
     * mode.
     */
    public void setFinalAction(Runnable r) {
        this.action = r;
    }
}
