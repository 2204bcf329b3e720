package de.dorrotix.dictanet_1.components.main_screen;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Environment;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import de.dorrotix.components.dialog.Input_Dialog;
import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.data_lists.Inbox_Screen_Manager;
import de.dorrotix.dictanet_1.components.recordbar.Record_Bar_Cmp;
import de.dorrotix.dictanet_1.components.recordbar.Record_Layer;
import de.dorrotix.dictanet_1.db_room.db.PendingData;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.revised.services.Mail_Service;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Interface;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.SecurityUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.testsupport.AppDriver;
import de.dorrotix.testsupport.DbTestSupport;
import de.dorrotix.testsupport.NewProcessRunner;
import de.dorrotix.testsupport.ShadowReceiverContext;

import static de.dorrotix.testsupport.AppDriver.swipe;
import static de.dorrotix.testsupport.AppDriver.tap;
import static de.dorrotix.testsupport.AppDriver.tapView;
import static de.dorrotix.testsupport.AppDriver.type;
import static de.dorrotix.testsupport.AppDriver.tapAt;
import static de.dorrotix.testsupport.AppDriver.tapDescribed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Dictation on the main screen as a user drives it: the app started from the launcher with a saved
 * owner, the microphone granted and storage mounted; the microphone hears a sine tone, and the test
 * fires the recorder's callbacks as the framework's native side does (see SoundServiceTest).
 */
@RunWith(NewProcessRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ShadowReceiverContext.class)
public class DictationTest
{
    static final String OWNER = "Anna Berger";
    static final String CONTACT = "Kanzlei Muster";
    static final String CONTACT_PWD = "kanzlei1";

    private final List<AudioRecord> mics = new ArrayList<>();
    private MainActivity main;

    @Rule
    public final TestRule ownActivityContexts = ShadowReceiverContext.ownActivityContexts();

