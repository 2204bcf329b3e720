/*
 * Hosts the zxing embedded scanner as the capture activity that IntentIntegrator launches. init
 * stores the scan mode in a static field and starts the scan; onCreate reads that mode to choose
 * the help text and, for MAIL, to show the pointer view, and the CaptureManager is driven through
 * the activity's lifecycle callbacks. Because mode is static, init has to run before the activity
 * is created, and the last call decides for any later instance. isValidQR and contactValues split
 * a scanned result on '^', the first to check its field count and the second to fill the
 * new-contact form.
 */
package de.dorrotix.dictanet_1.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import de.dorrotix.components.Custom_TextView_AutoResize;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.contact_activity.Contact_Activity;
import de.dorrotix.dictanet_1.fragments.Loading_Fragment;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.jHelper.GeneralHelper;

import java.util.Arrays;

public class QRCodeScanner_Activity extends AppCompatActivity implements DecoratedBarcodeView.TorchListener
{
    /**
     * Shared by all instances: true before the first onStart and after each onStop, false in
     * between.
     */
    static boolean mStopped = true;
    /**
     * Used by both the top-bar arrow and the bottom return button.
     */
    View.OnClickListener returnAction = _v ->
    {
        finish();
    };
    /**
     * Stays CONTACT if init was never called.
     */
    static int mode = Mode.CONTACT;

    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;

    /**
     * Lower-case sender kinds; contactValues compares fields against them after lower-casing the
     * field.
     */
    public final static String PID_DNPCP = "dnpcp";
    public final static String PID_DNPCR = "dnpcr";
    public final static String PID_SCPCP = "scpcp";
    public final static String PID_DNTEC = "dntec";


    /**
     * The values that init and the mode field take.
     */
    public static class Mode
    {
        public final static int CONTACT = 0;
        public final static int MAIL = 1;
        public final static int MIC = 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTheme(Settings_Manager.getInstance().getColorScheme());
        setContentView(R.layout.activity_custom_scanner);

        Custom_TextView_AutoResize title = findViewById(R.id.qr_top_action_bar_title);
        title.setText(R.string.dialog_contact_creation_qr);

        ImageButton returnBtn = findViewById(R.id.qr_top_action_bar_right_icon);
        returnBtn.setImageResource(R.drawable.ic_arrow_left_vector);
        returnBtn.setOnClickListener(returnAction);

        ImageButton btnAppLogo = findViewById(R.id.qr_btm_action_bar_img_title);
        btnAppLogo.setImageResource(R.drawable.footer_vector);

        barcodeScannerView = findViewById(R.id.barcode_scanner_view);
        barcodeScannerView.setTorchListener(this);

        Button btnReturn = findViewById(R.id.qr_return_btn);
        btnReturn.setOnClickListener(returnAction);

        int helpText;

        // Any value other than MAIL or MIC, unknown ones included, gets the contact help text.
        switch (mode)
        {
            case Mode.MAIL:
                findViewById(R.id.zxing_pointer_view).setVisibility(View.VISIBLE);
                helpText = R.string.qr_scanner_how_to_mail;
                break;

            case Mode.MIC:
                helpText = R.string.qr_scanner_how_to_mic;
                break;

            default: /*Mode.CONTACT*/
                helpText = R.string.qr_scanner_how_to_contact;
                break;
        }
        TextView helpTV = findViewById(R.id.qr_how_to);
        // The help strings hold HTML markup, rendered in legacy mode.
        helpTV.setText(Html.fromHtml(getString(helpText), Html.FROM_HTML_MODE_LEGACY));

        capture = new CaptureManager(this, barcodeScannerView);
        // Scan options come from the intent that IntentIntegrator built in init, plus any saved
        // state; decode then starts scanning, and the result goes back to the activity passed to
        // init.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    public static boolean isStopped()
    {
        return mStopped;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        mStopped = false;
        // Removes any Loading_Fragment from this activity's fragment manager without animation.
        FragmentUtils.remove(getSupportFragmentManager(), Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        mStopped = true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // This and the following lifecycle callbacks forward to the CaptureManager, which opens
        // the camera on resume and releases it on pause.
        capture.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    /**
     * Both torch callbacks are empty; they exist only to satisfy TorchListener.
     */
    @Override
    public void onTorchOn()
    {
    }

    @Override
    public void onTorchOff()
    {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Keys the scanner view consumes (in the library, the volume keys toggling the torch) stop
        // here; all others get the default handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    public static void init(Activity act, final int mode)
    {
        QRCodeScanner_Activity.mode = mode;
        IntentIntegrator qrInt = new IntentIntegrator(act);
        // Orientation is left unlocked, this class is used as the capture activity, and only QR
        // codes are decoded.
        qrInt.setOrientationLocked(false)
                .setCaptureActivity(QRCodeScanner_Activity.class)
                .setDesiredBarcodeFormats("QR_CODE").initiateScan();
    }

    public static boolean isValidQR(String result)
    {
        // The caret is escaped because split takes a regex. "name^mail" gives 2 fields and is
        // valid, "a^b^c" gives 3 and is not, and "" gives 1. Trailing empty fields are dropped, so
        // "a^b^" counts as 2.
        String[] split = result.split("\\^");
        return split.length == 2 || split.length == 5 || split.length == 6 || split.length == 7;
    }

    /**
     * The values of a valid contact's code for the new-contact form (Contact_Activity.QR_CONTACT):
     * "name^mail" is the form the app writes in its "91"/"93" mail headers. Of the longer codes
     * the app shows no field order, only the kinds of sender (PID_*): a field that is a mail
     * address is taken as the mail, one naming a kind as the pid, and the name is left to the user.
     */
    public static Bundle contactValues(String result)
    {
        Bundle values = new Bundle();
        String[] split = result.split("\\^");
        // Two-field codes are mapped by position: name first, then mail.
        if (split.length == 2)
        {
            values.putString(Contact_Activity.QR_NAME, split[0]);
            values.putString(Contact_Activity.QR_MAIL, split[1]);
            return values;
        }
        // No length check is made here. Each field is tested in order, and a later match
        // overwrites an earlier one, so the last mail-like field and the last known kind win.
        for (String field : split)
        {
            if (GeneralHelper.isValidEmail(field))
                values.putString(Contact_Activity.QR_MAIL, field);
            else if (Arrays.asList(PID_DNPCP, PID_DNPCR, PID_SCPCP, PID_DNTEC).contains(field.toLowerCase()))
                values.putString(Contact_Activity.QR_PID, field.toLowerCase());
        }
        // May be empty when no field matched.
        return values;
    }
}
