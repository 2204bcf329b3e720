package de.dorrotix.testsupport;

import androidx.room.RoomDatabase;

import de.dorrotix.jHelper.room.AppExecutor;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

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
}
