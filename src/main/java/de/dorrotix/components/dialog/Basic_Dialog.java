/*
 * Provides the shared frame for the package's dialogs as an abstract DialogFragment. onCreateView
 * inflates a base layout with title, body stub and button areas, then calls the subclass hooks
 * setBodyLayout and setUpComponentValues. Once the body has been laid out and its width is known,
 * it picks a horizontal or vertical button orientation and generates the buttons from mBtnData.
 * Subclasses pass their values through the arguments bundle under the keys declared here, with
 * EMPTY_ID marking an absent resource. The static fields dialog and dismissible are shared by all
 * instances: dialog holds the last one built, and dismissible governs every button and choice
 * click.
 */
package de.dorrotix.components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import de.dorrotix.components.R;
import de.dorrotix.components.utils.TypefaceUtils;

import java.util.ArrayList;

public abstract class Basic_Dialog extends DialogFragment{
    /**
     * Assigned by each subclass newInstance. The resource-id constructor of Choice reads this
     * dialog's context, so a built dialog must already be attached to a context when such a Choice
     * is created.
     */
    protected static Basic_Dialog dialog;
    /**
     * Marks an absent resource id; the subclasses pass it as the default to getInt, so a missing
     * key also reads as absent.
     */
    public static final int EMPTY_ID = -1;
    public static final String TAG = "de.dorrotix.components.dialog.Basic_Dialog";
    protected static final String DIALOG_MSG_ID         = Basic_Dialog.class.getName() + ".DIALOG_MSG_ID";
    protected static final String DIALOG_MSG_STR        = Basic_Dialog.class.getName() + ".DIALOG_MSG_STR";
    protected static final String DIALOG_TITLE_ID       = Basic_Dialog.class.getName() + ".DIALOG_TITLE_ID";
    protected static final String DIALOG_TITLE_STR      = Basic_Dialog.class.getName() + ".DIALOG_TITLE_STR";
    protected static final String DIALOG_BODY           = Basic_Dialog.class.getName() + ".DIALOG_BODY";
    protected static final String DIALOG_DURATION       = Basic_Dialog.class.getName() + ".DIALOG_DURATION";
    protected static final String DIALOG_TYPE           = Basic_Dialog.class.getName() + ".DIALOG_TYPE";
    protected static final String DIALOG_ALIGN          = Basic_Dialog.class.getName() + ".DIALOG_ALIGN";
    protected static final String DIALOG_CHOICE         = Basic_Dialog.class.getName() + ".DIALOG_CHOICE";
    protected static final String DIALOG_USERPIC        = Basic_Dialog.class.getName() + ".DIALOG_USERPIC";
    protected static final String DIALOG_DISMISSIBLE    = Basic_Dialog.class.getName() + ".DIALOG_DISMISSIBLE";
    /**
     * Static, so it applies to every dialog, and because it is read at click time a change also
     * affects dialogs already shown.
     */
    protected static boolean dismissible = true;

