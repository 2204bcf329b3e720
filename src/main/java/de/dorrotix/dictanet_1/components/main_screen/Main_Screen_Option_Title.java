/*
 * A main-screen title bar made of an editable subject field between two icon buttons, whose roles
 * swap sides in left-handed mode. The field reports focus changes through the titleActions
 * callbacks. Entering edit mode turns the buttons into "save subject for the selected contact" and
 * "save subject for the owner" actions, and leaving it restores the priority and chat buttons.
 * Priority lives in actPriority: the priority button cycles it, and each redraw copies its icon to
 * the Mode 12 view when that view exists. On inflate, title and priority are seeded from the bound
 * sound service, then configActions locks items outside drafts and offers an answer button for
 * incoming items.
 */
package de.dorrotix.dictanet_1.components.main_screen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.beans.MyContacts;
import de.dorrotix.dictanet_1.beans.Person;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action;
import de.dorrotix.dictanet_1.components.recordbar.Record_Bar_Cmp;
import de.dorrotix.dictanet_1.fragments.Text_Chat_Fragment;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Interface;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.PictureUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.dictanet_1.utils.Sql_DataBase.db_Subjects;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;

import java.util.Date;

public class Main_Screen_Option_Title extends LinearLayout implements Title_EditText.titleActions {
    /**
     * Priority codes run 0 to 3 without gaps, which the click handler relies on when it cycles
     * them with modulo prioArray.length.
     */
    public static final int NO_PRIO = 0,
            HIGH_PRIO = 1,
            DEAD_LINE = 2,
            RIGHT_NOW = 3;
    /**
     * Only the length of this array is used here, to wrap the priority cycle.
     */
    public static final int[] prioArray = {NO_PRIO, HIGH_PRIO, DEAD_LINE, RIGHT_NOW};
    /**
     * Storage strings that map to and from the priority codes; NO_PRIO maps to the empty string.
     */
    private static final String
            HIGH_PRIO_STR = "hoch",
            DEAD_LINE_STR = "frist",
            RIGHT_NOW_STR = "msg",
            NO_PRIO_STR = "";
    public Title_EditText title;
    /**
     * Current priority, changed by clicks, initValues, loadInitData and reset; each of these then
     * calls set_Button_Prio so the icon matches the value.
     */
    public int actPriority = NO_PRIO;
    /**
     * Which button holds priority and which holds chat depends on left-handed mode, and every
     * method below repeats that mapping.
     */
    private ImageButton left_icon, right_icon;

    @SuppressWarnings("ConstantConditions")
    public Main_Screen_Option_Title(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become children of this LinearLayout and the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.main_screen_option_title, this, true);

        title = (Title_EditText) findViewById(R.id.options_title_text);
        // Registers this view as the callback target, so focus changes on the field swap the
        // buttons.
        title.setOnTitleActions(this);
        left_icon = (ImageButton) findViewById(R.id.options_btm_bar_left_icon);
        right_icon = (ImageButton) findViewById(R.id.options_btm_bar_right_icon);

