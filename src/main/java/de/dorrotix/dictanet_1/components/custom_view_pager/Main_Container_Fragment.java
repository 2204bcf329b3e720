/*
 * Runs the pager's main page: it inflates a flipper that holds the main screen and a hidden
 * side-options panel, shows the record bar, puts the app into its idle state, and binds five view
 * models. Each view model's latest data is pushed into application-wide repositories, or shown on
 * the main screen. setDefaults resets modes, the selected person, the dictation GUID, the record
 * limit, sensors and bars, then calls actualizeComp to refresh the screen. _performClick routes
 * the main button by AppMode, and when resuming from a pause it picks the action from the record
 * bar's thumb state. Static helpers find this fragment and its views from an activity context, and
 * static fields keep guid, mode and language across instances.
 */
package de.dorrotix.dictanet_1.components.custom_view_pager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.broadcast_receivers.IncomingCallsListener;
import de.dorrotix.dictanet_1.components.data_lists.Inbox_Screen_Manager;
import de.dorrotix.dictanet_1.components.data_lists.Outbox_Screen_Manager;
import de.dorrotix.dictanet_1.components.main_screen.AppMode;
import de.dorrotix.dictanet_1.components.main_screen.Main_Screen;
import de.dorrotix.dictanet_1.components.main_screen.Main_Screen_Mode_12;
import de.dorrotix.dictanet_1.components.main_screen.Main_Screen_Option_Layout;
import de.dorrotix.dictanet_1.components.main_screen.Main_Screen_Side_Options;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Delete;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Insert;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Play;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Receiver;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Record;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Save;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Send;
import de.dorrotix.dictanet_1.components.recordbar.Record_Bar_Cmp;
import de.dorrotix.dictanet_1.components.recordbar.Record_Bar_Fragment;
import de.dorrotix.dictanet_1.components.recordbar.Record_Layer;
import de.dorrotix.dictanet_1.db_room.db.FTPStatus;
import de.dorrotix.dictanet_1.db_room.db.FilePassword;
import de.dorrotix.dictanet_1.db_room.db.HistoryItem;
import de.dorrotix.dictanet_1.db_room.db.PendingData;
import de.dorrotix.dictanet_1.db_room.db.PendingDataAttachments;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.db_room.viewmodels.FTPStatusViewModel;
import de.dorrotix.dictanet_1.db_room.viewmodels.FilePasswordViewModel;
import de.dorrotix.dictanet_1.db_room.viewmodels.HistoryViewModel;
import de.dorrotix.dictanet_1.db_room.viewmodels.PendingDataAttachmentsViewModel;
import de.dorrotix.dictanet_1.db_room.viewmodels.PendingDataViewModel;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.revised.services.wifi.WifiUtils;
import de.dorrotix.dictanet_1.utils.Accelerometer_Sensor;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Gestures_Detector;
import de.dorrotix.dictanet_1.utils.PermissionUtil;
import de.dorrotix.dictanet_1.utils.Proximity_Sensor;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;
import de.dorrotix.viewer.Viewer;

import java.util.List;

public class Main_Container_Fragment extends Fragment {

    public static String TAG = "de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment";
    public static final String ACTUALIZE_FROM_CONTACT_FORM = "ACTUALIZE_FROM_CONTACT_FORM";

    RelativeLayout rootView;
    public ViewFlipper flipper;
    public Main_Screen main_screen;

    Main_Screen_Side_Options side_options;

    /**
     * Id of the current dictation. setDefaults regenerates it only when the sound service has no
     * sample, so a dictation that is still pending keeps its id through a reset.
     */
    static String guid;
    /**
     * Starts at 0, which equals Modes.NONE. setMode stores any int unchecked.
     */
    static int mode;
    // dictation language of the OSE contact, "de-DE" or "en-GB"
    static String language = "de-DE";

    public static class Modes{
        public static final int NONE = 0, AUTO_RECORD = 1;
    }

    public Main_Container_Fragment() {
    }

