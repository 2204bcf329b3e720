package de.dorrotix.testsupport;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.room.RoomDatabase;

import de.dorrotix.jHelper.room.AppExecutor;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared waits and resets for tests of the Room databases and their repos. */
public final class DbTestSupport {

    private DbTestSupport() {}

    /** Returns once every task queued on AppExecutor's disk thread so far has run. */
    public static void drainDiskIO() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AppExecutor.getInstance().diskIO().execute(done::countDown);
        assertTrue("disk executor did not finish", done.await(20, TimeUnit.SECONDS));
    }

    /**
     * Closes and forgets the database singleton held in the static INSTANCE field of dbClass, so
     * the next repo opens the file of the current test's application. Static fields outlive a
     * test under Robolectric.
     */
    public static void resetInstance(Class<? extends RoomDatabase> dbClass) throws Exception {
        Field f = dbClass.getDeclaredField("INSTANCE");
        f.setAccessible(true);
        RoomDatabase db = (RoomDatabase) f.get(null);
        if (db != null) db.close();
        f.set(null, null);
    }

    /**
     * Observes data (as the app's screens do, on the main thread) and returns the first value that
     * passes check. Room computes LiveData on a background thread and posts it to the main
     * looper, so the looper is idled between checks; fails after 20 seconds.
     */
    public static <T> T awaitValue(LiveData<T> data, Predicate<T> check) throws InterruptedException {
        Object[] last = new Object[1];
        Observer<T> observer = value -> last[0] = value;
        data.observeForever(observer);
        try {
            long deadline = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                @SuppressWarnings("unchecked") T value = (T) last[0];
                if (value != null && check.test(value)) return value;
                Thread.sleep(10);
            }
            fail("no matching value, last: " + last[0]);
            return null;
        } finally {
            data.removeObserver(observer);
        }
    }
}
