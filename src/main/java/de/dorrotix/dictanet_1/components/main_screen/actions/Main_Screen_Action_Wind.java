/*
 * Moves the playback position forward or backward in steps. start stops playback, reads the
 * position and sample length, and posts mAction on a Handler every 50 ms until stop removes it. On
 * each tick, relocate advances s0 (clamped to 0..lim), and the record bar and the sound object's
 * record position are updated from it. Steps begin at a minimum length, then follow an
 * accelerating curve, and switch to fixed maximum steps once a curve step would exceed the
 * maximum; both limits are recomputed from the sample length at each start.
 */
package de.dorrotix.dictanet_1.components.main_screen.actions;

import android.content.Context;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.main_screen.Main_Screen;
import de.dorrotix.dictanet_1.components.recordbar.Record_Bar_Cmp;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Interface;
import de.dorrotix.dictanet_1.utils.Accelerometer_Sensor;
import de.dorrotix.dictanet_1.utils.Proximity_Sensor;

public class Main_Screen_Action_Wind {
    /**
     * These are not constants: startDictationPosRelocation resets both on every start.
     */
    private static double MAX_INTERVAL = 60*1000; // ms
    private static double MIN_INTERVAL = 100;    // ms
    public static Main_Screen_Action_Wind mInstance = null;
    private Handler handler;
    private Context ctx;
    private int dir;
    /**
     * Latches once a curve step exceeds MAX_INTERVAL; from then on, every tick moves by the
     * maximum step until the next start.
     */
    private boolean max = false;
    private double lim = 0;  // relative to start of sample
    private double t = 0;    // relative to start of userinput
    private double v0 = 0;   // algorithm specific
    private double s0 = 0;   // current position during relocation
    private int direction = 0;
    private static final long INTERVAL = 50;
    private Runnable mAction = new Runnable() {
        private void updateRecBar() {
            Record_Bar_Cmp recBar = Record_Bar_Cmp.getRecBar(ctx);
            if (recBar != null) {
                recBar.updateVisualPosition(s0, lim);
                if (s0 < lim) { // -> update state only if end is not reached
                    if (recBar.getThumbState() != Record_Bar_Cmp.PLAY_PAUSED) { recBar.setThumbState(Record_Bar_Cmp.PLAY_PAUSED); }
                }
            }
        }
        @Override
        public void run() {
            if (lim > 0) // -> only move if a sample length is known
                relocate();
            updateRecBar();
            // The position is pushed to the sound object only while a sample exists on a bound
            // service; the record bar is updated regardless.
            if (Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().existSample())
                Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().setSoundRecordPos(s0);

            // Because relocate clamps s0 into 0..lim, this check holds after any move, so
            // rescheduling continues until stop() removes the callback.
            if (     s0 >= 0
                    && s0 <= lim ) // escape recursive scheme if position leaves the sample
                handler.postDelayed(this, INTERVAL);
        }

        private void relocate() {
            t++; // algorithm increment (timer interval relative)
            double newPos;
            if (max) { newPos = maxLinearMovement(); }
            else {
                newPos = expAccelerationMovement();
                double windDist = Math.abs(newPos - s0);
                // Example with a 5 s sample (max 1000, min 100): the curve gives 0.5, 6, 28.5 and
                // 88 ms on ticks 1 to 4, each replaced by 100 ms. Ticks 5 to 7 use 212.5, 438 and
                // 808.5 ms. Tick 8 gives 1376 ms, so max latches and every later tick moves 1000
                // ms.
                if (windDist > MAX_INTERVAL) {
                    max = true;
                    newPos = maxLinearMovement(); // topmost allowed interval length
                } else if (windDist < MIN_INTERVAL) {
                    newPos = minLinearMovement();
                }
            }
            s0 = newPos;
        }
    };
    /**
     * The Handler binds to the Looper of the thread that makes the first call, so that call needs
     * a thread with a Looper, and mAction runs on that thread.
     */
    public static Main_Screen_Action_Wind getInstance() {
        if (mInstance == null) {
            mInstance = new Main_Screen_Action_Wind();
            mInstance.handler = new Handler();
        }
        return mInstance;
    }