        // Left-handed mode puts chat on the left and priority on the right; otherwise the sides
        // are mirrored.
        if (Settings_Manager.getInstance().isLeftHandedMode()) {
            set_Button_Chat(left_icon);
            set_Button_Prio(right_icon);

        } else {
            set_Button_Chat(right_icon);
            set_Button_Prio(left_icon);
        }
    }

    /**
     * Sets the icon and accessibility text for actPriority and pushes the same drawable to the
     * Mode 12 view; if the fragment returns no instance, that step is skipped. A value outside 0
     * to 3 leaves the icon unchanged.
     */
    private void redrawPrio(ImageButton prio_icon) {
        Main_Screen_Mode_12 mode12 = Main_Container_Fragment.getMode12Instance(getContext());
        switch (actPriority) {
            case NO_PRIO:
                prio_icon.setImageResource(R.drawable.priority_icon_big_inactive_vector);
                prio_icon.setContentDescription(getResources().getString(R.string.priority_no));
                if (mode12 != null) {
                    mode12.setPriority(R.drawable.priority_icon_big_inactive_vector);
                }
                break;
            case HIGH_PRIO:
                prio_icon.setImageResource(R.drawable.priority_icon_big_active_vector);
                prio_icon.setContentDescription(getResources().getString(R.string.priority_high));
                if (mode12 != null) {
                    mode12.setPriority(R.drawable.priority_icon_big_active_vector);
                }
                break;
            case DEAD_LINE:
                prio_icon.setImageResource(R.drawable.priority_icon_big_deadline_vector);
                prio_icon.setContentDescription(getResources().getString(R.string.priority_deadline));
                if (mode12 != null) {
                    mode12.setPriority(R.drawable.priority_icon_big_deadline_vector);
                }
                break;
            case RIGHT_NOW:
                prio_icon.setImageResource(R.drawable.priority_icon_big_now_vector);
                prio_icon.setContentDescription(getResources().getString(R.string.priority_immediate));
                if (mode12 != null) {
                    mode12.setPriority(R.drawable.priority_icon_big_now_vector);
                }
        }
    }

    /**
     * Converts a given Priority-String into an Integer
     *
     * @param prioStr The given String
     * @return An Integer description of the Priority
     */
    public static int prioStringToInteger(String prioStr) {
        // A switch on a String throws NullPointerException for null. Unknown strings fall to
        // NO_PRIO, so "frist" gives 2 but any other unlisted text gives 0.
        switch (prioStr) {
            case HIGH_PRIO_STR:
                return HIGH_PRIO;
            case DEAD_LINE_STR:
                return DEAD_LINE;
            case RIGHT_NOW_STR:
                return RIGHT_NOW;
            case NO_PRIO_STR:
                return NO_PRIO;
            default:
                return NO_PRIO;
        }
    }

    /**
     * Converts a given Priority-Integer into a String.
     *
     * @param prioInt The given Integer.
     * @return An Priority-String.
     */
    public static String prioIntegerToString(int prioInt) {
        // Inverse of prioStringToInteger; any int outside 0 to 3 gives the empty string, so 7
        // round-trips to NO_PRIO.
        switch (prioInt) {
            case HIGH_PRIO:
                return HIGH_PRIO_STR;
            case DEAD_LINE:
                return DEAD_LINE_STR;
            case NO_PRIO:
                return NO_PRIO_STR;
            case RIGHT_NOW:
                return RIGHT_NOW_STR;
            default:
                return NO_PRIO_STR;
        }
    }

    /**
     * Restores full alpha and the enabled state, because configTitleBar may have dimmed and
     * disabled this same button while it showed priority.
     */
    private void set_Button_Chat(ImageView icon) {
        icon.setAlpha(1);
        icon.setEnabled(true);
        icon.setVisibility(View.VISIBLE);

        icon.setImageResource(R.drawable.main_screen_opt_chat_vector);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the sound object is not paused, playback is stopped first, and then the text
                // chat fragment slides in from the bottom inside home_screen_container.
                if (!Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().isPaused()) {
                    Main_Screen_Action.stop(Main_Screen_Option_Title.this.getContext());
                }
                // The cast requires the view's context to be MainActivity; any other context
                // throws ClassCastException.
                FragmentUtils.show(((MainActivity) getContext()).getSupportFragmentManager(), R.id.home_screen_container, Text_Chat_Fragment.TAG, Text_Chat_Fragment.newInstance(), GeneralUtils.LoadingAnimation.FROM_BOTTOM);
            }
        });

        icon.setContentDescription(getResources().getString(R.string.ui_accessibility_action_attach_text));
    }

    /**
     * Unlike the chat and priority setters, this does not reset alpha or the enabled state;
     * callers such as configActions enable the button explicitly afterwards.
     */
    private void set_Button_Answer(ImageView icon) {
        icon.setVisibility(View.VISIBLE);

        icon.setImageResource(R.drawable.main_screen_opt_answer_vector);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the background answer task with the current title held by
                // Main_Screen_Action.
                new asyncAnswerMsg(getContext()).execute(Main_Screen_Action.getInstance().getTitle());

            }
        });
    }

    /**
     * Re-enables the button, redraws it for actPriority and installs the cycling click listener;
     * it is called after every change to actPriority.
     */
    private void set_Button_Prio(final ImageButton prio_icon) {
        prio_icon.setAlpha(1);
        prio_icon.setEnabled(true);
        prio_icon.setVisibility(View.VISIBLE);

        redrawPrio(prio_icon);

        prio_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pre-increment stores the new value, then the modulo wraps it: from
                // RIGHT_NOW, 3 becomes 4 and 4 % 4 = 0, which is NO_PRIO; from HIGH_PRIO, 1
                // becomes 2.
                actPriority = ++actPriority % prioArray.length;
                // v is the clicked button, the same view as prio_icon.
                redrawPrio((ImageButton) v);
                switch (actPriority) {
                    case NO_PRIO:
                        Toast.makeText(v.getContext(), R.string.priority_no, Toast.LENGTH_SHORT).show();
                        break;
                    case HIGH_PRIO:
                        Toast.makeText(v.getContext(), R.string.priority_high, Toast.LENGTH_SHORT).show();
                        break;
                    case DEAD_LINE:
                        Toast.makeText(v.getContext(), R.string.priority_deadline, Toast.LENGTH_SHORT).show();
                        break;
                    case RIGHT_NOW:
                        Toast.makeText(v.getContext(), R.string.priority_immediate, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * Shows the selected contact's picture on the button: the file is decoded, corrected for
     * rotation, cropped to a centred square and scaled to action_bar_icon_size in both dimensions.
     */
    private void set_Button_Subject2Contact(ImageButton subject2contact) {
        subject2contact.setVisibility(View.VISIBLE);

        String path = MyContacts.selectedContact.getPicPath();
        Bitmap squareBitmap = PictureUtils.checkPicRotated(BitmapFactory.decodeFile(path), MyContacts.selectedContact.getPicPath());

        squareBitmap = PictureUtils.getSquareCenterBitmap(squareBitmap);
        // The filter flag is false, so scaling uses no bilinear filtering.
        squareBitmap = Bitmap.createScaledBitmap(squareBitmap, (int) getResources().getDimension(R.dimen.action_bar_icon_size), (int) getResources().getDimension(R.dimen.action_bar_icon_size), false);
        subject2contact.setImageDrawable(new BitmapDrawable(getResources(), squareBitmap));

        subject2contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the subject under the selected contact's id.
                showProposals(MyContacts.selectedContact.id);
            }
        });
    }

    private void set_Button_Subject2All(ImageButton subject2all) {
        subject2all.setVisibility(View.VISIBLE);

        subject2all.setImageResource(R.drawable.main_screen_opt_save_vector);
        subject2all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the subject under the owner's id instead of the selected contact's.
                showProposals(MyContacts.owner.id);
            }
        });
    }

    /**
     * When App_Mode_Mngt reports mode 128, the subject is locked: the title and priority button
     * are dimmed to 0.25 and disabled while chat stays active. In any other mode the title is at
     * full alpha and enabled.
     */
    public void configTitleBar() {
        if (App_Mode_Mngt.isMode(128)) {
            //Das Thema darf nicht mehr veraendert werden
            title.setAlpha(0.25f);
            title.setEnabled(false);

            if (Settings_Manager.getInstance().isLeftHandedMode()) {
                // set_Button_Prio re-enables the button, so the dimming and disabling must come
                // after it; in the reverse order the button would stay active.
                set_Button_Prio(right_icon);
                right_icon.setAlpha(0.25f);
                right_icon.setEnabled(false);

                set_Button_Chat(left_icon);

            } else {
                set_Button_Prio(left_icon);
                left_icon.setAlpha(0.25f);
                left_icon.setEnabled(false);

                set_Button_Chat(right_icon);
            }

        } else {
            title.setAlpha(1);

            if (Settings_Manager.getInstance().isLeftHandedMode()) {
                set_Button_Prio(right_icon);
                title.setEnabled(true);
                set_Button_Chat(left_icon);

            } else {
                set_Button_Prio(left_icon);
                title.setEnabled(true);
                set_Button_Chat(right_icon);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        // Runs once this view has been inflated from XML, after the constructor, so the title and
        // both icons are already found.
        super.onFinishInflate();

        // Default Values
        initValues();
        // Must follow initValues: set_Button_Prio there re-enables the priority button, and
        // configActions then applies the disabling for items outside drafts.
        configActions();
    }

    /**
     * Initialisiert die Eingabefelder neu
     */
    public void initValues() {
        /* Init der Prioritaet */
        if (Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().existSample()) {
            // Title and priority come from the service only when it is bound and holds a sample;
            // otherwise both are cleared.
            actPriority = Sound_Service_Conn.getInstance().getServiceI().getPrio();
            title.setText(Sound_Service_Conn.getInstance().getServiceI().getTitle());

        } else {
            title.setText("");
            actPriority = NO_PRIO;
        }

        // Redraws the priority button for the priority that was just loaded.
        if (Settings_Manager.getInstance().isLeftHandedMode()) {
            set_Button_Prio(right_icon);
        } else {
            set_Button_Prio(left_icon);
        }
    }

    /**
     * Diese Methode konfiguriert die Aktionen der View.
     */
    public void configActions() {
        // Sets the base state first; the checks below then override the enabled flags.
        configTitleBar();

        Viewer_Data_Item _soundItem = null;
        if (Sound_Service_Conn.isBound()) {
            _soundItem = Sound_Service_Conn.getInstance().getServiceI().getSoundItem();
        }

        if (_soundItem != null) {
            // Items outside drafts get both buttons and the title disabled; they stay visible and
            // their alpha is unchanged.
            if (!_soundItem.isInDrafts()) {
                left_icon.setEnabled(false);
                right_icon.setEnabled(false);
                title.setEnabled(false);
            }

            // Incoming items get an answer button on the chat side, enabled again after the
            // disabling above.
            if (_soundItem.isInIn()) {
                if (Settings_Manager.getInstance().isLeftHandedMode()) {
                    set_Button_Answer(left_icon);
                    left_icon.setEnabled(true);

                } else {
                    set_Button_Answer(right_icon);
                    right_icon.setEnabled(true);
                }
            }

            // A non-null item means the service was bound. Outside EDITION mode the title is
            // reloaded from the service; in EDITION mode the text already in the field is kept.
            if (!App_Mode_Mngt.isMode(App_Mode_Mngt.EDITION)) {
                title.setText(Sound_Service_Conn.getInstance().getServiceI().getTitle());
            }
        }
    }

    /**
     * Diese Methode laedt die Ausgangsdaten der View ins Lokaler.
     *
     * @param titleText Der gespeicherte String der alten View.
     * @param _prio         Die Gespeicherte Priorität der alten View.
     */
    public void loadInitData(int _prio, String titleText) {
        // Restores saved state; the null checks skip any view reference that is not set.
        actPriority = _prio;

        if (title != null) {
            title.setText(titleText);
        }

        if (Settings_Manager.getInstance().isLeftHandedMode()) {
            if (right_icon != null) {
                set_Button_Prio(right_icon);
            }
        } else {
            if (left_icon != null) {
                set_Button_Prio(left_icon);
            }
        }
    }

    /**
     * Diese Methode setzt alle Werte der View zurueck.
     */
    public void reset() {
        // Clears the priority and title, and redraws the priority button to show NO_PRIO.
        actPriority = NO_PRIO;
        if (Settings_Manager.getInstance().isLeftHandedMode()) {
            if (right_icon != null) {
                set_Button_Prio(right_icon);
            }
        } else {
            if (left_icon != null) {
                set_Button_Prio(left_icon);
            }
        }

        if (title != null) {
            title.setText("");
        }
    }

    /**
     * Tritt auf wenn das EditableTextFeld betreten wird
     */
    @Override
    public void setTitleEditMode() {
        // While editing, the keyboard is shown, the attached pictures are hidden and the Mode 12
        // spacer shrinks to one action bar height. The layout change needs both instances to be
        // non-null.
        title.requestFocus();
        GeneralUtils.showSoftKeyboard(title);

        Main_Screen_Option_Layout optionsInstance = Main_Container_Fragment.getOptionsInstance(getContext());
        Main_Screen_Mode_12 mode12 = Main_Container_Fragment.getMode12Instance(getContext());
        if (optionsInstance != null && mode12 != null) {
            optionsInstance.attachedPics.setVisibility(GONE);
            ViewGroup.LayoutParams lp = mode12.spacer.getLayoutParams();
            lp.height = (int) (getResources().getDimension(R.dimen.actionbar_height));
            mode12.spacer.setLayoutParams(lp);
        }

        if (Settings_Manager.getInstance().isLeftHandedMode()) {
            // For the owner or an OSE contact the contact button is hidden; otherwise it shows the
            // contact's picture. The owner save button is placed on the priority side in either
            // case.
            if (MyContacts.selectedContact.equals(MyContacts.owner) || MyContacts.selectedContact.type == Person.Type.OSE) {
                left_icon.setVisibility(View.GONE);

            } else {
                set_Button_Subject2Contact(left_icon);
            }

            set_Button_Subject2All(right_icon);

        } else {
            if (MyContacts.selectedContact.equals(MyContacts.owner) || MyContacts.selectedContact.type == Person.Type.OSE) {
                right_icon.setVisibility(View.GONE);

            } else {
                set_Button_Subject2Contact(right_icon);
            }

            set_Button_Subject2All(left_icon);
        }
    }

    /**
     * Tritt auf wenn das EditableTextFeld verlassen wird
     */
    @Override
    public void setTitleReadMode() {
        // Reverses edit mode: pictures are visible again and the spacer grows to twice the action
        // bar height. set_Button_Chat also sets VISIBLE, which undoes a GONE set while editing.
        title.clearFocus();
        GeneralUtils.hideSoftKeyboard(title);
        Main_Screen_Option_Layout optionsInstance = Main_Container_Fragment.getOptionsInstance(getContext());
        Main_Screen_Mode_12 mode12 = Main_Container_Fragment.getMode12Instance(getContext());
        if (optionsInstance != null && mode12 != null) {
            optionsInstance.attachedPics.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = mode12.spacer.getLayoutParams();
            lp.height = (int) (getResources().getDimension(R.dimen.actionbar_height_twice));
            mode12.spacer.setLayoutParams(lp);
        }

        if (Settings_Manager.getInstance().isLeftHandedMode()) {
            set_Button_Prio(right_icon);
            set_Button_Chat(left_icon);

        } else {
            set_Button_Prio(left_icon);
            set_Button_Chat(right_icon);
        }
    }

    /**
     * Speichert den eingegeben Text in der DB Subjects und öffnet einen Vorschlagsbildschirm voll Themen zum Thema.
     */
    public void showProposals(long _lastUserID) {
        // A non-empty title is saved with the current time in milliseconds, and the toast appears
        // only when add returns true. The proposals screen opens over android.R.id.content only
        // when more than one subject is stored, so with zero or one nothing opens.
        String text = title.getText().toString();

        if (!text.isEmpty() && db_Subjects.add(text, _lastUserID, new Date().getTime())) {
            Toast.makeText(getContext(), getResources().getString(R.string.subject_saved), Toast.LENGTH_SHORT).show();
        }

        if (db_Subjects.getCount() > 1) {
            FragmentUtils.show(((MainActivity) getContext()).getSupportFragmentManager(), android.R.id.content, Main_Screen_Proposals.TAG, Main_Screen_Proposals.newInstance(_lastUserID, null), GeneralUtils.LoadingAnimation.FROM_BOTTOM);
            GeneralUtils.hideSoftKeyboard(title);
        }
    }

    /**
     * Bereitet im Hintergrund die Antwort auf eine empfangene Nachricht vor.
     */
    private class asyncAnswerMsg extends AsyncTask<String, Integer, Void> {
        /**
         * The only progress code this task publishes.
         */
        private final static int ACT_MAIN_VIEW = 0;

        private String mTitle = "";
        private Context mContext;

        asyncAnswerMsg(Context _context) {
            mContext = _context;
        }

        @Override
        protected Void doInBackground(String... _msgTitle) {
            // Only the first argument is read; the click handler passes exactly one title.
            mTitle = _msgTitle[0];

            // When the service is bound, any existing sample is stopped and reset before a new
            // sound process is initialised; the app mode is set even when the service is not
            // bound.
            if (Sound_Service_Conn.isBound()) {
                if (Sound_Service_Conn.getInstance().getServiceI().existSample()) {
                    Sound_Service_Conn.getInstance().getServiceI().runAction(Sound_Service_Interface.ACTION_STOP_ALL);
                    Sound_Service_Conn.getInstance().getServiceI().resetSoundObject();
                }

                Sound_Service_Conn.getInstance().getServiceI().initSoundProcess();
            }

            // The bitwise OR sets EDITION and PAUSE_MODE together. This runs off the UI thread, so
            // the view changes are deferred to onProgressUpdate through publishProgress.
            App_Mode_Mngt.setMode(App_Mode_Mngt.EDITION | App_Mode_Mngt.PAUSE_MODE);
            publishProgress(ACT_MAIN_VIEW);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... step) {
            switch (step[0]) {
                case ACT_MAIN_VIEW:
                    Record_Bar_Cmp.getRecBar(mContext).initArguments(View.VISIBLE);
                    Main_Container_Fragment.getInstance(mContext).actualizeComp();

                    if (title != null) {
                        // Fills the R.string.re format with the original message title.
                        title.setText(String.format(mContext.getString(R.string.re), mTitle));
                    }

                    // mContext must be an Activity here and a MainActivity further below, or the
                    // casts fail.
                    Main_Screen_Option_Attach_Pics attach = (Main_Screen_Option_Attach_Pics) ((Activity) mContext).findViewById(R.id.ms_attach_pics);
                    if (attach != null) {
                        attach.configAttachmentsBar();
                    }

                    // The chat button replaces the answer button and is enabled explicitly,
                    // because configActions may have disabled it.
                    if (Settings_Manager.getInstance().isLeftHandedMode()) {
                        set_Button_Chat(left_icon);
                        left_icon.setEnabled(true);
                    } else {
                        set_Button_Chat(right_icon);
                        right_icon.setEnabled(true);
                    }

                    ((MainActivity) mContext).mPager.setUserInputEnabled(true);
                    break;
            }
        }
    }
}
