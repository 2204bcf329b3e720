package de.dorrotix.dictanet_1.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager2.widget.ViewPager2;

import com.google.zxing.integration.android.IntentIntegrator;
import com.pdftron.pdf.PDFViewCtrl;

import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.components.draglistview.DragItemAdapter;
import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.contact_activity.Contact_Activity;
import de.dorrotix.dictanet_1.broadcast_receivers.BluetoothConnectionListener;
import de.dorrotix.dictanet_1.broadcast_receivers.ConnectionStateMonitor;
import de.dorrotix.dictanet_1.broadcast_receivers.Custom_BroadcastReceiver;
import de.dorrotix.dictanet_1.broadcast_receivers.IncomingCallsListener;
import de.dorrotix.dictanet_1.components.contacts.Contact_Manager;
import de.dorrotix.dictanet_1.components.custom_slidingdrawer.Custom_SlidingDrawer;
import de.dorrotix.dictanet_1.components.custom_slidingdrawer.Vertical_Bottom_SlidingDrawer;
import de.dorrotix.dictanet_1.components.custom_slidingdrawer.Vertical_Top_SlidingDrawer;
import de.dorrotix.dictanet_1.components.custom_view_pager.BaseLayout_ViewPager;
import de.dorrotix.dictanet_1.components.custom_view_pager.BaseLayout_ViewPager_Adapter;
import de.dorrotix.dictanet_1.components.custom_view_pager.Left_Container_Fragment;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.custom_view_pager.Right_Container_Fragment;
import de.dorrotix.dictanet_1.components.data_lists.Inbox_Screen_Manager;
import de.dorrotix.dictanet_1.components.data_lists.Outbox_Screen_Manager;
import de.dorrotix.dictanet_1.components.main_screen.AppMode;
import de.dorrotix.dictanet_1.components.main_screen.Main_Screen;
import de.dorrotix.dictanet_1.components.recordbar.Record_Bar_Cmp;
import de.dorrotix.dictanet_1.components.tool_bars.BaseLayout_Top_Action_Bar;
import de.dorrotix.dictanet_1.components.tool_bars.Main_Bottom_Action_Bar;
import de.dorrotix.dictanet_1.components.tool_bars.Slider_Btm_Top_Action_Bar;
import de.dorrotix.dictanet_1.components.tool_bars.Slider_Top_Top_Action_Bar;
import de.dorrotix.dictanet_1.db_room.db.PendingData;
import de.dorrotix.dictanet_1.db_room.db.PendingDataAttachments;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.HistoryRepo;
import de.dorrotix.dictanet_1.db_room.repo.MailItemRepo;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.db_room.repo.SubjectRepo;
import de.dorrotix.dictanet_1.db_room.viewmodels.HistoryViewModel;
import de.dorrotix.dictanet_1.db_room.viewmodels.PersonViewModel;
import de.dorrotix.dictanet_1.fragments.Dedicated_Mailclient_Settings_Fragment;
import de.dorrotix.dictanet_1.mail.MailBroadcastReceiver;
import de.dorrotix.dictanet_1.revised.services.Mail_Service;
import de.dorrotix.dictanet_1.revised.services.Sound_Service;
import de.dorrotix.dictanet_1.revised.services.Timer_Service_Return_To_Main_State;
import de.dorrotix.dictanet_1.revised.services.Wifi_Service;
import de.dorrotix.dictanet_1.revised.services.sending.AutoSending_MultiThread_Mng;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Interface;
import de.dorrotix.dictanet_1.revised.services.wifi.AutoWifi_MultiThread_Mng;
import de.dorrotix.dictanet_1.revised.services.wifi.WifiUtils;
import de.dorrotix.dictanet_1.services.SendData;
import de.dorrotix.dictanet_1.utils.Accelerometer_Sensor;
import de.dorrotix.dictanet_1.utils.BroadcastIntentAction;
import de.dorrotix.dictanet_1.utils.Constants;
import de.dorrotix.dictanet_1.utils.FileChooserHelper;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.ImportData;
import de.dorrotix.dictanet_1.utils.PermissionUtil;
import de.dorrotix.dictanet_1.utils.PictureUtils;
import de.dorrotix.dictanet_1.utils.Proximity_Sensor;
import de.dorrotix.dictanet_1.utils.SecurityUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item_Adapter;
import de.dorrotix.eakte.Scanner;
import de.dorrotix.jHelper.mail.Account;
import de.dorrotix.viewer.Viewer;
import de.dorrotix.viewer.beans.Dummy_Item;
import de.dorrotix.viewer.pages.PDFTronFragment;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Main screen: three pages (documents, dictation, contacts) between the top and the bottom bar,
 * the record bar, the outbox drawer from the top and the inbox drawer from the bottom. It holds the
 * repositories, the sound service connection, the sensors and the receivers the screen's parts
 * talk through, and hosts the viewer.
 */
