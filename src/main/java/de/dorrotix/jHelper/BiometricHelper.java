/*
 * Wraps AndroidX biometric authentication for one activity, checking device capability against a
 * stored authenticator mask and showing a prompt whose result is handled by the callback field. On
 * success it runs the caller's Runnable. A user cancel closes the activity, and any other error is
 * shown as a toast. checkBiometricFeatureState turns the capability result into log entries or
 * dialogs, including a jump to the system enrolment screen. The static instance is replaced by
 * each new helper.
 */
package de.dorrotix.jHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import de.dorrotix.components.Helper.R;
import de.dorrotix.jHelper.room.AppExecutor;

public class BiometricHelper {


    static BiometricHelper mInstance;
    BiometricManager manager;
    Activity mAct;
    BiometricPrompt prompt;
    /**
     * Bit mask of BiometricManager.Authenticators values; it drives every canAuthenticate check
     * and is passed to the enrolment screen.
     */
    int authenticators;
    Runnable _succeeded;
    public static BiometricHelper getInstance() {
        return mInstance;
    }
    /**
     * The activity must be a FragmentActivity, or the cast when building the prompt throws
     * ClassCastException.
     */
    public BiometricHelper(Activity activity, int authenticators, Runnable succeeded) {
        mInstance = this;
        this.mAct = activity;
        this.authenticators = authenticators;
        this._succeeded = succeeded;

        manager = BiometricManager.from(mAct);

        // The callback field is assigned by its initializer before this constructor body runs, so
        // it is already set here.
        mInstance.prompt = new BiometricPrompt((FragmentActivity) mAct,
                AppExecutor.getInstance().mainThread(), callback);
    }

    public void authenticate() {
        // When the device cannot authenticate with the stored mask, nothing is shown and no
        // callback fires.
        if (isBiometricFeatureEnabled()) {
            BiometricPrompt.PromptInfo.Builder promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(mAct.getString(R.string.biometric_title));

            // The prompt's allowed set is fixed to strong biometrics or device credential and does
            // not use the authenticators field checked above.
            promptInfo.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL).setSubtitle(mAct.getString(R.string.biometric_subtitle));

            prompt.authenticate(promptInfo.build());
        }
    }

    public boolean isBiometricFeatureEnabled() {
        return manager.
                canAuthenticate(authenticators) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * Unlike isBiometricFeatureEnabled, this also returns true when the hardware is usable but
     * nothing is enrolled yet.
     */
    public boolean isBiometricFeatureAvailable() {
        int value = manager.canAuthenticate(authenticators);
        return value == BiometricManager.BIOMETRIC_SUCCESS ||
                value == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
    }

    public void checkBiometricFeatureState(Context context) {
        int switchCode = manager.canAuthenticate(authenticators);
        // Only the no-hardware and none-enrolled cases show a dialog; every other result is only
        // logged.
        switch (switchCode) {

            // this device is able to authenticate biometrics
            case BiometricManager.BIOMETRIC_SUCCESS:
                Logger.i("BiometricHelper: App can authenticate using biometrics.");
                break;

            // no biometric features available on this device
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                builder.setTitle(R.string.error);
                builder.setCancelable(false);
                builder.setMessage(R.string.biometric_err);
                builder.setPositiveButton(R.string.ok, null);
                builder.create().show();
                Logger.i("BiometricHelper: No biometric features available on this device.");
                break;

            // biometric features are currently unavailable
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                Logger.i("BiometricHelper: Biometric features are currently unavailable.");
                break;

            // Prompts the user to create credentials that your app accepts
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                AlertDialog.Builder builderBio = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                builderBio.setTitle(R.string.hint);
                builderBio.setCancelable(false);
                builderBio.setMessage(R.string.biometric_setup);
                // Tapping OK opens the system enrolment screen, limited to the same authenticator
                // mask.
                builderBio.setPositiveButton(R.string.ok, (dialog, which) -> {
                    final Intent enrollIntent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
                    enrollIntent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED, authenticators);
                    context.startActivity(enrollIntent);
                });
                builderBio.create().show();
                break;

            case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                Logger.i("BiometricHelper: BIOMETRIC_STATUS_UNKNOWN");
                break;

            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                Logger.i("BiometricHelper: BIOMETRIC_ERROR_UNSUPPORTED");
                break;

            case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                Logger.i("BiometricHelper: BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED");
                break;
        }
    }

    BiometricPrompt.AuthenticationCallback callback = new BiometricPrompt.AuthenticationCallback() {
        @Override
        public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);
            // Cancelling finishes the whole activity rather than just closing the prompt.
            if (errorCode == BiometricPrompt.ERROR_USER_CANCELED) {
                mAct.finish();
            } else {
                Toast.makeText(
                        mAct, mAct.getString(R.string.biometric_auth_err) + errString,
                        Toast.LENGTH_SHORT
                ).show();
            }
        }

        @Override
        public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            // A null success action is allowed and simply skipped.
            if (_succeeded != null) _succeeded.run();
        }
    };

}
