package de.dorrotix.dictanet_1;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Every layout of the app (the R.layout fields whose file lies in src/main/res/layout; R.layout also
 * holds the libraries' layouts) inflates under the app's theme into a plain parent. A failure names
 * the layout and the cause, e.g. a view class that is not in the build. A plain Application hosts
 * it, so only the layouts are under test, not the app's start-up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsInflateTest {

    @Test
    public void everyAppLayoutInflatesUnderAppTheme() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        activity.setTheme(R.style.AppTheme);
        controller.setup();
        LayoutInflater inflater = LayoutInflater.from(activity);

        File dir = new File("src/main/res/layout");
        List<String> failures = new ArrayList<>();
        int inflated = 0;
        for (Field field : R.layout.class.getFields()) {
            if (!new File(dir, field.getName() + ".xml").isFile()) continue;
            FrameLayout parent = new FrameLayout(activity);
            try {
                // attached, so <merge> layouts (a custom view's own children) inflate too
                inflater.inflate(field.getInt(null), parent, true);
                inflated++;
            } catch (Throwable t) {
                Throwable cause = t;
                while (cause.getCause() != null && cause.getCause() != cause) cause = cause.getCause();
                failures.add(field.getName() + ": " + cause);
            }
        }

        assertTrue("no layouts found in " + dir.getAbsolutePath(), inflated + failures.size() > 0);
        if (!failures.isEmpty()) {
            fail(failures.size() + " layout(s) failed to inflate:\n" + String.join("\n", failures));
        }
    }
}
