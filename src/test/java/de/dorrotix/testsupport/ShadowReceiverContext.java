package de.dorrotix.testsupport;

import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * On a device a receiver that an activity registers gets that activity in onReceive. Robolectric
 * 4.18 hands it the sender's ContextImpl instead; this hands it the sender's outer context, which
 * is the activity where the same activity registers and sends (MailTestSetup and
 * MailBroadcastReceiver). Needs the system property robolectric.createActivityContexts=true, so
 * that each activity has its own ContextImpl with the activity as its outer context.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowReceiverContext extends ShadowContextImpl {

    @RealObject
    private Context contextImpl;

    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        Context outer = ReflectionHelpers.callInstanceMethod(contextImpl, "getOuterContext");
        ReflectionHelpers.callInstanceMethod((Object) Shadow.extract(ShadowInstrumentation.getInstrumentation()), "sendBroadcastWithPermission",
                ClassParameter.from(Intent.class, intent), ClassParameter.from(UserHandle.class, null),
                ClassParameter.from(String.class, null), ClassParameter.from(Context.class, outer));
    }
}
