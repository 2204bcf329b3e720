/*
 * Requests Android runtime permissions and reacts to the user's answer, so that a feature blocked
 * by a missing permission can go ahead once it is granted. handlePermissionRequest maps one of the
 * request-code constants to a platform permission, may show an explanatory toast, and asks the
 * system. The system later hands the same code back as the requestCode of the permission result,
 * and onRequestPermissionsResultFailed switches on it. It either starts the action that code
 * stands for (contact picker, camera capture, recording, QR scanner, do-not-disturb) or shows a
 * toast telling the user how to enable the permission.
 */
package de.dorrotix.dictanet_1.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.Toast;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.activities.QRCodeScanner_Activity;
import de.dorrotix.dictanet_1.activities.contact_activity.Contact_Activity;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.fragments.Dedicated_Settings_Fragment;

public abstract class PermissionUtil {

    /**
     * Request codes shared by both methods below: the result is dispatched by value, so each must
     * stay distinct, and all fit in the lower 16 bits that some Android request-code APIs require.
     */
    public static final int READ_CONTACTS = 20151;
    public static final int RECORD_AUDIO = 20152;
    public static final int QR_SCAN_CONTACT = 20153;
    public static final int QR_SCAN_MAIL = 20154;
    public static final int CAMERA = 20155;
    public static final int LOG_FILE = 20156;
    public static final int PHONE = 20157;

