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
import android.os.Bundle;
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

import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.activities.SplashScreen_Activity;
import de.dorrotix.dictanet_1.activities.contact_activity.Contact_Activity;
import de.dorrotix.dictanet_1.broadcast_receivers.ConnectionStateMonitor;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.revised.services.Sound_Service;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.jHelper.mail.Account;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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

    /**
     * The owner saved as the wizard leaves it (terms accepted) and loaded by a repo as at the
     * start of the process; Sound_Service served.
     */
    public static void saveOwner(String name) throws Exception
    {
        Settings_Manager.getInstance().setTermsAccepted(true);
        Custom_Application.getRepoPerson().insert(new Person(name, null, 0));
        DbTestSupport.drainDiskIO();
        new PersonRepo(RuntimeEnvironment.getApplication());
        DbTestSupport.drainDiskIO();
        serveSoundService();
    }

    /** Starts the manifest's launcher as the home screen does and follows it to MainActivity. */
    public static ActivityController<MainActivity> startFromLauncher() throws Exception
    {
        SplashScreen_Activity splash = Robolectric.buildActivity(SplashScreen_Activity.class, launcherIntent()).setup().get();
        return follow(splash, MainActivity.class);
    }

    /** A PCM wave file (16 kHz, mono, 16 bit) of the given seconds: a sine tone. */
    public static byte[] wav16kMono(int seconds)
    {
        int data = 16000 * 2 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(data);
        for (int i = 0; i < data / 2; i++) b.putShort((short) (8000 * Math.sin(i / 10.0)));
        return b.array();
    }

    /**
     * Opens the contact form's mail settings for the stored account (the network callback has
     * reported Wi-Fi), runs their check and returns the message of the dialog it shows.
     */
    public static String checkMailSettings() throws InterruptedException
    {
        ConnectionStateMonitor.STATUS = ConnectionStateMonitor.TYPE_WIFI;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Contact_Activity.class).putExtra(Contact_Activity.CONTACT_ID, -1);
        Contact_Activity act = Robolectric.buildActivity(Contact_Activity.class, intent).setup().get();
        act.openSettings_Mail(null);
        shadowOf(Looper.getMainLooper()).idle();
        act.checkMailData(null);

        long deadline = System.currentTimeMillis() + 30000;
        while(System.currentTimeMillis() < deadline)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Fragment dialog = act.getSupportFragmentManager().findFragmentByTag(Basic_Dialog.TAG);
            if(dialog != null && dialog.getView() != null)
                return ((TextView) dialog.getView().findViewById(R.id.dialog_info_body_lbl_1)).getText().toString();
            Thread.sleep(50);
        }
        fail("no dialog");
        return null;
    }

    /**
     * GreenMail (SMTP and IMAP on 127.0.0.1) started with the owner's mailbox, and the owner's
     * account stored as the settings screen stores it.
     */
    public static GreenMail mailServerWithAccount(String mail, String user, String password)
    {
        GreenMail greenMail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] {
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP), new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP) }));
        greenMail.start();
        greenMail.setUser(mail, user, password);
        Bundle acc = new Bundle();
        acc.putInt(Account.Field.ID, -1);
        acc.putString(Account.Field.EMAIL_ADDRESS, mail);
        acc.putString(Account.Field.EMAIL_PASSWORD, password);
        acc.putString(Account.Field.OUTGOING_USER, user);
        acc.putString(Account.Field.OUTGOING_SERVER, "127.0.0.1");
        acc.putString(Account.Field.OUTGOING_PORT, String.valueOf(greenMail.getSmtp().getPort()));
        acc.putString(Account.Field.INCOMING_USER, user);
        acc.putString(Account.Field.INCOMING_SERVER, "127.0.0.1");
        acc.putString(Account.Field.INCOMING_PORT, String.valueOf(greenMail.getImap().getPort()));
        new Account(RuntimeEnvironment.getApplication(), acc).save();
        return greenMail;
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

    /** Lets the app (its main looper and threads) run until done holds, for up to millis of app time. */
    public static void runUntil(String failure, long millis, BooleanSupplier done) throws InterruptedException
    {
        for(long t = 0; t < millis && !done.getAsBoolean(); t += 100)
        {
            run(100);
            Thread.sleep(50);
        }
        assertTrue(failure, done.getAsBoolean());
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
