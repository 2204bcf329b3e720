/*
 * Blanks the activity while something is held close to the proximity sensor, and restores it
 * afterwards. newInstance creates the single instance only on devices reporting the proximity
 * feature, so the static register and unregister calls do nothing elsewhere. While near, the
 * listener hides the content view, forces fullscreen, keeps the screen on with brightness off and
 * switches sound playback to the voice-call stream. When far, it undoes each of these changes. An
 * unregister requested while the content is hidden is deferred and completed by the next far
 * event.
 */
package de.dorrotix.dictanet_1.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;

public class Proximity_Sensor {


    /**
     * Stays null until newInstance finds a proximity sensor; both static wrappers check it before
     * use.
     */
    public static Proximity_Sensor mInstance;


    private SensorManager mSensorManager;
    private Sensor mProximitySensor;
    private Context mContext;
    /**
     * registered prevents a second registration of the same listener; waiting_to_unregister marks
     * an unregister that was requested while the content was hidden.
     */
    private boolean registered = false,
                    waiting_to_unregister = false;



    public static void newInstance(Context ctx) {
        if(ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY)) {

            mInstance = new Proximity_Sensor(ctx);
        }
    }


    private Proximity_Sensor(Context ctx) {

        mContext = ctx;

        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);

        mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        mContext.getSystemService(Context.POWER_SERVICE);
    }


    private SensorEventListener proximitySensorEventListener
            = new SensorEventListener() {

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {


            // The context given to newInstance must be an Activity, otherwise this cast throws on
            // the first sensor event.
            Window window = ((Activity) mContext).getWindow();

            WindowManager.LayoutParams params = window.getAttributes();

            View mView = window.getDecorView().findViewById(android.R.id.content);

            // a value below the maximum range means something is close to the sensor (e.g. the ear)
            if(event.values[0] < mProximitySensor.getMaximumRange()) {

                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

                mView.setVisibility(View.INVISIBLE);

                Sound_Service_Conn.getInstance().getServiceI().switchPlayStreamType(AudioManager.STREAM_VOICE_CALL, false);

                params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

                params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;

            } else {

                params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;

                // The content is made visible before the deferred unregister below, so the
                // visibility check in _unregisterSensorListener passes and the listener is
                // actually removed.
                mView.setVisibility(View.VISIBLE);

                Sound_Service_Conn.getInstance().getServiceI().switchPlayStreamType(AudioManager.STREAM_MUSIC, false);

                if(waiting_to_unregister) {

                    _unregisterSensorListener();

                    waiting_to_unregister = false;
                }

                params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            }

            // Changes to flags and brightness on params only take effect once they are written
            // back to the window here.
            window.setAttributes(params);

        }
    };




    public static void unregisterSensorListener() {

        if(mInstance != null) mInstance._unregisterSensorListener();

    }



    private void _unregisterSensorListener() {

        if(registered) {

            View mView = ((Activity)mContext).getWindow().getDecorView().findViewById(android.R.id.content);

            // while the content is hidden, postpone unregistering until the sensor reports "far" again
            if(mView.getVisibility() != View.VISIBLE) {

                waiting_to_unregister = true;

                return;
            }

            mSensorManager.unregisterListener(proximitySensorEventListener);

            registered = false;
        }

    }



    public static void registerSensorListener() {

        if(mInstance != null) mInstance._registerSensorListener();
    }


    private void _registerSensorListener() {

        // A new registration cancels any pending deferred unregister, so a later far event does
        // not remove the listener again.
        waiting_to_unregister = false;

        if(!registered) {

            mSensorManager.registerListener(proximitySensorEventListener, mProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);


            registered = true;
        }
    }


}
