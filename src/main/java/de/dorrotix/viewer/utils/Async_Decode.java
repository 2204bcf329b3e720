/*
 * Runs a caller-supplied decode function on one item in the background and relays each AsyncTask
 * stage to a decode_Callbacks listener. Each override first calls the base class, which records
 * the stage and its last value. Because setPublish_Callbacks calls these same overrides again, a
 * listener attached later has the current stage replayed to it. Without a function the result is
 * null.
 */
package de.dorrotix.viewer.utils;

import de.dorrotix.viewer.beans.Dummy_Item;

public class Async_Decode extends Custom_States_AsyncTask {

    private Dummy_Item item_to_decode;

    private decode_Function_Interface decodeInterface;
    public Async_Decode(Dummy_Item item, decode_Callbacks callback, decode_Function_Interface function) {
        super(callback);

        decodeInterface = function;
        item_to_decode = item;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // onPublish is held as Object, so the cast throws ClassCastException if the callbacks set
        // are not decode_Callbacks.
        if(onPublish != null)
            ((decode_Callbacks)onPublish).decode_onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
        if(onPublish != null)
            ((decode_Callbacks)onPublish).decode_onPublishUpdate();
    }

    @Override
    protected void onPostExecute(Object s) {
        // super runs first, so the phase is already ON_POSTEXECUTE and the result is stored before
        // the listener sees it.
        super.onPostExecute(s);
        if(onPublish != null)
            ((decode_Callbacks)onPublish).decode_onPostExecute(s);
    }

    @Override
    protected Object doInBackground(Object[] objects) {

        // Runs on the worker thread, so the decode function must not touch views.
        return decodeInterface != null ?
                decodeInterface.decode(item_to_decode) : null;
    }

    //region Private Interfaces
    public interface decode_Callbacks {

        void decode_onPreExecute();
        void decode_onPublishUpdate();
        void decode_onPostExecute(Object o);
    }

    public interface decode_Function_Interface {
        Object decode(Dummy_Item item);
    }
    //endregion
}
