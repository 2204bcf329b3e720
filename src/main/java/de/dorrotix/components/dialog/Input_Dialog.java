package de.dorrotix.components.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import de.dorrotix.components.Custom_TextView_Typeface;
import de.dorrotix.components.R;
import de.dorrotix.components.utils.TypefaceUtils;

import java.util.ArrayList;

/**
 * A dialog with a text field, an optional title and message, and buttons. The password modes add a
 * show-password toggle.
 */
public class Input_Dialog extends Basic_Dialog {

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_PASSWORD = 1;
    /**
     * MODE_PASSWORD also shows the save-password checkbox. MODE_AUTO_PASSWORD only masks the field
     * and offers the toggle.
     */
    public static final int MODE_AUTO_PASSWORD = 2;

    protected static final String DIALOG_INPUT_MODE = TAG + ".DIALOG_INPUT_MODE";
    protected static final String DIALOG_INPUT_HINT = TAG + ".DIALOG_INPUT_HINT";

    EditText input;
    CheckBox savePassword;
    Custom_TextView_Typeface err_msg;

    /**
     * Instantiates a new input dialog.
     *
     * @param bodyLayout      the layout of the body which should be set
     * @param titleId         the id of the text which will be shown in the title<br>
     *                        Default: no Title
     * @param msg             the text body of the alert<br>
     *                        Default: no Body
     * @param inputMode       set the mode in which the text field should be<br>
     *                        Default: MODE_DEFAULT -> a normal text field
     * @param buttonBodyData  a List of {@link Basic_Dialog.Button} objects,
     *                        which will be shown as buttons<br>
     *                        Default: Ok-Button
     * @return the created input dialog
     */
    public static Basic_Dialog newInstance(int bodyLayout, int titleId, String msg, int inputMode, ArrayList<Button> buttonBodyData) {

        dialog = new Input_Dialog();

        Bundle bundle = new Bundle();
        bundle.putInt(DIALOG_BODY, bodyLayout);

        bundle.putInt(DIALOG_TITLE_ID, titleId);

        // These factories take the message only as a String. The -1 makes setBodyLayout read
        // DIALOG_MSG_STR, and a null msg leaves the body text hidden.
        bundle.putInt(DIALOG_MSG_ID, EMPTY_ID);
        bundle.putString(DIALOG_MSG_STR, msg);

        bundle.putInt(DIALOG_INPUT_MODE, inputMode);
        dialog.setArguments(bundle);

        // With a null list, the dialog gets a single OK button whose second argument is null.
        if (buttonBodyData == null) {
            dialog.mBtnData = new ArrayList<Button>() {{
                add(new Button(R.string.default_ok, null));
            }};
        } else {
            // The caller's list is stored as is, so later changes to it reach this dialog.
            dialog.mBtnData = buttonBodyData;
        }

        return dialog;
    }

    /**
     * Instantiates a new input dialog.
     *
     * @param bodyLayout      the layout of the body which should be set
     * @param titleId         the id of the text which will be shown in the title<br>
     *                        Default: no Title
     * @param msg             the text body of the alert<br>
     *                        Default: no Body
     * @param hint            a hint that is shown in the edit text if no text is entered
     *                        Default: no hint
     * @param inputMode       set the mode in which the text field should be<br>
     *                        Default: MODE_DEFAULT -> a normal text field
     * @param buttonBodyData  a List of {@link Basic_Dialog.Button} objects,
     *                        which will be shown as buttons<br>
     *                        Default: Ok-Button
     * @return the created input dialog
     */
    public static Basic_Dialog newInstance(int bodyLayout, int titleId, String msg, String hint, int inputMode, ArrayList<Button> buttonBodyData) {

        dialog = new Input_Dialog();

        Bundle bundle = new Bundle();
        bundle.putInt(DIALOG_BODY, bodyLayout);

        bundle.putInt(DIALOG_TITLE_ID, titleId);

        bundle.putInt(DIALOG_MSG_ID, EMPTY_ID);
        bundle.putString(DIALOG_MSG_STR, msg);

        bundle.putString(DIALOG_INPUT_HINT, hint);
        bundle.putInt(DIALOG_INPUT_MODE, inputMode);
        dialog.setArguments(bundle);

        if (buttonBodyData == null) {
            dialog.mBtnData = new ArrayList<Button>() {{
                add(new Button(R.string.default_ok, null));
            }};
        } else {
            dialog.mBtnData = buttonBodyData;
        }

        return dialog;
    }

    /**
     * Show the Input_Dialog on the screen
     *
     * @param manager the manager, which adds the fragment-dialog
     * @param dialog  the Input_Dialog which should be shown
     * @return the shown dialog
     */
    public static Basic_Dialog showDialog(FragmentManager manager, Basic_Dialog dialog) {

        manager.beginTransaction().add(dialog, TAG).commit();

        return dialog;

    }

