/*
 * Base class for a HandlerThread that reports exceptions to the app as broadcasts through an
 * application Context. showException prints the stack trace and reduces the exception to one
 * message with getMssg. It then broadcasts the message under SHOW_EXCEPTION in the EX_MSSG extra,
 * but only when publish is true or the build is internal. showException_Mssg applies the same gate
 * to a message that is already built. The sendBroadcast overloads let subclasses send a bare
 * action, an action with a message, or a prepared intent.
 */
package de.dorrotix.dictanet_1.revised.services.components;

import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;

import de.dorrotix.dictanet_1.utils.GeneralUtils;

public abstract class Exception_Broadcaster_Thread extends HandlerThread {
    protected static final String TAG = Exception_Broadcaster_Thread.class.getName();

    /**
     * Action and extra keys are prefixed with the class name, giving for example
     * "<class>.SHOW_EXCEPTION".
     */
    public static final String SHOW_EXCEPTION = Exception_Broadcaster_Thread.class.getName() + ".SHOW_EXCEPTION";
    public static final String TEST_MSSG = Exception_Broadcaster_Thread.class.getName() + ".TEST_MSSG";
    public static final String EX_MSSG = Exception_Broadcaster_Thread.class.getName() + ".EX_MSSG";

    protected Context mAppCtx;

    public Exception_Broadcaster_Thread(Context appCtx, String name, int priority) {
        super(name, priority);
        mAppCtx = appCtx;
    }

    public void showException(final Exception exception, boolean publish) {
        exception.printStackTrace();

        String exmssg = getMssg(exception);

        if (publish || GeneralUtils.isInternalBuild())
            sendBroadcast(SHOW_EXCEPTION, exmssg);
    }

    protected void showException_Mssg(String exmssg, boolean publish) {
        if (publish || GeneralUtils.isInternalBuild())
            sendBroadcast(SHOW_EXCEPTION, exmssg);
    }

    /** BROADCASTS **/
    protected void sendBroadcast(String action, String exmssg) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(EX_MSSG, exmssg);
        mAppCtx.sendBroadcast(intent);
    }

    protected void sendBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        mAppCtx.sendBroadcast(intent);
    }

    protected void sendBroadcast(Intent intent) {
        mAppCtx.sendBroadcast(intent);
    }

    /** DISPLAY **/
    public static String getMssg(Exception e) {
        // When the exception has a cause, the cause's localized message is returned even if it is
        // null; only without a cause is the exception's own message used, so the result may be
        // null.
        if (e.getCause() != null)
            return e.getCause().getLocalizedMessage();
        else if (e.getLocalizedMessage() != null)
            return e.getLocalizedMessage();
        else
            return e.getMessage();
    }
}
