package de.dorrotix.viewer.utils;

import android.os.AsyncTask;

/**
 * Classe astratta con la quale sviluppare le proprie AsyncTask
 * con l'implementazione di un Sistema di Callback con i quali
 * ottenere aggiornamenti sul task in esecuzione.
 */
public abstract class Custom_States_AsyncTask<T1, T2, T3> extends AsyncTask<T1, T2, T3> {

    /**
     * Last main-thread hook that was reached; NONE until onPreExecute runs.
     */
    public static final int NONE = -1;
    public static final int ON_PREEXECUTE = 0;
    public static final int ON_PROGRESSUPDATE = 1;
    public static final int ON_POSTEXECUTE = 2;

    //region Private members
    private int execution_phase = NONE;
    //endregion

    //region Protected Members
    protected T2 [] _progress;
    protected T3 _result;
    protected Object onPublish;
    //endregion

    public <T> Custom_States_AsyncTask(T callbacks) {
        // Kept untyped; subclasses cast it to their own callback interface.
        this.onPublish = callbacks;
    }

    //region Public Methods
    public int getExecution_Phase() {
        return execution_phase;
    }

    /**
     * Replaces the listener and replays the last recorded phase to it, so a listener attached
     * mid-run gets the latest progress or the stored result at once. In phase NONE nothing is
     * replayed.
     */
    public <T> void setPublish_Callbacks(T callbacks) {
        this.onPublish = callbacks;
        switch (getExecution_Phase()) {
            case ON_PREEXECUTE:
                onPreExecute();
                break;
            case ON_PROGRESSUPDATE:
                onProgressUpdate(_progress);
                break;
            case ON_POSTEXECUTE:
                onPostExecute(_result);
            case NONE:
                break;
        }
    }

    /**
     * After this the hooks still record the phase and data, so a later setPublish_Callbacks can
     * replay them.
     */
    public void resetPublish_Callbacks() {
        this.onPublish = null;
    }
    //endregion

    //region Override
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Subclass overrides record the phase only if they call super.
        execution_phase = ON_PREEXECUTE;
    }
    @Override
    protected T3 doInBackground(T1[] t1) { return null; }

    @Override
    protected void onProgressUpdate(T2[] values) {
        super.onProgressUpdate(values);
        execution_phase = ON_PROGRESSUPDATE;
        // Kept so setPublish_Callbacks can hand it to a new listener.
        _progress = values;
    }

    @Override
    protected void onPostExecute(T3 t3) {
        super.onPostExecute(t3);
        execution_phase = ON_POSTEXECUTE;
        _result = t3;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        getStatus();
    }
    //endregion
}
