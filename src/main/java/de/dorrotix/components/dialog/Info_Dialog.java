package de.dorrotix.components.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import de.dorrotix.components.R;

import java.util.ArrayList;

/**
 * Shows a message with no buttons and closes itself after a delay given in milliseconds.
 */
public class Info_Dialog extends Basic_Dialog {

    protected static final String DIALOG_DELAY = TAG + ".DIALOG_DELAY";

    /**
     * Default length of a Info_Dialog
     */
    public static final int DURATION_1000 = 1000;
    /**
     * 2 seconds
     */
    public static final int DURATION_2000 = 2000;
    /**
     * 3 seconds
     */
    public static final int DURATION_3000 = 3000;
    /**
     * 4 seconds
     */
    public static final int DURATION_4000 = 4000;
    /**
     * 5 seconds
     */
    public static final int DURATION_5000 = 5000;

    /**
     * Instantiates a new info dialog.
     *
     * @param msg   the message which should be shown
     * @param delay Milliseconds how long the alert will be visible.<br>
     *              Default: {@link Info_Dialog#DURATION_1000}
     * @return the created info dialog
     */
    public static Basic_Dialog newInstance(int msg, int delay) {

        // The instance goes into the inherited dialog field; the timer in setBodyLayout
        // dismisses the instance that started it.
        dialog = new Info_Dialog();

        Bundle bundle = new Bundle();
        bundle.putInt(DIALOG_BODY, R.layout.dialog_info_body);
        // A resource id here makes setBodyLayout use the resource text; the String variant stores
        // -1 instead.
        bundle.putInt(DIALOG_MSG_ID, msg);
        bundle.putInt(DIALOG_DELAY, delay);
        dialog.setArguments(bundle);
        // An empty button list means the dialog has nothing to tap and relies on the timer to
        // close.
        dialog.mBtnData = new ArrayList<>();

        return dialog;

    }


    /**
     * Instantiates a new info dialog.
     *
     * @param msg   the message which should be shown
     * @param delay Milliseconds how long the alert will be visible.<br>
     *              Default: {@link Info_Dialog#DURATION_1000}
     * @return the created info dialog
     */
    public static Basic_Dialog newInstance(String msg, int delay) {

        dialog = new Info_Dialog();

        Bundle bundle = new Bundle();
        bundle.putInt(DIALOG_BODY, R.layout.dialog_info_body);
        bundle.putInt(DIALOG_MSG_ID, EMPTY_ID);
        bundle.putString(DIALOG_MSG_STR, msg);
        bundle.putInt(DIALOG_DELAY, delay);
        dialog.setArguments(bundle);
        dialog.mBtnData = new ArrayList<>();

        return dialog;

    }

    /**
     * Show the Info_Dialog on the screen
     *
     * @param manager the manager, which adds the fragment-dialog
     * @param dialog  the Info_Dialog which should be shown
     * @return the shown dialog
     */
    public static Basic_Dialog showDialog(FragmentManager manager, Basic_Dialog dialog) {

        // The fragment is added under TAG, and the commit is scheduled rather than run at once.
        manager.beginTransaction().add(dialog, TAG).commit();

        return dialog;

    }

    @Override
    public void setBodyLayout(View view) {

        Bundle bundle = getArguments();

        // The body is inflated only while no layout resource is set, so a repeated call keeps the
        // existing body.
        if (body.getLayoutResource() == 0) {
            body.setLayoutResource(bundle.getInt(DIALOG_BODY));
            body.inflate();
        }

        int msgId = bundle.getInt(Info_Dialog.DIALOG_MSG_ID, EMPTY_ID);

        if (msgId != EMPTY_ID) {

            TextView lbl = view.findViewById(R.id.dialog_info_body_lbl_1);
            lbl.setVisibility(View.VISIBLE);
            // This lets a message longer than the label scroll inside it.
            lbl.setMovementMethod(new ScrollingMovementMethod());
            lbl.setText(msgId);

            body_container.setVisibility(View.VISIBLE);

        } else {
            String msgStr = bundle.getString(Info_Dialog.DIALOG_MSG_STR);
            if (msgStr != null) {

                TextView lbl = view.findViewById(R.id.dialog_info_body_lbl_1);
                lbl.setVisibility(View.VISIBLE);
                lbl.setMovementMethod(new ScrollingMovementMethod());
                lbl.setText(msgStr);

                body_container.setVisibility(View.VISIBLE);
            }
        }

        // Using the main looper makes dismiss run on the UI thread. If the delay is missing it
        // falls back to DURATION_1000, and DURATION_3000 keeps the dialog open for three seconds.
        Handler handler = new Handler(Looper.getMainLooper());

        // Close the dialog automatically after the configured delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Info_Dialog.this.dismiss();
            }
        }, bundle.getInt(DIALOG_DELAY, DURATION_1000));

    }

    @Override
    public void setUpComponentValues() {

    }

}