public class MainActivity extends AppCompatActivity implements Viewer.Viewer_Actions, Dedicated_Mailclient_Settings_Fragment.Exchange_Actions, Custom_SlidingDrawer.Drawer_Actions, SensorEventListener
{
    public static final String RUNNING_SYNC_ADD = MainActivity.class.getName() + ".RUNNING_SYNC_ADD";
    public static final String RUNNING_SYNC_REMOVE = MainActivity.class.getName() + ".RUNNING_SYNC_REMOVE";
    public static final String RUNNING_SYNC_NAME = MainActivity.class.getName() + ".RUNNING_SYNC_NAME";

    /**
     * Request code of the QR code scanner (IntentIntegrator) for a contact's code.
     */
    private static final int QR_CONTACT_REQUEST = IntentIntegrator.REQUEST_CODE;

    /**
     * Told when a synchronisation thread starts, so the drawer bars can show it.
     */
    public interface synchronisationMode
    {
        void onSyncing();
    }

    public ViewPager2 mPager;
    public BaseLayout_Top_Action_Bar topActBar;
    public Main_Bottom_Action_Bar bottomActBar;
    public Vertical_Top_SlidingDrawer topSlider;
    public Vertical_Bottom_SlidingDrawer botSlider;
    public Slider_Top_Top_Action_Bar topSliderTopBar;
    public Slider_Btm_Top_Action_Bar botSliderTopBar;

    /**
     * Meta data of the dictation being prepared; emptied when it is sent, saved or removed.
     */
    public Bundle meta_data = new Bundle();
    /**
     * Notification sound of the PLAY_SOUND broadcast.
     */
    public MediaPlayer mPlayer;

    public ActivityResultLauncher<Intent> resultPickFile;
    public ActivityResultLauncher<Intent> resultImageFromCamera;
    public ActivityResultLauncher<Intent> resultImageFromGallery;
    private ActivityResultLauncher<Intent> resultContactMask;

    static boolean mStopped = true;

    private PersonRepo repoPerson;
    private HistoryRepo repoHistory;
    private SubjectRepo repoSubject;
    private MailItemRepo repoMailItem;

    private Custom_BroadcastReceiver generalBroadCastReceiver;
    private MailBroadcastReceiver mailBroadCastReceiver;
    private ConnectionStateMonitor connectionStateMonitor;
    private BluetoothConnectionListener bluetoothConnectionListener;

    private boolean soundServiceBound = false;
    private final ArrayList<String> runningSyncThreads = new ArrayList<>();
    // file handed in by a share or open intent, imported once the screen is up
    private Intent pendingImport;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // No fragment is restored from a saved state: the pages below are fixed new instances, and
        // the screens shown over them keep their data in fields. After a rotation or a restart of
        // the process the activity starts again on its main page.
        super.onCreate(null);
        setTheme(Settings_Manager.getInstance().getColorScheme());

        // The sound service connection has to exist before the pages are built, which read it.
        Sound_Service_Conn.newInstance();
        soundServiceBound = bindService(new Intent(this, Sound_Service.class), Sound_Service_Conn.getInstance(), Context.BIND_AUTO_CREATE);

        repoPerson = new PersonRepo(getApplication());
        repoHistory = new HistoryRepo(getApplication());
        repoSubject = new SubjectRepo(getApplication());
        repoMailItem = new MailItemRepo(getApplication());

        Accelerometer_Sensor.newInstance(this, this);
        Proximity_Sensor.newInstance(this);
        new IncomingCallsListener();
        // Bluetooth headsets are heard while the screen lives.
        (bluetoothConnectionListener = new BluetoothConnectionListener()).startListening(this);

