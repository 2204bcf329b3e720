/*
 * Shows an overlay offering camera, gallery and, optionally, clear actions for one picture. show
 * adds a new instance over parent_view after popping any earlier one. The callbacks are kept in
 * static fields, while the view ids, hint and temp path go into the arguments. Camera and gallery
 * taps start activities for result from the hosting activity, so the result arrives there and
 * loadNewImage turns it into a file using the static tmpPicPath that onCreateView set. The static
 * working flag blocks both buttons while it is true and is reset each time the view is created.
 */
package de.dorrotix.dictanet_1.components.gallery;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import de.dorrotix.components.Custom_TextView_AutoResize;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.PermissionUtil;
import de.dorrotix.dictanet_1.utils.PictureUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Camera_Gallery_Tool_Fragment extends Fragment {

    /**
     * loadNewImage chooses how to read the result by this code and the gallery code below.
     */
    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    public static final int GALLERY_IMAGE_ACTIVITY_REQUEST_CODE = 102;
    public static final String TAG = Camera_Gallery_Tool_Fragment.class.getName();

    public static final String PARENT_VIEW = "PARENT_VIEW";
    public static final String IMAGE_VIEW_REF = "IMAGE_VIEW_REF";
    public static final String HINT_TEXT = "HINT_TEXT";
    public static final String CLEAR_BTN_VISIBLE = "CLEAR_BTN_VISIBLE";
    public static final String TMP_FILE_PATH = "TMP_FILE_PATH";
    /**
     * Passing this as the hint leaves the hint container as the layout defines it.
     */
    public static final int NO_HINT = -1;

    /**
     * Written from the arguments in onCreateView; as a static it is shared by all instances.
     */
    private static int imageView_ref = 0;
    public static boolean clear_button_visible = false;
    /**
     * Replaced only when the clear button is requested, so otherwise it keeps the runnable from an
     * earlier show call.
     */
    private static Runnable clear_event;
    private static Runnable default_event;

    /**
     * While true, camera and gallery taps do nothing; onCreateView sets it to false.
     */
    public static boolean working = false;

    /**
     * Holds the output Uri handed to the camera, and is an empty Uri until the first camera tap.
     */
    public static Uri imageUri = Uri.parse("");
    /**
     * loadNewImage writes to and reads from this path, so it always refers to the most recently
     * created overlay.
     */
    static String tmpPicPath = "";

    private static Camera_Gallery_Tool_Fragment newInstance(final int parent_view, int imageView_ref, String tempPicPath, int hint, Runnable event_default, boolean clear_button_visible, Runnable event_clear) {

        Camera_Gallery_Tool_Fragment fragment = new Camera_Gallery_Tool_Fragment();
        // Static callbacks are not kept in the arguments, so a recreated fragment uses whatever
        // the last newInstance call stored.
        default_event = event_default;
        if (clear_button_visible) clear_event = event_clear;

        Bundle arguments = new Bundle();
        arguments.putInt(PARENT_VIEW, parent_view);
        arguments.putInt(IMAGE_VIEW_REF, imageView_ref);
        arguments.putInt(HINT_TEXT, hint);
        arguments.putBoolean(CLEAR_BTN_VISIBLE, clear_button_visible);

        arguments.putString(TMP_FILE_PATH, tempPicPath);

        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * A tap on the background runs the default callback if one was given, and otherwise removes
     * the overlay.
     */
    public static void performBackgroundClick(FragmentManager fragmentManager) {
        if (null != default_event) default_event.run();
        else hide(fragmentManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup root, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_camera_gallery_tool, root, false);

        RelativeLayout bg = (RelativeLayout) v.findViewById(R.id.alpha_background);
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performBackgroundClick(getActivity().getSupportFragmentManager());
            }
        });

        Bundle arguments = getArguments();

        // The arguments are copied into statics so that the static loadNewImage can reach
        // tmpPicPath.
        imageView_ref = arguments.getInt(IMAGE_VIEW_REF);
        clear_button_visible = arguments.getBoolean(CLEAR_BTN_VISIBLE);
        tmpPicPath = arguments.getString(TMP_FILE_PATH);



        // tmpPicPath must be non-null, because new File(null) throws NullPointerException.
        final File pic = new File(tmpPicPath);

        ImageButton camera = (ImageButton) v.findViewById(R.id.camera_gallery_camera_tool);
        camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!working) {
                    final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


                    // When isMarshmallow() is true, the camera gets a content Uri from the
                    // FileProvider authority; otherwise it gets a file Uri for the same file.
                    if (PermissionUtil.isMarshmallow()) {
                        imageUri = FileProvider.getUriForFile(v.getContext(), "de.dorrotix.dictanet_1.provider", pic);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    }
                    else {
                        imageUri = Uri.fromFile(pic);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    }

                    // Without camera permission, a permission request is issued instead, and this
                    // tap does not start the capture.
                    if (PermissionUtil.hasSelfPermission(getActivity(), Manifest.permission.CAMERA))
                        getActivity().startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                    else {
                        PermissionUtil.handlePermissionRequest(getActivity(), 20154);
                    }
                }
            }
        });

        ImageButton gallery = (ImageButton) v.findViewById(R.id.camera_gallery_gallery_tool);
        gallery.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("InlinedApi")
            @Override
            public void onClick(View v) {
                if (!working) {
                    Intent intent = new Intent(Intent.ACTION_PICK);

                    // Show only images, no videos or anything else
                    intent.setType("image/*");

                    // Asks pickers to offer only content already on the device.
                    intent.putExtra("android.intent.extra.LOCAL_ONLY", true);

                    // Always show the chooser (if there are multiple options available)
                    getActivity().startActivityForResult(Intent.createChooser(intent, ""), GALLERY_IMAGE_ACTIVITY_REQUEST_CODE);
                }
            }
        });

        ImageButton clear = (ImageButton) v.findViewById(R.id.camera_gallery_clear_button);
        clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // clear_event is set whenever the clear button is requested, and the button is
                // visible only then.
                clear_event.run();
            }
        });
        // The separator is hidden together with the clear button, so it does not show on its own.
        clear.setVisibility(clear_button_visible ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.camera_gallery_sep_2).setVisibility(clear_button_visible ? View.VISIBLE : View.GONE);

        int hint_id = arguments.getInt(HINT_TEXT);
        if (hint_id != NO_HINT) {
            View hint_container = v.findViewById(R.id.camera_gallery_hint_container);
            hint_container.setVisibility(View.VISIBLE);

            Custom_TextView_AutoResize hint = (Custom_TextView_AutoResize) v.findViewById(R.id.camera_gallery_hint);
            hint.setText(hint_id);
        }

        // Reset on each view creation, so a new overlay always accepts taps.
        working = false;
        return v;
    }


    public static void show(int parent_view, int imageView_ref, String tempPicPath, int hint, Runnable event_default, boolean clear_button_visible, Runnable event_clear, FragmentManager fragmentManager) {

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment fragment = fragmentManager.findFragmentByTag(TAG);
        // The earlier instance is popped by its back-stack name, so only one overlay sits on the
        // stack.
        if (fragment != null) {
            fragmentManager.popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        transaction.addToBackStack(TAG);
        // add is used instead of replace, so the overlay lies on top of parent_view's existing
        // content.
        transaction.add(parent_view, newInstance(parent_view, imageView_ref, tempPicPath, hint, event_default, clear_button_visible, event_clear), TAG);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    public static void hide(FragmentManager fragmentManager) {

        Fragment fragment = fragmentManager.findFragmentByTag(TAG);

        if (fragment != null) {
            // Both a back-stack pop and an explicit remove are issued, so the fragment goes even
            // if the pop does not reach it.
            fragmentManager.popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    /**
     * Returns the picture file at tmpPicPath, or null for any other request code, a failed
     * gallery read or an undecodable picture. For gallery results, data must be non-null.
     */
    public static File loadNewImage(Context context, int requestCode, Intent data) {

        File newPicture = null;

        switch (requestCode) {
            case GALLERY_IMAGE_ACTIVITY_REQUEST_CODE:

                Uri resultUri = data.getData();
                if (resultUri != null) {
                    InputStream inputStream = null;
                    try {
                        inputStream = context.getContentResolver().openInputStream(resultUri);

                        // The path is used only for its extension.
                        String filePath = Gallery_Utils.getPath(context, resultUri);

                        // A source whose path does not end in .jpg is decoded and re-encoded
                        // through bitmapToFileConverter, while a .jpg stream is copied unchanged
                        // to tmpPicPath.
                        if (!FileManager.endsWithIgnoreCase(filePath, ".jpg")) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            // decodeStream returns null for data it cannot decode.
                            Bitmap galleryPic = BitmapFactory.decodeStream(inputStream, null, options);

                            newPicture = FileManager.bitmapToFileConverter(galleryPic, tmpPicPath, 100);
                        }
                        else {
                            newPicture = FileManager.copyInputStreamToFile(inputStream, new File(tmpPicPath));
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                break;

            case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
                // A capture result is read straight from the output file that the camera was
                // given.
                newPicture = new File(tmpPicPath);
                break;
        }

        if (null != newPicture) {
            // Decoding the whole file also checks it, and a null bitmap, from a missing or
            // non-image file, makes the method return null.
            Bitmap picture = BitmapFactory.decodeFile(newPicture.getAbsolutePath());

            if (null == picture) newPicture = null;
            else if (picture.getHeight() > PictureUtils.appHeight || picture.getWidth() > PictureUtils.appWidth) {
                picture = PictureUtils.getScaledBitmap(picture, PictureUtils.appWidth, PictureUtils.appHeight);
                newPicture = FileManager.bitmapToFileConverter(picture, tmpPicPath, 100);
            }
        }

        return newPicture;
    }

}