    /**
     * Reads the fragment from the pager adapter's MAIN_VIEW slot. The context must be a
     * MainActivity whose pager adapter is a BaseLayout_ViewPager_Adapter, or the casts throw
     * ClassCastException.
     */
    public static Main_Container_Fragment getInstance(Context context) {
        return (Main_Container_Fragment)((BaseLayout_ViewPager_Adapter)((MainActivity)context).mPager.getAdapter()).getItem(BaseLayout_ViewPager.MAIN_VIEW);
    }

    public static String getGuid() {
        return guid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the pager adds the returned view to its container itself.
        rootView = (RelativeLayout) inflater.inflate(R.layout.view_pager_main_container, container, false);

        flipper = rootView.findViewById(R.id.main_screen_view_flipper);
        flipper.setInAnimation(getContext(), R.anim.rotation_yaxis_in);
        flipper.setOutAnimation(getContext(), R.anim.rotation_yaxis_out);

        main_screen = (Main_Screen) rootView.findViewById(R.id.main_screen);

        side_options = (Main_Screen_Side_Options) rootView.findViewById(R.id.main_screen_side_options);
        // Hidden at start; manageHorizontalSwipe makes it visible on a left swipe during an
        // action.
        side_options.setVisibility(View.INVISIBLE);

        // Shown before setDefaults, which may reset this same record bar through the parent
        // fragment manager.
        Record_Bar_Fragment.show(getParentFragmentManager(), R.id.home_screen_record_bar, View.VISIBLE);
        // Must run after main_screen and side_options are assigned, because setDefaults reads
        // side_options without a null check.
        setDefaults();

        //subscribe viewModels
        subscribeToModel(ViewModelProviders.of(this, new FilePasswordViewModel.Factory(getActivity().getApplication())).get(FilePasswordViewModel.class));
        subscribeToModel(ViewModelProviders.of(this, new HistoryViewModel.Factory(getActivity().getApplication())).get(HistoryViewModel.class));
        subscribeToModel(ViewModelProviders.of(this, new FTPStatusViewModel.Factory(getActivity().getApplication())).get(FTPStatusViewModel.class));
        subscribeToModel(ViewModelProviders.of(this, new PendingDataViewModel.Factory(getActivity().getApplication())).get(PendingDataViewModel.class));
        subscribeToModel(ViewModelProviders.of(this, new PendingDataAttachmentsViewModel.Factory(getActivity().getApplication())).get(PendingDataAttachmentsViewModel.class));

        return rootView;
    }

    private void subscribeToModel(final FilePasswordViewModel model) {
        model.getObservable().observe(this, new Observer<List<FilePassword>>() {
            @Override
            public void onChanged(List<FilePassword> listItems) {
                // Mirrors the latest list into the application's repository, so code without
                // access to the view model reads current passwords.
                Custom_Application.getRepoFilePassword().setPasswordList(listItems);
            }
        });
    }

    private void subscribeToModel(final HistoryViewModel model) {
        model.getObservableTodayDictation().observe(this, new Observer<HistoryItem>() {
            @Override
            public void onChanged(HistoryItem listItems) {
                // A null value means no history row exists for today. A zero entry stamped with
                // the start of today stands in, so the screen shows 0 instead of keeping an old
                // value.
                if (listItems == null)
                    listItems = new HistoryItem(0, String.valueOf(GeneralUtils.mStartOfToday), "0");
                // The today counter changes only while idle; during recording or playback the
                // update is skipped.
                if (AppMode.getMode() == AppMode.DEFAULT)
                    main_screen.setDictationToday(listItems);
            }
        });
    }

    private void subscribeToModel(final FTPStatusViewModel model) {
        model.getObservable().observe(this, new Observer<List<FTPStatus>>() {
            @Override
            public void onChanged(List<FTPStatus> listItems) {
                Custom_Application.getRepoFTPStatus().setDataList(listItems);
            }
        });
    }

