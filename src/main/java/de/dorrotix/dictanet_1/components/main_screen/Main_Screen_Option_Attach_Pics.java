/*
 * Shows a horizontal strip of attachment thumbnails that alternates with a file-number field,
 * between two side buttons whose roles swap in left-handed mode. The camera button appends a
 * placeholder Attached_File to att_pic_list before opening the capture tool. The later activity
 * result arrives through loadNewAttachedImage, which fills or drops that last entry, so the two
 * calls must stay paired. Attachments can also be loaded from files or added from viewer items,
 * and att_pic_list is kept in step with the children of pics_container. A static reference to the
 * most recently constructed instance backs the static lookups.
 */
package de.dorrotix.dictanet_1.components.main_screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.beans.MyContacts;
import de.dorrotix.dictanet_1.beans.Person;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.gallery.Camera_Gallery_Tool_Fragment;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Receiver;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Record;
import de.dorrotix.dictanet_1.components.recordbar.Record_Bar_Cmp;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.utils.Accelerometer_Sensor;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.PictureUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.dictanet_1.utils.SpeechAirUtils;
import de.dorrotix.dictanet_1.utils.Sql_DataBase.db_OSE;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item_Adapter;
import de.dorrotix.viewer.Viewer;
import de.dorrotix.viewer.utils.Ext_Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

public class Main_Screen_Option_Attach_Pics extends LinearLayout {

	private HorizontalScrollView scrollView;
	/**
	 * Built in code rather than inflated, and added as the scroll view's only child, so every
	 * thumbnail lives in this container.
	 */
	public AttachedPic_Container pics_container;

	public Certificate_EditText certificate;
	private ImageButton left_icon, right_icon;

	/**
	 * Iteration over a CopyOnWriteArrayList works on a snapshot and never throws
	 * ConcurrentModificationException. The camera flow relies on the pending entry being the last
	 * element.
	 */
	public CopyOnWriteArrayList<Attached_File> att_pic_list;
	/**
	 * Set at the end of every constructor call, so the static getAttachedItem and isAttached
	 * always read the instance constructed last.
	 */
	private static Main_Screen_Option_Attach_Pics mInstance;
	/**
	 * When non-null, it receives the touch events forwarded from the scroll view.
	 * deleteSpecificAttachment resets it to null.
	 */
	private Attached_File markedToDelete;

	public Main_Screen_Option_Attach_Pics(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.main_screen_option_attach_pics, this, true);

