/*
 * Collects static helpers used across the app: vibration and Morse-like vibration patterns, date
 * parsing and formatting, file-name escaping, keyboard and fragment-animation control, asset
 * copying, and build and trial-period checks. The nested startApp task drives startup:
 * doInBackground loads parameters through initAppParameters, copies the bundled training PDFs and
 * decides between first start, outdated version and normal start, then onPostExecute acts on that
 * code on the UI thread. initAppParameters loads EURO_STRING, which filterString and
 * unfilterString use, so it has to run before them. Many methods read the shared Settings_Manager
 * instance or FileManager's static folders.
 */
package de.dorrotix.dictanet_1.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.activities.SplashScreen_Activity;
import de.dorrotix.dictanet_1.activities.contact_activity.Contact_Activity;
import de.dorrotix.dictanet_1.components.data_lists.Outbox_Screen_Manager;
import de.dorrotix.dictanet_1.db_room.db.PendingData;
import de.dorrotix.dictanet_1.db_room.db.PendingDataAttachments;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.mail.MailConfig;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Interface;
import de.dorrotix.dictanet_1.services.SyncUtils;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.jHelper.FileHelper;
import de.dorrotix.jHelper.GeneralHelper;
import de.dorrotix.viewer.utils.Ext_Utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeneralUtils {
	
	public static final String TAG = GeneralUtils.class.getName();

	private static final String RE_CHECK_PIC_ENDING = ".+([jJ][pP][eE]?[gG]|[pP][nN][gG]|[dD][eE][lL])(.enc)?$";

	public static final String DATE_FORMAT_yyyyMMddHHmmss = "yyyyMMddHHmmss";

	public static final int RETURN_FROM_DEVICE_CONTACT_LIST = 6;


	public static final SimpleDateFormat data_DateTimeSDF = new SimpleDateFormat( "yyMMddHHmmss", Locale.getDefault());
	
	//Checks moving actions for e.g. checking of a radioBtn etc.
	public static boolean isClick(int value) {
			
		// The threshold scales with screen density: with PictureUtils.appDensity 2.0 the limit is
		// 14, so a movement value of 14 still counts as a click and 15 does not.
		float movementSensibility = 7*PictureUtils.appDensity;
		
		if(value <= movementSensibility){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Buzzes once for the given duration at amplitude 255, the highest VibrationEffect accepts;
	 * devices without a vibrator are skipped silently.
	 */
	public static void vibrate(Context appCtx, long milliSeconds){
		Vibrator vibrator = (Vibrator) appCtx.getSystemService(Context.VIBRATOR_SERVICE);

		if (vibrator.hasVibrator()) {
			vibrator.vibrate(VibrationEffect.createOneShot(milliSeconds, 255));
		}
	}

	/**
	 * Plays timings such as those from generatePattern once; repeat index -1 means the waveform
	 * does not loop.
	 */
	public static void vibrate(Context appCtx, long[] pattern){
		Vibrator vibrator = (Vibrator) appCtx.getSystemService(Context.VIBRATOR_SERVICE);

		if (vibrator.hasVibrator()) {
			vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
		}
	}

	/**
	 * Vibration timings (off, on, off, on, ...) from a Morse-like text: "." a short and "-" a long
	 * buzz, " " a pause; e.g. ". ." gives {0, 100, 100, 0, 200, 100, 100}.
	 */
	public static long[] generatePattern(String text){
		// Each character takes two slots, and a leading slot stays 0 so the first buzz starts
		// without delay; odd indexes hold on-times and even ones the off-time that follows.
		long[] pattern = new long[text.length() * 2 + 1];
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// A character other than '.', '-' or ' ' gives 0 ms on and 100 ms off, while a space
			// gives 0 ms on and 200 ms off.
			pattern[i * 2 + 1] = c == '.' ? 100 : c == '-' ? 300 : 0;
			pattern[i * 2 + 2] = c == ' ' ? 200 : 100;
		}
		return pattern;
	}

	/**
	 * Resolves a theme attribute, following references, and returns the raw data word, which is a
	 * color value only when the attribute resolves to a color.
	 */
	public static int getThemeColor(Context ctx, int resId) {
		TypedValue typedValue = new TypedValue();
		ctx.getTheme().resolveAttribute(resId, typedValue, true);
		return typedValue.data;
	}
	
	
	/**
	 * ctx must be a SplashScreen_Activity or a MainActivity, because any other context fails the
	 * cast; the dialog's single button finishes that activity.
	 */
	public static void outdatedVersionInfo(final Context ctx){
		
		FragmentManager manager;
		if(ctx instanceof SplashScreen_Activity) manager = ((SplashScreen_Activity) ctx).getSupportFragmentManager();
		else manager = ((MainActivity) ctx).getSupportFragmentManager();
		Alert_Dialog.showDialog(manager, Alert_Dialog.newInstance(R.string.dialog_header_error, R.layout.dialog_info_body, R.string.dialog_msg_outdated_version, new ArrayList<Basic_Dialog.Button>() {
			{
				add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
					@Override
					public void run() {
						((Activity)ctx).finish();
					}
				}));
		
			}}));
	
	}

	/**
	 * Runs the startup checks off the UI thread and reports one of four codes: SHOW_SPINNER is
	 * only a progress signal, and the other three are results handled in onPostExecute. The
	 * activity and application come in through the constructor, and the execute parameters are not
	 * read.
	 */
	public static class startApp extends AsyncTask<Context, Integer, Integer>{
		Activity mAct;
		Application mApp;

		private final static int FIRST_START = 0;
		private final static int SHOW_SPINNER = 1;
		private final static int OUTDATED_VERSION = 2;
		private final static int NORMAL_START = 3;
		
		public startApp(Activity act, Application app) {
			this.mAct = act;
			this.mApp = app;
		}

		@Override
		protected Integer doInBackground(Context... params) {

			publishProgress(SHOW_SPINNER);

			// Runs first so that EURO_STRING and the picture and mail settings are ready for the
			// steps below and for later filterString calls.
			initAppParameters(mAct);

			//Copy dragon trainings files into the data folder
			File trainingFile = new File(FileManager.data, "dragon_training_en.pdf");
			// Each training PDF is copied from assets only when it is missing, so an existing file
			// is not overwritten here. A failed copy leaves no file behind, so the copy is tried
			// again on the next start.
			if(!trainingFile.exists()) GeneralUtils.copyAssets(mAct, "dragon_training_en.pdf", trainingFile);
			trainingFile = new File(FileManager.data, "dragon_training_de.pdf");
			if(!trainingFile.exists()) GeneralUtils.copyAssets(mAct, "dragon_training_de.pdf", trainingFile);

			//Reset dropbox info stored by versions before 62
			if	(Settings_Manager.getInstance().getDropboxKey()!=null && Settings_Manager.getInstance().getUpdateVersion()<62){
				Settings_Manager.getInstance().setDropboxKey(null);
				Settings_Manager.getInstance().setDropboxName("");
			}

			//Restoring case
			int picsFound = 0;
			// picsFound becomes 1 when the root folder holds at least one regular file that
			// Ext_Utils.isPic accepts, which keeps a restored installation out of the first-start
			// path.
			if(FileManager.root!=null && FileManager.root.listFiles()!=null){

				File[] files = FileManager.root.listFiles();

				for(File f : files){
					boolean isFile = f.isFile();

					boolean isPicBackup = Ext_Utils.isPic(f.getName());
					if(isFile && isPicBackup) picsFound = 1;
				}
			}

			// First start needs all three conditions: no owner, a stored update version that
			// differs from VersionUpdates.CURRENT_MIN_VERSION, and no picture files. In that case
			// the badge is cleared and the upgrade steps below are skipped.
			if(Custom_Application.getOwner() == null && Settings_Manager.getInstance().getUpdateVersion() != VersionUpdates.CURRENT_MIN_VERSION && picsFound == 0 ) {
				AppBadge.setBadge(mAct, 0);
				return FIRST_START;
			}

			// The OUTDATED_VERSION temp pref is read only after VersionUpdates.onUpgrade has run;
			// when it is missing or not "true" (case ignored), it is removed and startup
			// continues.
			VersionUpdates.onUpgrade(mAct, mApp);
			String outdated_version = Settings_Manager.getInstance().getTempPref(VersionUpdates.OUTDATED_VERSION);
			if(outdated_version!=null && Boolean.valueOf(outdated_version)) return OUTDATED_VERSION;
			else Settings_Manager.getInstance().removeTempPref(VersionUpdates.OUTDATED_VERSION);

			FileManager.manageTempFiles();

			// The total size of the sent folder seeds the outbox screen's counter, which
			// afterSendDataActions raises later for each archived file.
			long data_size = FileManager.getFileSize(FileManager.sent);
			Outbox_Screen_Manager.setSentDataSize(data_size);

			return NORMAL_START;
		}

		@Override
		protected void onProgressUpdate(Integer... task) {

			// SHOW_SPINNER is the only code published. It reveals the splash spinner and status
			// text only when the task runs for the splash screen, and each view is null-checked.
			switch (task[0]) {
				case SHOW_SPINNER:

					if(mAct instanceof SplashScreen_Activity) {
						View splash_spinner = mAct.findViewById(R.id.splash_spinner);
						if (splash_spinner != null) splash_spinner.setVisibility(View.VISIBLE);

						View splash_statusText =  mAct.findViewById(R.id.splash_status);
						if(splash_statusText != null) splash_statusText.setVisibility(View.VISIBLE);
					}

					break;
			}
		}

		@Override
		protected void onPostExecute(Integer task) {

			// Runs on the UI thread. For FIRST_START the temp pref is set before firstStart opens
			// the contact screen, and for OUTDATED_VERSION only the dialog is shown.
			switch (task) {
				case FIRST_START:
					Settings_Manager.getInstance().setTempPref(VersionUpdates.FIRST_START, true);
					GeneralUtils.firstStart(mAct);
					break;

				case OUTDATED_VERSION:
					outdatedVersionInfo(mAct);
					break;

				case NORMAL_START:
					if(mAct instanceof SplashScreen_Activity) ((SplashScreen_Activity) mAct).killSplashScreen();
					break;
			}
		}
	}
	
	/**
	 * Opens Contact_Activity with CONTACT_ID -1 and finishes the current activity, after 1000 ms
	 * when coming from the splash screen and at once otherwise. The TimerTask runs on the Timer's
	 * own thread, and mContext must be an Activity.
	 */
	private static void firstStart(final Context mContext) {
		
		TimerTask showContactList = new TimerTask() {
			
			@Override
			public void run() {
				Activity act = (Activity)mContext;
				Intent intent = new Intent(act, Contact_Activity.class);
				intent.putExtra(Contact_Activity.CONTACT_ID, -1);
				act.startActivity(intent);
				act.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				act.finish();
			}
		};
		
		
		long delay = 0;
		
		if(mContext instanceof SplashScreen_Activity) delay = 1000; 
		
		Timer mTimer = new Timer();
		mTimer.schedule(showContactList, delay);
		
	}
	
	/**
	 * Must run before filterString or unfilterString, because both use EURO_STRING, which is
	 * loaded here from the string resources.
	 */
	public static void initAppParameters(Context ctx){
		//Reload picture specific parameters
		PictureUtils.initPicturesParameters(ctx);
		//Reload email specific parameters
		MailConfig.init(ctx);
		//Reload currency specific parameter
		EURO_STRING = ctx.getString(R.string.conversion_type_suffix_euro);
	}
	
	/**
	 * Parses with the device locale; on a parse error the message is logged and null is returned,
	 * so callers must check for null.
	 */
	public static Date stringToDate(String datetxt, String format){

		SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());

		Date date = null;

		try {

			date = formatter.parse(datetxt);

		} catch (ParseException e) {
			Log.e("stringToDate", "Error parsing string: " + e.getLocalizedMessage());
		}

		return date;
	}

	private static String dateToStringyymmddhhmmss(Date d){
		return new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(d);
	}
	
	/**
	 * Built from System.nanoTime, so the value is only good for measuring elapsed time, as
	 * Gestures_Detector does, and not as a clock time.
	 */
	public static long getCurTimeMillis(){
		return System.nanoTime()/1000000;
	}

	/**
	 * Rules are checked in order: empty, leading digit, "pool" in any case, then any of the
	 * characters []/\=+<>:;",*$@. For example, "2a" and "MyPool" are invalid and "Notes 1" is
	 * valid. name must not be null.
	 */
	public static boolean isNameInvalid(String name){

		if(name.isEmpty()) {
			return true;
		}

		// check first character to be no digit
		if(Character.isDigit(name.charAt(0))){
			return true;
		}

		// check folder name to be no "pool"
		if(FileHelper.containsIgnoreCase(name, "pool")){
			return true;
		}

		Pattern p = Pattern.compile("^[^\\[\\]/\\\\=+<>:;\",*$@]+$", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(name);

		return !m.matches();
	}
	
	/************************************************************************************
	 * Creates the name for pictures which has to be uses as recipient 
	 ************************************************************************************/
	public static String createPicName(boolean invite){
		
		if (invite) return "0@@9$"+ dateToStringyymmddhhmmss(new Date())+"@@86$2.jpg";
		else return System.currentTimeMillis()+"@@9$"+dateToStringyymmddhhmmss(new Date())+".jpg";
	}

	/**
	 * Only '.', ':' and ' ' are stripped, so "1.2 3:4" becomes "1234" and other separators such as
	 * '-' stay.
	 */
	public static String datetimeToStringyyyyMMddHHmmss(String datetime) {

		return datetime.replace(".", "").replace(":", "").replace(" ", "");
	}

	public static boolean isValidEmail(CharSequence target) {
		return GeneralHelper.isValidEmail(target);
	}

	public static String dateToString_yyyyMMddHHmmss(Date date) {

		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_yyyyMMddHHmmss, Locale.getDefault());
		return sdf.format(date);
	}

	/************************************************************************************
	 * Methods of filtering and unfiltering characters specific for patset file names
	 *************************************************************************************/

	public static String filterString(String strToFilter) {

		// Null gives an empty string. "%" is escaped first so that the percent signs added by
		// later replacements are not escaped again; for example, "a:b" becomes "a%1b" and a
		// literal "%1" becomes "%01".
		if(strToFilter==null) return "";

		return strToFilter.replace("%", "%0")
				.replace(":", "%1")
				.replace("/", "%2")
				.replace("\\", "%3")
				.replace(".", "%4")
				.replace("*", "%5")
				.replace("?", "%6")
				.replace("\"", "%7")
				.replace("<", "%8")
				.replace(">", "%9")
				.replace("|", "%A")
				.replace("@", "%B")
				.replace(" ", "%C")
				.replace("^","%D")
				.replace(EURO_STRING,"%E")
				.replace(";","%F");
	}

	public static String unfilterString(String strToUnfilter) {

		// Replacements run in reverse order with "%0" last, so "%01" turns back into "%1" instead
		// of ":". This keeps the two methods inverse as long as EURO_STRING does not change
		// between the calls.
		if(strToUnfilter==null || strToUnfilter.equals("")) return "";

		return strToUnfilter.replace("%F",";")
				.replace("%E",EURO_STRING)
				.replace("%D","^")
				.replace("%C", " ")
				.replace("%B","@")
				.replace("%A","|")
				.replace("%9",">")
				.replace("%8","<")
				.replace("%7","\"")
				.replace("%6","?")
				.replace("%5","*")
				.replace("%4",".")
				.replace("%3","\\")
				.replace("%2","/")
				.replace("%1",":")
				.replace("%0","%");
	}
	
	/**
	 * For each attachment, certain user pictures are removed first. An already encrypted file is
	 * then moved into the sent folder under a name stamped with one shared date-time, SCLIP and EB
	 * files are deleted, and any other file is encrypted with the receiver's password into the
	 * sent folder. Each archived file adds its length to the outbox counter.
	 */
	public static void afterSendDataActions(PendingData pd, int transport){

		ArrayList<PendingDataAttachments> attachments = pd.getAttachments();
		File destSubDir= FileManager.sent_mail;
		boolean eraseUserPic;
		
		Date dateTime = new Date();
		
		for(PendingDataAttachments att : attachments) {
			
			//Delete user pic
			eraseUserPic=!WFFile.isValidFile(new File(att.getFilePath())) &&
					(SyncUtils.isDeSyncUserPic(att.getFilePath()) || SyncUtils.isMailUserPic(att.getFilePath()));

			if(eraseUserPic) new File(att.getFilePath()).delete();

			// transport 1 switches to the FTP sent folder, and any other value keeps the mail sent
			// folder; once switched, it stays switched for the remaining attachments of this call.
			if(transport == 1) destSubDir = FileManager.sent_ftp;
			WFFile f = new WFFile(att.getFilePath());
			
			if(FileHelper.isEncrypted(f)){
				long size = f.length();
				FileHelper.move(f.getAbsolutePath(), destSubDir.getAbsolutePath() + File.separator + f.setDateTime(dateTime));
				Outbox_Screen_Manager.updateSentDataSize(size);
			}
			else if (pd.getType() == PendingData.Type.SCLIP || pd.getType() == PendingData.Type.EB) {
				FileHelper.delete(f);
			}
			else{
				
				// The receiver name is read from the WFFile and must match a stored person, since
				// the repo result is dereferenced directly.
				File copiedFile = SecurityUtils.encryptAESFile(PersonRepo.getPersonByName(f.getReceiver()).getGeneralEncPwd(true),
														f,
														destSubDir.getAbsolutePath() + File.separator + f.setDateTime(dateTime));
				
				// The plain file is deleted only when encryption produced a distinct file; on null
				// nothing is counted and the original stays in place.
				if(copiedFile!=null && copiedFile!=f){
					Outbox_Screen_Manager.updateSentDataSize(copiedFile.length());
					f.delete();
				}

			}
		}
	}

	/**
	 * Loaded by initAppParameters from the string resources; filterString and unfilterString both
	 * depend on it.
	 */
	private static String EURO_STRING = "";

	static void playSingleTickSound(Context ctx){
		// Gives a 100 ms vibration only when vibration is enabled in the settings; no sound is
		// played here.
		if(Settings_Manager.getInstance().isVibrationActive()) vibrate(ctx, 100);
	}


	/**
	 * Delivers the name of a directory, otherwise the name part of the file infos
	 */
	public static String getFileName(File f) {
		// For a file, the result is the first element that FileManager.getFileInfos returns for
		// its name.
		if(f.isDirectory()) return f.getName();
		else return FileManager.getFileInfos(f.getName())[0];
	}
	
	
	public static void hideSoftKeyboard(View v){
		
		// Null views are ignored here, while showSoftKeyboard below requires a non-null view.
		if(v!=null){
			InputMethodManager inputManager = (InputMethodManager) v.getContext()
	                .getSystemService(Activity.INPUT_METHOD_SERVICE);

			inputManager.hideSoftInputFromWindow(v.getWindowToken(),0);
		}
	}

    public static void showSoftKeyboard(View view) {

        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

	/************************************************************************************
	 * Sets the max recording duration before starting sound recording
	 ************************************************************************************/
	public static void setRecordMaxLength(boolean sclip){

		int msec;
		
		// The base unit is one second in development mode and one minute otherwise. The limit is
		// then 5 units for sclip recordings, 15 for pid "scpcp" and 60 for everything else; for
		// example, 60 000 × 60 = 3 600 000 ms.
		if(Settings_Manager.getInstance().isDevelopmentActive()) msec = 1000; //1sec short for testing purposes
		else msec = 60000; //1m for final apk

		//Set max duration
		if(sclip){
            Sound_Service_Interface.maxMillisAllowed = msec*5; //Change time to 5m
        }else{
                // A selected person must exist, since its pid is read without a null check.
                if (PersonRepo.getSelectedPerson().getPid().equals("scpcp")) Sound_Service_Interface.maxMillisAllowed = msec * 15; //Change time to 15m
                else Sound_Service_Interface.maxMillisAllowed = msec * 60; //Change time to 1h
		}
	}

	/************************************************************************************
	 * Returns the 15th of next month at 00:00 in ms
	 * ****************************************************************************************/
	public static long nextAboCheckDate(){
		
		Calendar calendar = Calendar.getInstance();
		// The day is set to 15 before the month changes, so a current day of 31 cannot roll into
		// the month after next. For example, a call in March (MONTH 2) sets MONTH 3, giving April
		// 15 at local midnight.
		calendar.set(Calendar.DATE, 15);
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		
		if(month==13){
			month =1;
			year +=1;
		}

		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		return calendar.getTimeInMillis();
	}
	
	/************************************************************************************
	 * Return date of today 00:00 in ms for e.g. reply comparison etc.
	 * ****************************************************************************************/

	public static long mStartOfToday;
	/**
	 * Stores the result in mStartOfToday instead of returning it, so that field reads 0 until this
	 * runs and keeps the old day after midnight until it runs again.
	 */
	public static void startOfToday(){

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		mStartOfToday = calendar.getTimeInMillis();
	}
	
	/************************************************************************************
	 * Method which returns true if the back stack holds any entry.
	 ************************************************************************************/
	public static boolean isOverlayedByFragment(FragmentManager manager){
		
		if(manager.getBackStackEntryCount() == 0) return false;
		else return true;
		
	}
	
	/**
	 * Selects the transition loadAnimation applies; NO_ANIM matches no branch there and leaves the
	 * transaction's animations unchanged.
	 */
	public enum LoadingAnimation {
		
		NO_ANIM,
		FROM_LEFT,
		FROM_TOP,
		FROM_RIGHT,
		FROM_BOTTOM,
		ROTATION,
		FROM_LEFT_TO_RIGHT,
		FROM_RIGHT_TO_LEFT,
	}
	
	/************************************************************************************
	 * Animation method
	 ************************************************************************************/
	
	
	public static void loadAnimation(LoadingAnimation anim, final FragmentTransaction ft){

		// Each branch passes the enter, exit, popEnter and popExit animations and reuses the same
		// pair for the pop direction.
		if(anim.equals(LoadingAnimation.FROM_LEFT))
			ft.setCustomAnimations(R.anim.push_in_from_left,
					R.anim.push_out_to_left,
					R.anim.push_in_from_left,
					R.anim.push_out_to_left);
		
		else if(anim.equals(LoadingAnimation.FROM_TOP))
			ft.setCustomAnimations(R.anim.fast_slide_in_from_top,
					R.anim.fast_slide_out_to_top,
					R.anim.fast_slide_in_from_top,
					R.anim.fast_slide_out_to_top);
		
		else if(anim.equals(LoadingAnimation.FROM_RIGHT))
			ft.setCustomAnimations(R.anim.push_in_from_right,
					R.anim.push_out_to_right,
					R.anim.push_in_from_right,
					R.anim.push_out_to_right);
		
		else if(anim.equals(LoadingAnimation.FROM_BOTTOM))
			ft.setCustomAnimations(R.anim.fast_slide_in_from_bottom,
					R.anim.slide_out_to_bottom,
					R.anim.fast_slide_in_from_bottom,
					R.anim.slide_out_to_bottom);
		
		else if(anim.equals(LoadingAnimation.ROTATION))
			ft.setCustomAnimations(R.anim.rotation_yaxis_in,
					R.anim.rotation_yaxis_out,
					R.anim.rotation_yaxis_in,
					R.anim.rotation_yaxis_out);
		
		else if(anim.equals(LoadingAnimation.FROM_LEFT_TO_RIGHT))
			ft.setCustomAnimations(
					R.anim.push_in_from_left,
					R.anim.push_out_to_right,
					R.anim.push_in_from_left,
					R.anim.push_out_to_right);
		
		else if(anim.equals(LoadingAnimation.FROM_RIGHT_TO_LEFT))
			ft.setCustomAnimations(
					R.anim.push_in_from_right,
					R.anim.push_out_to_left,
					R.anim.push_in_from_right,
					R.anim.push_out_to_left);
		
	}
	

	/************************************************************************************
	 * Method to copy an asset file to the target file
	 ************************************************************************************/	
	public static void copyAssets(Context ctx, String in, File out) {

	    // The asset is opened by its path inside the assets folder; FileOutputStream creates or
	    // truncates the target.
	    AssetManager assetManager = ctx.getAssets();
	    InputStream mIn = null;
	    OutputStream mOut = null;
	    try {
	        mIn = assetManager.open(in);
	        mOut = new FileOutputStream(out);
	        copyFile(mIn, mOut);
	        mIn.close();
	        mOut.flush();
	        mOut.close();
	        

	    } catch(IOException e) {
	        // IO errors are only logged; the caller is not told and a partly written target is
	        // removed.
	        Log.e("tag", "Failed to copy asset file: " + in, e);        
	        closeQuietly(mIn);
	        closeQuietly(mOut);
	        if (mOut != null) out.delete();
	    }  
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}

	private static void copyFile(InputStream in, OutputStream out) throws IOException {
	    // Copies in 1 KB chunks until read returns -1; neither stream is closed here, so
	    // copyAssets closes them.
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
	}

	/**
	 * Same back-stack test as isOverlayedByFragment, but context must be a FragmentActivity.
	 */
	public static boolean environmentBusy(Context context){
		return ((FragmentActivity)context).getSupportFragmentManager().getBackStackEntryCount() == 0 ? false : true;
	}


	public static class FLAVOR{

		public static final String KRYPT = "krypt";
		public static final String DICTANET = "dictanet";
	}

	private static final String DEBUG_BUILD_TYPE = "debug";
	private static final String STORE_BUILD_TYPE = "store";


	public static boolean isBBDevice() {

		// Compares the os.name system property with "qnx".
		return System.getProperty("os.name").equals("qnx");
	}

	public static boolean isDebugBuild(){

		return false;
	}

	public static boolean isExperimentalBuild() {

		return false;
	}

	public static boolean isInternalBuild(){

		return false;
	}

	public static final String DRAGON_TRAINING_ACTIVE = GeneralUtils.class.getName() + ".DRAGON_TRAINING_ACTIVE";
	public static final String DRAGON_TRAINING_FILE = GeneralUtils.class.getName() + ".DRAGON_TRAINING_FILE";
	public static final String DRAGON_TRAINING_OSE = GeneralUtils.class.getName() + ".DRAGON_TRAINING_OSE";

	public static boolean isDragonTrainingMode() {

		// Temp prefs hold strings, so the flag is parsed, and a missing value counts as false.
		String booleanString = Settings_Manager.getInstance().getTempPref(DRAGON_TRAINING_ACTIVE);
		return booleanString != null && Boolean.valueOf(booleanString);
	}

	public static String getDragonTrainingFile() {

		// String.valueOf turns a missing pref into the text "null", not a null reference.
		return String.valueOf(Settings_Manager.getInstance().getTempPref(DRAGON_TRAINING_FILE));
	}

	/**
	 * The test period runs from the app's first installation; without package info it is over.
	 */
	public static boolean isTestPeriod(Context ctx, long period) {
		try {
			return isTestPeriod(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).firstInstallTime, period);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isTestPeriod(long appInitDate, long period) {

		// In development mode the period is divided by 1440, so a 30-day period of 2 592 000 000
		// ms shrinks to 1 800 000 ms, which is 30 minutes.
		period = Settings_Manager.getInstance().isDevelopmentActive() ? period / 1440 : period;

		Date dateNow = new Date();
		// Time elapsed since installation; the test period is active while this is at most the
		// period, boundary included.
		long test = dateNow.getTime() - appInitDate;
		return (test <= period);
	}

	public static boolean hasFeature(Context ctx, String feature){

		return ctx.getPackageManager().hasSystemFeature(feature);
	}

	public static final long mDayInterval = 1000L * 60 * 60 * 24;
	public static final long mThirtyDayInterval = 1000L * 60 * 60 * 24 * 30;

	/**
	 * Unwraps ContextWrapper layers through getBaseContext until an Activity is found; a null
	 * context or one that is neither yields null.
	 */
	public static Activity getActivity(Context context) {
		if (context == null)return null;
		else if (context instanceof Activity) return (Activity) context;
		else if (context instanceof ContextWrapper) return getActivity(((ContextWrapper) context).getBaseContext());
		return null;
	}
}
