/*
 * A fragment that lays out a drawer and a page slider: a child Drawer_Fragment lists files and
 * directories through DragItemAdapters, and a Page_Slider shows the documents of the current list
 * as pages through Page_Adapter. A directory click asks the host activity for a new list and shows
 * it in the drawer. A file click copies the drawer's items into a page list and jumps to the
 * clicked page. Almost every event is passed on to the Viewer_Actions callbacks. Drawer open and
 * lock state is saved in onPause and restored in onResume. The arguments bundle is read in
 * onCreate, so it must be set (through newInstance) before the fragment is added.
 */
package de.dorrotix.viewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.utils.AppUtils;

import de.dorrotix.components.draglistview.DragItemAdapter;
import de.dorrotix.viewer.beans.Dummy_Item;
import de.dorrotix.viewer.pages.Blank_Fragment;
import de.dorrotix.viewer.pages.PDFTronFragment;
import de.dorrotix.viewer.pages.Viewer_Fragment;
import de.dorrotix.viewer.utils.Async_Decode;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements the callback interfaces of the drawer, the slider, the page fragments and the
 * decoder, so each of those children reports to this fragment.
 */
public class Viewer extends NestingFragment implements Drawer_Fragment.Drawer_Callbacks, Page_Slider.Page_Slider_Callbacks, Blank_Fragment.on_Actualizing_Item, Viewer_Fragment.onTouchCallback, Async_Decode.decode_Function_Interface {
    public static final String TAG = Viewer.class.getCanonicalName();
    /**
     * Argument keys are built from the canonical class name, e.g. ROOT_PATH is
     * "de.dorrotix.viewer.Viewer.ROOT_PATH".
     */
    public static final String ROOT_PATH = TAG + ".ROOT_PATH";
    public static final String DECODE_PWD = TAG + ".DECODE_PWD";
    public static final String OPEN_ITEM = TAG + ".OPEN_ITEM";
    public static final String DISABLE_DRAWER = TAG + ".DISABLE_DRAWER";
    public static final String SHOW_DRAWER = TAG + ".SHOW_DRAWER";
    /**
     * When true, the drawer is not opened on first creation and item clicks never unlock it.
     */
    public boolean drawerDisabled = false;
    private DragItemAdapter mAdapterHeader;
    private DragItemAdapter mAdapterList;
    private Drawer_Fragment drawer_fragment;
    private Page_Adapter page_adapter;
    private Page_Slider page_slider;
    private DrawerLayout mViewer;
    private boolean drawerShown = true;
    /**
     * Starts as the SHOW_DRAWER argument and is then kept in step with the drawer by the listener
     * in onViewCreated.
     */
    public boolean mOpened = false;
    boolean menu_opened = true; // state before onPause(was it open or closed)
    boolean menu_locked = true; // state of lock before onPause()
    private Viewer_Actions app_Viewer_Callbacks = null;
    private String _rootPath, _nodePath, _decodePwd;
    private Dummy_Item cur_item;
    /**
     * Position of the open document in the page adapter, or -1 before any document is opened.
     */
    int currentOpenedItem = -1;
    /**
     * The list the current pages were built from; openDocItem compares new lists against it.
     */
    private ArrayList<Dummy_Item> page_List;

    public Object getCurrentItem() {
        return cur_item;
    }

    /**
     * Sets up the PDFNet library that the PDF pages rely on; any exception from it reaches the
     * caller.
     */
    public static void initialize(@NonNull Context context) throws Exception {
        AppUtils.initializePDFNetApplication(context);
    }

    /**
     * Changes the caller's bundle: OPEN_ITEM defaults to -1, DISABLE_DRAWER to false and
     * SHOW_DRAWER to true. The adapters are kept only in fields, not in the bundle. The activity
     * is cast to Viewer_Actions, so an activity without that interface throws ClassCastException.
     */
    public static Viewer newInstance(Activity activity, Bundle passed_Args, DragItemAdapter adapterHeader, DragItemAdapter adapterList) {
        Viewer ret = new Viewer();
        if(!passed_Args.containsKey(OPEN_ITEM))
            passed_Args.putInt(OPEN_ITEM, -1);
        ret.setArguments(passed_Args);
        ret.mAdapterList = adapterList;
        ret.mAdapterHeader = adapterHeader;
        ret.drawerDisabled = passed_Args.getBoolean(Viewer.DISABLE_DRAWER, false);
        ret.mOpened = passed_Args.getBoolean(Viewer.SHOW_DRAWER, true);
        ret.setViewer_Callbacks((Viewer.Viewer_Actions) activity);
        return ret;
    }

