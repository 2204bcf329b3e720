/*
 * Shows the outbox list and its sent folder, and tracks how much sent data has built up. The
 * constructor inflates the layout into this view, sets up the draggable list and stores itself in
 * the static instance. Each actualizeList call hides the select-all button and starts
 * Outbox_Async_GetData for the current actLevel. Tapping a directory on the SENT side switches the
 * level and reloads. Tapping a file decodes it, unless its title starts with one of three request
 * subjects. The static size counter feeds checkCleanUp, which shows a warning dialog when no clean
 * interval is set, or otherwise deletes old sent files and refreshes the shared instance.
 */
package de.dorrotix.dictanet_1.components.data_lists;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.custom_slidingdrawer.Vertical_Top_SlidingDrawer;
import de.dorrotix.dictanet_1.components.tool_bars.Slider_Top_Bottom_Action_Bar;
import de.dorrotix.dictanet_1.components.tool_bars.Slider_Top_Top_Action_Bar;
import de.dorrotix.dictanet_1.fragments.Dedicated_Settings_Fragment;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;
import de.dorrotix.jHelper.FileHelper;

import java.io.File;
import java.io.FileFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class Outbox_Screen_Manager extends Data_List_Layout {

	/**
	 * OUTBOX and SENT are the values of actLevel and also the side compared with
	 * Viewer_Data_Item.getSide() in manageItem.
	 */
	protected static final int OUTBOX = 0;
	protected static final int SENT = 1;

	private int actLevel = OUTBOX;
	/**
	 * The sent-data total is static, so every instance shares it; limitReached and showWarning
	 * both read it.
	 */
	private static long sentDataSize;
	/**
	 * updateSentDataSize sets this flag and actualizeList clears it, so one size update leads to
	 * at most one warning from a reload.
	 */
	private static boolean showWarning = false;

	private Slider_Top_Top_Action_Bar top_bar;

	private static final String TAG = Outbox_Screen_Manager.class.getName();
	public static final String ACTUALIZE_OUTBOX_DATA_LIST = TAG + ".ACTUALIZE_OUTBOX_DATA_LIST";
	public static final String OUTBOX_NAVIGATE = TAG + ".OUTBOX_NAVIGATE";
	public static final String TASK_RESULT = TAG + ".TASK_RESULT";

	/**
	 * clean() calls actualizeList on this field after deleting files, so it must have been set by
	 * a constructor before that happens.
	 */
	public static Outbox_Screen_Manager instance;

	public Outbox_Screen_Manager(Context context, AttributeSet attrs) {
		super(context, attrs);

		// custom inflate for list
		instance = (Outbox_Screen_Manager)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.outbox_screen_manager_layout, this, true);
		
		list_frag_container = (RelativeLayout)findViewById(R.id.outbox_files_container);

		mDragListView = findViewById(R.id.outbox_elem_list);
		mDragListView.setLayoutManager(new LinearLayoutManager(getContext()));
		mDragListView.setCanDragHorizontally(false);
		mDragListView.setCustomDragItem(new MyDragItem(getContext(), R.layout.viewer_data_item));
		mDragListView.setCanNotDragAboveTopItem(true);

		// select all button
		selectAllBtn = (Button) findViewById(R.id.outbox_select_all);
		top_bar = (Slider_Top_Top_Action_Bar)findViewById(R.id.slider_drawer_top_bar_top);

		// A tap on the empty list area is passed on as a click on the right button of the
		// activity's top slider bar.
		list_frag_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)getContext()).topSliderTopBar.getButton_Right().performClick();
			}
		});
	}
	
	public void resetLevel() {
		actLevel = OUTBOX;
	}

	/**
	 * Delete mode is read from the select-all button's visibility, and actualizeList hides that
	 * button, so every reload leaves delete mode.
	 */
	public boolean isDeleteMode() {
		return selectAllBtn.getVisibility() == View.VISIBLE;
	}
	
	@Override
	public void onFinishInflate() {
        super.onFinishInflate();
  		actualizeList(false);
    }

	public synchronized void actualizeList(boolean closeList) {

		if(closeList) {
			// When closeList is true, the top sliding drawer gets autoClose set before animateOpen
			// runs.
			Vertical_Top_SlidingDrawer.top_slider.autoClose = true;
			Vertical_Top_SlidingDrawer.top_slider.animateOpen();
		}
		// A warning needs all three conditions: the limit is reached, the clean interval is 0 and
		// the flag is set. The flag is cleared before the dialog opens, so the next reload does
		// not show it again.
		if(limitReached() && Settings_Manager.getInstance().getCleanInterval() == 0 && showWarning) {
			showWarning = false;
			showWarning(getContext());
		}

		// default is hidden
		selectAllBtn.setVisibility(View.GONE);
		// The task reads the level when it is created, so goToSecondLevel and hideSecondLevel set
		// actLevel before they call this method.
		new Outbox_Async_GetData(this, actLevel).execute();

	}

	/**
	 * The bottom bar is refreshed with the current deletableElements() result, and then a separate
	 * thread handles the delete buttons.
	 */
	public void manageAllButtons(boolean marked_to_del) {
		((Slider_Top_Bottom_Action_Bar)((MainActivity)getContext()).findViewById(R.id.top_slider_handle)).goToOutbox(deletableElements());
		top_bar.goToOutbox();
		new MngDeleteButtons_Thread(marked_to_del).start();
	}

	public void manageItem(final Viewer_Data_Item data_elem) {

		// A null item, or missing external storage, does nothing. Directories on any side other
		// than SENT are ignored as well.
		if (data_elem != null && FileManager.checkExternalStorageAvailability(getContext())) {
			if (data_elem.isDirectory()) {
				if (data_elem.getSide() == SENT) {
					goToSecondLevel(SENT);
				}
			}
			else {
				// Files whose titles start with any of these three subject strings are never
				// opened.
				if (data_elem.getTitle().startsWith(getContext().getString(R.string.ca_contact_request_subject)) ||
						data_elem.getTitle().startsWith(getContext().getString(R.string.ca_contact_update_subject)) ||
						data_elem.getTitle().startsWith(getContext().getString(R.string.ca_dragon_request_subject)))
					return;

				new WFFile(data_elem.getFilePath());
				// Outbox items are always decoded as OUTGOING_SIDE.
				new Async_DecodeItem(getContext(), data_elem,null, OUTGOING_SIDE).execute();
			}
		}

	}

	@Override
	public void onListItemClick(Viewer_Data_Item data_elem) {
		manageItem(data_elem);
	}

	@Override
	protected void manageTopBar() {
		if(actLevel != SENT)
			top_bar.goToOutbox();
		else
			top_bar.goToSentFolder();
	}

	@Override
	protected void manageBtmBar() {
		Slider_Top_Bottom_Action_Bar btm_bar = ((Slider_Top_Bottom_Action_Bar)((MainActivity) getContext()).findViewById(R.id.top_slider_handle));
		if(actLevel != SENT) {
			btm_bar.goToOutbox(deletableElements());
		}
		else
			btm_bar.goToSentFolder(deletableElements());
	}

	@Override
	protected void goToSecondLevel(int level) {
		actLevel = level;
		actualizeList(false);
	}

	@Override
	protected void hideSecondLevel() {
		actLevel = OUTBOX;
		actualizeList(false);
	}

	public void goToOutbox() {
		hideSecondLevel();
	}

	public static void setSentDataSize(long size) {
		sentDataSize = size;
	}

	public static void updateSentDataSize(long size) {
		showWarning = true;
		sentDataSize += size;
	}

	/**
	 * Interval 0 with the limit reached shows the warning. A non-zero interval runs clean()
	 * whatever the size. Interval 0 below the limit does nothing.
	 */
	public static void checkCleanUp(Context ctx) {
		if(limitReached() && Settings_Manager.getInstance().getCleanInterval() == 0)
			showWarning(ctx);
		else if(Settings_Manager.getInstance().getCleanInterval() != 0)
			clean();
	}

	public static void clean() {
		if(null == FileManager.sent)
			return;
		// The filter accepts every directory. A file is accepted only when the date in its WFFile
		// parses and is older than the cutoff.
		ArrayList<File> list = FileHelper.listFilesRecursive(FileManager.sent, new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if(pathname.isDirectory())
					return true;

				WFFile file = new WFFile(pathname.getAbsolutePath());
				SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd-MM-yyyy HH$mm$ss", Locale.getDefault());
				try {
					long date = shortDateFormat.parse(file.getDateTime()).getTime();
					// Cutoff = start of today minus the interval in days, in ms. For example, an
					// interval of 7 gives 7 × 86,400,000 = 604,800,000 ms. The 24L keeps the
					// product in long arithmetic.
					if( date < GeneralUtils.mStartOfToday - Settings_Manager.getInstance().getCleanInterval() * 24L * 60 * 60 * 1000) {
						return true;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

				return false;
			}
		}, FileHelper.INFINITE);

		for (File file: list) {
			FileHelper.delete(file);
		}
		// The list is reloaded only when something was deleted.
		if(list.size() > 0) {
			instance.actualizeList(false);
		}
	}

	private static void showWarning(final Context ctx) {
  		// 1073741824 is 1024³ bytes. At or above it the 1024 message is used; below it the 500
  		// message is used.
  		int messageLimitRes = sentDataSize >= 1073741824 ? R.string.dialog_msg_exceeded_outbox_limit_1024 : R.string.dialog_msg_exceeded_outbox_limit_500;
  		Alert_Dialog.showDialog(((MainActivity)ctx).getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_attention,
				R.layout.dialog_info_body,
				messageLimitRes,
				new ArrayList<Basic_Dialog.Button>() {{
					// "Yes" opens Dedicated_Settings_Fragment in app_main_container without
					// animation. "No" has no action attached.
					add(new Basic_Dialog.Button(R.string.dialog_yes, new Runnable() {
						@Override
						public void run() {
							FragmentUtils.show(((MainActivity) ctx).getSupportFragmentManager(), R.id.app_main_container, Dedicated_Settings_Fragment.TAG, Dedicated_Settings_Fragment.newInstance(), GeneralUtils.LoadingAnimation.NO_ANIM);
						}
					}));
					add(new Basic_Dialog.Button(R.string.dialog_no, null));
				}}));
	}

	public static boolean limitReached() {
		// 512 × 1024 × 1000 = 524,288,000 bytes. This is below Integer.MAX_VALUE, so the int
		// product does not overflow before it is compared with the long.
		return sentDataSize >= 512 * 1024 * 1000;
	}
}
