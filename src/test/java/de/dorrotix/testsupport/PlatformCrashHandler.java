package de.dorrotix.testsupport;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Stands in for the platform's default uncaught-exception handler, to which the app's own handler
 * (Custom_Application) hands every crash. On a device it ends the app's process; here the tests
 * share one JVM with the apps of earlier tests, whose threads may still run, so a crash is
 * printed with its thread and the running test instead of ending all tests through the app's
 * System.exit.
 */
public class PlatformCrashHandler extends RunListener
{
    private static volatile String running;

    @Override
    public void testStarted(Description description)
    {
        running = description.getDisplayName();
        if(Thread.getDefaultUncaughtExceptionHandler() == null)
        {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) ->
            {
                System.err.println("Uncaught in " + thread.getName() + " during " + running + ":");
                e.printStackTrace();
            });
        }
    }
}
