/*
 * Debug dialog with two buttons that each run a DebugUtils mode and then close the dialog, plus an
 * OK button that only closes it. show() builds the fragment transaction itself: it removes any
 * instance already registered under TAG and adds the transaction to the back stack.
 * DialogFragment.show then commits it.
 */
package de.dorrotix.dictanet_1.components.tool_bars;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.dorrotix.components.utils.TypefaceUtils;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.utils.DebugUtils;

public class Debug_Dialog_Fragment extends DialogFragment {

    /**
     * Fully qualified class name, used both to find an existing dialog and as the back stack entry
     * name.
     */
    private static final String TAG = Debug_Dialog_Fragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout mContentView = (LinearLayout) inflater.inflate(R.layout.fragment_debug, container, false);

        // The inflated layout must contain debug_1, debug_2 and options_ok; a missing id gives
        // null here and the setup below fails.
        Button debug1 = mContentView.findViewById(R.id.debug_1);
        TypefaceUtils.setTypeface_Button(debug1);
        debug1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode string is passed to DebugUtils unchanged, and dismiss follows the call.
                DebugUtils.executeMode(getContext(), "Debug:1");
                dismiss();
            }
        });
        Button debug2 = mContentView.findViewById(R.id.debug_2);
        TypefaceUtils.setTypeface_Button(debug2);
        debug2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugUtils.executeMode(getContext(), "Debug:2");
                dismiss();
            }
        });

        Button ok = mContentView.findViewById(R.id.options_ok);
        TypefaceUtils.setTypeface_Button(ok);
        ok.setOnClickListener(onOkClicked);

        return mContentView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title feature must be requested before the window content is set, which
        // DialogFragment does after this method returns.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // hide the dialog title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    private View.OnClickListener onOkClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };


    /**
     * A previous instance is removed in the same transaction, so a new call replaces it rather
     * than stacking a second dialog; the back stack entry lets Back pop the transaction and
     * dismiss the dialog.
     */
    public static void show(FragmentManager fm) {
        FragmentTransaction ft = fm.beginTransaction();

        Fragment prev = fm.findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(TAG);

        Debug_Dialog_Fragment frag = new Debug_Dialog_Fragment();
        frag.show(ft, TAG);
    }

}