    private void subscribeToModel(PendingDataViewModel model) {
        model.getObservable().observe(this, new Observer<List<PendingData>>() {
            @Override
            public void onChanged(List<PendingData> listItems) {
                // Replaces the repository's list wholesale on each emission; the same holds for
                // the other list observers.
                Custom_Application.getRepoPendingData().setDataList(listItems);
                if (! listItems.isEmpty()){
                }
            }
        });
    }

    private void subscribeToModel(PendingDataAttachmentsViewModel model) {
        model.getObservable().observe(this, new Observer<List<PendingDataAttachments>>() {
            @Override
            public void onChanged(List<PendingDataAttachments> listItems) {
                Custom_Application.getRepoPendingDataAttachments().setDataList(listItems);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // In dragon training mode, returning to the page re-initialises recording through the
        // activity.
        if (GeneralUtils.isDragonTrainingMode()) {
            ((MainActivity)getContext()).initDragonRecord();
        }
    }

    /**
     * Returns the main page to idle. The flags it clears (sending, saving) are read by
     * actualizeComp at the end, so that call must stay last.
     */
    public void setDefaults() {
        MainActivity mainA = (MainActivity) getActivity();

        if (mainA != null) {
            if (mainA.getWindow() != null) {
                // Lets the screen sleep again once no recording is running. Both null checks guard
                // a detached fragment.
                mainA.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        // Set first, so later steps and main_screen.config see the DEFAULT mode.
        AppMode.setMode(AppMode.DEFAULT);

        // When a receiver mode was active, it is cleared and the right page's contact list is
        // rebuilt to match.
        if (Main_Screen_Action_Receiver.getMode()!= Main_Screen_Action_Receiver.NONE){
            Main_Screen_Action_Receiver.setMode(Main_Screen_Action_Receiver.NONE);
            //actualize the Right container
            Right_Container_Fragment.getInstance(mainA).actualize();
        }

        // Full reset only when no service is bound or it holds no sample. The record bar and
        // options are cleared, the favorite (or else the owner) becomes the recipient, and a new
        // GUID is made. With a recorded sample these are kept, so the dictation can continue.
        if (Sound_Service_Conn.getInstance().getServiceI() == null
                || ! Sound_Service_Conn.getInstance().getServiceI().existSample()) {
            Record_Bar_Fragment.resetRecordBar(getParentFragmentManager());
            if (main_screen != null) {
                main_screen.resetOptions();
            }
            if (PersonRepo.getFavoritePerson() == null) {
                PersonRepo.setSelectedPerson(PersonRepo.getOwnerPerson());
            } else {
                PersonRepo.setSelectedPerson(PersonRepo.getFavoritePerson());
            }
            guid = WFFile.generateGUID();
        }
        // Limits recording length for a speechmail recipient, or for the owner while the user
        // entry is hidden. Example: owner selected and isUserVisible false gives true. A visible
        // owner or a normal contact gives false.
        if (PersonRepo.getSelectedPerson().getType() == Person.Type.SPEECHMAIL || (!Settings_Manager.getInstance().isUserVisible() && PersonRepo.getSelectedPerson().getType() == Person.Type.OWNER)) {
            GeneralUtils.setRecordMaxLength(true);
        } else {
            GeneralUtils.setRecordMaxLength(false);
        }
        if (IncomingCallsListener.isListening()) {
            // Incoming call monitoring is only wanted during an action, so it stops here.
            IncomingCallsListener.iCL.stopListening(mainA);
        }
        if (side_options.getVisibility() == View.VISIBLE) {
            side_options.setVisible(View.INVISIBLE);
        }
        // Both sensors stop listening while idle; pauseToActiveStateActions registers the
        // accelerometer again.
        Accelerometer_Sensor.unregisterSensorListener();
        Proximity_Sensor.unregisterSensorListener();
        new FileManager.asyncDeleteRemnantHtmFiles().execute();
        Outbox_Screen_Manager.instance.actualizeList(false);
        Inbox_Screen_Manager.instance.actualizeList(false);

        // Re-enables page swiping, which the right page turns off while a contact row is swiped
        // open.
        mainA.mPager.setUserInputEnabled(true);

        // Bars, search text and sliders are reset only when the main page is the one shown, so
        // another visible page keeps its bar setup.
        if (((MainActivity)getActivity()).mPager.getCurrentItem() == BaseLayout_ViewPager.MAIN_VIEW) {
            mainA.bottomActBar.set_Default_Config();
            mainA.topActBar.setMain_Config();
            mainA.topActBar.google_search.setText("");
            mainA.topSlider.unlock();
            mainA.botSlider.unlock();
        }

        // Cleared before actualizeComp, whose isSending check decides whether the WifiUtils
        // contact flags are reset.
        Main_Screen_Action_Send.getInstance().setSending(false);
        Main_Screen_Action_Save.getInstance().setSaving(false);

        actualizeComp();
    }

    /**
     * Refreshes the main screen's configuration. While a send is still running, the WifiUtils
     * contact flags stay untouched so the transfer keeps its contact state.
     */
    public void actualizeComp() {
        if (main_screen!= null) {
            main_screen.config();
        }
        if (!(Main_Screen_Action_Send.getInstance().isSending())) {
            WifiUtils.setContactActive(false);
            WifiUtils.setContactRequested(false);
        }
    }

    /**
     * Returns true when the swipe is consumed: side options open, or pager on page 0. Outside mode
     * 0 the running action stops, and only gesture 0 also opens the side options and consumes the
     * swipe.
     */
    public boolean manageHorizontalSwipe(int gesture) {
        if ((side_options != null && side_options.getVisibility() == View.VISIBLE)
                || ((MainActivity) getContext()).mPager.getCurrentItem() == BaseLayout_ViewPager.LEFT_VIEW) {
            return true;
        }
        if (AppMode.getMode() != AppMode.DEFAULT) {
            main_screen.deactivateRunningAction();
            if (gesture == Gestures_Detector.TO_LEFT) {
                if (side_options != null) {
                    side_options.setVisible(View.VISIBLE);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Looks the panel up by id in the activity's view tree; returns null when that layout is not
     * inflated.
     */
    public static Main_Screen_Side_Options getSideOptions(Context context) {
        return (Main_Screen_Side_Options)((Activity)context).findViewById(R.id.main_screen_side_options);
    }

    /**
     * Falls back to the fragment's own field when the id is not found in the activity's tree, for
     * example while the page is detached.
     */
    public static Main_Screen getMainScreenInstance(Context context) {
        Main_Screen screen = (Main_Screen) ((Activity) context).findViewById(R.id.main_screen);
        if (screen == null) {
            screen = getInstance(context).main_screen;
        }
        return screen;
    }

    public static Main_Screen_Option_Layout getOptionsInstance(Context context) {
        // Searches from the decor view by class rather than by id, returning the first match or
        // null.
        return findView(((Activity) context).getWindow().getDecorView(), Main_Screen_Option_Layout.class);
    }

    public static Main_Screen_Mode_12 getMode12Instance(Context context) {
        return findView(((Activity) context).getWindow().getDecorView(), Main_Screen_Mode_12.class);
    }

    public static ImageButton getTransportInstance(Context context) {
        return (ImageButton) ((Activity) context).findViewById(R.id.main_screen_transport);
    }

    /**
     * The first view of the given class in the tree below view; null if the screen shows none.
     */
    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first over the children in order, so the first match in layout order wins.
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    public static String getLanguage() {
        return language;
    }

    public static void setLanguage(String language) {
        Main_Container_Fragment.language = language;
    }

    public static void setMode(int mode) {
        Main_Container_Fragment.mode = mode;
    }

    public static int getMode() {
        return Main_Container_Fragment.mode;
    }

    /**
     * Handles the main button. Without RECORD_AUDIO it only asks for the permission. In dragon
     * training the quality flag and bar setup are applied first, then the current AppMode picks
     * the transition. Modes not listed in the switch do nothing.
     */
    public void _performClick() {
        if (PermissionUtil.hasSelfPermission((MainActivity)getContext(), Manifest.permission.RECORD_AUDIO)) {
            if (GeneralUtils.isDragonTrainingMode()) {
                setDragonTraining();
            }

            switch (AppMode.getMode()) {
                case AppMode.DEFAULT:
                    mainStateActions();
                    break;
                case AppMode.RECORD:
                    recordToPauseStateActions();
                    break;
                case AppMode.RECORD_STOP:
                // All three stopped modes resume through the same method, which decides by the
                // record bar thumb rather than by AppMode.
                case AppMode.PLAY_STOP:
                case AppMode.INSERT_STOP:
                    pauseToActiveStateActions();
                    break;
                case AppMode.PLAY:
                    playToPauseStateActions();
                    break;
                case AppMode.INSERT:
                    insertToPauseStateActions();
                    break;
            }
        } else {
            PermissionUtil.handlePermissionRequest((MainActivity)getContext(), PermissionUtil.RECORD_AUDIO);
        }
    }

    /**
     * Marks the selected person for quality recording and switches both bars to the dragon viewer
     * layout.
     */
    private void setDragonTraining() {
        PersonRepo.getSelectedPerson().setFlg_quality(true);
        ((MainActivity)getContext()).topActBar.set_Viewer_Dragon_Config();
        ((MainActivity)getContext()).bottomActBar.set_Viewer_Dragon_Config();
    }

    public void mainStateActions() {
        // The record buttons are set up before the record action starts, so the screen shows them
        // as recording begins.
        getMainScreenInstance(getContext()).setupRecordButtons();
        Main_Screen_Action_Record.getInstance().execute(getContext());
    }

    /**
     * Registers the accelerometer again, since setDefaults unregistered it. The thumb's paused
     * position picks the action: play, record, delete toward the start or end, or insert. Unlisted
     * thumb states do nothing.
     */
    public void pauseToActiveStateActions() {
        Accelerometer_Sensor.registerSensorListener((MainActivity)getContext());
        switch(Record_Bar_Cmp.getRecBar(getContext()).getThumbState()) {
            case Record_Layer.PLAY_PAUSED:
                Main_Screen_Action_Play.getInstance().execute(getContext());
                break;
            case Record_Layer.RECORD_PAUSED:
            case Record_Layer.MAIN_MODE:
                final Fragment viewer = ((MainActivity)getContext()).getSupportFragmentManager().findFragmentByTag(Viewer.TAG);
                // With the viewer open on an item that has no attachment, that item's contact
                // becomes the recipient and the screen is refreshed before recording resumes.
                if (viewer != null) {
                    if (! ((Viewer_Data_Item)((Viewer)viewer).getCurrentItem()).hasAttachment()) {
                        PersonRepo.setSelectedPerson(((Viewer_Data_Item)((Viewer) viewer).getCurrentItem()).getContact());
                        Main_Container_Fragment.getInstance(getContext()).actualizeComp();
                    }
                }
                Main_Screen_Action_Record.getInstance().execute(getContext());
                break;
            case Record_Layer.TRASH_L_PAUSED:
                Main_Screen_Action_Delete.getInstance().execute(getContext(), Main_Screen_Action_Delete.TO_BEGIN);
                break;
            case Record_Layer.TRASH_R_PAUSED:
                Main_Screen_Action_Delete.getInstance().execute(getContext(), Main_Screen_Action_Delete.TO_END);
                break;
            case Record_Layer.INSERT_PAUSED:
                Main_Screen_Action_Insert.getInstance().execute(getContext());
                break;
        }
    }

    public void recordToPauseStateActions() {
        // Runs the same record action that starts a recording from DEFAULT; the action's own state
        // decides the effect.
        Main_Screen_Action_Record.getInstance().execute(getContext());
    }

    public void playToPauseStateActions() {
        Main_Screen_Action_Play.getInstance().execute(getContext());
    }


    private void insertToPauseStateActions() {
        Main_Screen_Action_Insert.getInstance().execute(getContext());
    }
}
