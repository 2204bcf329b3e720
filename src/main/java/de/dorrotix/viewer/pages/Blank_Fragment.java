/*
 * Placeholder page for items the viewer can't show directly: it shows a status image, a spinner
 * and a message naming the file extension, and decodes encrypted items. Each onResume calls
 * initProcess and then registers the parent Viewer as callback. initProcess either reattaches a
 * decode task that is still running or starts Async_Decode for .enc, .cip and .rmc paths. The task
 * reports back through the decode_ callbacks, and a non-null result goes to the parent as the
 * item's decoded path. onPause detaches the task and saves the view state, so the next resume can
 * restore it while decoding continues.
 */
package de.dorrotix.viewer.pages;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dorrotix.viewer.R;
import de.dorrotix.viewer.Viewer;
import de.dorrotix.viewer.beans.Dummy_Item;
import de.dorrotix.viewer.utils.Async_Decode;
import de.dorrotix.viewer.utils.Custom_States_ImageView;
import de.dorrotix.viewer.utils.Ext_Utils;

public class Blank_Fragment extends Viewer_Fragment implements Async_Decode.decode_Callbacks {

    /**
     * Error keys are built on the inherited TAG, so they share its prefix.
     */
    public static final String ENCODED_ERROR    = TAG + ".ENCODED";
    public static final String UNZIPPING_ERROR  = TAG + ".UNZIPPING_ERROR";
    public static final String UNKNOWN_ERROR    = TAG + ".UNKNOWN_ERROR";

    /**
     * Set in onResume from the parent fragment, so it is null until the first resume;
     * decode_onPostExecute checks for that.
     */
    private on_Actualizing_Item _actualizingCallback;

    Custom_States_ImageView _status;
    LinearLayout _loading;
    LinearLayout _info_dialog;
    TextView _information;

    Button _externalApp;

    Async_Decode async_decode;

    boolean _paused = false;

    /**
     * Written by onPause and read back by initProcess when it reattaches a running task; the
     * defaults show an error state with spinner and message hidden.
     */
    int restore_state = Custom_States_ImageView.HAS_ERRORS;
    int restore_loading_visibility = View.GONE;
    int restore_msg_visibility = View.GONE;

    public interface on_Actualizing_Item {
        void updateDocItem (Dummy_Item docItem, String decPath);
    }
    
    public Dummy_Item getDocItem () {
        return itemToOpen;
    }

    /**
     * The item goes into the arguments as a Parcelable, so onCreate can read it back when the
     * fragment is recreated.
     */
    public static Blank_Fragment newInstance(Dummy_Item item) {

        Blank_Fragment fragment = new Blank_Fragment();
        Bundle args = new Bundle();

        args.putParcelable(ITEM_TO_OPEN, item);

        fragment.setArguments(args);
        return fragment;
    }

    // Fragment (synchron)
    // =========================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments is only filled when the fragment is created through newInstance.
        itemToOpen = getArguments().getParcelable(ITEM_TO_OPEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        return inflater.inflate(R.layout.blank_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _status = view.findViewById(R.id.blank_doc_status);
        _loading = view.findViewById(R.id.blank_doc_spinner_box);
        _info_dialog = view.findViewById(R.id.blank_doc_dialog_box);
        _information = view.findViewById(R.id.blank_doc_information);

        // Start extern app to open file
        _externalApp = view.findViewById(R.id.blank_doc_external);
        // Hands the item to the parent as invalid, which is how the parent gets the chance to open
        // it elsewhere.
        _externalApp.setOnClickListener(v -> {
            if (_callback != null)
                _callback.onInvalidItem(itemToOpen);
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        _paused = false;

        // Runs before the callbacks below are set; the new task gets this fragment and the parent
        // passed directly, and the results arrive through decode_onPostExecute.
        initProcess();

        // Register Listener
        _actualizingCallback = (Viewer) getParentFragment();
        // The cast throws ClassCastException if the parent fragment is not a Viewer.
        _callback = (Viewer) getParentFragment();

        // Shows the extension from the last dot, so "/x/report.enc" gives ".enc". A path without a
        // dot shows an empty extension.
        int dotIndex = itemToOpen.getFilePath().lastIndexOf(".");
        _information.setText(String
                .format(getString(R.string.blank_fragment_invalid),
                        dotIndex >= 0 ? itemToOpen.getFilePath().substring(dotIndex) : ""));
    }

    @Override
    public void onPause() {
        super.onPause();

        _paused = true;

        // Pairs with setPublish_Callbacks in initProcess, which attaches the same task to this
        // fragment again on the next resume.
        if (async_decode != null)
            async_decode.resetPublish_Callbacks();

        // Speichere den aktuellen Status
        restore_state = _status.getState();
        restore_loading_visibility = _loading.getVisibility();
        restore_msg_visibility = _info_dialog.getVisibility();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initProcess () {
        if (itemToOpen != null) {
            // Only a RUNNING task is reattached; once a task has finished, an encoded path starts
            // a fresh decode on the next resume.
            if (async_decode != null && async_decode.getStatus() == AsyncTask.Status.RUNNING) {
                // Laufende Dekodierung wieder verbinden und Status wiederherstellen
                if (async_decode != null)
                    async_decode.setPublish_Callbacks(this);

                _status.setState(restore_state);
                _loading.setVisibility(restore_loading_visibility);
                _info_dialog.setVisibility(restore_msg_visibility);

            } else if (Ext_Utils.isEnc(itemToOpen.getFilePath())
                    ||Ext_Utils.isCip(itemToOpen.getFilePath())
                    || Ext_Utils.isRmc (itemToOpen.getFilePath())) {
                // The parent is cast to Viewer here as well, so the same ClassCastException
                // applies.
                async_decode = new Async_Decode(itemToOpen, this, (Viewer)getParentFragment());
                async_decode.execute();
            }
        }
    }

    // Async Implementation
    // =========================================================================================
    @Override
    public void decode_onPreExecute() {
        // On completion the state becomes HAS_ERRORS for a null result and IS_VALID for any other
        // result.
        _status.setState(Custom_States_ImageView.IS_DECODING);
        _loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void decode_onPostExecute(Object result) {

        // The spinner is hidden for both outcomes before the state is chosen.
        _loading.setVisibility(View.GONE);

        if (result == null) {
            _status.setState(Custom_States_ImageView.HAS_ERRORS);

        } else {
            _status.setState(Custom_States_ImageView.IS_VALID);
            if (_actualizingCallback != null)
                _actualizingCallback.updateDocItem(itemToOpen, String.valueOf(result));
        }
    }

    @Override
    public void decode_onPublishUpdate() {

    }
}