    /**
     * Does nothing unless the service reports more than the minimum length. Playback is stopped
     * and the proximity listener unregistered before the position loop is posted.
     */
    public void start(Context pCtx, int pDirection) {
        if (Sound_Service_Conn.getInstance().getServiceI().biggerThanMinLength()) { // data available
            // recording length text view color
            Main_Screen main_screen_instance = Main_Container_Fragment.getMainScreenInstance(pCtx);
            if (main_screen_instance != null)
                main_screen_instance.getLengthCounter().setTextColor(ContextCompat.getColor(pCtx, R.color.selector_color_gray));
            this.direction  = pDirection;
            ctx = pCtx;
            Accelerometer_Sensor.setInterceptActivation(true);
            // disabled rec bar
            Record_Bar_Cmp.getRecBar(ctx).deactivateRecordBar_Btn();
            if (Sound_Service_Conn.isBound()) {
                Proximity_Sensor.unregisterSensorListener();
                Sound_Service_Conn.getInstance().getServiceI().runAction(Sound_Service_Interface.ACTION_STOP);
            }

            startDictationPosRelocation();
            handler.postDelayed(mAction, INTERVAL);
        }
    }

    public void stop() {
        endDictationPosRelocation();
    }

    /**
     * Without a sample on a bound service, s0 and lim stay 0, so run() skips relocate and only
     * refreshes the bar.
     */
    private void startDictationPosRelocation() {
        if (Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().existSample()) {
            s0 = Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().GetCurrentPosition();
            lim = Sound_Service_Conn.getInstance().getServiceI().getSampleSizeinMillis();
        } else {
            s0 = 0;
            lim = 0;
        }
        t = 0;
        v0 = 0;
        max = false;
        // A zero direction counts as forward.
        dir = direction < 0 ? -1 : 1;

        // Example: a 60 s sample gives a 6000 ms maximum and a 1000 ms minimum step, while
        // anything under 10 s uses 1000 and 100 ms.
        if (lim < 10*1000) { // min. 10s[ms] -> relative interval length
            MAX_INTERVAL = 1*1000;
            MIN_INTERVAL = 100;
        } else {
            MAX_INTERVAL = lim/10; // result-> min. 1s[ms]
            MIN_INTERVAL = 1*1000;
        }
    }

    /**
     * Clamps to 0..lim: -50 gives 0, and lim+20 gives lim. All three movement methods pass through
     * it.
     */
    private double readjustNewPos(double newpos) {
        double sFinal;
        if (newpos < 0) sFinal = 0;
        else sFinal = Math.min(newpos, lim);
        return sFinal;
    }

    /**
     * Returns the clamped position s0 + dir*(v0*t + t^3/2) for tick t, then adds t squared to v0,
     * so after tick n v0 holds 1+4+...+n^2.
     */
    private double expAccelerationMovement() {
        // s(t) = s0 + v t + (a t^2)/2
        // v(t) = v0 + a t, a=t/s
        // dt = 1
        double newPos = s0 + dir * (   (v0 * t)
                                            + (
                                                (Math.pow(t, 2.0)* t)/2
                                              )
                                    );
        v0 = v0 + (t*t);
        // adjust
        return readjustNewPos(newPos);
    }

    private double maxLinearMovement() {
        return readjustNewPos(s0 + dir * MAX_INTERVAL);
    }

    private double minLinearMovement() {
        return readjustNewPos(s0 + dir * MIN_INTERVAL);
    }

    /**
     * Only removes pending runs of mAction; the position, the flags and the disabled record bar
     * are left as they are.
     */
    protected void endDictationPosRelocation() {
        handler.removeCallbacks(mAction);
    }
}