    @Before
    public void start() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Settings_Manager.getInstance().setTermsAccepted(true);
        Custom_Application.getRepoPerson().insert(new Person(OWNER, null, 0));
        Custom_Application.getRepoPerson().insert(new Person(CONTACT, "kanzlei@example.org", CONTACT_PWD, null, "", Person.Type.CONTACT, 1,
                Person.Right.MAIL, Person.Right.MAIL, Person.Right.MAIL, false, "de-DE", false, false, false));
        Settings_Manager.getInstance().setCommChannelMailActive(true);
        DbTestSupport.drainDiskIO();
        new PersonRepo(app);
        DbTestSupport.drainDiskIO();
        ShadowAudioRecord.setSourceProvider(rec -> {
            if (!mics.contains(rec)) mics.add(rec);
            return new ShadowAudioRecord.AudioRecordSource() {
                int n = 0;
                @Override
                public int readInByteArray(byte[] data, int offset, int size, boolean blocking)
                {
                    for (int i = 0; i + 1 < size; i += 2, n++)
                    {
                        short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 16000.0));
                        data[offset + i] = (byte) s;
                        data[offset + i + 1] = (byte) (s >> 8);
                    }
                    return size;
                }
            };
        });
        AppDriver.serveSoundService();
        main = AppDriver.startFromLauncher().get();
    }

    @After
    public void micOff()
    {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void thumbTapInPauseTurnsTheBarToDeleteToEndAndTheCutShortensTheFile() throws Exception
    {
        record(25);
        Sound_Service_Interface sound = Sound_Service_Conn.getInstance().getServiceI();
        double recorded = sound.getSampleSizeinSeconds();
        long bytes = new File(sound.getDecFilePath()).length();
        Record_Bar_Cmp bar = main.findViewById(R.id.record_bar_bg);

        // a tap in the middle of the bar pauses there for play; each tap on the thumb then turns it
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        tapAt(main, at[0] + bar.getWidth() / 2, at[1] + bar.getHeight() / 2);
        assertEquals(Record_Layer.PLAY_PAUSED, bar.getThumbState());
        int half = (int) main.getResources().getDimension(R.dimen.actionbar_height) / 2;
        for (int state : new int[] {Record_Layer.RECORD_PAUSED, Record_Layer.INSERT_PAUSED, Record_Layer.TRASH_L_PAUSED, Record_Layer.TRASH_R_PAUSED})
        {
            tapAt(main, at[0] + bar.getCounterPos() + half, at[1] + bar.getHeight() / 2);
            assertEquals(state, bar.getThumbState());
        }

        // delete, and yes to "delete to the end"
        tapDescribed(main, R.string.ui_accessibility_action_del);
        tap(main, R.string.dialog_yes);
        double cut = sound.getSampleSizeinSeconds();
        assertTrue(recorded + " s cut to " + cut + " s", cut > 0 && cut < recorded * 0.6);
        assertTrue(new File(sound.getDecFilePath()).length() < bytes * 0.6);
    }

    @Test
    public void recordWithoutStorageShowsTheStorageErrorAndRecordsOnceStorageIsBack() throws Exception
    {
        String[] before = FileManager.temp.list();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        pressRecord();
        tap(main, R.string.dialog_notagain);
        assertTrue(AppDriver.shows(main, main.getString(R.string.dialog_msg_error_ext_store_not_available)));
        assertEquals(0, AppMode.getMode());
        assertFalse(Sound_Service_Conn.getInstance().getServiceI().existSample());
        assertEquals(before.length, FileManager.temp.list().length);
        tap(main, R.string.default_ok);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        record(25);
        assertTrue(new File(Sound_Service_Conn.getInstance().getServiceI().getDecFilePath()).length() > 0);
    }

    @Test
    public void savedDraftLoadsBackWithSubjectFileNumberPriorityAndBothPhotos() throws Exception
    {
        record(25);
        type(main, R.id.main_footer_bar_2_input, "Mietvertrag Berger");
        type(main, R.id.main_footer_bar_1_input, "12/24");
        tapView(main, R.id.main_footer_bar_2_btn_left);
        assertEquals("1", Main_Screen.getPriority());

        // a blue and a red photo attached from the camera
        attachPhoto(Color.BLUE);
        attachPhoto(Color.RED);
        Main_Screen screen = Main_Container_Fragment.getMainScreenInstance(main);
        assertEquals(2, screen.getAttachedItemList().size());

        // saved: the dictation and both photos encrypted in the drafts folder, no photo left in
        // temp, the main screen empty again and the inbox drawer shown for a moment
        tapDescribed(main, R.string.ui_accessibility_action_save);
        AppDriver.runUntil(null, 20000, () -> FileManager.drafts.list().length == 3 && Main_Screen.getSubject().isEmpty() && main.botSlider.isOpened());
        AppDriver.runUntil(null, 20000, () -> !main.botSlider.isOpened());
        assertEquals(2, FileManager.drafts.list((dir, name) -> name.endsWith(".jpg.enc")).length);
        assertEquals(0, FileManager.temp.list((dir, name) -> name.endsWith(".jpg")).length);

        // the drafts in the inbox drawer, and the draft by its subject
        swipe(main, 540, 1400, 540, 300);
        tapWhenShown(main.getString(R.string.list_folder_drafts));
        tapWhenShown("12/24 Mietvertrag Berger");
        AppDriver.runUntil(null, 20000, () -> screen.getAttachedItemList().size() == 2 && !Main_Screen.getSubject().isEmpty());

        assertEquals("Mietvertrag Berger", Main_Screen.getSubject());
        assertEquals("12/24", Main_Screen.getDossier());
        assertEquals("1", Main_Screen.getPriority());
        assertEquals(main.getString(R.string.priority_high), main.findViewById(R.id.main_footer_bar_2_btn_left).getContentDescription());
        assertEquals(2, screen.getAttachedItemList().size());
        for (int i = 0; i < 2; i++)
        {
            Bitmap shown = BitmapFactory.decodeFile(screen.getAttachedItemList().get(i).getDataItem().getFilePath());
            int pixel = shown.getPixel(20, 15);
            assertTrue(shown.getWidth() == 40 && Color.blue(pixel) > 200 == (i == 0) && Color.red(pixel) > 200 == (i == 1));
        }
    }

    @Test
    public void receivedDictationLoadedAndAnsweredGoesToItsSenderWithItsTitle() throws Exception
    {
        // a dictation from the contact, arrived by mail encrypted with the contact's password
        openReceived("Befund Meier", CONTACT_PWD);
        AppDriver.runUntil(null, 20000, () -> !Main_Screen.getSubject().isEmpty());
        assertEquals("Befund Meier", Main_Screen.getSubject());
        assertFalse(Main_Screen.getSubjectInput().isEnabled());

        // answer (in place of the chat button) puts a new dictation in place of the received one
        tapView(main, R.id.main_footer_bar_2_btn_right);
        AppDriver.runUntil(null, 20000, () -> Sound_Service_Conn.getInstance().getServiceI().getSoundItem() == null);
        record(25);
        tapDescribed(main, R.string.list_button_send);
        // the item goes to the mail service to be sent
        Intent started = null;
        for (int i = 0; i < 200 && (started == null || started.getIntExtra(Mail_Service.TYPE, -1) != Mail_Service.SEND_MOBJ); i++)
        {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next != null) started = next;
            else AppDriver.run(50);
        }
        assertEquals(Mail_Service.SEND_MOBJ, started.getIntExtra(Mail_Service.TYPE, -1));
        DbTestSupport.drainDiskIO();
        PendingData sent = Custom_Application.getRepoPendingData().getData(started.getStringExtra(Mail_Service.DATA_ID));
        assertEquals(CONTACT, sent.getReceiverName());
        assertEquals("Befund Meier", sent.getTitle());
    }

    @Test
    public void receivedItemOpensWithItsPasswordAfterAShortOneAndNoPromptStaysOpen() throws Exception
    {
        // encrypted with a password the contact's entry doesn't hold: the app asks for it
        openReceived("Befund Meier", "neues-Pw1");
        String prompt = main.getString(R.string.LDS_ACCESS_PWD, CONTACT);
        AppDriver.runUntil(null, 20000, () -> AppDriver.shows(main, prompt));
        EditText field = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof Input_Dialog) field = ((Input_Dialog) f).getDialog().findViewById(R.id.dialog_input_body_input);
        assertTrue("password shown in clear", field.getTransformationMethod() instanceof PasswordTransformationMethod);

        // a too short one keeps the prompt open; the right one opens the item and closes it
        type(main, R.id.dialog_input_body_input, "ab");
        tap(main, R.string.dialog_ok);
        assertTrue(AppDriver.shows(main, main.getString(R.string.LDS_PWD_TO_SHORT)));
        type(main, R.id.dialog_input_body_input, "neues-Pw1");
        tap(main, R.string.dialog_ok);
        AppDriver.runUntil(null, 20000, () -> !Main_Screen.getSubject().isEmpty());
        assertEquals("Befund Meier", Main_Screen.getSubject());
        assertFalse("a prompt is left open", AppDriver.shows(main, prompt));
    }

    /** A dictation from the contact, arrived by mail encrypted with password, tapped in the inbox drawer. */
    private void openReceived(String title, String password) throws Exception
    {
        File wav = new File(FileManager.temp, "received.wav");
        Files.write(wav.toPath(), AppDriver.wav16kMono(3));
        String guid = WFFile.generateGUID();
        String name = WFFile.generateFilename(CONTACT, OWNER, "000003", "0", title, "", guid, null);
        SecurityUtils.encryptAESFile(password, wav, FileManager.in_mail + File.separator + name + ".wav");
        // encrypted by the sender: the password that encryptAESFile keeps for the file is not the app's
        Custom_Application.getRepoFilePassword().delete(guid);
        DbTestSupport.drainDiskIO();
        main.sendBroadcast(new Intent(Inbox_Screen_Manager.ACTUALIZE_INBOX_DATA_LIST));
        AppDriver.run(1000);
        swipe(main, 540, 1400, 540, 300);
        tapWhenShown(title);
    }

    /** Starts recording from the main screen's side bar, lets the microphone fill buffers and stops by the stop button. */
    private void record(int buffers) throws Exception
    {
        pressRecord();
        // the first time, a tip on the record bar comes first
        if (AppMode.getMode() == 0) tap(main, R.string.dialog_notagain);
        assertTrue("not recording", Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().isRecording());
        AudioRecord mic = mics.get(mics.size() - 1);
        for (int i = 0; i < buffers; i++)
        {
            nativeEvent(mic, 2);
            nativeEvent(mic, 3);
            AppDriver.run(50);
        }
        tapDescribed(main, R.string.ui_accessibility_action_stop);
        // the first time, a tip on sending and saving
        if (Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_MISSING_TRANSPORT)) tap(main, R.string.dialog_notagain);
        assertTrue(Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().isPaused());
    }

    /** The side bar's first control records, or the record button where the side bar gave way. */
    private void pressRecord() throws Exception
    {
        View control = Main_Container_Fragment.getMainScreenInstance(main).mSideBar.getChildAt(0);
        if (control.isShown())
        {
            int[] at = new int[2];
            control.getLocationInWindow(at);
            tapAt(main, at[0] + control.getWidth() / 2, at[1] + control.getHeight() / 2);
        }
        else tapView(main, R.id.main_screen_rec_btn);
    }

    /** The attach button (its tip the first time), the camera, and a photo of one colour written where the app asked. */
    private void attachPhoto(int color) throws Exception
    {
        tapView(main, R.id.main_footer_bar_1_btn_right);
        if (AppDriver.shows(main, main.getString(R.string.dialog_notagain))) tap(main, R.string.dialog_notagain);
        tap(main, R.string.dialog_attach_camera);
        Intent camera = shadowOf(main).getNextStartedActivity();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        try (OutputStream out = main.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)))
        {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        AppDriver.run(500);
    }

    /** Taps the view showing text once a list loaded in the background shows it (up to 20 s). */
    private void tapWhenShown(String text) throws Exception
    {
        for (int i = 0; ; i++)
        {
            try
            {
                tap(main, text);
                return;
            }
            catch (AssertionError notYet)
            {
                if (i == 100) throw notYet;
                AppDriver.run(200);
            }
        }
    }


    private static void nativeEvent(AudioRecord rec, int what)
    {
        ReflectionHelpers.callStaticMethod(AudioRecord.class, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<>(rec)), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
    }
}
