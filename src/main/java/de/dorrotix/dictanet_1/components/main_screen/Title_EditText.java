/*
 * An EditText for the subject that tells a titleActions listener when editing begins and ends. On
 * gaining focus it moves the cursor to the end, enables accelerometer interception and, outside
 * main mode, stops playback that is not paused. Losing focus, the Done IME action and Back all go
 * through _deselectView, which trims the text and stores it in oldEntry and in the sound service.
 * Menu instead restores oldEntry without saving.
 */
package de.dorrotix.dictanet_1.components.main_screen;

import android.content.Context;
import androidx.annotation.NonNull;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import de.dorrotix.components.Custom_EditText_Typeface;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.utils.Accelerometer_Sensor;

public class Title_EditText extends Custom_EditText_Typeface {

    /**
     * Static, so shared by all instances: the last committed title, held as empty when it equals
     * the default subject string.
     */
    private static String oldEntry = "";
    private titleActions actions;

    public interface titleActions {
        void setTitleEditMode();

        void setTitleReadMode();
    }

    public void setOnTitleActions(titleActions _actions) {
        actions = _actions;
    }

    public Title_EditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Accelerometer_Sensor.setInterceptActivation(true);
                    // Places the cursor after the last character.
                    int pos = Title_EditText.this.getText().toString().length();
                    setSelection(pos, pos);
                    // Outside MAIN_MODE, playback is stopped first unless the sound object is
                    // paused.
                    if (!App_Mode_Mngt.isMode(App_Mode_Mngt.MAIN_MODE)) {
                        if (!Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().isPaused()) {
                            Main_Screen_Action.stop(getContext());
                        }
                    }
                    if (actions != null) {
                        actions.setTitleEditMode();
                    }
                } else {
                    _deselectView();
                }
            }
        });

        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    _deselectView();

                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Commits the edit, saves it to the service if bound, and returns the listener to read mode.
     */
    private void _deselectView() {
        Accelerometer_Sensor.setInterceptActivation(false);
        setSelection(0, 0);
        // Replaces the text with its trimmed form, so "  Meeting " becomes "Meeting".
        setText(getText().toString().trim());
        oldEntry = getText().toString();

        // The default subject text counts as no title and is stored as empty.
        if (oldEntry.equals(getResources().getString(R.string.main_view_subject_default))) {
            oldEntry = "";
        }

        if (Sound_Service_Conn.isBound()) {
            Sound_Service_Conn.getInstance().getServiceI().setTitle(oldEntry);
        }

        if (actions != null) {
            actions.setTitleReadMode();
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, @NonNull KeyEvent event) {
        // Runs before the input method sees the key, and returning true consumes it. Back commits
        // the edit, while Menu discards it by restoring oldEntry.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            _deselectView();

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            setText(oldEntry);

            if (actions != null) {
                actions.setTitleReadMode();
            }

            return true;
        }

        return false;
    }
}
