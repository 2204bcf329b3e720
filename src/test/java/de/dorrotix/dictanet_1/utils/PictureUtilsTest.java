/*
 * Exercises PictureUtils. The first test scales a 400x300 bitmap, passes null, and cuts a centre
 * square. The second test writes a real 640x480 JPEG and loads it into an ImageView with
 * loadBitmap. Decoding runs on the disk-IO executor, and the result reaches the view once the main
 * looper is idled. The bitmap is cached in lrucache under the path plus "MEDIUM_ENDING". The key
 * is then moved to a new path and removed.
 */
package de.dorrotix.dictanet_1.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import de.dorrotix.jHelper.room.AppExecutor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** Contact pictures are decoded off the main thread, scaled to their slot and cached under the keys the screens read. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PictureUtilsTest {

    /**
     * Creates a fresh folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void scaledAndSquareBitmapsHaveTheAskedSizes() {
        Bitmap pic = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);

        // Both sizes come out exact, even though 270:200 is not the picture's 4:3 ratio.
        Bitmap scaled = PictureUtils.getScaledBitmap(pic, 270f, 200f);
        assertEquals(270, scaled.getWidth());
        assertEquals(200, scaled.getHeight());
        // a picture that did not decode stays missing, so the caller can fall back to the silhouette
        assertNull(PictureUtils.getScaledBitmap(null, 270f, 200f));

        // The square's side is the shorter side, 300, taken from the centre of the 400x300
        // picture.
        Bitmap square = PictureUtils.getSquareCenterBitmap(pic);
        assertEquals(300, square.getWidth());
        assertEquals(300, square.getHeight());
    }

    @Test
    public void galleryPictureIsLoadedIntoTheViewAndCachedUnderItsMediumKey() throws Exception {
        // Must run first, because it sets the gallery item sizes that the assertions compare
        // against.
        PictureUtils.initPicturesParameters(RuntimeEnvironment.getApplication());
        File jpg = tmp.newFile("contact.jpg");
        // ImageIO writes a real JPEG so that the decode path has actual data to read.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        String path = jpg.getAbsolutePath();
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());

        new PictureUtils().loadBitmap(path, view, PictureUtils.defaultDummyImage, PictureUtils.ScalingLogic.CROP, PictureUtils.PictureType.GALLERY);
        // The latch task is queued on the same disk-IO executor after loadBitmap's work. The wait
        // lasts up to 10 s for it to run.
        CountDownLatch decoded = new CountDownLatch(1);
        AppExecutor.getInstance().diskIO().execute(decoded::countDown);
        decoded.await(10, TimeUnit.SECONDS);
        // Idling the main looper runs the posted step that puts the bitmap into the view.
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap cached = PictureUtils.lrucache.get(path + "MEDIUM_ENDING");
        assertEquals(PictureUtils.galleryItemWidth, cached.getWidth());
        assertEquals(PictureUtils.galleryItemHeight, cached.getHeight());
        assertSame(cached, ((BitmapDrawable) view.getDrawable()).getBitmap());

        // a contact picture that moved keeps its cache entry under the new path
        PictureUtils.replaceContactPicKey(path + ".moved", path);
        assertSame(cached, PictureUtils.lrucache.get(path + ".moved" + "MEDIUM_ENDING"));
        PictureUtils.removeContactPicFromCache(path + ".moved");
        assertNull(PictureUtils.lrucache.get(path + ".moved" + "MEDIUM_ENDING"));
    }
}
