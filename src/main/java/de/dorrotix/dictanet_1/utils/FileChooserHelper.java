/*
 * Starts gallery picks and camera captures for a given target file and then turns the result into
 * a correctly oriented image file. pickImage and takePhoto store the target path in static state,
 * and loadNewImage, called later with the request code, reads that path back, so one of them must
 * run first. A gallery image is copied or re-encoded into the target file. Camera images are
 * written there by the camera app, and both are then rotated according to their EXIF orientation.
 */
package de.dorrotix.dictanet_1.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.activities.contact_activity.Contact_Activity;
import de.dorrotix.dictanet_1.components.gallery.Gallery_Utils;
import de.dorrotix.jHelper.FileHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileChooserHelper {

    public final static int CAMERA_REQUEST = 100;
    /**
     * The target path shared between the launch methods and loadNewImage; a later launch
     * overwrites it.
     */
    static String tmpPicPath = "";
    /**
     * Holds the FileProvider uri set by takePhoto and returned by getImageUri.
     */
    static Uri imageUri = Uri.parse("");

    public static final int GALLERY_REQUEST = 102;

    /**
     * Any context that is not a Contact_Activity is cast to MainActivity, so another context type
     * throws ClassCastException.
     */
    public static void pickImage(Context context, File newFile) {

        tmpPicPath = newFile.getAbsolutePath();

        Intent getIntent = new Intent(Intent.ACTION_PICK);
        getIntent.setType("image/*");
        getIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true); // local content only

        Intent pickIntent = Intent.createChooser(getIntent,"");

        /* Context can either be a Contact_Activity or a MainActivity. These are the Activities that
         * initialize the returning procedures (contracts). */
        if (context instanceof Contact_Activity){
            ((Contact_Activity) context).resultImageFromGallery.launch(pickIntent);
        }else{
            ((MainActivity) context).resultImageFromGallery.launch(pickIntent);
        }
    }

    /**
     * The intent is built and the uri stored before the permission check, so imageUri changes even
     * when only the permission is requested.
     */
    public static void takePhoto(Context ctx, File newFile){

        AppCompatActivity activity;
        if (ctx instanceof Contact_Activity){
            activity = (Contact_Activity) ctx;
        }else{
            activity = ((MainActivity) ctx);
        }

        tmpPicPath = newFile.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority string must match the FileProvider declared in the app manifest, or
        // getUriForFile throws.
        imageUri = FileProvider.getUriForFile(
                ctx,
                "de.dorrotix.dictanet_1.provider",
                newFile);

        //The intent to be launched
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        if (PermissionUtil.hasSelfPermission(activity, Manifest.permission.CAMERA)) {
            if (activity instanceof Contact_Activity){
                ((Contact_Activity) ctx).resultImageFromCamera.launch(intent);
            }else{
                ((MainActivity) ctx).resultImageFromCamera.launch(intent);
            }
        } else {
            // Without CAMERA permission nothing is launched; the caller must call takePhoto again
            // after the grant.
            PermissionUtil.handlePermissionRequest(activity, PermissionUtil.CAMERA);
        }
    }

    /**
     * Returns null for any request code other than the two handled, or when a gallery copy fails
     * before a file is produced.
     */
    public static File loadNewImage(Context context, int requestCode, Intent intent) {

        File pic = null;

        switch (requestCode) {
            // The camera app already wrote the photo to tmpPicPath through EXTRA_OUTPUT, so only a
            // File is needed here.
            case CAMERA_REQUEST:
                pic = new File(tmpPicPath);
                break;
            case GALLERY_REQUEST:
                Uri picUri = intent.getData();
                if (picUri != null) {
                    try (InputStream fIS = context.getContentResolver()
                                .openInputStream(picUri)) {

                        String picPath = Gallery_Utils.getPath(context, picUri);

                        // A .jpg path is copied byte for byte; any other format is decoded to
                        // ARGB_8888 and re-encoded into tmpPicPath with quality 100.
                        if (FileHelper.endsWithIgnoreCase(picPath, ".jpg")) {
                            pic = FileHelper.copyInputStreamToFile(fIS, new File(tmpPicPath));
                        } else {
                            BitmapFactory.Options bounds = new BitmapFactory.Options();
                            bounds.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            pic = FileHelper.bitmapToFileConverter(BitmapFactory
                                            .decodeStream(fIS, null, bounds),
                                    tmpPicPath, 100);
                        }

                    } catch (IOException fnf) {
                        // Read or copy errors are only logged, leaving pic null so the rotation
                        // step is skipped.
                        fnf.printStackTrace();
                    }
                }

                break;
        }

        if (pic != null) {

            try {

                // Orientation is read from the file at tmpPicPath, where both branches put the
                // picture.
                ExifInterface exif = new ExifInterface(tmpPicPath);

                Bitmap bitmap = BitmapFactory.decodeFile(pic.getAbsolutePath());

                // Example: an EXIF value of ORIENTATION_ROTATE_90 turns a 3000x4000 bitmap into
                // 4000x3000; normal or unknown orientations keep the bitmap as is.
                switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = rotateImage(bitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bitmap = rotateImage(bitmap, 270);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = rotateImage(bitmap, 90);
                        break;
                    default:
                        break;
                }

                // The file is always re-encoded, even when no rotation was applied.
                pic = FileHelper.bitmapToFileConverter(
                        bitmap,
                        tmpPicPath,
                        100);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return pic;
    }

    /**
     * Recycles the source bitmap, so the caller must use only the returned one.
     */
    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Rotating the full-size bitmap with filtering on smooths the result instead of using
        // nearest-pixel sampling.
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        img.recycle();
        return rotatedImg;
    }

    public static Uri getImageUri(){
        return imageUri;
    }
}
