package de.dorrotix.dictanet_1.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.exifinterface.media.ExifInterface;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.jHelper.room.AppExecutor;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Screen sizes for the layouts, and contact/attachment pictures: decoded off the main thread,
 * turned upright by their Exif orientation, scaled and kept in one memory cache. A path's
 * thumbnail is cached under path + "MIN_ENDING", its gallery picture under path + "MEDIUM_ENDING".
 */
public class PictureUtils
{
    public static int appWidth, appHeight, centralHeight, thumbnailsize, galleryItemWidth, galleryItemHeight;
    public static float appDensity;
    public static Bitmap defaultDummyImage;

    // record bar cursor icons, loaded once; Record_Layer falls back to the resource while null
    public static Drawable PLAY_P_PIC, RECORD_P_PIC, INSERT_P_PIC, TRASH_L_P_PIC, TRASH_R_P_PIC;

    private static final String MIN_ENDING = "MIN_ENDING";
    private static final String MEDIUM_ENDING = "MEDIUM_ENDING";

    // an eighth of the heap, counted in KB
    public static LruCache<String, Bitmap> lrucache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8))
    {
        @Override
        protected int sizeOf(String key, Bitmap bitmap)
        {
            return bitmap.getByteCount() / 1024;
        }
    };

    // the path each view waits for: a recycled view shows only the picture asked for last
    private static final Map<ImageView, String> pending = new WeakHashMap<>();

    public enum ScalingLogic { CROP, FIT }

    public enum PictureType { THUMBNAIL, GALLERY }

    /**
     * Views that hide themselves while their picture is loading.
     */
    public interface PictureLoadingActions
    {
        void onPreLoading();
        void onAfterLoading();
    }

    /**
     * The central area lies between the top and the bottom action bar; a thumbnail is an action
     * bar high; the contact grid shows three square items a row.
     */
    public static void initPicturesParameters(Context ctx)
    {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        appWidth = metrics.widthPixels;
        appHeight = metrics.heightPixels;
        appDensity = metrics.density;
        centralHeight = appHeight - (int) ctx.getResources().getDimension(R.dimen.actionbar_height_twice);
        thumbnailsize = (int) ctx.getResources().getDimension(R.dimen.actionbar_height);
        galleryItemWidth = appWidth / 3;
        galleryItemHeight = galleryItemWidth;

        defaultDummyImage = getBitmapFromVectorDrawable(ctx, R.drawable.ic_silhouette);

        PLAY_P_PIC = AppCompatResources.getDrawable(ctx, R.drawable.record_bar_play_vector);
        RECORD_P_PIC = AppCompatResources.getDrawable(ctx, R.drawable.record_bar_rec_vector);
        INSERT_P_PIC = AppCompatResources.getDrawable(ctx, R.drawable.record_bar_insert_vector);
        TRASH_L_P_PIC = AppCompatResources.getDrawable(ctx, R.drawable.record_bar_delete_left_vector);
        TRASH_R_P_PIC = AppCompatResources.getDrawable(ctx, R.drawable.record_bar_delete_right_vector);
    }

    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId)
    {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Scales to exactly width x height; null stays null (a picture that did not decode).
     */
    public static Bitmap getScaledBitmap(Bitmap bitmap, float width, float height)
    {
        if (bitmap == null)
            return null;
        return Bitmap.createScaledBitmap(bitmap, Math.round(width), Math.round(height), true);
    }

    /**
     * Turns the picture upright by the Exif orientation of the file at path; without a readable
     * orientation (or bitmap) it is returned as it is.
     */
    public static Bitmap checkPicRotated(Bitmap bitmap, String path)
    {
        if (bitmap == null)
            return null;
        int degree;
        try
        {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))
            {
                case ExifInterface.ORIENTATION_ROTATE_90: degree = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: degree = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degree = 270; break;
                default: return bitmap;
            }
        }
        catch (IOException e)
        {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The largest square from the middle of the picture.
     */
    public static Bitmap getSquareCenterBitmap(Bitmap bitmap)
    {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius)
    {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * The view as drawn now; null while it has no size.
     */
    public static Bitmap getBitmapFromView(View view)
    {
        if (view.getWidth() <= 0 || view.getHeight() <= 0)
            return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void removeContactPicFromCache(String path)
    {
        lrucache.remove(path + MIN_ENDING);
        lrucache.remove(path + MEDIUM_ENDING);
    }

    /**
     * Moves the cached pictures of oldPath to newPath, for a picture file that moved.
     */
    public static void replaceContactPicKey(String newPath, String oldPath)
    {
        for (String ending : new String[]{MIN_ENDING, MEDIUM_ENDING})
        {
            Bitmap bitmap = lrucache.remove(oldPath + ending);
            if (bitmap != null)
                lrucache.put(newPath + ending, bitmap);
        }
    }

    /**
     * True for a user's own picture: one not marked as the silhouette dummy (FileManager writes
     * TAG_USER_COMMENT "silhouette" into it). False when the file can't be read.
     */
    public static boolean hasExIfAttrUserPic(File file)
    {
        try
        {
            return !"silhouette".equals(new ExifInterface(file.getAbsolutePath()).getAttribute(ExifInterface.TAG_USER_COMMENT));
        }
        catch (IOException e)
        {
            return false;
        }
    }

    public static void setExIfAttr(File file, String tag, String value)
    {
        try
        {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(tag, value);
            exif.saveAttributes();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows the picture at path in view: from the cache when there, else the placeholder while it
     * is decoded off the main thread and cached. A view implementing PictureLoadingActions is told
     * before and after.
     */
    public void loadBitmap(String path, ImageView view, Bitmap placeholder, ScalingLogic logic, PictureType type)
    {
        boolean thumbnail = type == PictureType.THUMBNAIL;
        load(path, view, placeholder, logic, thumbnail ? thumbnailsize : galleryItemWidth, thumbnail ? thumbnailsize : galleryItemHeight, path + (thumbnail ? MIN_ENDING : MEDIUM_ENDING));
    }

    public void setMinPicture(ImageView view, String path)
    {
        loadBitmap(path, view, defaultDummyImage, ScalingLogic.CROP, PictureType.THUMBNAIL);
    }

    /**
     * The picture as large as the app's screen, not cached.
     */
    public void setMaxPicture(ImageView view, String path)
    {
        load(path, view, defaultDummyImage, ScalingLogic.FIT, appWidth, appHeight, null);
    }

    private void load(final String path, final ImageView view, Bitmap placeholder, final ScalingLogic logic, final int width, final int height, final String key)
    {
        Bitmap cached = key == null ? null : lrucache.get(key);
        synchronized (pending)
        {
            pending.put(view, path);
        }
        if (cached != null)
        {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageBitmap(placeholder);
        if (view instanceof PictureLoadingActions)
            ((PictureLoadingActions) view).onPreLoading();

        AppExecutor.getInstance().diskIO().execute(() -> {
            Bitmap bitmap = decode(path, width, height, logic);
            if (bitmap != null && key != null)
                lrucache.put(key, bitmap);
            AppExecutor.getInstance().mainThread().execute(() -> {
                synchronized (pending)
                {
                    if (path.equals(pending.get(view)) && bitmap != null)
                        view.setImageBitmap(bitmap);
                }
                if (view instanceof PictureLoadingActions)
                    ((PictureLoadingActions) view).onAfterLoading();
            });
        });
    }

    /**
     * Decodes no larger than needed, turns upright and scales: CROP fills width x height and cuts
     * the overhang in the middle, FIT keeps the whole picture inside it.
     */
    private static Bitmap decode(String path, int width, int height, ScalingLogic logic)
    {
        if (width <= 0 || height <= 0)
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height)
            sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = checkPicRotated(BitmapFactory.decodeFile(path, options), path);
        if (bitmap == null)
            return null;

        float scale = logic == ScalingLogic.CROP
                ? Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight())
                : Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Bitmap scaled = getScaledBitmap(bitmap, bitmap.getWidth() * scale, bitmap.getHeight() * scale);
        if (logic == ScalingLogic.FIT)
            return scaled;
        int w = Math.min(width, scaled.getWidth()), h = Math.min(height, scaled.getHeight());
        return Bitmap.createBitmap(scaled, (scaled.getWidth() - w) / 2, (scaled.getHeight() - h) / 2, w, h);
    }
}
