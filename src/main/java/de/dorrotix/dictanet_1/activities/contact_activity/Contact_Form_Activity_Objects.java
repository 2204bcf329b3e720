/*
 * Provides the image button that shows a contact's picture on the contact form, choosing between a
 * loaded photo and a silhouette placeholder. A path is stored first, either without drawing
 * through setInitBaseImage or with an immediate load through loadNewBaseImage. onSizeChanged then
 * redraws from the stored path each time the view is laid out. Photos come from the shared
 * PictureUtils cache when present, otherwise from a new PictureUtils loader. The loading callbacks
 * hide the button, then show it again and ask the hosting form to recheck its clear button.
 */
package de.dorrotix.dictanet_1.activities.contact_activity;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.utils.PictureUtils;
import de.dorrotix.dictanet_1.utils.WFFile.Params;

public class Contact_Form_Activity_Objects {

    // -------------
    // Custom Classes
    // -------------

    public static class Contact_Image extends AppCompatImageButton implements PictureUtils.PictureLoadingActions {

        /**
         * Stored picture path; null or empty means no picture, and the silhouette placeholder is
         * shown instead.
         */
        private String mPicPath = null;

        public Contact_Image(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        protected String getPicPath(){
            return mPicPath;
        }

        protected void setPicPath(String path){
            // Null is turned into an empty string, which onSizeChanged treats the same as no path.
            mPicPath = (path == null) ? "" : path;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            // Get currently saved image path
            if(mPicPath != null && !mPicPath.isEmpty()) {
                // The result is read as a status in type[0], "found" or "not_found", with the
                // value in type[1]; a picture is drawn when the parameter is absent or equals "2".
                String[] type = Params.getParamValue(mPicPath, "@@86\\$");
                // Check the picture parameter
                if(type[0].equals("not_found") || (type[0].equals("found") && type[1].equals("2"))){
                    // Already cached
                    Bitmap bitmap = PictureUtils.lrucache.get(mPicPath + "MEDIUM_ENDING");

                    // The cache key is the path plus "MEDIUM_ENDING"; on a miss a fresh loader
                    // fetches the bitmap with crop scaling and the default dummy image.
                    if(bitmap == null) {
                        PictureUtils picLoader = new PictureUtils();
                        picLoader.loadBitmap(mPicPath, this, PictureUtils.defaultDummyImage, PictureUtils.ScalingLogic.CROP, PictureUtils.PictureType.GALLERY);
                    }else{
                        setImageBitmap(bitmap);
                        setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }else{
                    // Wrong parameter or no picture path
                    setScaleType(ImageView.ScaleType.FIT_END);
                    setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_silhouette_add));
                }
            }else{
                setScaleType(ImageView.ScaleType.FIT_END);
                setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_silhouette_add));
            }
        }

        /**
         * Only stores a non-empty path and draws nothing, so the picture appears at the next
         * onSizeChanged; null or empty keeps the old path.
         */
        protected void setInitBaseImage(String imagePath){
            if(imagePath != null && !imagePath.isEmpty())
                mPicPath = imagePath;
        }

        public void loadNewBaseImage(String imagePath){

            // Unlike onSizeChanged, only an absent parameter loads the picture here, and the cache
            // is not checked first; a found parameter, even "2", gets the placeholder although the
            // path is still stored. Null or empty keeps the old path but also shows the
            // placeholder.
            if(imagePath != null && !imagePath.isEmpty()) {
                mPicPath = imagePath;
                String[] type = Params.getParamValue(mPicPath, "@@86\\$");
                // Check the picture parameter
                if(type[0].equals("not_found")){
                    // Set matching base image
                    setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    PictureUtils picLoader = new PictureUtils();
                    picLoader.loadBitmap(mPicPath, this, PictureUtils.defaultDummyImage, PictureUtils.ScalingLogic.CROP, PictureUtils.PictureType.GALLERY);
                    return;
                }
            }
            // Wrong parameter or no picture path
            setScaleType(ImageView.ScaleType.FIT_END);
            setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_silhouette_add));
        }

        @Override
        public void onPreLoading() {
            // The button stays hidden while loading runs; onAfterLoading makes it visible again.
            setVisibility(View.GONE);
        }

        @Override
        public void onAfterLoading() {
            setVisibility(View.VISIBLE);
            // Update the clear button of the form
            if(getContext() instanceof Contact_Form_Activity) {
                Contact_Form_Activity form = (Contact_Form_Activity) getContext();
                form.checkForClearBtn();
            }
        }
    }
}
