package de.dorrotix.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Does what the system does for the app's startService calls of the given services (Robolectric
 * only records them): each service is created once and gets every start intent in
 * onStartCommand. Starts of other services are left as they are.
 */
public final class StartedServices
{
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private final List<String> served = new ArrayList<>();
    private int startId;

    @SafeVarargs
    public StartedServices(Class<? extends Service>... services)
    {
        for(Class<? extends Service> s : services) served.add(s.getName());
    }

    /**
     * Runs the main looper and hands each step's service starts on right after it, as the system
     * queues them, until done holds (at most 60 s). Starts made in the step that reached done are
     * left for the next call.
     */
    public void runUntil(String what, BooleanSupplier done) throws Exception
    {
        long end = System.currentTimeMillis() + 60000;
        while(true)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if(done.getAsBoolean() || System.currentTimeMillis() > end) break;
            Intent next;
            while((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            {
                if(!served.contains(next.getComponent().getClassName())) continue;
                ServiceController<? extends Service> service = running.get(next.getComponent().getClassName());
                if(service == null)
                {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
                    service = Robolectric.buildService(type, next).create();
                    running.put(next.getComponent().getClassName(), service);
                }
                service.withIntent(next).startCommand(0, ++startId);
            }
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
    }
}
