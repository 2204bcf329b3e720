/*
 * Drives the main screen's document handling through Robolectric, each test in its own process, as
 * a user would: attaching, removing, sharing, viewing, web-page capture, support mail and the
 * speech training sample. Before every test, external storage is reported mounted and an owner is
 * stored, and most tests then start MainActivity from the launcher via AppDriver. Incoming files
 * are made by shared(), which writes a real file and hands out a FileProvider content URI, so the
 * app reads them as it would another app's. Results are checked on disk, in the attachment list
 * that attached() reads, in fragments found by Viewer.TAG, and in the services the app started.
 */
package de.dorrotix.dictanet_1.activities;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioRecord;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.components.custom_view_pager.BaseLayout_ViewPager;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.main_screen.AttachmentsListItem;
import de.dorrotix.viewer.Page_Adapter;
import de.dorrotix.viewer.Viewer;
import de.dorrotix.viewer.beans.Dummy_Item;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.components.main_screen.AppMode;
import de.dorrotix.dictanet_1.revised.services.Mail_Service;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Interface;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.testsupport.AppDriver;
import de.dorrotix.testsupport.DbTestSupport;
import de.dorrotix.testsupport.NewProcessRunner;
import de.dorrotix.testsupport.ShadowReceiverContext;

import java.io.File;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Documents on the main screen as a user handles them: a file and a photo attached and one
 * removed, a PDF shared with the running app or opening it, a searched web page attached as a
 * PDF, and the speech training sample sent. The app's own support mail is not taken for a share.
 */
@RunWith(NewProcessRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ShadowReceiverContext.class)
public class DocumentsTest
{
    /**
     * A minimal one-object PDF; the tests compare attached files against it byte for byte and
     * expect the viewer to show it as one page.
     */
    private static final String PDF = "%PDF-1.4\n1 0 obj<</Type/Catalog>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n";
    /**
     * Set before each test; shared() and the permission grants need it.
     */
    private Application app;

    @Rule
    public final TestRule ownActivityContexts = ShadowReceiverContext.ownActivityContexts();