    @Override
    public void setBodyLayout(View view) {
        Bundle bundle = getArguments();

        if (body.getLayoutResource() == 0) {
            body.setLayoutResource(bundle.getInt(DIALOG_BODY));
            body.inflate();
        }

        // The factories always store titleId, so callers pass -1 to get no title.
        int titleId = bundle.getInt(DIALOG_TITLE_ID, EMPTY_ID);

        if (titleId != EMPTY_ID) {
            title_lbl.setVisibility(View.VISIBLE);
            title_lbl.setText(titleId);

            title_sep.setVisibility(View.VISIBLE);
        }

        int msgId = bundle.getInt(DIALOG_MSG_ID, EMPTY_ID);

        if (msgId != EMPTY_ID) {
            TextView lbl = view.findViewById(R.id.dialog_input_body_lbl_1);
            lbl.setVisibility(View.VISIBLE);
            lbl.setText(msgId);

            body_container.setVisibility(View.VISIBLE);

        } else {
            String msgStr = bundle.getString(DIALOG_MSG_STR);
            if (msgStr != null) {

                TextView lbl = view.findViewById(R.id.dialog_input_body_lbl_1);
                lbl.setVisibility(View.VISIBLE);
                lbl.setText(msgStr);

                body_container.setVisibility(View.VISIBLE);
            }
        }

        input = view.findViewById(R.id.dialog_input_body_input);
        String hint = bundle.getString(Input_Dialog.DIALOG_INPUT_HINT);
        if (hint != null) input.setHint(hint);

        // If the mode is missing, a plain text field is used.
        int inputMode = bundle.getInt(Input_Dialog.DIALOG_INPUT_MODE, Input_Dialog.MODE_DEFAULT);
        if (inputMode == Input_Dialog.MODE_PASSWORD || inputMode == Input_Dialog.MODE_AUTO_PASSWORD) {
            final CheckBox showPassword = view.findViewById(R.id.dialog_input_body_show_pwd);
            showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    // The selection is saved here so the cursor stays in place after the input
                    // type changes.
                    int start = input.getSelectionStart();
                    int end = input.getSelectionEnd();

                    // The two states differ only in the variation: visible or masked password.
                    if (isChecked) {
                        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }

                    input.setSelection(start, end);
                }
            });

            // The field starts out with the same type the unchecked toggle would set.
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // The show-password toggle is only visible while the field contains text
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.toString().length() == 0) {
                        showPassword.setVisibility(View.GONE);
                    } else {
                        showPassword.setVisibility(View.VISIBLE);
                    }
                }
            });

            // In other modes savePassword stays null, so isSavePwdChecked returns false.
            if (inputMode == Input_Dialog.MODE_PASSWORD) {

                savePassword = view.findViewById(R.id.dialog_input_body_save_pwd);
                TypefaceUtils.setTypeface_CheckBox(savePassword);
                savePassword.setVisibility(View.VISIBLE);

            }
        }

        err_msg = view.findViewById(R.id.dialog_input_body_error_msg);

        // This must run after the message branches, because they decide whether body_container is
        // visible.
        if (body_container.getVisibility() == View.VISIBLE) {
            btn_sep.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @return the value of the input field
     */
    public String getInputValue() {
        // Before setBodyLayout has run, this returns an empty string.
        return input != null ? input.getText().toString() : "";
    }

    /**
     * Set the value of the input field.
     *
     * @param inputId the id of the value
     * @param hintId  the id of the hint
     */
    public void setInputValue(int inputId, int hintId) {
        // Calls made before the view exists have no effect. Passing -1 for either id skips that
        // part.
        if (input != null) {
            if (inputId != EMPTY_ID) {
                input.setText(inputId);
            }

            if (hintId != EMPTY_ID) {
                input.setHint(hintId);
            }
        }
    }

    /**
     * Set the value of the input field.
     *
     * @param input   the string, which will be set in the input field
     * @param hint  the string, which will be set in the hint
     */
    public void setInputValue(String input, String hint) {
        if (this.input != null) {
            // Empty strings leave the text or hint unchanged. Both arguments must be non-null,
            // because isEmpty is called on them.
            if (!input.isEmpty()) {
                this.input.setText(input);
            }

            if (!hint.isEmpty()) {
                this.input.setHint(hint);
            }
        }
    }

    /**
     * @return <code>true</code> if {@link Input_Dialog#savePassword} is checked
     */
    public boolean isSavePwdChecked() {
        // This is false before setup and in every mode except MODE_PASSWORD.
        return savePassword != null && savePassword.isChecked();
    }

    /**
     * Set the error message.
     *
     * @param errMsg the error message
     */
    public void setErrorMessage(String errMsg) {
        if (err_msg != null) {
            err_msg.setText(errMsg);
            // An empty message hides the error line. errMsg must be non-null.
            err_msg.setVisibility(errMsg.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setUpComponentValues() {

    }
}
