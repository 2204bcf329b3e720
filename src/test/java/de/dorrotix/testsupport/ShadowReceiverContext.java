package de.dorrotix.testsupport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * On a device each dynamically registered receiver gets the context it was registered with in
 * onReceive (an activity's receiver gets that activity, the application's the application).
 * Robolectric 4.18 hands every receiver the sender's ContextImpl instead; this hands each one the
 * outer context of the ContextImpl it was registered on. Needs the system property
 * robolectric.createActivityContexts=true, so that each activity has its own ContextImpl with the
 * activity as its outer context. As on a device, the external cache folder also stands beside
 * the external files folder, under one root (Robolectric keeps them in two trees).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowReceiverContext extends ShadowContextImpl {

    @RealObject
    private Context contextImpl;

    /** The rule of the tests that take this shadow: robolectric.createActivityContexts=true while each runs. */
    public static TestRule ownActivityContexts() {
        return new ExternalResource() {
            @Override
            protected void before() {
                System.setProperty("robolectric.createActivityContexts", "true");
            }

            @Override
            protected void after() {
                System.clearProperty("robolectric.createActivityContexts");
            }
        };
    }

    @Implementation
    protected File getExternalCacheDir() {
        File cache = new File(contextImpl.getExternalFilesDir(null).getParentFile(), "cache");
        cache.mkdirs();
        return cache;
    }

    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        List<ShadowApplication.Wrapper> receivers = ReflectionHelpers.callInstanceMethod(instrumentation, "getAppropriateWrappers",
                ClassParameter.from(Context.class, contextImpl), ClassParameter.from(UserHandle.class, null),
                ClassParameter.from(Intent.class, intent), ClassParameter.from(String.class, null), ClassParameter.from(Bundle.class, null));
        for (ShadowApplication.Wrapper receiver : receivers) {
            Context registeredWith = ReflectionHelpers.callInstanceMethod(receiver.context, "getOuterContext");
            ReflectionHelpers.callInstanceMethod(instrumentation, "postIntent", ClassParameter.from(Intent.class, intent),
                    ClassParameter.from(ShadowApplication.Wrapper.class, receiver), ClassParameter.from(AtomicBoolean.class, new AtomicBoolean(false)),
                    ClassParameter.from(Context.class, registeredWith), ClassParameter.from(int.class, 0));
        }
    }
}
