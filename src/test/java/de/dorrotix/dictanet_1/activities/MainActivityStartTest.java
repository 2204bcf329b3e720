/*
 * Checks what a start looks like once an owner already exists, whether it starts normally or with
 * secure app turned on. Before each test, the @Before method saves the owner through AppDriver.
 * The biometric test switches the setting on, makes the shadowed BiometricManager report that it
 * can authenticate, and then drives the splash screen by hand, so the prompt can be observed
 * before any activity starts.
 */
package de.dorrotix.dictanet_1.activities;

import android.hardware.biometrics.BiometricManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.components.custom_view_pager.BaseLayout_ViewPager;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.testsupport.AppDriver;
import de.dorrotix.testsupport.NewProcessRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A start with an owner saved by an earlier start: the launcher leads to the main screen without
 * the owner form, and with secure app on only through the biometric prompt.
 */
@RunWith(NewProcessRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MainActivityStartTest
{
    /**
     * Shared by saveOwner and the name assertion, so the saved owner and the shown recipient must
     * match.
     */
    static final String OWNER = "Anna Berger";

    @Before
    public void ownerSaved() throws Exception
    {
        AppDriver.saveOwner(OWNER);
    }

    @Test
    public void normalStartReachesMainScreen() throws Exception
    {
        MainActivity main = AppDriver.startFromLauncher().get();
        // The pager must open on the middle page, not on one of its neighbours.
        assertEquals(BaseLayout_ViewPager.MAIN_VIEW, main.mPager.getCurrentItem());
        assertEquals(OWNER, ((TextView) main.findViewById(R.id.main_screen_receiver_name)).getText().toString());
    }

    @Test
    public void secureAppAsksForBiometricsFirst() throws Exception
    {
        // Set before the splash screen is built, so the splash screen reads it on start.
        Settings_Manager.getInstance().setSecureApp(true);
        BiometricManager biometrics = RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class);
        ((ShadowBiometricManager) Shadow.extract(biometrics)).setCanAuthenticate(true);

        // Built from the launcher intent rather than through startFromLauncher, so the test can
        // stop at the prompt before MainActivity exists.
        SplashScreen_Activity splash = Robolectric.buildActivity(SplashScreen_Activity.class, AppDriver.launcherIntent()).setup().get();
        // Advances the looper far enough for the splash screen to reach its decision.
        AppDriver.run(3000);
        assertNotNull("no biometric prompt", ShadowBiometricPrompt.getCurrentPrompt());
        // While the prompt is open, no activity may have been started yet.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // A successful authentication must then lead from the splash screen to MainActivity.
        AppDriver.follow(splash, MainActivity.class);
    }
}
