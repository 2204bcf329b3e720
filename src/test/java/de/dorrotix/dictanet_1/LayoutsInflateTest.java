package de.dorrotix.dictanet_1;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.activities.QRCodeScanner_Activity;
import de.dorrotix.dictanet_1.activities.SplashScreen_Activity;
import de.dorrotix.dictanet_1.activities.contact_activity.Contact_Activity;
import de.dorrotix.dictanet_1.activities.contact_activity.Contact_Form_Activity;
import de.dorrotix.dictanet_1.activities.contact_activity.Contact_Form_Activity_Utils;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.testsupport.AppDriver;
import de.dorrotix.testsupport.DbTestSupport;
import de.dorrotix.testsupport.NewProcessRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Every layout of the app (the R.layout fields whose file lies in src/main/res/layout; R.layout also
 * holds the libraries' layouts) inflates into a plain parent in the activity that shows it, with the
 * app started as on a device: the manifest's Custom_Application (views read Settings_Manager and the
 * repos), the launcher's splash and its start task (screen sizes), MainActivity; views cast their
 * context to their activity. A failure names the layout, its activity and the cause.
 */
@RunWith(NewProcessRunner.class)
public class LayoutsInflateTest {

    /** The activity a layout is shown in: the contact screens' own, the splash and scanner screens; the rest are MainActivity's. */
    private static Class<? extends Activity> hostOf(String layout) {
        if (layout.equals("activity_splashscreen")) return SplashScreen_Activity.class;
        if (layout.equals("activity_custom_scanner")) return QRCodeScanner_Activity.class;
        if (layout.startsWith("contact_activity_data_form")) return Contact_Form_Activity.class;
        if (layout.startsWith("contact_activity")) return Contact_Activity.class;
        return MainActivity.class;
    }

    /**
     * Created (the layouts need a context of its type and what its onCreate sets up) with what it reads from its intent:
     * the contact form its form type (0, the owner's form); nothing in the code starts that form, so nothing gives it the
     * contact its later start-up steps read.
     */
    private static Activity create(Class<? extends Activity> type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (type == Contact_Form_Activity.class) intent.putExtra(Contact_Form_Activity_Utils.ACTIVITY_TYPE, 0);
        Activity activity = Robolectric.buildActivity(type, intent).create().get();
        try {
            DbTestSupport.drainDiskIO(); // what the activity loads from the database
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return activity;
    }

    @Test
    public void everyAppLayoutInflatesInItsActivity() throws Exception {
        // a later start: the terms accepted and the owner saved by the first start, loaded by a PersonRepo as at the start
        // of the process, so the splash hands over to MainActivity, whose main screen shows the owner selected
        Settings_Manager.getInstance().setTermsAccepted(true);
        Custom_Application.getRepoPerson().insert(new Person("Owner", null, 0));
        DbTestSupport.drainDiskIO();
        new PersonRepo(RuntimeEnvironment.getApplication());
        DbTestSupport.drainDiskIO();

        // started from the launcher: the splash's start task sets the screen sizes the main screen's pictures use
        AppDriver.serveSoundService();
        Map<Class<? extends Activity>, Activity> hosts = new HashMap<>();
        SplashScreen_Activity splash = Robolectric.buildActivity(SplashScreen_Activity.class, AppDriver.launcherIntent()).setup().get();
        hosts.put(SplashScreen_Activity.class, splash);
        hosts.put(MainActivity.class, AppDriver.follow(splash, MainActivity.class).get());

        File dir = new File("src/main/res/layout");
        List<String> failures = new ArrayList<>();
        int inflated = 0;
        for (Field field : R.layout.class.getFields()) {
            String name = field.getName();
            if (!new File(dir, name + ".xml").isFile()) continue;
            try {
                Activity host = hosts.computeIfAbsent(hostOf(name), LayoutsInflateTest::create);
                // attached, so <merge> layouts (a custom view's own children) inflate too
                LayoutInflater.from(host).inflate(field.getInt(null), new FrameLayout(host), true);
                inflated++;
            } catch (Throwable t) {
                Throwable cause = t;
                while (cause.getCause() != null && cause.getCause() != cause) cause = cause.getCause();
                failures.add(name + " (in " + hostOf(name).getSimpleName() + "): " + cause);
            }
        }

        assertTrue("no layouts found in " + dir.getAbsolutePath(), inflated + failures.size() > 0);
        if (!failures.isEmpty()) {
            fail(failures.size() + " layout(s) failed to inflate:\n" + String.join("\n", failures));
        }
    }
}