    /**
     * Stops at the first permission that is not granted; an empty array passes the loop and yields
     * true. Activity.checkSelfPermission exists only from API 23, which isMarshmallow tests for.
     */
    public static boolean hasSelfPermission(Activity activity, String[] permissions) {
        for(String permission : permissions) {
            if(activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasSelfPermission(Activity activity, String permission) {

        return (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Only grantResults[0] is read, so for PHONE, where two permissions are requested, only the
     * first (READ_PHONE_STATE) decides. The method returns false for each of the seven known
     * codes, whether granted or denied. It returns true when grantResults is empty, which Android
     * delivers when the request was interrupted, or when the code is not one of these constants.
     */
    public static boolean onRequestPermissionsResultFailed(Activity act, int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0) {
            switch (requestCode) {
                case READ_CONTACTS:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Opens the system contact picker. Contact_Activity receives the picked
                        // contact through its registered launcher; any other activity gets it in
                        // onActivityResult under GeneralUtils.RETURN_FROM_DEVICE_CONTACT_LIST.
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                ContactsContract.Contacts.CONTENT_URI);
                        if (act instanceof Contact_Activity)
                            ((Contact_Activity) act).resultFromDeviceContactList.launch(intent);
                        else
                            act.startActivityForResult(intent, GeneralUtils.RETURN_FROM_DEVICE_CONTACT_LIST);
                    } else {
                        // After a denial, a false rationale flag means the user chose not to be
                        // asked again, so the toast asks them to enable the permission for the app
                        // by name. permission_activation is formatted with two arguments (feature
                        // and app name), while permission_denied takes only the feature. The same
                        // pattern repeats in every case below.
                        if (!act.shouldShowRequestPermissionRationale(android.Manifest.permission.READ_CONTACTS)) {
                            Toast.makeText(act, String.format(act.getString(R.string.permission_activation),
                                    act.getString(R.string.permission_activation_contacts), act.getString(R.string.app_name)),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(act, String.format(act.getString(R.string.permission_denied),
                                    act.getString(R.string.permission_activation_contacts)), Toast.LENGTH_SHORT).show();
                        }
                    }
                    return false;
                case CAMERA:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // EXTRA_OUTPUT tells the camera app to write the full-size image to this
                        // URI rather than return a thumbnail.
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileChooserHelper.getImageUri());
                        // The caller must be Contact_Activity or MainActivity; any other activity
                        // makes the cast in the else branch throw ClassCastException.
                        if (act instanceof Contact_Activity)
                            ((Contact_Activity) act).resultImageFromCamera.launch(cameraIntent);
                        else
                            ((MainActivity) act).resultImageFromCamera.launch(cameraIntent);
                    } else {
                        if (!act.shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
                            Toast.makeText(act, String.format(act.getString(R.string.permission_activation),
                                    act.getString(R.string.permission_activation_camera), act.getString(R.string.app_name)),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(act, String.format(act.getString(R.string.permission_denied),
                                    act.getString(R.string.permission_activation_camera)), Toast.LENGTH_SHORT).show();
                        }
                    }
                    return false;
                case RECORD_AUDIO:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // A grant arriving in any activity other than MainActivity starts nothing.
                        if (act instanceof MainActivity) {
                            // In dragon training mode the dedicated recording is started directly.
                            // Otherwise, a click is performed on the main container fragment.
                            if (GeneralUtils.isDragonTrainingMode())
                                ((MainActivity) act).initDragonRecord();
                            else
                                Main_Container_Fragment.getInstance(act)._performClick();
                        }
                    } else {
                        if (!act.shouldShowRequestPermissionRationale(android.Manifest.permission.RECORD_AUDIO)) {
                            Toast.makeText(act, String.format(act.getString(R.string.permission_activation),
                                    act.getString(R.string.permission_activation_audio), act.getString(R.string.app_name)),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(act, String.format(act.getString(R.string.permission_denied),
                                    act.getString(R.string.permission_activation_audio)), Toast.LENGTH_SHORT).show();
                        }
                    }
                    return false;
                case QR_SCAN_MAIL:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // QR_SCAN_MAIL and QR_SCAN_CONTACT both depend on CAMERA but open the
                        // scanner in different modes, which is why they use separate codes.
                        QRCodeScanner_Activity.init(act, QRCodeScanner_Activity.Mode.MAIL);
                    } else {
                        if (!act.shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
                            Toast.makeText(act, String.format(act.getString(R.string.permission_activation),
                                    act.getString(R.string.permission_activation_camera), act.getString(R.string.app_name)),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(act, String.format(act.getString(R.string.permission_denied),
                                    act.getString(R.string.permission_activation_camera)), Toast.LENGTH_SHORT).show();
                        }
                    }
                    return false;
                case QR_SCAN_CONTACT:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        QRCodeScanner_Activity.init(act, QRCodeScanner_Activity.Mode.CONTACT);
                    } else {
                        if (!act.shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
                            Toast.makeText(act, String.format(act.getString(R.string.permission_activation),
                                    act.getString(R.string.permission_activation_camera), act.getString(R.string.app_name)),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(act, String.format(act.getString(R.string.permission_denied),
                                    act.getString(R.string.permission_activation_camera)), Toast.LENGTH_SHORT).show();
                        }
                    }
                    return false;
                case LOG_FILE:
                    // A grant needs no follow-up action here; only a denial produces a toast.
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        if (!act.shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(act, String.format(act.getString(R.string.permission_activation),
                                    act.getString(R.string.permission_activation_storage), act.getString(R.string.app_name)),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(act, String.format(act.getString(R.string.permission_denied),
                                    act.getString(R.string.permission_activation_storage)), Toast.LENGTH_SHORT).show();
                        }
                    }
                    return false;
                case PHONE:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Once the phone permission is granted, do-not-disturb is activated with
                        // the shared Settings_Manager instance.
                        Dedicated_Settings_Fragment.activateDND(Settings_Manager.getInstance(), act);
                    } else {
                        if (!act.shouldShowRequestPermissionRationale(android.Manifest.permission.READ_PHONE_STATE)) {
                            Toast.makeText(act, String.format(act.getString(R.string.permission_activation),
                                    act.getString(R.string.permission_activation_phone), act.getString(R.string.app_name)),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(act, String.format(act.getString(R.string.permission_denied),
                                    act.getString(R.string.permission_activation_phone)), Toast.LENGTH_SHORT).show();
                        }
                    }
                    return false;
            }
        }
        // Reached for an empty grant array or an unrecognised request code.
        return true;
    }

    /**
     * Starts an asynchronous request. The user's answer arrives in the activity's
     * onRequestPermissionsResult with permission_id as the requestCode, so that callback can pass
     * it to onRequestPermissionsResultFailed.
     */
    public static void handlePermissionRequest(Activity act, int permission_id) {
        // Stays empty for codes with no single permission to request. The isEmpty check below then
        // skips the generic request, so an unknown permission_id does nothing.
        String permission = "";
        int toast_string_id = 0;

        switch(permission_id) {
            case READ_CONTACTS:
                permission = Manifest.permission.READ_CONTACTS;
                toast_string_id = R.string.permission_info_contacts;
                break;
            case RECORD_AUDIO:
                permission = Manifest.permission.RECORD_AUDIO;
                toast_string_id = R.string.permission_info_audio;
                break;
            // Both QR codes request CAMERA with the same explanation text. The distinct code is
            // kept so the result handler knows which scanner mode to open.
            case QR_SCAN_MAIL:
            case QR_SCAN_CONTACT:
                permission = Manifest.permission.CAMERA;
                toast_string_id = R.string.permission_info_qr;
                break;
            case CAMERA:
                permission = Manifest.permission.CAMERA;
                toast_string_id = R.string.permission_info_camera;
                break;
            case LOG_FILE:
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                toast_string_id = R.string.permission_info_logging;
                break;
            case PHONE:
                // PHONE needs two permissions, so it issues its own request here and leaves
                // permission empty. The generic block below is then skipped, so no rationale toast
                // is shown for this code.
                act.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS}, permission_id);
                toast_string_id = R.string.permission_info_phone;
                break;
        }
        if(!permission.isEmpty()) {
            // The rationale flag is true when the user has denied before without blocking further
            // prompts. In that case the explanatory toast is shown just before the system dialog
            // reappears.
            if (act.shouldShowRequestPermissionRationale(permission) && (toast_string_id != 0)) {
                Toast.makeText(act, toast_string_id, Toast.LENGTH_SHORT).show();
            }
            // A single-element array is requested under the caller's code, so grantResults[0] in
            // the handler refers to this permission.
            act.requestPermissions(new String[]{permission}, permission_id);
        }
    }
}
