package de.dorrotix.dictanet_1.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.fragments.Loading_Fragment;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.dictanet_1.utils.VersionUpdates;
import de.dorrotix.jHelper.AppUpdateHelper;
import de.dorrotix.jHelper.BiometricHelper;
import de.dorrotix.jHelper.Logger;

import java.util.Calendar;

public class SplashScreen_Activity extends AppCompatActivity
{
    private static final String TAG = SplashScreen_Activity.class.getName();
    /**
     * Milliseconds to wait before opening MainActivity when secure mode is off.
     */
    public final static long minTime = 1_000L;

    ActivityResultLauncher<Intent> resultFromDeviceBiometricCredentials;
    /**
     * Static so other code can update the spinner and the status text; both stay null for an
     * instance that is not the task root.
     */
    public static ProgressBar mSpinner;
    public static TextView mStatus;
    public ImageView mLogo;
    AlertDialog pDialog = null;
    /**
     * True before the first onStart and after each onStop, false in between.
     */
    static boolean mStopped = true;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTheme(Settings_Manager.getInstance().getColorScheme());

        // When the activity is launched on top of an existing task, no layout is set and the views
        // of this instance stay unset.
        if(isTaskRoot())
        {
            setContentView(R.layout.activity_splashscreen);
            // Process-wide JavaMail setting: encoded words inside header text are decoded even
            // when they are not separated by whitespace.
            System.setProperty("mail.mime.decodetext.strict", "false");

            mLogo = findViewById(R.id.splash_logo);
            mLogo.setImageResource(R.drawable.footer_vector);

            mSpinner = findViewById(R.id.splash_spinner);
            mStatus = findViewById(R.id.splash_status);
            mStatus.setText(String.format(getString(R.string.splash_copyright), String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));

            if(GeneralUtils.isExperimentalBuild())
            {
                // Stays empty if the lookup fails; the dialog is shown anyway.
                String versionName = "";
                try
                {
                    versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                }
                catch(PackageManager.NameNotFoundException e)
                {
                    Logger.log("Version name not found: " + e.getMessage());
                }
                pDialog = new AlertDialog.Builder(SplashScreen_Activity.this)
                        .setTitle("Experimental Build")
                        .setMessage("This is an experimental build of version: " + versionName)
                        .setPositiveButton(android.R.string.ok, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }

        // Start check for update
        new AppUpdateHelper(this);
        // Activity Result launchers must be registered before the activity is started, hence in
        // onCreate; the callback discards the result.
        resultFromDeviceBiometricCredentials = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> result.getResultCode()
                );


    }

    /* START BLOCK GETTER/SETTER */
    public static boolean isStopped()
    {
        return mStopped;
    }
    /* END BLOCK GETTER/SETTER */


    /* START BLOCK LIFECYCLE */
    @Override
    protected void onStart()
    {
        super.onStart();
        mStopped = false;
        if(getSupportFragmentManager().findFragmentByTag(Loading_Fragment.TAG) != null)
        {
            FragmentUtils.remove(getSupportFragmentManager(), Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        mStopped = true;
        // The dialog is dismissed when the activity is finishing, and otherwise in onDestroy, so
        // its window does not outlive the activity.
        if(isFinishing() && pDialog != null)
        {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        // Dismissed here so the dialog's window does not leak after the activity is gone.
        if(pDialog != null)
        {
            pDialog.dismiss();
            pDialog = null;
        }
        // The context check keeps an older instance being destroyed from clearing views that a
        // newer instance has since set.
        if(mSpinner != null && mSpinner.getContext() == this)
        {
            mSpinner = null;
        }
        if(mStatus != null && mStatus.getContext() == this)
        {
            mStatus = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the immediate-update request is handled; a result other than cancel or OK triggers
        // a new update check.
        if(requestCode == AppUpdateHelper.REQUEST_CODE_IMMEDIATE_UPDATE)
        {
            switch(resultCode)
            {
                case Activity.RESULT_CANCELED:
                    Logger.log("Update canceled by user! Result Code: " + resultCode);
                    break;
                case Activity.RESULT_OK:
                    Logger.log("Update success! Result Code: " + resultCode);
                    break;
                default:
                    Logger.log("Update failed! Result Code: " + resultCode);
                    AppUpdateHelper.getInstance().checkUpdateAvailable();
                    break;
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        String tempPref = Settings_Manager.getInstance().getTempPref(VersionUpdates.OUTDATED_VERSION);

        // Boolean.valueOf is true only for "true" in any letter case.
        if(tempPref != null && Boolean.valueOf(tempPref))
        {
            GeneralUtils.outdatedVersionInfo(this);
        }
        else
        {
            // Runs on every resume, not only the first.
            GeneralUtils.startApp startApp = new GeneralUtils.startApp(this, getApplication());
            startApp.execute();
        }
    }
    /* END BLOCK LIFECYCLE */

    /* START OTHER BLOCK */
    public void killSplashScreen()
    {
        // A helper is created on each call with startMainActivity as its success action; the
        // secure branch then works through BiometricHelper.getInstance().
        new BiometricHelper(this, BiometricManager.Authenticators.BIOMETRIC_WEAK | BiometricManager.Authenticators.BIOMETRIC_STRONG, this::startMainActivity);
        /* Create threaded handler with a small delay for the PopUp dialog */
        if(Settings_Manager.getInstance().isSecureAppActive())
        {
            BiometricHelper.getInstance().checkBiometricFeatureState(this);
            BiometricHelper.getInstance().authenticate();
        }
        else
        {
            // Posted to the main looper so MainActivity opens on the UI thread after the delay.
            new Handler(getMainLooper()).postDelayed(this::startMainActivity, minTime);
        }
    }

    private void startMainActivity()
    {
        // Reuses the launching intent so its extras and data reach MainActivity; finish removes
        // the splash from the back stack.
        startActivity(getIntent().setClass(this, MainActivity.class));
        finish();
    }
    /* END OTHER BLOCK */


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is reported as handled and ignored, so the splash cannot be left with the back key.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