    protected ArrayList<Button> mBtnData;
    protected ArrayList<Choice> mChoiceData;
    protected TextView title_lbl;
    protected View title_sep;
    protected RelativeLayout body_container;
    protected ViewStub body;
    protected View btn_sep;
    protected LinearLayout btn_container;
    /**
     * Read by the button and separator constructors, so it must be set before generateButtons
     * runs.
     */
    private int orientation = LinearLayout.VERTICAL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.base_layout, container, false);
        title_lbl = view.findViewById(R.id.base_dialog_title_lbl);
        title_sep = view.findViewById(R.id.base_dialog_title_sep);
        body_container = view.findViewById(R.id.base_dialog_body_container);
        body = view.findViewById(R.id.base_dialog_body);
        btn_sep = view.findViewById(R.id.base_dialog_btn_sep);
        btn_container = view.findViewById(R.id.base_dialog_btn_container);

        // The view fields above must be assigned before this hook runs, because subclasses work on
        // title_lbl, body, body_container and the separators.
        setBodyLayout(view);
        setWindowParameters();
        setUpComponentValues();

        // A null or empty button list registers no listener, so neither the orientation check nor
        // button generation happens.
        if(mBtnData != null && mBtnData.size() > 0) {

            body_container.getViewTreeObserver().addOnGlobalLayoutListener
                    (new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {

                            // runs once after layout, when the body width is known,
                            // so the button orientation can be chosen

                            body_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            // The listener has already removed itself, so buttons are built only
                            // once. Orientation is set before generateButtons because each button
                            // and separator reads it when it is constructed.
                            orientation = getOrientation();
                            btn_container.setOrientation(orientation);
                            generateButtons();

                        }
                    });
        }

        return view;
    }

    /**
     * Sets the static flag, so the value applies to all instances rather than to one dialog.
     */
    public static void setDismissible(boolean dismissible){
        Basic_Dialog.dismissible = dismissible;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // No title bar and a transparent window background, so only the inflated base layout is
        // drawn; the feature is requested before any content is set on the new dialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog){
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null) {
            // Clears the dialog's dismiss message before the fragment's view is torn down.
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Set up the window flags.
     *
     */
    protected void setWindowParameters(){
        // The flags go on the hosting activity's window: FLAG_NOT_TOUCH_MODAL passes touches
        // outside that window to windows behind it, dimming is cleared, and content is centred.
        Window window = getActivity().getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.CENTER);
    }

    public abstract void setBodyLayout(View view);
    public abstract void setUpComponentValues();

    private void generateButtons(){
        // Adds one button per entry in list order, with a separator between neighbours, so n
        // buttons give n-1 separators; each label is resolved as a string resource.
        if(mBtnData != null && mBtnData.size() > 0) {
            for(int i = 0; i < mBtnData.size(); i++) {

                Basic_Dialog_Button btn = new Basic_Dialog_Button(this.getContext(),
                        getResources().getString(mBtnData.get(i).getLabel()),
                        mBtnData.get(i).getAction(),
                        mBtnData.get(i).getDrawableLeft(), mBtnData.get(i).getDrawableTop(),
                        mBtnData.get(i).getDrawableRight(), mBtnData.get(i).getDrawableBottom());
                btn_container.addView(btn);

                if(i < mBtnData.size() - 1){
                    btn_container.addView(new Separator(this.getActivity()));
                }

            }
        }
    }

    // If there are two Buttons and their labels are not to long they can be displayed
    // horizontally next to each other. Otherwise they will be displayed vertically.
    private int getOrientation(){
        // Defaults to vertical; only a list of exactly two buttons is checked for a horizontal
        // fit.
        int orientation = LinearLayout.VERTICAL;

        if(mBtnData.size() == 2){
            // label with the biggest length will be used for the check
            String first = getResources().getString(mBtnData.get(0).getLabel());
            String second = getResources().getString(mBtnData.get(1).getLabel());
            // When both labels have the same length, the first one is used.
            String maxLabel = second.length() > first.length() ? second : first;

            // if the compareLbl is too large we will display the buttons in the vertical layout
            String compareLbl = "  " + maxLabel + "  ";

            // Measured at the sp_15 size that setButtonStyle also gives the buttons, plus two
            // spaces of padding on each side.
            Paint btnText = new Paint();
            float fontSize = this.getResources().getDimension(R.dimen.sp_15);
            btnText.setTextSize(fontSize);
            btnText.getTextSize();
            Typeface tf = TypefaceUtils.getTypeFace();
            btnText.setTypeface(tf);

            float compareWidth = btnText.measureText(compareLbl,0 , compareLbl.length());
            // Horizontal only if half the body width exceeds the padded label width. For example,
            // a 600px body gives 300, so a label measuring 180px fits side by side while one
            // measuring 320px forces a vertical layout.
            if((body_container.getWidth()/2) > compareWidth){
                orientation = LinearLayout.HORIZONTAL;
            }
        }

        return orientation;
    }

    /**
     * Text view used as a dialog button: a click runs its action, then dismisses the dialog when
     * dismissible is set.
     */
    public class Basic_Dialog_Button extends AppCompatTextView {

        private Runnable btnAction;

        public Basic_Dialog_Button(Context context, String label, Runnable action, int drawable_left, int drawable_top, int drawable_right, int drawable_bottom){
            super(context);
            this.setText(label);
            // A value of 0 for a side means no drawable on that side.
            this.setCompoundDrawablesWithIntrinsicBounds(drawable_left, drawable_top, drawable_right, drawable_bottom);
            btnAction = action;

            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null action is allowed and goes straight to the dismiss check.
                    if(btnAction != null) {
                        btnAction.run();
                    }
                    if(dismissible) {
                        dismiss();
                    }
                }
            });

            TypefaceUtils.setTypeface_TextView(this);
            setButtonStyle();
            manageLayoutParams();
        }

        public void setButtonStyle() {
            // Removes the default background and colours the text with the theme's colorPrimary.
            this.setBackground(null);
            this.setTypeface(this.getTypeface(), Typeface.NORMAL);
            this.setTextColor(getThemeColor(getContext(), R.attr.colorPrimary));
            // The dimension is already in pixels, hence COMPLEX_UNIT_PX.
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_15));
            this.setGravity(Gravity.CENTER);
            this.setMinimumHeight((int) getResources().getDimension(R.dimen.actionbar_height));
        }

        /**
         * Resolves a theme attribute, following references, and returns the raw data, which for a
         * colour attribute is the packed colour value.
         */
        public int getThemeColor(Context context, int id) {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(id, typedValue, true);
            return typedValue.data;
        }

        private void manageLayoutParams(){
            LinearLayout.LayoutParams param;
            // With weight 1 each button gets an equal share: of the width in a horizontal row, or
            // of the height in a vertical column.
            if(Basic_Dialog.this.orientation == LinearLayout.HORIZONTAL){
                param = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
            }else{
                param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            }

            param.weight = 1;
            param.gravity = Gravity.CENTER;
            this.setLayoutParams(param);
        }
    }

    /**
     * A black line one dp thick, placed between side-by-side buttons as a vertical line and
     * between stacked buttons as a horizontal one, using the orientation set at construction.
     */
    public class Separator extends View{
        public Separator(Context c){
            super(c);
            this.setBackgroundColor(ContextCompat.getColor(this.getContext(), android.R.color.black));

            this.setLayoutParams(orientation == LinearLayout.HORIZONTAL ? new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.dp_1), LinearLayout.LayoutParams.MATCH_PARENT) :
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.dp_1)));
        }
    }

    /**
     * Label and action for one option in Chooser_Dialog; the string-resource constructor resolves
     * the label at once through the static dialog's context.
     */
    public static class Choice {
        private String _label;
        private Runnable _action;

        public Choice(@StringRes int label, Runnable action){
            this._label = dialog.getContext().getString(label);
            this._action = action;
        }

        public Choice(String label, Runnable action){
            this._label = label;
            this._action = action;
        }

        String getLabel(){
            return _label;
        }

        Runnable getAction(){
            return _action;
        }
    }

    /**
     * Holds a label string resource and an optional action; the drawable ids default to 0, which
     * means none.
     */
    public static class Button {
        private int _label;
        private Runnable _action;
        private int _drawable_left;
        private int _drawable_top;
        private int _drawable_right;
        private int _drawable_bottom;

        public Button(@StringRes int label, Runnable action){
            this._label = label;
            this._action = action;
            this._drawable_left = 0;
            this._drawable_top = 0;
            this._drawable_right = 0;
            this._drawable_bottom = 0;
        }

        public Button(@StringRes int label, Runnable action, @DrawableRes int drawable_left, @DrawableRes int drawable_top, @DrawableRes int drawable_right, @DrawableRes int drawable_bottom){
            this._label = label;
            this._action = action;
            this._drawable_left = drawable_left;
            this._drawable_top = drawable_top;
            this._drawable_right = drawable_right;
            this._drawable_bottom = drawable_bottom;
        }

        int getLabel(){
            return _label;
        }

        Runnable getAction(){
            return _action;
        }

        int getDrawableLeft(){
            return _drawable_left;
        }

        int getDrawableTop(){
            return _drawable_top;
        }

        int getDrawableRight(){
            return _drawable_right;
        }

        int getDrawableBottom(){
            return _drawable_bottom;
        }

    }

}