		this.scrollView = (HorizontalScrollView) findViewById(R.id.options_att_pics_scrollview);
		this.scrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN is not forwarded, so the marked view only gets the follow-up events
				// of a gesture. Returning false leaves normal scrolling to the scroll view.
				if (markedToDelete != null && event.getAction() != MotionEvent.ACTION_DOWN) {
					markedToDelete.dispatchTouchEvent(event);
				}
				return false;
			}
		});
		this.pics_container = new AttachedPic_Container(context);
		scrollView.addView(this.pics_container);

		left_icon = (ImageButton) findViewById(R.id.options_att_bar_left_icon);
		right_icon = (ImageButton) findViewById(R.id.options_att_bar_right_icon);

		// Left-handed mode puts the camera on the left. The opposite button gets the touch toggle
		// when the device check is true, and the quality toggle otherwise. configAttachmentsBar
		// later repeats this layout and also sets the enabled state.
		if (Settings_Manager.getInstance().isLeftHandedMode()) {
			set_Button_Camera(left_icon);
			if (SpeechAirUtils.isSpeechAirDevice())
				set_Button_Gestures(right_icon);
			else
				set_Button_Quality(right_icon);
		}
		else {
			set_Button_Camera(right_icon);
			if (SpeechAirUtils.isSpeechAirDevice())
				set_Button_Gestures(left_icon);
			else
				set_Button_Quality(left_icon);
		}

		this.certificate = (Certificate_EditText) findViewById(R.id.options_att_pics_certificate);
		this.certificate.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Outside main mode, unpaused playback is stopped before editing starts.
					// Accelerometer interception is switched on for exactly as long as the field
					// holds focus.
					if (!App_Mode_Mngt.isMode(App_Mode_Mngt.MAIN_MODE) && !Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().isPaused()) {
						Main_Screen_Action.stop(getContext());
					}
					Accelerometer_Sensor.setInterceptActivation(true);
				}
				else {
					Accelerometer_Sensor.setInterceptActivation(false);
				}
			}
		});
		this.att_pic_list = new CopyOnWriteArrayList<Attached_File>();
		mInstance = this;
	}

	/**
	 * Alpha and enabled state are restored because the same ImageButton may have been dimmed while
	 * it held the quality role in configAttachmentsBar.
	 */
	private void set_Button_Camera(ImageView button) {
		button.setAlpha(1.0f);
		button.setEnabled(true);
		button.setImageResource(R.drawable.main_screen_opt_cam_vector);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Before capturing, main mode moves the recorder to its pause state. In any other
				// mode, playback is stopped if it is not already paused.
				if (App_Mode_Mngt.isMode(App_Mode_Mngt.MAIN_MODE))
					Main_Screen_Action_Record.getInstance().mainStateToPauseState(getContext());
				else if (!Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().isPaused())
					Main_Screen_Action.stop(getContext());

				// The position passed is the current child count, and the constructor adds one.
				// With two thumbnails shown, the target file name therefore ends in ".3.jpg" in
				// both of its naming branches. The entry is appended before the tool opens, so the
				// result handler finds it at the last index.
				final Attached_File att_pic = new Attached_File(getContext(), pics_container.getChildCount());
				att_pic_list.add(att_pic);

				Camera_Gallery_Tool_Fragment.show(android.R.id.content, -1, att_pic.attachedItem.getFilePath(), -1, new Runnable() {

					@Override
					public void run() {
						// The cancel callback undoes the append above by removing the last entry,
						// which assumes nothing else was appended in between.
						att_pic_list.remove(att_pic_list.size() - 1);
						Camera_Gallery_Tool_Fragment.hide(((FragmentActivity) getContext()).getSupportFragmentManager());
					}
				}, false, null, ((FragmentActivity) getContext()).getSupportFragmentManager());
			}
		});

		// Every role setter clears the long-click handler, so nothing from a previous role on this
		// button stays attached.
		button.setOnLongClickListener(null);
		button.setContentDescription(getResources().getString(R.string.ui_accessibility_action_attach_image));
	}

	/**
	 * Each tap flips the stored touch-disabled setting and redraws the icon from the new value, so
	 * the icon always mirrors the setting.
	 */
	private void set_Button_Gestures(ImageButton button) {

		toggleTouchIcon(button);

		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Settings_Manager.getInstance().setTouchDisabled(!Settings_Manager.getInstance().isTouchDisabled());
				toggleTouchIcon((ImageButton) v);
			}
		});
		button.setOnLongClickListener(null);
	}

	private void set_Button_Forward(ImageButton button) {

		// An empty picture path shows the silhouette. Otherwise the contact picture is loaded as a
		// cropped thumbnail, with the default dummy image as fallback.
		if (MyContacts.selectedContact.getPicPath().isEmpty()) {
			button.setImageResource(R.drawable.ic_silhouette);
		}
		else {
			PictureUtils utils = new PictureUtils();
			utils.loadBitmap(MyContacts.selectedContact.getPicPath(), button, PictureUtils.defaultDummyImage, PictureUtils.ScalingLogic.CROP, PictureUtils.PictureType.THUMBNAIL);
		}

		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Main_Screen_Action_Receiver.getInstance().execute(getContext(), Main_Screen_Action_Receiver.FORWARD);
			}
		});
		button.setOnLongClickListener(null);
	}

	private void set_Button_Output(ImageButton button) {
		toggleSpeakerIcon(button);

		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored unless the sound service is bound and reports a valid sound
				// file, so neither the stream nor the setting changes without one.
				if (Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().validSoundFile()) {
					boolean toSpeaker = !Settings_Manager.getInstance().isSpeakerActive();
					// The new speaker state is the inverse of the stored one: true switches
					// playback to STREAM_VOICE_CALL, false to STREAM_MUSIC. The setting is saved
					// after the switch, and the icon is redrawn from it.
					if (toSpeaker)
						Sound_Service_Conn.getInstance().getServiceI().switchPlayStreamType(AudioManager.STREAM_VOICE_CALL, false);
					else
						Sound_Service_Conn.getInstance().getServiceI().switchPlayStreamType(AudioManager.STREAM_MUSIC, false);

					Settings_Manager.getInstance().setSpeakerActive(toSpeaker);
					toggleSpeakerIcon((ImageButton) v);
				}
			}
		});
		button.setOnLongClickListener(null);
	}

	private void set_Button_Quality(ImageButton button) {

		button.setAlpha(1.0f);
		button.setEnabled(true);

		toggleQualityIcon(button);

		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The quality may only change while the service holds no sample. Once a sample
				// exists, a tap shows only a tip dialog.
				if (!Sound_Service_Conn.getInstance().getServiceI().existSample()) {
					// The flip happens after this check, so the tip appears only when switching
					// away from high quality and the info setting for it is on.
					if (Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_SOUND_QUALITY_CHANGED) && MyContacts.selectedContact.isSoundQualityHigh())
						Alert_Dialog.showDialog(((FragmentActivity) getContext()).getSupportFragmentManager(), //
								Alert_Dialog.newInstance(R.string.dialog_header_attention, R.layout.dialog_info_body, R.string.dialog_msg_tip_gsm, null));

					MyContacts.selectedContact.setSoundQuality(!MyContacts.selectedContact.isSoundQualityHigh());
					toggleQualityIcon((ImageButton) v);
					Toast.makeText(getContext(), MyContacts.selectedContact.isSoundQualityHigh() ? R.string.main_view_quality_hd : R.string.main_view_quality_sd, Toast.LENGTH_SHORT).show();

					// After the flip, the maximum record length is recomputed and the record bar
					// re-initialised, so both follow the new quality.
					GeneralUtils.setRecordMaxLength(false);
					Record_Bar_Cmp.getRecBar(getContext()).initArguments(View.VISIBLE);
				}
				else {
					Alert_Dialog.showDialog(((FragmentActivity) getContext()).getSupportFragmentManager(), //
							Alert_Dialog.newInstance(R.string.dialog_header_attention, R.layout.dialog_info_body, R.string.dialog_msg_tip_quality, null));
				}
			}
		});
		button.setOnLongClickListener(null);

		// contentDescription
		int stringId = MyContacts.selectedContact.isSoundQualityHigh() ? R.string.ui_accessibility_action_rec_quality_hd : R.string.ui_accessibility_action_rec_quality_sd;
		button.setContentDescription(getResources().getString(stringId));
	}

	private void toggleQualityIcon(ImageButton button) {

		// In EDITION mode the icon is left as it is.
		if (App_Mode_Mngt.isMode(App_Mode_Mngt.EDITION))
			return;

		// The contact's setting is the default. While the bound service has a sound item, the
		// recording's own HD flag decides instead.
		boolean isHD = MyContacts.selectedContact.isSoundQualityHigh();
		Viewer_Data_Item item = Sound_Service_Conn.isBound() ? Sound_Service_Conn.getInstance().getServiceI().getSoundItem() : null;

		if (item != null)
			isHD = Sound_Service_Conn.getInstance().getServiceI().isRecordingHD();

		if (isHD)
			button.setImageResource(R.drawable.main_screen_opt_hd_vector);
		else {
			button.setImageResource(R.drawable.main_screen_opt_sd_vector);
			// Showing the SD icon also writes false to db_OSE for the selected contact, so
			// redrawing the icon has a database side effect.
			db_OSE.setOSE(MyContacts.selectedContact.id, false);
		}
	}

	private void toggleSpeakerIcon(ImageButton button) {
		if (Settings_Manager.getInstance().isSpeakerActive())
			button.setImageResource(R.drawable.main_screen_opt_earpiece_vector);
		else
			button.setImageResource(R.drawable.main_screen_opt_speaker_vector);
	}

	private void toggleTouchIcon(ImageButton button) {
		if (Settings_Manager.getInstance().isTouchDisabled())
			button.setImageResource(R.drawable.main_screen_opt_touch_inactive_vector);
		else
			button.setImageResource(R.drawable.main_screen_opt_touch_active_vector);
	}

	@Override
	protected void onFinishInflate() {
		// This runs after the constructor, so configActions overrides the button setup done there.
		super.onFinishInflate();
		configActions();
	}

	/**
	 * First lays out the bar. If a sound item is loaded and is not in drafts, the output toggle
	 * replaces the camera button and the file-number field is disabled. If the item is in the
	 * inbox, the forward button replaces the button opposite the camera side.
	 */
	public void configActions() {
		configAttachmentsBar();

		Viewer_Data_Item item = Sound_Service_Conn.isBound() ? Sound_Service_Conn.getInstance().getServiceI().getSoundItem() : null;
		if (item != null) {
			if (!item.isInDrafts()) {
				if (Settings_Manager.getInstance().isLeftHandedMode())
					set_Button_Output(left_icon);
				else
					set_Button_Output(right_icon);

				certificate.setEnabled(false);
			}

			if (item.isInIn()) {
				if (Settings_Manager.getInstance().isLeftHandedMode())
					set_Button_Forward(right_icon);
				else
					set_Button_Forward(left_icon);
			}
		}

	}

	public void configAttachmentsBar() {
		// isMode(128) dims the file-number field and the quality button to 0.25 alpha and disables
		// them, while the camera stays active.
		if (App_Mode_Mngt.isMode(128)) {
			certificate.setAlpha(0.25f);
			certificate.setEnabled(false);

			if (Settings_Manager.getInstance().isLeftHandedMode()) {
				// set_Button_Quality enables the button itself, so the dimming has to come after
				// it.
				set_Button_Quality(right_icon);
				right_icon.setAlpha(0.25f);
				right_icon.setEnabled(false);

				set_Button_Camera(left_icon);
			}
			else {
				set_Button_Quality(left_icon);
				left_icon.setAlpha(0.25f);
				left_icon.setEnabled(false);

				set_Button_Camera(right_icon);
			}
		}
		else {
			certificate.setAlpha(1.0f);
			if (Settings_Manager.getInstance().isLeftHandedMode()) {
				if (SpeechAirUtils.isSpeechAirDevice())
					set_Button_Gestures(right_icon);
				else {
					set_Button_Quality(right_icon);
					// The quality toggle is enabled only when db_OSE.getOSE is false for the
					// selected contact and its type is not Person.Type.OSE. Otherwise it is dimmed
					// and disabled.
					if (!db_OSE.getOSE(MyContacts.selectedContact.id) && MyContacts.selectedContact.type != Person.Type.OSE) {
						right_icon.setAlpha(1.0f);
						right_icon.setEnabled(true);
					}
					else {
						right_icon.setAlpha(0.25f);
						right_icon.setEnabled(false);
					}
				}

				certificate.setEnabled(true);
				set_Button_Camera(left_icon);
			}
			else {
				if (SpeechAirUtils.isSpeechAirDevice())
					set_Button_Gestures(left_icon);
				else {
					set_Button_Quality(left_icon);
					if (!db_OSE.getOSE(MyContacts.selectedContact.id) && MyContacts.selectedContact.type != Person.Type.OSE) {
						left_icon.setAlpha(1.0f);
						left_icon.setEnabled(true);
					}
					else {
						left_icon.setAlpha(0.25f);
						left_icon.setEnabled(false);
					}
				}

				certificate.setEnabled(true);
				set_Button_Camera(right_icon);
			}
		}
	}

	/**
	 * Puts the output toggle on the side that the camera takes in the current handedness.
	 */
	public void setOutputMode() {
		if (Settings_Manager.getInstance().isLeftHandedMode())
			set_Button_Output(left_icon);
		else
			set_Button_Output(right_icon);
	}

	public void setCameraMode() {
		if (Settings_Manager.getInstance().isLeftHandedMode())
			set_Button_Camera(left_icon);
		else
			set_Button_Camera(right_icon);
	}

	public void reset() {
		// Clears the file number and all thumbnails, then shows the field again in place of the
		// strip.
		this.certificate.setFileNr("");
		if (this.pics_container != null)
			this.pics_container.removeAllViews();
		toogleFileNrVisibility(View.VISIBLE);

		// The list is cleared on the calling thread, so entries added right after reset are kept.
		new Thread() {
			public void run() {
				if (att_pic_list != null)
					att_pic_list.clear();
			}
		}.run();
	}

	/**
	 * Requires the pending camera entry to be last in att_pic_list. With an empty list, lastIndex
	 * is -1 and get or remove throws IndexOutOfBoundsException.
	 */
	public void loadNewAttachedImage(FragmentActivity activity, int resultCode, int requestCode, Intent intent) {
		Log.i("ATTS", "Atts list size: " + att_pic_list.size());
		int lastIndex = att_pic_list.size() - 1;

		if (resultCode == Activity.RESULT_OK)
			att_pic_list.get(lastIndex).loadNewAttachedImageFromGallery(activity, requestCode, intent);
		else {
			Toast.makeText(activity, activity.getResources().getString(R.string.no_pic_taken), Toast.LENGTH_SHORT).show();
			att_pic_list.remove(lastIndex);
			Camera_Gallery_Tool_Fragment.hide(activity.getSupportFragmentManager());
		}
	}

	public void toogleFileNrVisibility(int mode) {

		// The field and the strip are mutually exclusive. VISIBLE shows the field and hides the
		// strip, and any other value, GONE or INVISIBLE, shows the strip.
		certificate.setVisibility(mode);

		if (mode == View.VISIBLE)
			scrollView.setVisibility(View.GONE);
		else
			scrollView.setVisibility(View.VISIBLE);

		Main_Screen_Mode_12 mMode12 = Main_Container_Fragment.getMode12Instance(getContext());
		// Unless isMode(128) holds, the mode-12 screen is told to set its return mode whenever it
		// exists.
		if ((null != mMode12) && !App_Mode_Mngt.isMode(128)) {
			mMode12.setReturnMode();
		}
	}

	public void insertNewAttachedPic_FromGallery(FragmentActivity activity, Attached_File att_pic, File pic_file) {

		att_pic.setImage(pic_file.getAbsolutePath());

		// A view already in the container, for example when retaking a picture, is only redrawn.
		// Adding it again would throw IllegalStateException, because a view can have only one
		// parent.
		if (att_pic.getParent() != null) {
			((View) att_pic.getParent()).invalidate();
		}
		else {
			pics_container.addView(att_pic);
		}

		scrollToEnd();
		toogleFileNrVisibility(View.GONE);
		Camera_Gallery_Tool_Fragment.hide(activity.getSupportFragmentManager());
	}

	/**
	 * Adds the view only. The caller must put the entry into att_pic_list, as
	 * loadAttachedPicsFromFiles does just before calling this.
	 */
	public void insertNewAttachedPic(Attached_File att_pic) {
		pics_container.addView(att_pic);
		att_pic.setImage(att_pic.attachedItem.getFilePath());
		scrollToEnd();
		toogleFileNrVisibility(View.GONE);
	}

	/**
	 * Each step is timed and logged. The item constructor starts a copy or move in the background,
	 * so the setImage here may run before the file exists. The constructor's own posted reload
	 * draws it once the file is in place.
	 */
	public void insertAtt(Viewer_Data_Item item) {
		long time = GeneralUtils.getCurTimeMillis();
		Attached_File att_pic = new Attached_File(getContext(), item);
		Log.e("Time", ": " + (GeneralUtils.getCurTimeMillis() - time));

		time = GeneralUtils.getCurTimeMillis();
		att_pic.setImage(att_pic.attachedItem.getFilePath());
		Log.e("Time", ": " + (GeneralUtils.getCurTimeMillis() - time));

		time = GeneralUtils.getCurTimeMillis();
		pics_container.addView(att_pic);
		Log.e("Time", ": " + (GeneralUtils.getCurTimeMillis() - time));

		time = GeneralUtils.getCurTimeMillis();
		att_pic_list.add(att_pic);
		Log.e("Time", ": " + (GeneralUtils.getCurTimeMillis() - time));

		time = GeneralUtils.getCurTimeMillis();
		toogleFileNrVisibility(View.GONE);
		Log.e("Time", ": " + (GeneralUtils.getCurTimeMillis() - time));
	}

	/**
	 * Posted so that fullScroll runs after the pending layout pass has measured newly added
	 * thumbnails.
	 */
	public void scrollToEnd() {
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				scrollView.fullScroll(View.FOCUS_RIGHT);
			}
		});
	}

	public void loadAttachedPicsFromFiles(ArrayList<WFFile> files) {
		// Replaces everything shown. An empty input list only brings back the file-number field.
		att_pic_list.clear();
		pics_container.removeAllViews();
		int size = files.size();
		if (size > 0) {

			// Sorts the caller's list in place, case-insensitively by name, so the thumbnails
			// appear in name order.
			Collections.sort(files, new Comparator<WFFile>() {
				@Override
				public int compare(WFFile f1, WFFile f2) {
					return f1.getName().compareToIgnoreCase(f2.getName());
				}
			});

			for (int i = 0; i < size; i++) {
				File f = files.get(i);
				String fileName = GeneralUtils.getFileName(f);
				// Names ending in ".0" and encoded files are skipped. The position passed is the
				// sorted index, skipped files included. For [a.0, a.1.jpg, b.jpg], the two
				// thumbnails get positions 1 and 2.
				if (fileName.endsWith(".0") || FileManager.isEncoded(f))
					continue;

				String path = f.getAbsolutePath();
				Attached_File att_pic = new Attached_File(getContext(), i, path);
				att_pic_list.add(att_pic);
				insertNewAttachedPic(att_pic);
			}
			scrollToEnd();
			toogleFileNrVisibility(View.GONE);
		}
		else
			toogleFileNrVisibility(View.VISIBLE);
	}

	/**
	 * Returns one path per entry in list order, preferring the decrypted path when the item has
	 * one.
	 */
	public ArrayList<String> getAttachedFiles() {
		ArrayList<String> arr = new ArrayList<String>();
		for (Attached_File f : att_pic_list) {
			String path = f.attachedItem.getFilePath();
			if (f.attachedItem.getDecPath() != null)
				path = f.attachedItem.getDecPath();
			arr.add(path);
		}
		return arr;
	}

	/**
	 * The marker is cleared and the view removed before the list entry. When the last entry goes,
	 * the file-number field comes back.
	 */
	public void deleteSpecificAttachment(Attached_File att) {
		markedToDelete = null;
		att.setVisibility(View.GONE);
		pics_container.removeView(att);
		att_pic_list.remove(att);
		if (att_pic_list.size() == 0)
			toogleFileNrVisibility(View.VISIBLE);

		Toast.makeText(getContext(), getContext().getString(R.string.attachment_removed), Toast.LENGTH_SHORT).show();

		// Delete attached Pic from temp dir
		if (att.attachedItem.getFilePath().startsWith(FileManager.temp.getAbsolutePath())) {
			FileManager.local_deleteFile(new File(att.attachedItem.getFilePath()));
		}

		// Delete Pic from PicCache
		PictureUtils.removeContactPicFromCache(att.attachedItem.getFilePath());
	}

	// access method to get an attachment Item
	public static Attached_File getAttachedItem(String path) {
		Attached_File att_item = null;

		for (int i = 0; i < mInstance.att_pic_list.size(); i++) {
			if (mInstance.att_pic_list.get(i).getAttachedItemPath().equals(path)) {
				att_item = mInstance.att_pic_list.get(i);
				break;
			}
		}
		return att_item;
	}

	public boolean existAttachments() {
		return att_pic_list != null && att_pic_list.size() > 0;
	}

	/**
	 * Builds the viewer list from every attachment in order. currentItem ends at the last index
	 * whose item equals the argument, or stays 0 when none does.
	 */
	public synchronized void openAttInViewer(Viewer_Data_Item item) {
		if (existAttachments()) {
			final CopyOnWriteArrayList<Viewer_Data_Item> list = new CopyOnWriteArrayList<Viewer_Data_Item>();
			int currentItem = 0;
			for (int i = 0; i < att_pic_list.size(); i++) {
				Viewer_Data_Item intern_item = att_pic_list.get(i).attachedItem;
				list.add(intern_item);

				if (intern_item.equals(item)) {
					currentItem = i;
				}
			}

			final Viewer viewer = (Viewer) ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentByTag(Viewer.TAG);
			// Opening is skipped while a fragment tagged Viewer.TAG already exists.
			if (viewer != null)
				return;

			// Args for browser
			final Bundle viewerData = new Bundle();
			// The viewer root is the parent directory of the first attachment, even when another
			// item is opened.
			viewerData.putString(Viewer.ROOT_PATH, new File(list.get(0).getFilePath()).getParent());
			viewerData.putBoolean(Viewer.SHOW_DRAWER, false);
			viewerData.putInt(Viewer.OPEN_ITEM, currentItem);

			// new Handler() binds to the calling thread's looper, and the viewer is shown there
			// after a 500 ms delay.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Viewer.show(((FragmentActivity) getContext()).getSupportFragmentManager(), //
							R.id.home_screen_container, //
							Viewer.newInstance(((MainActivity) getContext()), viewerData, null, new Viewer_Data_Item_Adapter(list, R.layout.viewer_data_item, R.id.vdi_counter_container, false)));

				}
			}, 500);

		}
	}

	/**
	 * Wraps its width so the horizontal scroll view can scroll across it, fills the height and
	 * centres its thumbnails vertically.
	 */
	public class AttachedPic_Container extends LinearLayout implements ViewTreeObserver.OnScrollChangedListener {

		public AttachedPic_Container(Context context) {
			super(context);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

			this.setLayoutParams(params);
			this.setOrientation(HORIZONTAL);
			this.setGravity(android.view.Gravity.CENTER_VERTICAL);

			int padding = (int) getResources().getDimension(R.dimen.dp_2);
			this.setPadding(padding, padding, padding, padding);
		}

		@Override
		public void onScrollChanged() {
		}
	}

	/**
	 * One square thumbnail per attachment. mPos is the position used in generated file names, and
	 * attachedItem holds the path that every lookup, delete and viewer call uses.
	 */
	public class Attached_File extends AppCompatImageView {

		private int mPos;
		private Viewer_Data_Item attachedItem;
		LinearLayout.LayoutParams params;

		public Attached_File(Context context) {
			super(context);
			// The thumbnail is sized to the action-bar icon size and spaced by the dp_8 right
			// margin.
			int size = Math.round(getResources().getDimension(R.dimen.action_bar_icon_size));
			this.params = new LinearLayout.LayoutParams(size, size);
			this.params.rightMargin = (int) getResources().getDimension(R.dimen.dp_8);
			this.setLayoutParams(this.params);

			this.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tip dialog does not stop the flow: the viewer is opened right after it
					// either way. Its "not again" button turns the tip off.
					if (Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_ATTACHMENT))//
						Alert_Dialog.showDialog(((MainActivity) getContext()).getSupportFragmentManager(), //
								Alert_Dialog.newInstance(R.string.dialog_header_highlight, R.layout.dialog_info_body, R.string.dialog_msg_tip_attachment, //
										new ArrayList<Basic_Dialog.Button>() {
											{
												add(new Basic_Dialog.Button(R.string.dialog_notagain, new Runnable() {

													@Override
													public void run() {
														Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_ATTACHMENT, false);
													}
												}));
												add(new Basic_Dialog.Button(R.string.dialog_ok, null));
											}
										}));

					openAttInViewer(attachedItem);
				}
			});

			this.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Deletion is refused only when the bound service's sound item is in Sent or
					// Out. With no bound service, a long press always deletes. It returns true in
					// both cases, so no click follows.
					if (Sound_Service_Conn.isBound()) {
						Viewer_Data_Item soundItem = Sound_Service_Conn.getInstance().getServiceI().getSoundItem();
						if (soundItem != null && (soundItem.isInSent() || soundItem.isInOut()))
							return true;
					}
					deleteSpecificAttachment((Attached_File) v);
					return true;
				}
			});
		}

		/**
		 * For camera capture. mPos is one-based here. With a sample, the decoded file's ".wav" is
		 * replaced by ".<mPos>.jpg", so "x.wav" at pos 2 becomes "x.3.jpg". Without one, a
		 * generated owner-based name in the temp directory gets the same suffix.
		 */
		public Attached_File(Context context, int pos) {
			this(context);
			this.mPos = pos + 1;
			if (Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().existSample()) {
				String dec_path = Sound_Service_Conn.getInstance().getServiceI().getDecFilePath().replace(".wav", "." + mPos + ".jpg");
				this.attachedItem = new Viewer_Data_Item(new File(dec_path));
			}
			else {
				String path = FileManager.temp.getAbsolutePath() + File.separator + WFFile.generateFilename(MyContacts.owner.getName(), MyContacts.owner.getName(), "", "0", "", "", null, null) + "."
						+ String.valueOf(mPos) + ".jpg";
				this.attachedItem = new Viewer_Data_Item(new File(path));
			}
		}

		/**
		 * For files already on disk. The position is stored unchanged and the path is used as
		 * given.
		 */
		public Attached_File(Context context, int pos, String path) {
			this(context);
			this.mPos = pos;
			this.attachedItem = new Viewer_Data_Item(new File(path));
		}

		/**
		 * mPos is the child count plus one, taken before this view is added. The item passed in
		 * becomes attachedItem itself, so the caller's item also gets the renamed path.
		 */
		public Attached_File(Context context, final Viewer_Data_Item item) {
			this(context);

			this.mPos = pics_container.getChildCount() + 1;

			final String originalPath = item.getFilePath();

			// Check original Path for File type
			String ending = ""; // or ".cip", ".enc"
			// A trailing .cip or .enc is set aside, and the remaining file's extension is joined
			// in front of it. That combined ending is then replaced by "." + mPos + ending, so the
			// position number sits before the full extension. String.replace changes every
			// occurrence.
			String originalFilePath = originalPath;
			if (FileManager.endsWithIgnoreCase(originalPath, ".cip")) {
				ending = ".cip";
				originalFilePath = originalPath.replace(ending, "");
			}
			else if (FileManager.endsWithIgnoreCase(originalPath, ".enc")) {
				ending = ".enc";
				originalFilePath = originalPath.replace(ending, "");
			}

			ending = FileManager.getExtension(originalFilePath) + ending;
			this.attachedItem = item;
			updatedAttachedPath(originalPath.replace(ending, "." + mPos + ending));

			new Thread(new Runnable() {
				@Override
				public void run() {
					// files already in the temp dir are moved, all others are copied
					if (originalPath.contains(FileManager.temp.getAbsolutePath())) {
						FileManager.local_moveFile(originalPath, attachedItem.getFilePath());
					}
					else
						FileManager.local_copyFile(originalPath, attachedItem.getFilePath());
					// View.post runs the reload on the UI thread after the copy finishes. It
					// evicts the cached thumbnail under path + "MIN_ENDING" first, so the new file
					// is decoded.
					post(new Runnable() {
						@Override
						public void run() {
							PictureUtils.lrucache.remove(attachedItem.getFilePath() + "MIN_ENDING");
							setImage(attachedItem.getFilePath());
						}
					});
				}
			}).start();
		}

		/**
		 * The type checks run in order and the first match picks a fixed icon. They use
		 * attachedItem's path, while the argument is used only for the bitmap branch, where a
		 * decrypted path takes precedence.
		 */
		public void setImage(String path) {

			if (isChat()) {
				setImageResource(R.drawable.main_screen_opt_chat_vector);
			}
			else if (isPDF()) {
				setImageResource(R.drawable.list_icon_pdf_vector);
			}
			else if (isRTF()) {
				setImageResource(R.drawable.list_icon_rtf_vector);
			}
			else if (isGoData()) {
				setImageResource(R.drawable.list_icon_godata_vector);
			}
			else if (isGoogleSearch()) {
				setImageResource(R.drawable.doc_list_pic_file);
			}
			else {
				String picPath = path;
				if (this.attachedItem.getDecPath() != null)
					picPath = this.attachedItem.getDecPath();

				PictureUtils utils = new PictureUtils();
				utils.loadBitmap(picPath, this, PictureUtils.defaultDummyImage, PictureUtils.ScalingLogic.FIT, PictureUtils.PictureType.THUMBNAIL);
			}
		}

		/**
		 * Each type check strips one .cip or .enc ending, matched case-insensitively, then tests
		 * the extension. The tests for .txt, .pdf, .rtf and .htm use case-sensitive endsWith.
		 */
		private boolean isChat() {
			boolean isChat = false;
			String original_filePath = this.attachedItem.getFilePath();

			if (FileManager.endsWithIgnoreCase(original_filePath, ".cip")) {
				original_filePath = original_filePath.replace(".cip", "");
			}
			else if (FileManager.endsWithIgnoreCase(original_filePath, ".enc")) {
				original_filePath = original_filePath.replace(".enc", "");
			}
			if (!original_filePath.equals("") && original_filePath.endsWith(".txt"))
				isChat = true;
			return isChat;
		}

		private boolean isRTF() {
			boolean isRTF = false;
			String original_filePath = this.attachedItem.getFilePath();

			if (FileManager.endsWithIgnoreCase(original_filePath, ".cip")) {
				original_filePath = original_filePath.replace(".cip", "");
			}
			else if (FileManager.endsWithIgnoreCase(original_filePath, ".enc")) {
				original_filePath = original_filePath.replace(".enc", "");
			}
			if (!original_filePath.equals("") && (original_filePath.endsWith(".rtf") || original_filePath.endsWith(".htm")))
				isRTF = true;
			return isRTF;
		}

		private boolean isGoData() {
			boolean isGoData = false;
			String original_filePath = this.attachedItem.getFilePath();

			if (FileManager.endsWithIgnoreCase(original_filePath, ".cip")) {
				original_filePath = original_filePath.replace(".cip", "");
			}
			else if (FileManager.endsWithIgnoreCase(original_filePath, ".enc")) {
				original_filePath = original_filePath.replace(".enc", "");
			}
			if (!original_filePath.equals("") && Ext_Utils.isGoData(original_filePath))
				isGoData = true;
			return isGoData;
		}

		private boolean isPDF() {
			boolean isPDF = false;
			String original_filePath = this.attachedItem.getFilePath();

			if (FileManager.endsWithIgnoreCase(original_filePath, ".cip")) {
				original_filePath = original_filePath.replace(".cip", "");
			}
			else if (FileManager.endsWithIgnoreCase(original_filePath, ".enc")) {
				original_filePath = original_filePath.replace(".enc", "");
			}

			if (!original_filePath.equals("") && original_filePath.endsWith(".pdf"))
				isPDF = true;
			return isPDF;
		}

		/**
		 * Decodes only the bounds, which allocates no pixels. An image counts as this type when
		 * its height exceeds twice its width: 100x250 is true, 100x200 false. A missing file is
		 * treated as 1x1, giving false.
		 */
		private boolean isGoogleSearch() {
			boolean isGoogle = false;
			String original_filePath = this.attachedItem.getFilePath();

			if (FileManager.endsWithIgnoreCase(original_filePath, ".cip")) {
				original_filePath = original_filePath.replace(".cip", "");
			}
			else if (FileManager.endsWithIgnoreCase(original_filePath, ".enc")) {
				original_filePath = original_filePath.replace(".enc", "");
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			boolean fileExists = new File(original_filePath).exists();
			if (fileExists)
				BitmapFactory.decodeFile(original_filePath, options);

			int imageHeight = fileExists ? options.outHeight : 1;
			int imageWidth = fileExists ? options.outWidth : 1;

			if (imageHeight > (imageWidth * 2))
				isGoogle = true;

			return isGoogle;
		}

		public void loadNewAttachedImageFromGallery(FragmentActivity activity, int requestCode, Intent intent) {
			// The cache is evicted first, so a picture retaken at the same path is not shown from
			// an old thumbnail.
			PictureUtils.lrucache.remove(this.attachedItem.getFilePath() + "MIN_ENDING");

			File pic = Camera_Gallery_Tool_Fragment.loadNewImage(activity, requestCode, intent);
			// The picture is accepted only when it exists at exactly the path reserved for this
			// entry. Anything else shows a toast and hides the capture tool.
			if (pic != null && pic.exists() && pic.getAbsolutePath().equals(attachedItem.getFilePath())) {
				this.setTag(this.attachedItem.getFilePath());
				insertNewAttachedPic_FromGallery(activity, this, pic);
			}
			else {
				Toast.makeText(activity, activity.getResources().getString(R.string.no_pic_taken), Toast.LENGTH_SHORT).show();
				Camera_Gallery_Tool_Fragment.hide(activity.getSupportFragmentManager());
			}

		}

		public Viewer_Data_Item getAttachedItem() {
			return this.attachedItem;
		}

		public void updatedAttachedPath(String path) {
			// Changes the path on the shared Viewer_Data_Item, so anyone holding that item sees
			// the new path.
			attachedItem.setFilePath(path);
		}

		public String getAttachedItemPath() {
			return this.attachedItem.getFilePath();
		}
	}

	/**
	 * Matching uses Viewer_Data_Item.equals. The result is false when no instance has been
	 * constructed yet.
	 */
	public static boolean isAttached(Viewer_Data_Item item) {
		if (mInstance != null) {
			for (int i = 0; i < mInstance.att_pic_list.size(); i++) {
				if (mInstance.att_pic_list.get(i).attachedItem.equals(item))
					return true;
			}
		}
		return false;
	}
}
