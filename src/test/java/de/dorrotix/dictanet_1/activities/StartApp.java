package de.dorrotix.dictanet_1.activities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.contact_activity.Contact_Activity;
import de.dorrotix.testsupport.AppDriver;
import de.dorrotix.testsupport.AppStartRunner;

import static de.dorrotix.testsupport.AppDriver.shot;
import static de.dorrotix.testsupport.AppDriver.tap;
import static de.dorrotix.testsupport.AppDriver.type;

/**
 * The README start command: starts the app from the manifest's launcher as a first-time user
 * does and saves each screen under target/screens/.
 */
@RunWith(AppStartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp
{
    static final String OWNER = "Anna Berger";

    @Test
    public void start() throws Exception
    {
        AppDriver.serveSoundService();
        ActivityController<SplashScreen_Activity> splash = Robolectric.buildActivity(SplashScreen_Activity.class, AppDriver.launcherIntent()).setup();
        shot(splash.get(), "01_splash");

        ActivityController<Contact_Activity> form = AppDriver.follow(splash.get(), Contact_Activity.class);
        Contact_Activity ca = form.get();
        shot(ca, "02_terms");
        tap(ca, R.string.bar_footer_accept);
        shot(ca, "03_owner_wizard");
        tap(ca, R.string.dialog_ok);
        type(ca, R.id.dialog_input_body_input, OWNER);
        shot(ca, "04_owner_name");
        tap(ca, R.string.dialog_ok);
        // no picture, no mail account; the owner works with a desktop over Wi-Fi
        tap(ca, R.string.dialog_no);
        tap(ca, R.string.dialog_no);
        shot(ca, "05_owner_wifi");
        tap(ca, R.string.dialog_yes);

        ActivityController<MainActivity> main = AppDriver.follow(ca, MainActivity.class);
        shot(main.get(), "06_main");
    }
}