    @Before
    public void ownerSaved() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        // Reported mounted before any activity starts, so every test runs with usable external
        // storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each test starts with an owner already stored.
        AppDriver.saveOwner("Anna Berger");
    }

    @Test
    public void pickedPdfAndPictureAreAttachedAndListed() throws Exception
    {
        MainActivity main = AppDriver.startFromLauncher().get();
        RecyclerView list = main.findViewById(R.id.main_footer_bar_1_attachments);

        // a PDF from the file picker
        attachPicked(main, "Vertrag.pdf", PDF);

        // a photo from the camera, written where the app asked for it
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Attach button, OK on its tip, then the camera entry; the camera intent the app fires is
        // then the next started activity.
        attachFrom(main, R.string.dialog_attach_camera);
        Intent camera = shadowOf(main).getNextStartedActivity();
        // The app placed an output URI in EXTRA_OUTPUT; a 40 by 30 JPEG is written there, as a
        // camera app would do, before the result comes back as RESULT_OK with no data.
        try(OutputStream os = app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)))
        {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        shadowOf(main).receiveResult(camera, MainActivity.RESULT_OK, null);
        AppDriver.shot(main, "documents_attached");

        // Two rows, in the order attached: index 0 the PDF, index 1 the picture.
        assertEquals(2, list.getChildCount());
        // the PDF came byte for byte; a long press removes the picture
        File pdf = new File(attached(main).get(0).getDataItem().getFilePath());
        assertEquals(PDF, new String(Files.readAllBytes(pdf.toPath())));
        // The second row, the picture, is pressed; afterwards one item must remain, and it must
        // still point at the PDF's path, so the removal took the right row.
        list.getChildAt(1).performLongClick();
        AppDriver.run(300);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(pdf.getPath(), attached(main).get(0).getDataItem().getFilePath());
    }

    @Test
    public void attachmentAddedAfterARemovalIsSentBesideTheOthers() throws Exception
    {
        MainActivity main = AppDriver.startFromLauncher().get();
        RecyclerView list = main.findViewById(R.id.main_footer_bar_1_attachments);
        // three PDFs picked, the first removed by a long press, then one more picked
        for(String name : new String[] {"A", "B", "C"}) attachPicked(main, name + ".pdf", "%PDF-" + name);
        // Row 0 is A, so A must be absent from what is sent.
        list.getChildAt(0).performLongClick();
        AppDriver.run(300);
        attachPicked(main, "D.pdf", "%PDF-D");
        // Read before sending; the pending-data entry and the outbox files are both looked up by
        // this guid.
        String guid = Main_Container_Fragment.getGuid();

        // sent: all three in the outbox, each its own file
        AppDriver.tapDescribed(main, R.string.list_button_send);
        // Waits up to 20000 ms until the pending-data repo holds an entry for the guid.
        AppDriver.runUntil(null, 20000, () -> Custom_Application.getRepoPendingData().getData(guid) != null);
        Set<String> sent = new HashSet<>();
        // Contents are gathered as a set, so order is irrelevant; if two attachments had landed in
        // one file, the set would hold fewer than three and the equality below fails.
        for(File f : WFFile.findByUID(FileManager.out_mail, guid)) sent.add(new String(Files.readAllBytes(f.toPath())));
        assertEquals(new HashSet<>(Arrays.asList("%PDF-B", "%PDF-C", "%PDF-D")), sent);
    }

    @Test
    public void sharedPdfOpensInTheViewer() throws Exception
    {
        ActivityController<MainActivity> running = AppDriver.startFromLauncher();
        // A send intent carrying the PDF as a content URI in EXTRA_STREAM.
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, shared("Befund.pdf", PDF.getBytes()));
        // Delivered to the already running activity through pause, newIntent, resume, the way
        // Android hands a new intent to an activity on top.
        running.pause().newIntent(share).resume();
        AppDriver.run(1500);
        MainActivity main = running.get();
        AppDriver.shot(main, "documents_shared_pdf");

        Viewer viewer = (Viewer) main.getSupportFragmentManager().findFragmentByTag(Viewer.TAG);
        assertNotNull("no viewer", viewer);
        // One page in the slider, no alert dialog (the check's message reads it as a viewer
        // error), and the attached copy equal to the shared bytes.
        assertEquals(1, viewer.getPageSlider().getAdapter().getCount());
        assertNull("viewer shows an error", ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(PDF, new String(Files.readAllBytes(new File(attached(main).get(0).getDataItem().getFilePath()).toPath())));
    }

    @Test
    public void viewerOpenWhileTheScreenIsRebuiltGivesTheMainPageAgain() throws Exception
    {
        ActivityController<MainActivity> running = AppDriver.startFromLauncher();
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, shared("Befund.pdf", PDF.getBytes()));
        running.pause().newIntent(share).resume();
        AppDriver.run(1500);

        // a rotation: the viewer's lists are not in any saved state
        running.recreate();
        AppDriver.run(1500);
        MainActivity main = running.get();
        assertNull(main.getSupportFragmentManager().findFragmentByTag(Viewer.TAG));
        assertEquals(BaseLayout_ViewPager.MAIN_VIEW, main.mPager.getCurrentItem());
        assertTrue(Main_Container_Fragment.getInstance(main).isAdded());
    }

    @Test
    public void documentOfASubfolderOpensInTheViewerInsteadOfTheOneBefore() throws Exception
    {
        MainActivity main = AppDriver.startFromLauncher().get();
        // a folder with a letter and a subfolder that holds one report, the viewer's drawer on the folder
        File folder = new File(FileManager.temp, "Akte");
        File sub = new File(folder, "Anlagen");
        assertTrue(sub.mkdirs());
        Files.write(new File(folder, "Brief.pdf").toPath(), PDF.getBytes());
        File report = new File(sub, "Gutachten.pdf");
        Files.write(report.toPath(), PDF.getBytes());
        Bundle args = new Bundle();
        args.putString(Viewer.ROOT_PATH, folder.getAbsolutePath());
        // The viewer is shown in the home screen container, rooted at the folder, with the list
        // main builds for that path.
        Viewer.show(main.getSupportFragmentManager(), R.id.home_screen_container, Viewer.newInstance(main, args, null, main.on_RequestList(folder.getAbsolutePath())));
        AppDriver.run(500);
        Viewer viewer = (Viewer) main.getSupportFragmentManager().findFragmentByTag(Viewer.TAG);

        // the letter opened, then, from the drawer opened again, the subfolder and its report
        tapEntry(viewer, new File(folder, "Brief.pdf"));
        // Reopened, since opening the letter leaves the drawer's state to the viewer.
        viewer.openMenuList();
        tapEntry(viewer, sub);
        tapEntry(viewer, report);
        Page_Adapter pages = (Page_Adapter) viewer.getPageSlider().getAdapter();
        // Holds only when the slider's current page is the position the adapter gives for the
        // viewer's current item, so the page shown and the entry chosen agree.
        assertEquals("the report is not among the pages", viewer.getPageSlider().getCurrentItem(), pages.getItemPosition_in_Act_List((Dummy_Item) viewer.getCurrentItem()));
    }

    /** Taps the viewer's drawer entry that stands for file. */
    private static void tapEntry(Viewer viewer, File file) throws InterruptedException
    {
        // Searches the viewer's whole view tree; fails naming the file when no visible entry
        // matches.
        assertTrue("no entry for " + file.getName(), tapEntry(viewer.getView(), file));
        AppDriver.run(500);
    }

    private static boolean tapEntry(View v, File file)
    {
        // An entry matches when it has the info container id, is shown, and its Dummy_Item tag has
        // the file's path; the first match found depth-first is clicked and performClick's result
        // returned.
        if(v.getId() == R.id.vdi_info_container && v.isShown() && ((Dummy_Item) v.getTag()).getFilePath().equals(file.getPath())) return v.performClick();
        // The instanceof check sits in the loop condition, so a leaf view runs no iterations and
        // falls through to false.
        for(int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
        {
            // Stops at the first subtree whose search clicked an entry.
            if(tapEntry(((ViewGroup) v).getChildAt(i), file)) return true;
        }
        return false;
    }

    @Test
    public void sharedPictureNamedLikeASoundClipIsRefusedAndTheTempFolderStays() throws Exception
    {
        ActivityController<MainActivity> running = AppDriver.startFromLauncher();
        // Placed in the temp folder beforehand; the import must leave it in place.
        File kept = new File(FileManager.temp, "kept.txt");
        Files.write(kept.toPath(), "x".getBytes());
        // An image type whose file name follows the sound clip naming the app uses.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, shared("Sclip_01.02_10.30_Anna~Anna^x^00.12.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2}));
        running.pause().newIntent(share).resume();
        AppDriver.run(1500);

        assertTrue("temp folder deleted", kept.exists());
        // The user sees the import error text.
        assertTrue(AppDriver.shows(running.get(), "The file could not be imported."));
    }

    @Test
    public void coldStartByViewIntentReachesTheMainScreenWithTheFile() throws Exception
    {
        // Targets MainActivity by class name and sets it up directly, a cold start with no
        // launcher step.
        Intent view = new Intent(Intent.ACTION_VIEW, shared("Rechnung.pdf", PDF.getBytes())).setClassName(app, MainActivity.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        AppDriver.run(1500);
        AppDriver.shot(main, "documents_view_intent");
        assertEquals(BaseLayout_ViewPager.MAIN_VIEW, main.mPager.getCurrentItem());
        assertEquals(1, attached(main).size());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(Viewer.TAG));
    }

    @Test
    public void searchedPageIsAttachedAsPdf() throws Exception
    {
        MainActivity main = AppDriver.startFromLauncher().get();
        // Cellular network reported up before the web search opens.
        AppDriver.networkUp(NetworkCapabilities.TRANSPORT_CELLULAR);
        // the web search button, its tip, then the page the user went to
        AppDriver.tapView(main, R.id.main_footer_bar_1_btn_left);
        AppDriver.tap(main, R.string.dialog_ok);
        // Adds a page to the WebView's history as if the user had navigated there; the capture
        // works on that page.
        shadowOf((WebView) main.findViewById(R.id.web_search_view)).pushEntryToHistory("https://de.wikipedia.org/wiki/Diktierger%C3%A4t");
        // the bar's attach button (first, as it shows no delete), then its tip
        assertTrue(main.bottomActBar.viewer_bar.getChildAt(0).performClick());
        AppDriver.run(300);
        AppDriver.tap(main, R.string.dialog_ok);
        AppDriver.run(1000);
        AppDriver.shot(main, "documents_web_page_attached");

        RecyclerView list = main.findViewById(R.id.main_footer_bar_1_attachments);
        assertEquals(1, list.getChildCount());
        File pdf = new File(attached(main).get(0).getDataItem().getFilePath());
        // The check's message carries the file name; the size floor shows a real rendered page,
        // not an empty file.
        assertTrue(pdf.getName(), pdf.getName().endsWith(".pdf") && pdf.length() > 30000);
        // ISO-8859-1 maps each byte to one char, so binary content decodes without replacement
        // while the header is checked.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
    }

    @Test
    public void supportMailWithoutAMailAppIsNotImported() throws Exception
    {
        MainActivity main = AppDriver.startFromLauncher().get();
        // the options dialog by the bottom bar's title image, then its support button
        AppDriver.tapView(main, R.id.main_btm_action_bar_img_title);
        AppDriver.tap(main, R.string.layouts_options_support);
        // no mail app here, and the mail resolves to no activity of the app: nothing starts
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static List<AttachmentsListItem> attached(MainActivity main)
    {
        // Read fresh on every call, so it reflects additions and removals made since.
        return Main_Container_Fragment.getMainScreenInstance(main).getAttachedItemList();
    }

    @Test
    public void sentTrainingSampleEndsTheTraining() throws Exception
    {
        // Granted before recording starts.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioRecord[] mic = new AudioRecord[1];
        // Every read reports the full requested size, giving a full stream of zero bytes; the
        // provider also keeps the AudioRecord the app creates, so events can be posted to it.
        ShadowAudioRecord.setSourceProvider(rec -> {
            mic[0] = rec;
            return new ShadowAudioRecord.AudioRecordSource()
            {
                @Override
                public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking)
                {
                    return sizeInBytes;
                }
            };
        });
        // A contact with the mail right in each right field, so it can be chosen as recipient.
        Custom_Application.getRepoPerson().insert(new Person("Kanzlei Muster", "kanzlei@example.org", "kanzlei1", null, "", Person.Type.CONTACT, 1,
                Person.Right.MAIL, Person.Right.MAIL, Person.Right.MAIL, false, "de-DE", false, false, false));
        DbTestSupport.drainDiskIO();
        // Built after the insert is written, as at a process start, so the stored persons are
        // loaded.
        new PersonRepo(app);
        DbTestSupport.drainDiskIO();
        ActivityController<MainActivity> running = AppDriver.startFromLauncher();
        MainActivity main = running.get();
        // the German training chosen in the settings, as its dialog starts it
        Settings_Manager.getInstance().setTempPref(GeneralUtils.DRAGON_TRAINING_FILE, "dragon_training_de.pdf");
        Settings_Manager.getInstance().setTempPref(GeneralUtils.DRAGON_TRAINING_ACTIVE, true);
        // Starts the training the way its settings dialog does, with both temp prefs set first.
        main.initDragonRecord();
        AppDriver.run(500);
        assertNotNull("training not shown", main.getSupportFragmentManager().findFragmentByTag(Viewer.TAG));
        // the microphone hears 61 s
        Sound_Service_Interface sound = Sound_Service_Conn.getInstance().getServiceI();
        assertNotNull("not recording", mic[0]);
        // At most 2000 rounds until the sample reaches 61000 ms; each round posts events 2 and 3
        // to the recorder, idles the main looper and queries the sound object's position.
        for(int i = 0; i < 2000 && sound.getSampleSizeinMillis() < 61000; i++)
        {
            nativeEvent(mic[0], 2);
            nativeEvent(mic[0], 3);
            shadowOf(Looper.getMainLooper()).idle();
            sound.getSoundJObject().GetCurrentPosition();
        }
        AppDriver.tap(main, R.string.dragon_training_send_btn);
        AppDriver.tap(main, R.string.dialog_ok);
        AppDriver.tap(main, "Kanzlei Muster");
        AppDriver.run(2000);
        AppDriver.shot(main, "documents_training_sent");

        // the sample went to the mail service, and the dictation page is back as before
        Intent sent;
        while((sent = shadowOf(app).getNextStartedService()) != null && !Mail_Service.class.getName().equals(sent.getComponent().getClassName()));
        assertNotNull("not handed to sending", sent);
        // A missing TYPE extra yields -1, which fails here.
        assertEquals(Mail_Service.SEND_MOBJ, sent.getIntExtra(Mail_Service.TYPE, -1));
        assertEquals(BaseLayout_ViewPager.MAIN_VIEW, main.mPager.getCurrentItem());
        assertNull(main.getSupportFragmentManager().findFragmentByTag(Viewer.TAG));
        // a later start shows the main screen, not the training
        running.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, AppDriver.launcherIntent()).setup().get();
        AppDriver.run(1000);
        assertNull(again.getSupportFragmentManager().findFragmentByTag(Viewer.TAG));
        // The app mode must be back at 0.
        assertEquals(0, AppMode.getMode());
    }

    private static void nativeEvent(AudioRecord rec, int what)
    {
        // Invokes AudioRecord's static postEventFromNative with a weak reference to the recorder,
        // the event code, two zero arguments and a null object, so the app's recorder listeners
        // run.
        ReflectionHelpers.callStaticMethod(AudioRecord.class, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<>(rec)), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
    }

    /** The attach button, its tip, then the source in the attach dialog. */
    private static void attachFrom(MainActivity main, int source) throws Exception
    {
        // Attach button, OK on its tip, then the chosen source entry.
        AppDriver.tapView(main, R.id.main_footer_bar_1_btn_right);
        AppDriver.tap(main, R.string.dialog_ok);
        AppDriver.tap(main, source);
    }

    /** A file picked in the file picker, as the attach dialog asks for it. */
    private void attachPicked(MainActivity main, String name, String content) throws Exception
    {
        attachFrom(main, R.string.dialog_attach_files);
        // The picker intent the app fired, answered with the content URI as data; the 500 ms wait
        // lets the app copy the file.
        Intent picker = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(picker, MainActivity.RESULT_OK, new Intent().setData(shared(name, content.getBytes())));
        AppDriver.run(500);
    }

    /** A file another app hands over, as a content URI of that app's provider. */
    private Uri shared(String name, byte[] content) throws Exception
    {
        // Under the app's external files directory; mkdirs may find the folder already there from
        // an earlier call.
        File dir = new File(app.getExternalFilesDir(null), "Download");
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), content);
        // Resolved through FileProvider with the given authority, so the app receives a content
        // URI rather than a file path.
        return FileProvider.getUriForFile(app, "de.dorrotix.dictanet_1.provider", f);
    }
}