    /**
     * If a fragment tagged TAG exists, the back stack is popped down to and including the entry
     * named TAG. Then the new fragment replaces the container's content and a new TAG entry is
     * added, so repeated calls do not pile up Viewer entries.
     */
    public static void show(FragmentManager fm, int resource_id, Fragment toShow) {
        Fragment fr = fm.findFragmentByTag(Viewer.TAG);
        FragmentTransaction transaction = fm.beginTransaction();
        if (fr != null)
            fm.popBackStackImmediate(Viewer.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        transaction.addToBackStack(Viewer.TAG);
        transaction.replace(resource_id, toShow, Viewer.TAG).commit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the adapters and page_adapter across configuration
        // changes, which is why onViewCreated reuses page_adapter when it is set. The activity
        // callbacks are taken again from the new activity in onAttach.
        setRetainInstance(true);

        // Reads ROOT_PATH and DECODE_PWD; the node path starts out equal to the root path.
        getConfigurations();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Takes the context only when no callbacks are set yet, so callbacks given through
        // newInstance or setViewer_Callbacks are kept.
        if (app_Viewer_Callbacks == null && context instanceof Viewer_Actions)
            app_Viewer_Callbacks = (Viewer_Actions) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only activity-backed callbacks are dropped; the next onAttach takes them again from the
        // new activity.
        if (app_Viewer_Callbacks instanceof Activity)
            app_Viewer_Callbacks = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root of R.layout.viewer must be a DrawerLayout, or this cast throws.
        mViewer = (DrawerLayout) inflater.inflate(R.layout.viewer, container, false);
        mViewer.setFocusableInTouchMode(false);
        return mViewer;
    }

    @SuppressLint("ResourceType")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        page_slider = (Page_Slider) mViewer.findViewById(R.id.page_slider);

        // After a configuration change the retained page_adapter is reused, so the open pages
        // survive.
        if (page_adapter == null) {
            page_adapter = new Page_Adapter(getChildFragmentManager(), new ArrayList<Dummy_Item>(), getContext());
        }
        page_slider.setAdapter(page_adapter);

        // After recreation the drawer fragment may already exist in the child manager. Either way
        // its callbacks are pointed at this instance before the transaction commits.
        drawer_fragment = (Drawer_Fragment) _getChildFragmentManager().findFragmentByTag(Drawer_Fragment.TAG);
        if (drawer_fragment == null) {
            drawer_fragment = Drawer_Fragment.newInstance(mAdapterHeader, mAdapterList, getArguments().getInt(OPEN_ITEM));
            initCallbacks();
            _getChildFragmentManager().beginTransaction().replace(R.id.drawer_container, drawer_fragment, Drawer_Fragment.TAG).commit();
        } else {
            initCallbacks();
            _getChildFragmentManager().beginTransaction().attach(drawer_fragment).commit();
        }
        mViewer.setScrimColor(getResources().getColor(android.R.color.transparent)); // no dimming behind the open drawer
        // Only on first creation: the drawer opens if it is allowed and requested. Otherwise it is
        // recorded as closed and locked. For example, with DISABLE_DRAWER true, onResume then sees
        // menu_opened false and menu_locked true and applies LOCK_MODE_LOCKED_CLOSED. When the
        // drawer does open, menu_opened stays true and onResume locks it open.
        if (savedInstanceState == null) {
            if (!drawerDisabled && mOpened)
                mViewer.openDrawer(Gravity.LEFT);
            else {
                menu_opened = false;
                menu_locked = true;
            }
        }

        // Keeps mOpened in step with the drawer and reports each open and close to the host,
        // together with the current item.
        mViewer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                mOpened = true;
                if(app_Viewer_Callbacks != null)
                    app_Viewer_Callbacks.on_OpenDrawer(cur_item);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                mOpened = false;
                if(app_Viewer_Callbacks != null)
                    app_Viewer_Callbacks.on_CloseDrawer(cur_item);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    /**
     * The null checks let this run before the drawer fragment or slider exist. onResume calls it
     * again so the children report here after being recreated.
     */
    private void initCallbacks() {
        if (drawer_fragment != null)
            drawer_fragment.set_Drawer_Callbacks(this);
        if (page_slider != null)
            page_slider.set_Page_Slider_Callbacks(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The drawer is reopened before the lock is applied, because set_Lock_On_Drawer chooses
        // locked-open or locked-closed from menu_opened.
        if (menu_opened) {
            mViewer.openDrawer(Gravity.LEFT);
        }
        set_Lock_On_Drawer(menu_locked);
        initCallbacks();
        if(app_Viewer_Callbacks != null)
            app_Viewer_Callbacks.on_ResumeViewer(menu_opened);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records the real drawer state so onResume can restore it; the lock state is already held
        // in menu_locked.
        menu_opened = mViewer.isDrawerOpen(Gravity.LEFT);
        if(app_Viewer_Callbacks != null)
            app_Viewer_Callbacks.on_PauseViewer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cur_item = null;
        if(app_Viewer_Callbacks != null)
            app_Viewer_Callbacks.on_DestroyViewer();
        app_Viewer_Callbacks = null;
    }

    private void getConfigurations() {
        Bundle passed_Args = getArguments();
        _nodePath = _rootPath = passed_Args.getString(ROOT_PATH);
        _decodePwd = passed_Args.getString(DECODE_PWD);
    }

    /**
     * The locked mode follows menu_opened, not the drawer's actual state: menu_opened false with a
     * lock gives LOCKED_CLOSED, menu_opened true gives LOCKED_OPEN.
     */
    private void set_Lock_On_Drawer(boolean menu_Locked) {
        menu_locked = menu_Locked;
        if(menu_Locked) {
            if(menu_opened)
                mViewer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            else
                mViewer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            mViewer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public void updateDocItem(Dummy_Item item, String decPath) {
        item.setDecPath(decPath);
        page_adapter.notifyDataSetChanged();

        File parentDir = new File(item.getFilePath()).getParentFile();
        DragItemAdapter newAdapter = app_Viewer_Callbacks.on_RequestList(parentDir.getAbsolutePath());
        if (newAdapter != null)
            openNew_List(mAdapterHeader, newAdapter, item.getFilePath());
    }

    @Override
    public Object decode(Dummy_Item item) {
        return app_Viewer_Callbacks.on_ItemDecode(item);
    }

    @Override
    public void onTouch(Dummy_Item pageItem, View view, MotionEvent event) {
        if(app_Viewer_Callbacks != null)
            app_Viewer_Callbacks.on_Touch(pageItem, view, event);
    }

    @Override
    public void onDataLoaded(PDFTronFragment frag, PDFViewCtrl ctrl, Dummy_Item pageItem) {
        if(app_Viewer_Callbacks != null)
            app_Viewer_Callbacks.on_DataLoaded(frag, ctrl, pageItem);
    }

    @Override
    public void onScrollChanged( PDFViewCtrl ctrl, int l, int t, int oldl, int oldt) {
        if(app_Viewer_Callbacks != null)
            app_Viewer_Callbacks.on_ScrollChanged(ctrl, l, t, oldl, oldt);
    }

    @Override
    public void onInvalidItem(Dummy_Item item) {
        if(app_Viewer_Callbacks != null)
            app_Viewer_Callbacks.onInvalidItem(item);
    }


    /**
     * Contract the host activity implements; the Viewer sends it lifecycle, drawer, page and touch
     * events.
     */
    public interface Viewer_Actions {

         void on_PauseViewer();
         void on_ResumeViewer(boolean menu_opened);
         void on_DestroyViewer();

        String on_ItemDecode(Object item);

        /**
         * Returning true lets onItemClick go on to open pages, unlock the drawer and close it.
         */
        boolean on_ItemClicked(Object itemInList);
        void on_ItemLongClicked(AdapterView<?> parent, View view, int position, long id);
        /**
         * May return null; updateDocItem then leaves the drawer list unchanged.
         */
        DragItemAdapter on_RequestList(String parentPath);
        void on_DataLoaded(PDFTronFragment frag, PDFViewCtrl ctrl, Object pageItem);
        boolean on_Touch(Object pageItem, View view, MotionEvent event);
        void on_OpenDrawer(Object cur_item);
        void on_CloseDrawer(Object cur_item);

        void on_ScrollChanged(PDFViewCtrl ctrl, int l, int t, int oldl, int oldt);

        void onInvalidItem(Dummy_Item item);
    }

    public void setViewer_Callbacks(Viewer_Actions act) {
        app_Viewer_Callbacks = act;
    }



    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void openMenuList() {
        mViewer.openDrawer(Gravity.LEFT);
    }

    @Override
    public void closeMenuList() {
        mViewer.closeDrawer(Gravity.LEFT);
    }

    @Override
    public void lock_MenuList(boolean lock) {
        this.menu_locked = lock;
        set_Lock_On_Drawer(lock);
    }

    @Override
    public void onItemClick(Object itemInList) {
        // A directory click replaces the drawer list. A file click builds the pages from the
        // drawer's current items.
        if (itemInList instanceof Dummy_Item) { // Directory or file clicked!
            Dummy_Item item = ((Dummy_Item) itemInList);
            _nodePath = item.getFilePath();
            if (((Dummy_Item) itemInList).isDirectory()) { // Open submenu
                DragItemAdapter newAdapter = app_Viewer_Callbacks.on_RequestList(((Dummy_Item) itemInList).getFilePath());
                openNew_List(mAdapterHeader, newAdapter, ((Dummy_Item) itemInList).getFilePath());
            } else {
                if (page_slider != null) {
                    // Keep a copy of the current list in memory!
                    ArrayList<Dummy_Item> act_List = new ArrayList<>();
                    // The drawer items are copied into a new list so later drawer changes do not
                    // alter the pages. Every entry is cast to Dummy_Item.
                    for (int i = 0; i < drawer_fragment.menu_list.getAdapter().getItemCount(); i++)
                        act_List.add(((Dummy_Item) drawer_fragment.menu_list.getAdapter().getItemList().get(i)));

                    // cur_item changes even when the host then returns false.
                    cur_item = item; /// Publish newly opened document

                    // Only when the host accepts: the pages are built, the drawer is unlocked
                    // unless disabled, and it is closed.
                    if (app_Viewer_Callbacks.on_ItemClicked(itemInList)) {
                        openDocItem(cur_item, act_List, false);
                        if (!drawerDisabled)
                            lock_MenuList(false);
                        closeMenuList();
                    }
                }
            }
        } else {
            // Items of other types are only passed to the host, which decides whether the drawer
            // is unlocked and closed.
            if (app_Viewer_Callbacks.on_ItemClicked(itemInList)) {
                if (!drawerDisabled)
                    lock_MenuList(false);
                closeMenuList();
            }
        }
    }

    @Override
    public void onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        app_Viewer_Callbacks.on_ItemLongClicked(parent, view, position, id);
    }

    /**
     * Example: a new list equal to page_List, with 5 entries and an adapter count of 5, keeps the
     * existing pages and only moves to the item. reload true always rebuilds them.
     */
    public void openDocItem(Dummy_Item item, ArrayList<Dummy_Item> new_List, boolean reload) {
        // The pages are rebuilt when a reload is forced, when no adapter exists or it is empty, or
        // when the list differs. With an equal list the existing pages are reused.
        if (reload || page_adapter == null || page_adapter.getCount() == 0 || page_adapter.getCount() != new_List.size() || !new_List.equals(page_List)) {
            page_List = new_List;
            // A new adapter replaces the old one, so its pages are built from the new list.
            page_adapter = new Page_Adapter(getChildFragmentManager(), new_List, getContext());
            page_slider.setAdapter(page_adapter);
        }
        currentOpenedItem = page_adapter.getItemPosition_in_Act_List(item);
        page_slider.setCurrentItem(currentOpenedItem);
    }

    @Override
    public void onPageSelected(Dummy_Item selectedItem) {
        cur_item = selectedItem;
        app_Viewer_Callbacks.on_ItemClicked(selectedItem);
    }

    public String getRootPath() {
        return _rootPath;
    }

    public String getNodePath() {
        return _nodePath;
    }

    /** Replaces the drawer lists and remembers the path of the shown node. */
    public void openNew_List(DragItemAdapter mA_Header, DragItemAdapter adapterList, String nodePath) {
        _nodePath = nodePath;
        mAdapterHeader = mA_Header;
        mAdapterList = adapterList;
        // drawer_fragment is assigned in onViewCreated, so this needs the view to have been
        // created.
        drawer_fragment.set_List(mAdapterHeader, mAdapterList);
    }

    public DragItemAdapter getAdapterHeader() {
        return mAdapterHeader;
    }


    public DragItemAdapter getAdapterList() {
        return mAdapterList;
    }
    public Page_Slider getPageSlider() {
        return page_slider;
    }
}
