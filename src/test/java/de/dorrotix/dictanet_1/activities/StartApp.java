package de.dorrotix.dictanet_1.activities;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.contact_activity.Contact_Activity;
import de.dorrotix.dictanet_1.components.custom_view_pager.BaseLayout_ViewPager;
import de.dorrotix.testsupport.AppDriver;
import de.dorrotix.testsupport.NewProcessRunner;

import static de.dorrotix.testsupport.AppDriver.shot;
import static de.dorrotix.testsupport.AppDriver.swipe;
import static de.dorrotix.testsupport.AppDriver.tap;
import static de.dorrotix.testsupport.AppDriver.tapView;
import static de.dorrotix.testsupport.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The README start command, run with the tests too: starts the app from the manifest's launcher
 * as a first-time user does (splash, terms accepted, owner set up in the wizard, owner saved),
 * reaches the main screen with the owner as recipient, visits the two other pages and both
 * drawers, and saves each screen under target/screens/.
 */
@RunWith(NewProcessRunner.class)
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

        // no owner yet: the owner form, under the terms
        Contact_Activity form = AppDriver.follow(splash.get(), Contact_Activity.class).get();
        shot(form, "02_terms");
        tap(form, R.string.bar_footer_accept);
        shot(form, "03_owner_wizard");
        tap(form, R.string.dialog_ok);
        type(form, R.id.dialog_input_body_input, OWNER);
        shot(form, "04_owner_name");
        tap(form, R.string.dialog_ok);
        // no picture, no mail account: the owner sends to a desktop over Wi-Fi
        tap(form, R.string.dialog_no);
        tap(form, R.string.dialog_no);
        shot(form, "05_owner_wifi");
        tap(form, R.string.dialog_yes);

        MainActivity main = AppDriver.follow(form, MainActivity.class).get();
        assertEquals(OWNER, Custom_Application.getOwner().getName());
        shot(main, "06_main");
        assertEquals(BaseLayout_ViewPager.MAIN_VIEW, main.mPager.getCurrentItem());
        assertEquals(OWNER, ((TextView) main.findViewById(R.id.main_screen_receiver_name)).getText().toString());

        // the pages beside the dictation page, by the bottom bar's buttons
        tapView(main, R.id.main_btm_action_bar_left_icon);
        assertEquals(BaseLayout_ViewPager.LEFT_VIEW, main.mPager.getCurrentItem());
        shot(main, "07_documents");
        tapView(main, R.id.top_action_bar_right_icon);
        assertEquals(BaseLayout_ViewPager.MAIN_VIEW, main.mPager.getCurrentItem());
        tapView(main, R.id.main_btm_action_bar_right_icon);
        assertEquals(BaseLayout_ViewPager.RIGHT_VIEW, main.mPager.getCurrentItem());
        shot(main, "08_contacts");
        main.returnToHomeActivity(null);
        AppDriver.run(500);

        // the outbox drawer is pulled down, pushed back up by its handle; the inbox drawer pulled up
        swipe(main, 540, 700, 540, 1500);
        assertTrue(main.topSlider.isOpened());
        shot(main, "09_outbox");
        swipe(main, 540, 1830, 540, 300);
        assertFalse(main.topSlider.isOpened());
        swipe(main, 540, 1400, 540, 300);
        assertTrue(main.botSlider.isOpened());
        shot(main, "10_inbox");
    }
}
