package de.dorrotix.testsupport;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import de.dorrotix.dictanet_1.revised.services.Sound_Service;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would under Robolectric: starts the manifest's launcher, follows the
 * activities it starts, taps views by their text and draws each screen (with its open dialogs)
 * into target/screens/.
 */
public final class AppDriver
{
    private AppDriver() {}

    /** The launcher intent of the manifest, as the home screen sends it. */
    public static Intent launcherIntent()
    {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        assertTrue("no launcher activity in the manifest", found.size() == 1);
        return main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Does what the system does for a bindService call to the app's own Sound_Service: creates
     * the service and hands its binder to the caller (Robolectric alone hands over null).
     */
    public static void serveSoundService()
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, Sound_Service.class);
        IBinder binder = Robolectric.buildService(Sound_Service.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), binder);
    }

    /** Tells each registered network callback, as the system does, that a network with transport is up. */
    public static void networkUp(int transport) throws InterruptedException
    {
        Application app = RuntimeEnvironment.getApplication();
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        for(ConnectivityManager.NetworkCallback callback : shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkCallbacks())
        {
            callback.onAvailable(ShadowNetwork.newInstance(1));
            callback.onCapabilitiesChanged(ShadowNetwork.newInstance(1), caps);
        }
        run(100);
    }

    /** Lets the main looper run for millis of app time (handlers, frames), in small steps. */
    public static void run(long millis) throws InterruptedException
    {
        for(long t = 0; t < millis; t += 50)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (up to 20 s) for the next activity that from starts, and creates it as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) throws Exception
    {
        Intent next = null;
        long end = System.currentTimeMillis() + 20000;
        while(next == null && System.currentTimeMillis() < end)
        {
            run(100);
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(from.getClass().getSimpleName() + " started no activity", next);
        assertTrue("started " + next, next.getComponent().getClassName().equals(expected.getName()));
        ActivityController<T> c = Robolectric.buildActivity(expected, next).setup();
        run(300);
        return c;
    }

    /** Taps the view showing text, in the activity or one of its open dialogs. */
    public static void tap(Activity activity, String text) throws InterruptedException
    {
        for(View root : roots(activity))
        {
            View v = find(root, text);
            while(v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            if(v != null)
            {
                assertTrue(text + " did not react", v.performClick());
                run(300);
                return;
            }
        }
        fail("no view shows \"" + text + "\"");
    }

    /** Whether a visible view shows text, in the activity or one of its open dialogs. */
    public static boolean shows(Activity activity, String text)
    {
        for(View root : roots(activity))
        {
            if(find(root, text) != null) return true;
        }
        return false;
    }

    /** Taps the view with id in the activity's window. */
    public static void tapView(Activity activity, int id) throws InterruptedException
    {
        View v = activity.findViewById(id);
        assertTrue(activity.getResources().getResourceEntryName(id) + " is not shown", v != null && v.isShown());
        assertTrue(activity.getResources().getResourceEntryName(id) + " did not react", v.performClick());
        run(500);
    }

    /**
     * Drags a finger across the activity's window from (x1, y1) to (x2, y2), in pixels, within
     * 300 ms, and lets the screen settle.
     */
    public static void swipe(Activity activity, int x1, int y1, int x2, int y2) throws InterruptedException
    {
        long down = SystemClock.uptimeMillis();
        int steps = 15;
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for(int i = 1; i <= steps; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / (float) steps, y1 + (y2 - y1) * i / (float) steps, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
        run(1000);
    }

    /** Taps a finger on the activity's window at (x, y), in pixels, and lets the screen settle. */
    public static void tapAt(Activity activity, int x, int y) throws InterruptedException
    {
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        run(500);
    }

    /** Taps the view whose content description is the string descId, in the activity's window. */
    public static void tapDescribed(Activity activity, int descId) throws InterruptedException
    {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(descId), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View v = found.isEmpty() ? null : found.get(0);
        while(v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        assertTrue("nothing described as \"" + activity.getString(descId) + "\" reacts", v != null && v.isShown() && v.performClick());
        run(500);
    }

    public static void tap(Activity activity, int textId) throws InterruptedException
    {
        tap(activity, activity.getString(textId));
    }

    /** Types text into the field with id, in the activity or one of its open dialogs. */
    public static void type(Activity activity, int id, String text) throws InterruptedException
    {
        for(View root : roots(activity))
        {
            View v = root.findViewById(id);
            if(v instanceof TextView && v.isShown())
            {
                v.requestFocus();
                ((TextView) v).setText(text);
                run(100);
                return;
            }
        }
        fail("no field " + activity.getResources().getResourceEntryName(id));
    }

    private static View find(View v, String text)
    {
        if(v.getVisibility() != View.VISIBLE) return null;
        if(v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if(v instanceof ViewGroup)
        {
            // the topmost (last drawn) child first
            for(int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--)
            {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if(f != null) return f;
            }
        }
        return null;
    }

    /** The open dialog windows first (topmost), then the activity's window. */
    private static List<View> roots(Activity activity)
    {
        List<View> roots = new ArrayList<>();
        if(activity instanceof FragmentActivity)
        {
            for(Dialog d : dialogs(((FragmentActivity) activity).getSupportFragmentManager()))
            {
                roots.add(0, d.getWindow().getDecorView());
            }
        }
        roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    private static List<Dialog> dialogs(FragmentManager fm)
    {
        List<Dialog> list = new ArrayList<>();
        for(Fragment f : fm.getFragments())
        {
            if(f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
            {
                list.add(((DialogFragment) f).getDialog());
            }
            if(f.isAdded()) list.addAll(dialogs(f.getChildFragmentManager()));
        }
        return list;
    }

    /** Draws the activity's window and, centred over it on a dimmed screen, its open dialogs into target/screens/name.png. */
    public static void shot(Activity activity, String name) throws Exception
    {
        run(100);
        int w = 1080, h = 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        root.draw(canvas);
        if(activity instanceof FragmentActivity)
        {
            for(Dialog d : dialogs(((FragmentActivity) activity).getSupportFragmentManager()))
            {
                canvas.drawColor(Color.argb(0x66, 0, 0, 0));
                View dv = d.getWindow().getDecorView();
                int dw = dv.getWidth() > 0 ? dv.getWidth() : w * 9 / 10;
                dv.measure(View.MeasureSpec.makeMeasureSpec(dw, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
                dv.layout(0, 0, dv.getMeasuredWidth(), dv.getMeasuredHeight());
                canvas.save();
                canvas.translate((w - dv.getMeasuredWidth()) / 2f, (h - dv.getMeasuredHeight()) / 2f);
                dv.draw(canvas);
                canvas.restore();
            }
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        try(OutputStream os = new FileOutputStream(new File(dir, name + ".png")))
        {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
    }
}