        mPlayer = MediaPlayer.create(this, Settings.System.DEFAULT_NOTIFICATION_URI);

        registerResultLaunchers();

        // As the first screen (started by a share or open intent, or again after the process
        // ended) it sets up the parameters the splash's start task would have, which the pages read.
        if(PictureUtils.appWidth == 0)
        {
            GeneralUtils.initAppParameters(this);
        }

        setContentView(R.layout.activity_main);

        topActBar = findViewById(R.id.main_top_action_bar);
        bottomActBar = findViewById(R.id.main_btm_action_bar);
        topSlider = findViewById(R.id.outbox_slider);
        botSlider = findViewById(R.id.inbox_slider);
        topSliderTopBar = findViewById(R.id.slider_drawer_top_bar_top);
        botSliderTopBar = findViewById(R.id.bottom_slider_handle);

        // The pages are kept at fixed positions, all three alive, starting on the dictation page.
        mPager = findViewById(R.id.main_view_pager);
        BaseLayout_ViewPager_Adapter adapter = new BaseLayout_ViewPager_Adapter(this);
        adapter.addFragment(BaseLayout_ViewPager.LEFT_VIEW, new Left_Container_Fragment());
        adapter.addFragment(BaseLayout_ViewPager.MAIN_VIEW, new Main_Container_Fragment());
        adapter.addFragment(BaseLayout_ViewPager.RIGHT_VIEW, new Right_Container_Fragment());
        mPager.setOffscreenPageLimit(2);
        mPager.setAdapter(adapter);
        mPager.setCurrentItem(BaseLayout_ViewPager.MAIN_VIEW, false);
        mPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback()
        {
            @Override
            public void onPageSelected(int position)
            {
                topActBar.config(position);
                bottomActBar.config(position);
            }
        });

        subscribeToModel(ViewModelProviders.of(this, new PersonViewModel.Factory(getApplication())).get(PersonViewModel.class));
        subscribeToModel(ViewModelProviders.of(this, new HistoryViewModel.Factory(getApplication())).get(HistoryViewModel.class));

        try
        {
            Viewer.initialize(this);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        registerBroadcasts();

        // Sent items older than the set cleanup interval go (with interval 0 only the size warning).
        Outbox_Screen_Manager.checkCleanUp(this);

        // Automatic sending and receiving start with the screen, on the channels the owner uses.
        startMailService(Mail_Service.AUTO_SENDING, false);
        startWifiService(Wifi_Service.AUTO_WIFI, false);

        if(savedInstanceState == null)
        {
            pendingImport = getIntent();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
        pendingImport = intent;
    }

    private void registerResultLaunchers()
    {
        resultPickFile = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if(result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().getData() != null)
            {
                File picked = copyToTemp(result.getData().getData());
                Main_Screen mainScreen = Main_Container_Fragment.getMainScreenInstance(this);
                if(picked != null && mainScreen != null)
                {
                    mainScreen.attachItem(picked);
                }
            }
        });
        resultImageFromCamera = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            Main_Screen mainScreen = Main_Container_Fragment.getMainScreenInstance(this);
            if(mainScreen != null)
            {
                mainScreen.loadNewAttachedImage(this, result.getResultCode(), FileChooserHelper.CAMERA_REQUEST, result.getData());
            }
        });
        resultImageFromGallery = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            Main_Screen mainScreen = Main_Container_Fragment.getMainScreenInstance(this);
            if(mainScreen != null)
            {
                mainScreen.loadNewAttachedImage(this, result.getResultCode(), FileChooserHelper.GALLERY_REQUEST, result.getData());
            }
        });
        resultContactMask = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Return mode 8: the user deleted all app data, so the app starts again from the
            // launcher.
            if(result.getResultCode() == RESULT_OK && result.getData() != null
                    && result.getData().getIntExtra(Constants.Contacts.RETURN_MODE, -1) == Constants.Contacts.RESET_APP)
            {
                startActivity(new Intent(this, SplashScreen_Activity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }
            else
            {
                actualizeListsAfterContactEdition();
            }
        });
    }

    /**
     * Copies a picked document into the temp folder under its own name (a picture as a JPEG, any
     * other file byte for byte); null if it cannot be read.
     */
    private File copyToTemp(Uri uri)
    {
        String name = null;
        try(Cursor cursor = getContentResolver().query(uri, null, null, null, null))
        {
            if(cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) >= 0)
            {
                name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
        }
        if(name == null)
        {
            name = uri.getLastPathSegment();
        }
        try
        {
            File to = new File(FileManager.temp, new File(name).getName());
            return to.getName().matches(".*" + FileManager.PIC_EXT_RE) ? FileManager.inputStreamToFileConverter(getContentResolver().openInputStream(uri), to.getAbsolutePath())
                    : FileManager.local_copyFile(getContentResolver().openInputStream(uri), to.getAbsolutePath());
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    private void subscribeToModel(final PersonViewModel model)
    {
        model.getObservable().observe(this, personList -> {
            if(personList != null && personList.size() > 0)
            {
                getRepoPerson().setPersonList(personList);
                setupContactFrags();
            }
        });
    }

    private void subscribeToModel(final HistoryViewModel model)
    {
        model.getObservableAddress().observe(this, addresses -> {
            if(addresses != null && addresses.size() > 0)
            {
                getRepoHistory().setAddressList(addresses);
            }
        });
    }

    /**
     * The general receiver lives as long as the screen, so the lists and the sync state follow the
     * services while the screen is in the background too. The mail check's receiver shows dialogs:
     * it is registered only while the screen is shown (onResume/onPause), as in Contact_Activity.
     */
    private void registerBroadcasts()
    {
        connectionStateMonitor = new ConnectionStateMonitor();
        connectionStateMonitor.enable(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Record_Bar_Cmp.RECORDER_ACTION_INTENT);
        filter.addAction(Inbox_Screen_Manager.ACTUALIZE_INBOX_DATA_LIST);
        filter.addAction(Outbox_Screen_Manager.ACTUALIZE_OUTBOX_DATA_LIST);
        filter.addAction(Timer_Service_Return_To_Main_State.RETURN_TO_MAINVIEW);
        filter.addAction(AutoSending_MultiThread_Mng.REMOVE_LOADING);
        filter.addAction(Contact_Manager.ACTUALIZE_CONTACT_LIST);
        filter.addAction(Left_Container_Fragment.ACTUALIZE_DOC_DATA_LIST);
        filter.addAction(Outbox_Screen_Manager.OUTBOX_NAVIGATE);
        filter.addAction(Inbox_Screen_Manager.INBOX_NAVIGATE);
        filter.addAction(Sound_Service_Interface.INSERTING_PROCESS);
        filter.addAction(Sound_Service_Interface.STOP_INSERTING_PROCESS);
        filter.addAction(RUNNING_SYNC_ADD);
        filter.addAction(RUNNING_SYNC_REMOVE);
        filter.addAction(SendData.SEND_DATA);
        filter.addAction(BroadcastIntentAction.PLAY_SOUND);
        generalBroadCastReceiver = new Custom_BroadcastReceiver();
        registerReceiver(generalBroadCastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        mailBroadCastReceiver = new MailBroadcastReceiver();
    }


    /* START BLOCK GETTER/SETTER */
    public static boolean isStopped()
    {
        return mStopped;
    }

    public PersonRepo getRepoPerson()
    {
        return repoPerson;
    }

    public HistoryRepo getRepoHistory()
    {
        return repoHistory;
    }

    public SubjectRepo getRepoSubject()
    {
        return repoSubject;
    }

    public MailItemRepo getRepoMailItem()
    {
        return repoMailItem;
    }
    /* END BLOCK GETTER/SETTER */


    /* START BLOCK LIFECYCLE */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // nothing is restored, see onCreate
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        mStopped = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        IntentFilter mailFilter = new IntentFilter();
        mailFilter.addAction(MailBroadcastReceiver.BC_TEST_RESULTS);
        mailFilter.addAction(MailBroadcastReceiver.BC_ERR);
        registerReceiver(mailBroadCastReceiver, mailFilter, Context.RECEIVER_NOT_EXPORTED);
        if(pendingImport != null)
        {
            Intent intent = pendingImport;
            pendingImport = null;
            importSharedFiles(intent);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        unregisterReceiver(mailBroadCastReceiver);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        mStopped = true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Accelerometer_Sensor.unregisterSensorListener();
        Proximity_Sensor.unregisterSensorListener();
        if(IncomingCallsListener.isListening())
        {
            IncomingCallsListener.iCL.stopListening(this);
        }
        bluetoothConnectionListener.stopListening(this);
        try
        {
            connectionStateMonitor.disable(this);
            unregisterReceiver(generalBroadCastReceiver);
        }
        catch(IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        if(soundServiceBound && Sound_Service_Conn.getInstance() != null)
        {
            unbindService(Sound_Service_Conn.getInstance());
            Sound_Service_Conn.getInstance().setBound(false);
        }
        if(mPlayer != null)
        {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_OK || data == null)
        {
            return;
        }
        switch(requestCode)
        {
            case QR_CONTACT_REQUEST:
                // A contact's code leads to the form for a new contact, filled with the code's values.
                String scan = data.getStringExtra("SCAN_RESULT");
                if(scan != null && QRCodeScanner_Activity.isValidQR(scan))
                {
                    launchContactMask(-1, Constants.Contacts.CREATING_NEW_CONTACT, Constants.Contacts.RETURN_TYPE_NONE, QRCodeScanner_Activity.contactValues(scan));
                }
                else
                {
                    Alert_Dialog.showDialog(getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_error, R.layout.dialog_info_body, R.string.dialog_msg_invalid_qr, null));
                }
                break;
            case Scanner.REQUEST_CODE:
                // e-file pairing code
                Scanner.manageResult(this, data);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // super is called only when the permission helper reports that the request failed.
        if(PermissionUtil.onRequestPermissionsResultFailed(this, requestCode, permissions, grantResults))
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /* END BLOCK LIFECYCLE */


    /* START BLOCK SCREEN */
    /**
     * Back to the dictation page with its bars.
     */
    public void returnToHomeActivity(View view)
    {
        if(mPager.getCurrentItem() != BaseLayout_ViewPager.MAIN_VIEW)
        {
            mPager.setCurrentItem(BaseLayout_ViewPager.MAIN_VIEW, true);
        }
        topActBar.config(BaseLayout_ViewPager.MAIN_VIEW);
        bottomActBar.config(BaseLayout_ViewPager.MAIN_VIEW);
    }

    /**
     * Rebuilds the contact list and the recipient of the dictation page.
     */
    public void setupContactFrags()
    {
        Right_Container_Fragment.getInstance(this).actualize();
        Main_Container_Fragment.getInstance(this).actualizeComp();
    }

    /**
     * As setupContactFrags(), then shows the given page.
     */
    public void setupContactFrags(int page)
    {
        setupContactFrags();
        mPager.setCurrentItem(page, true);
    }

    /**
     * After a contact (or the owner) was changed: contacts, recipient, documents and both drawer
     * lists show names and pictures of contacts, so all are rebuilt.
     */
    public void actualizeListsAfterContactEdition()
    {
        setupContactFrags();
        Left_Container_Fragment.recalculateList(this);
        Outbox_Screen_Manager.instance.actualizeList(false);
        Inbox_Screen_Manager.instance.actualizeList(false);
    }

    /**
     * Opens the contact form for contact id (-1 for a new one) in mode type (Constants.Contacts);
     * returnMode tells the form what to ask for first. The result arrives in resultContactMask.
     */
    public void launchContactMask(int id, int type, int returnMode)
    {
        launchContactMask(id, type, returnMode, null);
    }

    /**
     * As launchContactMask(id, type, returnMode); a new contact's form is filled with the values
     * of a scanned contact's code (QRCodeScanner_Activity.contactValues), if any.
     */
    public void launchContactMask(int id, int type, int returnMode, Bundle scanned)
    {
        Intent intent = new Intent(this, Contact_Activity.class);
        intent.putExtra(Contact_Activity.QR_CONTACT, scanned);
        intent.putExtra(Contact_Activity.CONTACT_ID, id);
        intent.putExtra(Contact_Activity.TYPE, type);
        intent.putExtra(Constants.Contacts.RETURN_MODE, returnMode);
        resultContactMask.launch(intent);
    }

    /**
     * Starts the dictation of the speech training: the training text is shown in the viewer and
     * recording starts unless a dictation is already under way.
     */
    public void initDragonRecord()
    {
        if(getSupportFragmentManager().findFragmentByTag(Viewer.TAG) == null)
        {
            Bundle args = new Bundle();
            args.putString(Viewer.ROOT_PATH, FileManager.data.getAbsolutePath());
            args.putString(Viewer.DECODE_PWD, "");
            args.putInt(Viewer.OPEN_ITEM, 0);
            args.putBoolean(Viewer.DISABLE_DRAWER, true);
            CopyOnWriteArrayList<Viewer_Data_Item> list = new CopyOnWriteArrayList<>();
            list.add(new Viewer_Data_Item(new File(FileManager.data, GeneralUtils.getDragonTrainingFile())));
            Viewer.show(getSupportFragmentManager(), R.id.home_screen_container,
                    Viewer.newInstance(this, args, null, new Viewer_Data_Item_Adapter(list, R.layout.viewer_data_item, R.id.vdi_counter_container, false)));
        }
        if(AppMode.getMode() == AppMode.DEFAULT)
        {
            Main_Container_Fragment.getInstance(this)._performClick();
        }
    }

    /**
     * Shows count on a badge view with the given background; no badge for 0.
     */
    public static void manageCounter(TextView counter, int background, int count)
    {
        counter.setBackgroundResource(background);
        counter.setText(String.valueOf(count));
        counter.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
    /* END BLOCK SCREEN */


    /* START BLOCK SYNC */
    /**
     * Starts a Mail_Service job (Mail_Service.TYPE). Calls of the screen itself (checked = false)
     * start only when the owner's mail data are valid; callers pass true after checking that
     * themselves.
     */
    public void startMailService(int type, boolean checked)
    {
        if(checked || Settings_Manager.getInstance().isMailDataValid())
        {
            startService(new Intent(this, Mail_Service.class).putExtra(Mail_Service.TYPE, type));
        }
    }

    /**
     * Starts a Wifi_Service job (Wifi_Service.TYPE); as startMailService, for the FTP channel.
     */
    public void startWifiService(int type, boolean checked)
    {
        if(checked || Settings_Manager.getInstance().isCommChannelFTPActive())
        {
            startService(new Intent(this, Wifi_Service.class).putExtra(Wifi_Service.TYPE, type)
                    .putExtra(AutoWifi_MultiThread_Mng.USER_NAME_ARG, PersonRepo.getOwnerPerson().getName()));
        }
    }

    public boolean isSyncThreadActive(String name)
    {
        return runningSyncThreads.contains(name);
    }

    public void addSyncThread(String name)
    {
        if(!runningSyncThreads.contains(name))
        {
            runningSyncThreads.add(name);
        }
        if(topSliderTopBar != null)
        {
            topSliderTopBar.onSyncing();
        }
        if(botSliderTopBar != null)
        {
            botSliderTopBar.onSyncing();
        }
    }

    public void removeSyncThread(String name)
    {
        runningSyncThreads.remove(name);
    }
    /* END BLOCK SYNC */


    /* START BLOCK CONTACTS */
    /**
     * The channel a contact request to contact goes out on: Wi-Fi (Person.Right.FTP) or mail
     * (Person.Right.MAIL), as far as both the contact and this device use it; -1 for none.
     */
    public int getTransport(Person contact)
    {
        if(contact.isCommActive(Person.Right.FTP) && Settings_Manager.getInstance().isCommChannelFTPActive())
        {
            return Person.Right.FTP;
        }
        if(contact.isCommActive(Person.Right.MAIL) && Settings_Manager.getInstance().isCommChannelMailActive())
        {
            return Person.Right.MAIL;
        }
        return -1;
    }

    /**
     * Sends contact a contact request on channel transport: by Wi-Fi the request to the
     * contact's desktop, by mail a message titled as contact request that carries the owner's
     * picture (without one, the silhouette the app stores for such an owner), named
     * owner@@mail.jpg, from which the receiver takes the owner's name.
     */
    public void sendContactRequest(Person contact, int transport)
    {
        if(transport == Person.Right.FTP)
        {
            WifiUtils.wifiDataTransfer(this, contact.getName(), 2);
            return;
        }
        Person owner = PersonRepo.getOwnerPerson();
        String guid = WFFile.generateGUID();
        ArrayList<PendingDataAttachments> attachments = new ArrayList<>();
        String pic = owner.getPic() != null && new File(owner.getPic()).exists() ? owner.getPic()
                : FileManager.initFileStructure(this, FileManager.temp.getAbsolutePath(), null, false);
        attachments.add(new PendingDataAttachments(guid, pic, owner.getName() + "@@" + owner.getMail() + ".jpg"));
        PendingData request = new PendingData(contact, PendingData.Type.DATA, false);
        request.setGuid(guid);
        request.setTitle(getString(R.string.ca_contact_request_subject));
        request.setAttachments(attachments);
        new SendData.send(this, request, false).execute();
    }

    /**
     * Mail settings of the owner passed their test (Dedicated_Mailclient_Settings_Fragment): the
     * account is kept and the screen leaves the settings.
     */
    @Override
    public void updateInterface_AfterExchangeChecked(Account acc)
    {
        if(!acc.getEmail().isEmpty())
        {
            acc.save();
            topSlider.unlock();
            botSlider.unlock();
            mPager.setUserInputEnabled(true);
            topActBar.config(mPager.getCurrentItem());
            bottomActBar.config(mPager.getCurrentItem());
        }
    }
    /* END BLOCK CONTACTS */


    /* START BLOCK DRAWERS */
    @Override
    public void onDrawerOpened(Custom_SlidingDrawer drawer)
    {
        // A drawer opened by a list update closes again by itself.
        if(drawer == topSlider && topSlider.autoClose)
        {
            topSlider.autoClose_Counter.start();
        }
        else if(drawer == botSlider && botSlider.autoClose)
        {
            botSlider.autoClose_Counter.start();
        }
    }

    @Override
    public void onDrawerClosed(Custom_SlidingDrawer drawer)
    {
    }
    /* END BLOCK DRAWERS */


    /* START BLOCK VIEWER */
    /**
     * Leaves the viewer and restores the bars of the current page.
     */
    public void on_Navigate_Up(Viewer viewer)
    {
        if(viewer != null && getSupportFragmentManager().findFragmentByTag(Viewer.TAG) != null)
        {
            getSupportFragmentManager().popBackStackImmediate(Viewer.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        topActBar.config(mPager.getCurrentItem());
        bottomActBar.config(mPager.getCurrentItem());
    }

    /**
     * A file chosen in the viewer opens there; on the dictation page the bottom bar then offers
     * the viewer's actions for it.
     */
    @Override
    public boolean on_ItemClicked(Object itemInList)
    {
        if(!(itemInList instanceof Dummy_Item) || ((Dummy_Item) itemInList).isDirectory())
        {
            return false;
        }
        if(mPager.getCurrentItem() == BaseLayout_ViewPager.MAIN_VIEW)
        {
            bottomActBar.config(BaseLayout_ViewPager.MAIN_VIEW);
        }
        return true;
    }

    /**
     * Decrypts a viewer item into the temp folder and returns the decrypted file's path. The
     * password is the item's own, else the one stored for its UID, else the viewer's.
     */
    @Override
    public String on_ItemDecode(Object drawable)
    {
        Dummy_Item item = (Dummy_Item) drawable;
        File file = new File(item.getFilePath());
        String pwd = item.getPassword();
        if(pwd == null && WFFile.isValidFile(file))
        {
            pwd = Custom_Application.getRepoFilePassword().getData(new WFFile(file.getAbsolutePath()).getUID());
        }
        Fragment viewer = getSupportFragmentManager().findFragmentByTag(Viewer.TAG);
        if(pwd == null && viewer != null && viewer.getArguments() != null)
        {
            pwd = viewer.getArguments().getString(Viewer.DECODE_PWD);
        }
        File decrypted = SecurityUtils.decryptAESFile(pwd == null ? "" : pwd, file);
        return decrypted != null ? decrypted.getAbsolutePath() : null;
    }

    /**
     * The viewer's list for a folder: its entries, as the viewer's lists show them.
     */
    @Override
    public DragItemAdapter on_RequestList(String parentPath)
    {
        CopyOnWriteArrayList<Viewer_Data_Item> list = new CopyOnWriteArrayList<>();
        File[] files = new File(parentPath).listFiles();
        if(files != null)
        {
            for(File f : files)
            {
                if(!f.isHidden())
                {
                    list.add(new Viewer_Data_Item(f));
                }
            }
        }
        return new Viewer_Data_Item_Adapter(list, R.layout.viewer_data_item, R.id.vdi_counter_container, false);
    }

    @Override
    public void on_PauseViewer()
    {
    }

    @Override
    public void on_ResumeViewer(boolean menu_opened)
    {
    }

    @Override
    public void on_DestroyViewer()
    {
    }

    @Override
    public void on_ItemLongClicked(AdapterView<?> parent, View view, int position, long id)
    {
    }

    @Override
    public void on_DataLoaded(PDFTronFragment frag, PDFViewCtrl ctrl, Object pageItem)
    {
    }

    @Override
    public boolean on_Touch(Object pageItem, View view, MotionEvent event)
    {
        return false;
    }

    @Override
    public void on_OpenDrawer(Object cur_item)
    {
    }

    @Override
    public void on_CloseDrawer(Object cur_item)
    {
    }

    @Override
    public void on_ScrollChanged(PDFViewCtrl ctrl, int l, int t, int oldl, int oldt)
    {
    }

    /**
     * The viewer's blank page cannot show the item ("open externally"): it opens in another app,
     * its decrypted copy where there is one.
     */
    @Override
    public void onInvalidItem(Dummy_Item item)
    {
        File file = new File(item.getDecPath() != null ? item.getDecPath() : item.getFilePath());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FilenameUtils.getExtension(file.getName().replace(".dec", "")).toLowerCase(Locale.ROOT));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(FileProvider.getUriForFile(this, "de.dorrotix.dictanet_1.provider", file), type == null ? "*/*" : type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(view, null));
    }
    /* END BLOCK VIEWER */


    /* START BLOCK IMPORT */
    /**
     * A file shared with the app (SEND) or opened in it (VIEW) goes to ImportData.
     */
    private void importSharedFiles(Intent intent)
    {
        String action = intent.getAction();
        if(Intent.ACTION_VIEW.equals(action) && intent.getData() != null)
        {
            ImportData.manage(this, intent);
        }
        else if(Intent.ACTION_SEND.equals(action) && intent.getParcelableExtra(Intent.EXTRA_STREAM) != null)
        {
            ImportData.manage(this, new Intent(Intent.ACTION_VIEW, (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)));
        }
    }
    /* END BLOCK IMPORT */


    /* START BLOCK GESTURES */
    // Accelerometer gestures while a dictation runs (Accelerometer_Sensor registers this
    // listener): display turned down pauses, turned up again resumes, tilted to the left or right
    // winds back or forward until the phone lies level again.
    private static final float GESTURE_G = 7f;
    private static final int POS_LEVEL = 0, POS_FACE_DOWN = 1, POS_LEFT = 2, POS_RIGHT = 3, POS_OTHER = 4;
    private int lastPosition = POS_LEVEL;

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        if(event.sensor.getType() != Sensor.TYPE_ACCELEROMETER || !Settings_Manager.getInstance().isGesturesActive())
        {
            return;
        }
        float x = event.values[0], z = event.values[2];
        int position;
        if(z < -GESTURE_G) position = POS_FACE_DOWN;
        else if(x > GESTURE_G) position = POS_LEFT;
        else if(x < -GESTURE_G) position = POS_RIGHT;
        else if(z > GESTURE_G) position = POS_LEVEL;
        else position = POS_OTHER;

        if(position == lastPosition || position == POS_OTHER)
        {
            return;
        }
        int previous = lastPosition;
        lastPosition = position;
        switch(position)
        {
            case POS_FACE_DOWN:
                Accelerometer_Sensor.sensorManager_StopAction(this);
                break;
            case POS_LEFT:
                Accelerometer_Sensor.sensorManager_REW(this);
                break;
            case POS_RIGHT:
                Accelerometer_Sensor.sensorManager_FWD(this);
                break;
            case POS_LEVEL:
                if(previous == POS_FACE_DOWN)
                {
                    Accelerometer_Sensor.sensorManager_StartAction(this);
                }
                else
                {
                    Accelerometer_Sensor.sensorManager_StopAction(this);
                }
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
    /* END BLOCK GESTURES */
}
