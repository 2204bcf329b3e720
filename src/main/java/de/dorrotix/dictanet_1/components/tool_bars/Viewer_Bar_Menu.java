/*
 * Shows a bottom menu of actions for the item open in the Viewer fragment: delete, attach,
 * clipboard, share, archive and close. Boolean flags in the arguments bundle decide which buttons
 * are visible on each resume. Every click listener first removes this menu by TAG and then looks
 * up the Viewer by Viewer.TAG. If the Viewer is found, the listener acts on its current item;
 * otherwise it falls back to a callback on the activity's bottom action bar. The static attached
 * flag links the two flows: attach sets it just before it clicks close, and close reads it and
 * then clears it.
 */
package de.dorrotix.dictanet_1.components.tool_bars;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.custom_view_pager.BaseLayout_ViewPager;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.main_screen.AppMode;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Remove;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;
import de.dorrotix.jHelper.FileHelper;
import de.dorrotix.viewer.Viewer;
import de.dorrotix.viewer.utils.Ext_Utils;

import java.io.File;
import java.util.ArrayList;

public class Viewer_Bar_Menu extends Fragment
{
	/**
	 * Serves both as the fragment tag that every listener uses to remove this menu and as the
	 * prefix of the MODE_ argument keys.
	 */
	public static String TAG = "de.dorrotix.dictanet_1.components.tool_bars.Viewer_Bar_Menu";
	/**
	 * Each MODE_ key holds a boolean argument; a missing key counts as false, so that button stays
	 * hidden.
	 */
	public static final String MODE_DELETE = TAG + ".MODE_DELETE";
	public static final String MODE_ATTACH = TAG + ".MODE_ATTACH";
	public static final String MODE_CLIPBOARD = TAG + ".MODE_CLIPBOARD";
	public static final String MODE_SHARE = TAG + ".MODE_SHARE";
	public static final String MODE_ARCHIVE = TAG + ".MODE_ARCHIVE";
	public static final String MODE_CLOSE = TAG + ".MODE_CLOSE";
	private LinearLayout btn_delete;
	private LinearLayout btn_attach;
	private LinearLayout btn_clipboard;
	private LinearLayout btn_share;
	private LinearLayout btn_archive;
	/**
	 * Static, so a single listener is shared by every instance. It reaches the fields below only
	 * through the static attached flag and static lookups, never through a menu instance.
	 */
	protected static View.OnClickListener closeItem = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Activity activity = GeneralUtils.getActivity(v.getContext());
			if(activity instanceof MainActivity)
			{
				final MainActivity mAct = (MainActivity) activity;
				FragmentUtils.remove(mAct.getSupportFragmentManager(), TAG,GeneralUtils.LoadingAnimation.FROM_BOTTOM);
				Viewer mViewer = (Viewer) mAct.getSupportFragmentManager().findFragmentByTag(Viewer.TAG);
				if(mViewer != null)
				{
					// The item is read before on_Navigate_Up so that the checks below use the item
					// that was on screen when close was pressed.
					Viewer_Data_Item currItem = ((Viewer_Data_Item) mViewer.getCurrentItem());
					mAct.on_Navigate_Up(mViewer);

					// Unloading is only considered outside AppMode.DEFAULT; in the default mode
					// the only extra step is the pager switch for EDoc items.
					if(AppMode.getMode() != AppMode.DEFAULT)
					{
						// Unloads only if every part holds: close did not follow an attach, the
						// sound service reports a sample size of 0, the item is not in the
						// archive, and exactly one item is attached. In addition, either a sound
						// item is loaded or the item isInIn. For example, with two attachments the
						// size check fails and nothing is unloaded.
						if(!attached && Sound_Service_Conn.getInstance().getServiceI().getSampleSizeinMillis() == 0 && !currItem.isInArchive() && ((Main_Container_Fragment.getMainScreenInstance(v.getContext())).getAttachedItemList().size() == 1) && (Sound_Service_Conn.getInstance().getServiceI().getSoundItem() != null || currItem.isInIn()))
						{
							Main_Screen_Action_Remove.getInstance().execute(mAct, Main_Screen_Action_Remove.UNLOAD);
						}
					}else if(currItem.isInEDoc())
					{
						mAct.mPager.setCurrentItem(BaseLayout_ViewPager.LEFT_VIEW);
					}
				}else
				{
					mAct.bottomActBar.callbackCancelAction.run();
				}
				// Cleared on every close so that a later manual close is not treated as one
				// following an attach.
				attached = false;
				// getMainScreenInstance is null-checked before config() so that close still works
				// when no main screen exists.
				if(Main_Container_Fragment.getMainScreenInstance(mAct) != null)
				{
					Main_Container_Fragment.getMainScreenInstance(mAct).config();
				}
			}
		}
	};
	/**
	 * Casts the view's context straight to MainActivity, so it needs that context to be the
	 * activity itself.
	 */
	protected View.OnClickListener deleteItem = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Context mContext = v.getContext();
			MainActivity mAct = (MainActivity) mContext;

			FragmentUtils.remove(mAct.getSupportFragmentManager(),TAG,GeneralUtils.LoadingAnimation.FROM_BOTTOM);
			Viewer mViewer = (Viewer) mAct.getSupportFragmentManager().findFragmentByTag(Viewer.TAG);
			if(mViewer != null)
			{
				Viewer_Data_Item currItem = ((Viewer_Data_Item)mViewer.getCurrentItem());
				// The item's own delete runs only for archived items; every item is then removed
				// from the attachment list.
				if(currItem.isInArchive())
				{
					currItem.deleteItem(mContext);
				}
				Main_Container_Fragment.getMainScreenInstance(mContext).deleteSpecificAttachment(currItem);
				mAct.on_Navigate_Up(mViewer);
			}
			if(Main_Container_Fragment.getMainScreenInstance(mContext) != null)
			{
				Main_Container_Fragment.getMainScreenInstance(mContext).config();
			}
		}
	};
	/**
	 * With a Viewer, attaches the current item and then closes the menu through the close button.
	 * Without a Viewer, it may first show the documents tip and always ends in
	 * showInfoToDeleteAtt.
	 */
	protected View.OnClickListener attachItem = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Activity activity = GeneralUtils.getActivity(v.getContext());
			if(activity instanceof MainActivity)
			{
				final MainActivity act = (MainActivity) activity;
				FragmentUtils.remove(act.getSupportFragmentManager(), TAG,GeneralUtils.LoadingAnimation.FROM_BOTTOM);
				Viewer mViewer = (Viewer) act.getSupportFragmentManager().findFragmentByTag(Viewer.TAG);
				if(mViewer != null)
				{
					Viewer_Data_Item currItem = ((Viewer_Data_Item) mViewer.getCurrentItem());
					currItem.attachItem(act);
					// The Handler posts to the looper of the click's thread. After 500 ms it sets
					// attached and clicks close, so closeItem runs with attached true and skips
					// the unload branch.
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							attached = true;
							btn_close.performClick();
						}
					},500);
				}else
				{
					// Both dialog buttons end in showInfoToDeleteAtt; "not again" first turns the
					// documents tip off.
					if(Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_DOCUMENTS))
					{
						Alert_Dialog.showDialog(act.getSupportFragmentManager(), Alert_Dialog.newInstance(R.string.dialog_header_acknowledge,
																										  R.layout.dialog_info_body,
																										  R.string.dialog_msg_tip_documents,
																										  new ArrayList<Basic_Dialog.Button>()
																										  {
																											  {
																												  add(new Basic_Dialog.Button(R.string.dialog_notagain, new Runnable()
																												  {
																													  @Override
																													  public void run()
																													  {
																														  Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_DOCUMENTS, false);
																														  showInfoToDeleteAtt(act);
																													  }
																												  }));
																												  add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable()
																												  {
																													  @Override
																													  public void run()
																													  {
																														  showInfoToDeleteAtt(act);
																													  }
																												  }));
																											  }
																										  }));
					}else
					{
						showInfoToDeleteAtt(act);
					}
				}
			}
		}
	};

	/**
	 * onResume calls getBoolean on the arguments directly, so the bundle passed here must not be
	 * null.
	 */
	public static Viewer_Bar_Menu newInstance(Bundle bundle)
	{
		Viewer_Bar_Menu viewer_bar_menu = new Viewer_Bar_Menu();
		viewer_bar_menu.setArguments(bundle);
		return viewer_bar_menu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b)
	{
		// With no container there is nothing to attach the menu to, so no view is built.
		if(container == null)
		{
			return null;
		}

		final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.viewer_bar_menu, container, false);
		// Any touch on the background removes the menu. The listener returns false, so the event
		// is not consumed and still reaches other handlers.
		layout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				FragmentUtils.remove(((MainActivity) v.getContext()).getSupportFragmentManager(), TAG,GeneralUtils.LoadingAnimation.FROM_BOTTOM);
				return false;
			}
		});

		// Each button is bound to its listener, and its icon is set in code rather than taken from
		// the layout.
		btn_delete = (LinearLayout) layout.findViewById(R.id.viewer_menu_btn_delete);
		btn_delete.setOnClickListener(deleteItem);
		((ImageButton)layout.findViewById(R.id.viewer_menu_btn_delete_ico)).setImageResource(R.drawable.ic_delete_vector);

		btn_attach = (LinearLayout) layout.findViewById(R.id.viewer_menu_btn_attach);
		btn_attach.setOnClickListener(attachItem);
		((ImageButton)layout.findViewById(R.id.viewer_menu_btn_attach_ico)).setImageResource(R.drawable.ic_attach_vector);

		btn_clipboard = (LinearLayout) layout.findViewById(R.id.viewer_menu_btn_clipboard);
		btn_clipboard.setOnClickListener(clipboardItem);
		((ImageButton)layout.findViewById(R.id.viewer_menu_btn_clipboard_ico)).setImageResource(R.drawable.ic_clipboard_vector);

		btn_share = (LinearLayout) layout.findViewById(R.id.viewer_menu_btn_share);
		btn_share.setOnClickListener(shareItem);
		((ImageButton)layout.findViewById(R.id.viewer_menu_btn_share_ico)).setImageResource(R.drawable.ic_share_vector);

		btn_archive = (LinearLayout) layout.findViewById(R.id.viewer_menu_btn_archive);
		btn_archive.setOnClickListener(archiveItem);
		((ImageButton)layout.findViewById(R.id.viewer_menu_btn_archive_ico)).setImageResource(R.drawable.ic_archive_vector);

		btn_close = (LinearLayout) layout.findViewById(R.id.viewer_menu_btn_close);
		btn_close.setOnClickListener(closeItem);
		((ImageButton)layout.findViewById(R.id.viewer_menu_btn_close_ico)).setImageResource(R.drawable.ic_cancel_vector);

		return layout;
	}

	/**
	 * Visibility is recomputed from the arguments on every resume, so the bundle alone decides
	 * which actions are offered.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		Bundle mArgs = getArguments();
		btn_delete.setVisibility(mArgs.getBoolean(MODE_DELETE, false) ? View.VISIBLE : View.GONE);
		btn_attach.setVisibility(mArgs.getBoolean(MODE_ATTACH, false) ? View.VISIBLE : View.GONE);
		btn_share.setVisibility(mArgs.getBoolean(MODE_SHARE, false) ? View.VISIBLE : View.GONE);
		btn_clipboard.setVisibility(mArgs.getBoolean(MODE_CLIPBOARD, false) ? View.VISIBLE : View.GONE);
		btn_archive.setVisibility(mArgs.getBoolean(MODE_ARCHIVE, false) ? View.VISIBLE : View.GONE);
		btn_close.setVisibility(mArgs.getBoolean(MODE_CLOSE, false) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Copies the current item to the clipboard through the bottom bar. Without a Viewer, it runs
	 * the bar's clipboard callback instead.
	 */
	protected View.OnClickListener clipboardItem = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			final MainActivity mAct = (MainActivity) v.getContext();
			FragmentUtils.remove(mAct.getSupportFragmentManager(), TAG,GeneralUtils.LoadingAnimation.FROM_BOTTOM);
			Viewer mViewer = (Viewer) mAct.getSupportFragmentManager().findFragmentByTag(Viewer.TAG);
			if(mViewer != null)
			{
				Viewer_Data_Item mItem = (Viewer_Data_Item) mViewer.getCurrentItem();

				// Prefers getDecPath and falls back to getFilePath when that is null; share uses
				// the same rule.
				String path = mItem.getDecPath();
				if(path == null)
				{
					path = mItem.getFilePath();
				}

				mAct.bottomActBar.clipboardAction(new WFFile(path));
			}else
			{
				mAct.bottomActBar.callbackClipboardAction.run();
			}
		}
	};
	/**
	 * Shares the current item through the bottom bar, or runs the bar's share callback when no
	 * Viewer is open.
	 */
	protected View.OnClickListener shareItem = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			final MainActivity mAct = (MainActivity) v.getContext();
			FragmentUtils.remove(mAct.getSupportFragmentManager(), TAG,GeneralUtils.LoadingAnimation.FROM_BOTTOM);
			Viewer mViewer = (Viewer) mAct.getSupportFragmentManager().findFragmentByTag(Viewer.TAG);
			if(mViewer != null)
			{
				Viewer_Data_Item mItem = (Viewer_Data_Item) mViewer.getCurrentItem();

				String path = mItem.getDecPath();
				if(path == null)
				{
					path = mItem.getFilePath();
				}

				mAct.bottomActBar.shareAction(new WFFile(path));
			}else
			{
				mAct.bottomActBar.callbackShareAction.run();
			}
		}
	};

	/**
	 * Archives the current item. When it has related files, it instead saves a backup copy in the
	 * import folder; afterwards it reconfigures the bottom bar with archive turned off.
	 */
	protected View.OnClickListener archiveItem = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Context mContext = v.getContext();
			MainActivity mAct = (MainActivity) mContext;
			FragmentUtils.remove(mAct.getSupportFragmentManager(),TAG,GeneralUtils.LoadingAnimation.FROM_BOTTOM);
			Viewer mViewer = (Viewer) mAct.getSupportFragmentManager().findFragmentByTag(Viewer.TAG);
			if(mViewer != null)
			{
				Viewer_Data_Item currItem = ((Viewer_Data_Item)mViewer.getCurrentItem());

				WFFile current = new WFFile(currItem.getFilePath());
				ArrayList<WFFile> relatedFiles = current.getRelatedFiles();
				// Archives directly when there are no related files, or when the file is HTML with
				// exactly one related file; for example, an HTML page with one related file goes
				// this way. Any other case makes a backup copy instead.
				if(relatedFiles.size() == 0 || (Ext_Utils.isHtml(current.getName()) && relatedFiles.size() == 1))
				{
					currItem.archiveItem(mContext, -1);
				}else
				{
					// setFileStatus, setUID and setLength each return a name string that builds
					// the next value. The copy thus gets status "2", a fresh GUID and length
					// "00:00" before it is written to in_import.
					WFFile currArch = new WFFile(current.getParent(),current.setFileStatus("2"));
					// create a new guid
					currArch = new WFFile(currArch.setUID(WFFile.generateGUID()));
					// copy file to import folder as backup
					FileHelper.copy(current.getAbsolutePath(), FileManager.in_import.getAbsolutePath() + File.separator + currArch.setLength("00:00"));
					Toast.makeText(mContext, R.string.attachment_archived, Toast.LENGTH_LONG).show();
				}
			}else
			{
				mAct.bottomActBar.callbackArchiveAction.run();
			}

			((MainActivity)v.getContext())
					.bottomActBar
					.set_Viewer_Config(getArguments().getBoolean(MODE_DELETE, false),
									   getArguments().getBoolean(MODE_ATTACH, false),
									   getArguments().getBoolean(MODE_CLIPBOARD, false),
									   getArguments().getBoolean(MODE_SHARE, false),
									   false);
		}
	};
	/**
	 * Shared between attachItem's delayed runnable and closeItem; being static, it lasts across
	 * menu instances until the next close clears it.
	 */
	static boolean attached;
	/**
	 * Assigned in onCreateView and clicked from attachItem's delayed runnable to reuse the close
	 * flow.
	 */
	private LinearLayout btn_close;

	/**
	 * Runs the bar's attach callback and shows the attach tip if it is still enabled. It then sets
	 * the bar's viewer config with attach turned off and the other flags taken from the arguments.
	 */
	private void showInfoToDeleteAtt(final MainActivity act)
	{
		act.bottomActBar.callbackAttachAction.run();
		if(Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_ATTACH))
		{
			Alert_Dialog.showDialog(act.getSupportFragmentManager(),
									Alert_Dialog.newInstance(R.string.dialog_header_acknowledge, R.layout.dialog_info_body, R.string.dialog_msg_tip_attach,
															 new ArrayList<Basic_Dialog.Button>()
															 {
																 {
																	 add(new Basic_Dialog.Button(R.string.dialog_notagain, new Runnable()
																	 {
																		 @Override
																		 public void run()
																		 {
																			 // "Not again" only disables the attach tip; the
																			 // dialog's OK button carries no action.
																			 Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_ATTACH, false);
																		 }
																	 }));
																	 add(new Basic_Dialog.Button(R.string.dialog_ok, null));
																 }
															 }));
		}
		act.bottomActBar.set_Viewer_Config(getArguments().getBoolean(MODE_DELETE, false),
										   false,
										   getArguments().getBoolean(MODE_CLIPBOARD, false),
										   getArguments().getBoolean(MODE_SHARE, false),
										   getArguments().getBoolean(MODE_ARCHIVE, false));
	}
}
