/*
 * Builds and holds the app's folder tree under the external files directory and offers helpers for
 * copying, moving, naming, sizing and cleaning files in it. loadLocalStructure must run first,
 * because every other method reads the static folder fields it fills (root, temp, drafts and the
 * data/in, out, sent and sclip subfolders). getFileInfos splits a file name into base name,
 * attachment number, file type, zip flag and encryption flag. manageTempFiles encrypts pending
 * recordings from temp into drafts and deletes the rest. initFileStructure writes a contact
 * picture, falling back to a bundled dummy image.
 */
package de.dorrotix.dictanet_1.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Environment;

import androidx.fragment.app.FragmentActivity;

import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.jHelper.FileHelper;
import de.dorrotix.jHelper.Logger;
import de.dorrotix.jHelper.SplitUtils;
import de.dorrotix.viewer.utils.Ext_Utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

public class FileManager {

	public static final String APP_FILENAME_PREFIX = "Sclip";
	/**
	 * Folder fields stay null until loadLocalStructure assigns them; temp, drafts and root are
	 * read by the cleanup and picture methods below.
	 */
	public static File root;
	public static File data;
	public static File contacts;
	public static File drafts;
	public static File temp;
	public static File in, in_ftp, in_mail, in_import, in_split;
	public static File out, out_ftp, out_mail, out_export;
	public static File sent, sent_mail, sent_ftp;
	public static File sclip, e_doc_dossier,  e_doc_tray, e_doc_dossier_appointment, e_doc_download, e_doc_dossier_deadline, journal;
	/**
	 * Public Downloads folder of the device, resolved once when the class loads rather than by
	 * loadLocalStructure.
	 */
	public static File device_download_dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

	private static final String LOCAL_CONTACTS_FOLDER = "contacts";
	private static final String LOCAL_TEMP_FOLDER = "temp";
	private static final String LOCAL_DATA_FOLDER = "data";
	private static final String LOCAL_JOURNAL_DATA_FOLDER = "journal";
	private static final String LOCAL_SIDE_DRAFTS_FOLDER = "drafts";
	private static final String LOCAL_SIDE_IN_FOLDER = "in";
	private static final String LOCAL_SIDE_OUT_FOLDER = "out";
	private static final String LOCAL_SIDE_SENT_FOLDER = "sent";
	private static final String LOCAL_SPLITTED_DATA_FOLDER = "splitted";
	private static final String LOCAL_SCLIP_DATA_FOLDER = "sclip";
	private static final String LOCAL_E_DOC_DOSSIER_FOLDER = "Akten";
	private static final String LOCAL_E_DOC_TRAY_FOLDER = "Postkorb";
	private static final String LOCAL_E_DOC_DOSSIER_APPOINTMENT_FOLDER = "Terminsakten";
	private static final String LOCAL_E_DOC_DOSSIER_DEADLINE_FOLDER = "Fristenakten";
	private static final String LOCAL_E_DOC_DOWNLOAD_FOLDER = "download";
	private static final String LOCAL_TRANSPORT_FTP_FOLDER = "ftp";
	private static final String LOCAL_TRANSPORT_IMPORT_FOLDER = "import";
	private static final String LOCAL_TRANSPORT_EXPORT_FOLDER = "export";
	private static final String LOCAL_TRANSPORT_MAIL_FOLDER = "mail";

	/**
	 * Set by manageTempFiles to the absolute path of the last draft it encrypted from temp.
	 */
	public static String reloadFilePath;

	public static final String DS_EXTENSION = ".!ds";
	public static final String WLAN_EXTENSION = ".wlan";

	public static final String SEARCHGUID_EXTENSION = ".searchGUID";

	public static final String MAIL_SUBJECT_DICTANET = "!DNGo";
	public static final String MAIL_SUBJECT_SMTP = "SMTP Test";
	public static final String MAIL_SUBJECT_DEFAULT = "Sclip Sprachnachricht";

	public static final String MAIL_FIELDS_SEPARATOR = "_";

	public static final String MAIL_FIELD_FROM_SCPCP = "!scpcp:";
	public static final String MAIL_FIELD_FROM_DNPCP = "!dnpcp:";
	public static final String MAIL_FIELD_FROM_DNTEC = "!dntec:";
	public static final String MAIL_FIELD_FROM_DNOSE = "!dnose:";
	public static final String MAIL_FIELD_FROM_DNAPP = "!dnapp:";

	public static final String MAIL_FIELD_FROM_DNPCR = "!dnpcr:";

	/**
	 * Regex form (escaped caret) for String.split, while the next constant is the literal caret
	 * used when joining.
	 */
	public static final String MAIL_SUBJECT_SEPARATOR = "\\^";
	public static final String MAIL_NAME_SUBJECT_SEPARATOR = "^";
	public static final String MAIL_NAME_SEPARATOR = "~";

	public static final String MAIL_DATETIME_ENDING = "h";

	/**
	 * Shared with the file filter in manageTempFiles, which needs a field because an anonymous
	 * class cannot assign a local variable.
	 */
	static String uid;
	public static final String STR_SPACER = " ";
	public static final String STR_EMPTY = "";
	public static final String OWN_PIC_PIC_EXTENSION = ".0";

	private static String DOC_VIEWER_TEMP_PREFIX = "DVTPrefix_";

	private static final String ZIP_EXT_RE = "zip";
	private static final String ENC_EXT_RE = "enc|dec|cip";
	private static final String FILE_EXT_RE = "(?i)(wav|jpe|jpg|jpeg|png|gif|bmp|rtf|htm|fin|pdf|flg|erl|m4a|sqlite|dn|xml|bak|dra|who|uer|push|llk|!sync|dn4u|searchGUID|txt|eb)";
	private static final String ATT_EXT_RE = "[\\d]+";
	/**
	 * A caret followed by exactly two digits; getFileInfos matches it against the last three
	 * characters of a Sclip base name.
	 */
	private static final String ATT_EXT_IS_SCLIP_NAME_RE = "\\^\\d{2}";
	/**
	 * The (?i) sits after the escaped dot, so only the extension letters match without regard to
	 * case.
	 */
	public static final String PIC_EXT_RE = "\\.(?i)(jpe|jpg|jpeg|png|gif|bmp)";
	private static final String PIC_EXT = "jpe|jpg|jpeg|png|gif|bmp";

	private static String TAG = "FileManager";


	/**
	 * getExternalFilesDir creates each directory if it is missing, so this single call builds the
	 * whole tree; nested folders are given as paths under data, for example data/in/ftp.
	 */
	public static void loadLocalStructure(Context act) {
		root = act.getExternalFilesDir("");
		data = act.getExternalFilesDir(LOCAL_DATA_FOLDER);
		contacts = act.getExternalFilesDir(LOCAL_CONTACTS_FOLDER);
		temp = act.getExternalFilesDir(LOCAL_TEMP_FOLDER);
		drafts = act.getExternalFilesDir(LOCAL_DATA_FOLDER + File.separator + LOCAL_SIDE_DRAFTS_FOLDER);
		in = act.getExternalFilesDir(LOCAL_DATA_FOLDER + File.separator + LOCAL_SIDE_IN_FOLDER);
		in_ftp = act.getExternalFilesDir(LOCAL_DATA_FOLDER + File.separator + LOCAL_SIDE_IN_FOLDER + File.separator + LOCAL_TRANSPORT_FTP_FOLDER);
		in_import = act.getExternalFilesDir(LOCAL_DATA_FOLDER + File.separator + LOCAL_SIDE_IN_FOLDER + File.separator + LOCAL_TRANSPORT_IMPORT_FOLDER);
		in_mail = act.getExternalFilesDir(LOCAL_DATA_FOLDER + File.separator + LOCAL_SIDE_IN_FOLDER + File.separator + LOCAL_TRANSPORT_MAIL_FOLDER);
		in_split = act.getExternalFilesDir(LOCAL_DATA_FOLDER + File.separator + LOCAL_SIDE_IN_FOLDER + File.separator + LOCAL_SPLITTED_DATA_FOLDER);
		out = act.getExternalFilesDir(LOCAL_DATA_FOLDER + File.separator + LOCAL_SIDE_OUT_FOLDER);
		out_ftp = act.getExternalFilesDir(LOCAL_DATA_FOLDER + File.separator + LOCAL_SIDE_OUT_FOLDER + File.separator + LOCAL_TRANSPORT_FTP_FOLDER);
		out_mail = act.getExternalFilesDir(LOCAL_DATA_FOLDER + File.separator + LOCAL_SIDE_OUT_FOLDER + File.separator + LOCAL_TRANSPORT_MAIL_FOLDER);
		out_export = act.getExternalFilesDir(LOCAL_DATA_FOLDER + File.separator + LOCAL_SIDE_OUT_FOLDER + File.separator + LOCAL_TRANSPORT_EXPORT_FOLDER);
		sent = act.getExternalFilesDir(LOCAL_DATA_FOLDER + File.separator + LOCAL_SIDE_SENT_FOLDER);
		sent_ftp = act.getExternalFilesDir(LOCAL_DATA_FOLDER + File.separator + LOCAL_SIDE_SENT_FOLDER + File.separator + LOCAL_TRANSPORT_FTP_FOLDER);
		sent_mail = act.getExternalFilesDir(LOCAL_DATA_FOLDER + File.separator + LOCAL_SIDE_SENT_FOLDER + File.separator + LOCAL_TRANSPORT_MAIL_FOLDER);
		sclip = act.getExternalFilesDir(LOCAL_DATA_FOLDER + File.separator + LOCAL_SCLIP_DATA_FOLDER);
		e_doc_dossier = act.getExternalFilesDir(LOCAL_DATA_FOLDER + File.separator + LOCAL_SCLIP_DATA_FOLDER + File.separator + LOCAL_E_DOC_DOSSIER_FOLDER);
		e_doc_tray = act.getExternalFilesDir(LOCAL_DATA_FOLDER + File.separator + LOCAL_SCLIP_DATA_FOLDER + File.separator + LOCAL_E_DOC_TRAY_FOLDER);
		e_doc_dossier_appointment = act.getExternalFilesDir(LOCAL_DATA_FOLDER + File.separator + LOCAL_SCLIP_DATA_FOLDER + File.separator + LOCAL_E_DOC_DOSSIER_APPOINTMENT_FOLDER);
		e_doc_dossier_deadline = act.getExternalFilesDir(LOCAL_DATA_FOLDER + File.separator + LOCAL_SCLIP_DATA_FOLDER + File.separator + LOCAL_E_DOC_DOSSIER_DEADLINE_FOLDER);
		e_doc_download = act.getExternalFilesDir(LOCAL_DATA_FOLDER + File.separator + LOCAL_SCLIP_DATA_FOLDER + File.separator + LOCAL_E_DOC_DOWNLOAD_FOLDER);
		journal = act.getExternalFilesDir(LOCAL_DATA_FOLDER + File.separator + LOCAL_JOURNAL_DATA_FOLDER);
	}

	/**
	 * File.equals compares paths, so only the five sclip top folders themselves count, never files
	 * or subfolders inside them.
	 */
	public static boolean isDossierTopLevel(File file) {
		if (file.equals(FileManager.e_doc_dossier)
				|| file.equals(FileManager.e_doc_tray)
				|| file.equals(FileManager.e_doc_dossier_appointment)
				|| file.equals(FileManager.e_doc_dossier_deadline)
				|| file.equals(FileManager.e_doc_download)
		) {
			return true;
		}
		return false;
	}


	/**
	 * Returns true only for MEDIA_MOUNTED; read-only and every other state show an alert instead,
	 * which requires context to be a FragmentActivity or the cast fails.
	 */
	public static boolean checkExternalStorageAvailability(Context context) {
		boolean mExternalStorageAvailable;
		boolean mExternalStorageWriteable = true;
		String state = Environment.getExternalStorageState();

		switch (state) {
			case Environment.MEDIA_MOUNTED:
				// We can read and write the media
				mExternalStorageAvailable = true;
				break;
			case Environment.MEDIA_MOUNTED_READ_ONLY:
				// We can only read the media
				mExternalStorageAvailable = true;
				mExternalStorageWriteable = false;
				Alert_Dialog.showDialog(((FragmentActivity) context).getSupportFragmentManager(),
						Alert_Dialog.newInstance(R.string.dialog_header_attention, R.layout.dialog_info_body,
								R.string.dialog_msg_attention_ext_store_not_writable, null));
				break;
			default:
				// Something else is wrong. It may be one of many other states, but all we need
				//  to know is we can neither read nor write
				mExternalStorageAvailable = mExternalStorageWriteable = false;
				Alert_Dialog.showDialog(((FragmentActivity) context).getSupportFragmentManager(),
						Alert_Dialog.newInstance(R.string.dialog_header_error, R.layout.dialog_info_body,
								R.string.dialog_msg_error_ext_store_not_available, null));
				break;
		}
		return (mExternalStorageAvailable && mExternalStorageWriteable);
	}


	/**
	 * Copies the stream into a new file and closes the stream.
	 *
	 * @param source source stream
	 * @param destPath path of the destination file
	 * @return the written file, or null on error
	 */
	public static File local_copyFile(InputStream source, String destPath) {
		// Copies in 1 KB chunks until read reports no more bytes.
		byte[] buffer = new byte[1024];
		int read;
		File outfile = null;
		OutputStream out = null;
		try {
			outfile = new File(destPath);
			out = new FileOutputStream(outfile);
			while ((read = source.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			// The stream and output are nulled after closing so that a later exception cannot
			// close them again in the catch block.
			source.close();
			source = null;
			out.close();
			out = null;
			return outfile;
		} catch (IOException e) {
			Logger.log("Local_copyFile", e);
			closeQuietly(source);
			// out is non-null only once the output file was opened, so the partial file is deleted
			// only if it was actually created.
			if (out != null) {
				closeQuietly(out);
				outfile.delete();
			}
		}
		return null;
	}

	/**
	 * Null-tolerant close that swallows IOException.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}



	// file helpers handed on to jHelper's FileHelper
	public static File local_copyFile(String src, String dst) { return FileHelper.copy(src, dst); }

	public static File local_moveFile(String src, String dst) { return FileHelper.move(src, dst); }

	public static boolean local_deleteFile(File file) { return FileHelper.delete(file); }

	public static File local_CreateNewFile(String path, int type) { return FileHelper.create(path, type); }

	public static boolean isEncoded(File file) { return FileHelper.isEncrypted(file); }

	public static boolean endsWithIgnoreCase(String source, String extension) { return FileHelper.endsWithIgnoreCase(source, extension); }

	public static File copyInputStreamToFile(InputStream in, File newFile) { return FileHelper.copyInputStreamToFile(in, newFile); }

	public static File bitmapToFileConverter(Bitmap bmp, String path, int quality) { return FileHelper.bitmapToFileConverter(bmp, path, quality); }

	// Deletes the pictures (taken or picked) left in temp
	public static void removeAllTmpPicsFromTempFolder() {
		// The whole name must match, e.g. "shot.JPG" matches but "shot.jpg.enc" does not, because
		// the extension has to be last.
		File[] pics = temp.listFiles((dir, name) -> name.matches(".*" + PIC_EXT_RE));
		if (pics != null)
			for (File f : pics)
				f.delete();
	}

	/* Input stream to file converter
	 * @param is - input stream
	 * @param path - path and name of output file
	 * @return - file if success or null
	 */
	public static File inputStreamToFileConverter(InputStream is, String path) {
		// Decodes the stream as an image, closes it, and writes the bitmap at quality 100 to path.
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		closeQuietly(is);
		return FileHelper.bitmapToFileConverter(bitmap, path, 100);
	}

	/**
	 * Strips leading and trailing runs of dots and spaces, e.g. " ..name. " becomes "name".
	 */
	public static String trim(String value) {
        value = value.replaceAll("^[. ]+", "");
        value = value.replaceAll("[ .]+$", "");
		return value;
	}

	/**
	 * Returns {base name, attachment ext, file ext, zip flag, enc flag}, each extension with its
	 * leading dot and empty if absent. Only the last path segment is parsed, and a name without a
	 * dot returns itself plus four empty strings.
	 */
	public static String[] getFileInfos(String file) {
		String name = file;
		String[] segments = name.split(File.separator);
		if (segments.length > 1)
			name = segments[segments.length - 1];
		segments = name.split("\\.");
		if (segments.length <= 1)
			return new String[]{name, STR_EMPTY, STR_EMPTY, STR_EMPTY, STR_EMPTY};

		int segmentCount = segments.length;
		StringBuilder nameWithoutExt = new StringBuilder();
		String encFlag = STR_EMPTY;
		String zipFlag = STR_EMPTY;
		String attExt = STR_EMPTY;
		String fileExt = STR_EMPTY;

		// Walks the dot segments from the end. A segment may take a slot only while every slot to
		// its right that is nearer the name is still empty, so the order must be
		// name.att.ext.zip.enc, and once a segment falls into the name all earlier ones do too.
		// For "Sclip_abc.01.wav.zip.enc" the result is {"Sclip_abc", ".01", ".wav", ".zip",
		// ".enc"}.
		for (int i = segmentCount - 1; i >= 0; i--) {
			String s = segments[i];
			if (encFlag.isEmpty() && zipFlag.isEmpty() && fileExt.isEmpty() && attExt.isEmpty() &&
					nameWithoutExt.length() == 0 && s.matches(ENC_EXT_RE)) {
				encFlag = "." + s;
			} else if (zipFlag.isEmpty() && fileExt.isEmpty() && attExt.isEmpty() &&
					nameWithoutExt.length() == 0 && s.matches(ZIP_EXT_RE)) {
				zipFlag = "." + s;
			} else if (fileExt.isEmpty() && attExt.isEmpty() && nameWithoutExt.length() == 0 &&
					s.matches(FILE_EXT_RE)) {
				fileExt = "." + s;
			} else if (attExt.isEmpty() && nameWithoutExt.length() == 0 && s.matches(ATT_EXT_RE)) {
				attExt = "." + s;
			} else {
				if (nameWithoutExt.length() > 0) nameWithoutExt.insert(0, ".");
				nameWithoutExt.insert(0, s);
			}
		}
		// For "Sclip_x^12.3.wav" the base "Sclip_x^12" ends in "^12", so ".3" is folded back into
		// the name, giving {"Sclip_x^12.3", "", ".wav", "", ""}.
		if (nameWithoutExt.toString().startsWith("Sclip_")) {
			// Bei Sclip-Dateinamen die Att-Ext nur eliminieren, wenn sie dem Sclip-Muster entspricht.
			int nameLength = nameWithoutExt.length();
			String tail = nameWithoutExt.substring(nameLength - 3, nameLength);
			if (!tail.endsWith("!") && tail.matches(ATT_EXT_IS_SCLIP_NAME_RE) && !attExt.isEmpty()) {
				nameWithoutExt.append(attExt);
				attExt = STR_EMPTY;
			}
		} else 	if (nameWithoutExt.length() == 0 && !attExt.isEmpty()) {
			// Bei Sclip-Dateinamen ohne Prefix nach dem Löschen der Dateiendungen ggf. die "Cut" Numerierung übernehmen
			nameWithoutExt = new StringBuilder(attExt.substring(1));
			attExt = STR_EMPTY;
		}
		return new String[]{nameWithoutExt.toString(), attExt, fileExt, zipFlag, encFlag};
	}

	// Returns the last dot-separated segment of the file name, including the dot
	@Deprecated
    public static String getExtension(String fileName) {
        // "a.b.wav" gives ".wav"; a name without a dot gives "." followed by the whole name.
        String[] segments = fileName.split("\\.");
        return "." + segments[segments.length - 1];
    }

	/**
	 * Runs only while the sound service is not bound. The filter's true return marks a file for
	 * deletion, and its false branch does the encryption work as a side effect of listing.
	 */
	static void manageTempFiles() {
		// clear the TEMP storage; unencrypted recordings are stored encrypted in drafts first
		if (temp != null && !Sound_Service_Conn.isBound()) {
			// uid is reset and then taken from each wav file the filter reaches, so files listed
			// after a wav file are renamed with that wav's uid.
			uid = null;
			File[] files = temp.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {

					// Invalid names, already encrypted files and split parts are deleted without
					// being encrypted.
					if (!WFFile.isValidFile(pathname) || FileHelper.isEncrypted(pathname) || SplitUtils.isSplit(pathname.getName()))
						return true;

					WFFile wff = new WFFile(pathname.getAbsolutePath());
					if (Ext_Utils.isWav(wff.getName()))
						uid = wff.getUID();

					// A file whose uid already has a password entry is deleted rather than
					// re-encrypted.
					if (Custom_Application.getRepoFilePassword().getData(wff.getUID()) != null) {
						return true;
					}

					Person p = PersonRepo.getPersonByName(wff.getReceiver());

					String length = "--:--";
					// The draft name gets the length field "--:--" and, below, the uid gathered
					// above.
					wff = new WFFile(wff.setLength(length));

					// Encrypts with the receiver's general password into drafts; the temp original
					// is removed only when a distinct output file came back.
					File df = SecurityUtils.encryptAESFile(p.getGeneralEncPwd(true), pathname, drafts.getAbsolutePath() + File.separator + wff.setUID(uid));

					if (df != null && !pathname.equals(df)) {
						pathname.delete();
						reloadFilePath = df.getAbsolutePath();
					}
					return false;
				}
			});
			if (files != null && files.length > 0) {
				for (File f : files) {
					f.delete();
				}
			}
		}

		// Always removes root/debug.txt, even when temp was skipped, so root must already be set.
		File debugFile = new File(root, "debug.txt");
		if (debugFile.exists()) {
			FileHelper.delete(debugFile);
        }
	}

	// Deletes leftover .htm files from the temp folder
	public static class asyncDeleteRemnantHtmFiles extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			if (temp != null) {
				File[] files = temp.listFiles(new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						return pathname.getName().endsWith(".htm");
					}
				});
				if (files != null) {
					for (File f : files) {
						f.delete();
					}
				}
			}
					return null;
		}
	}

	/**
	 * Breadth-first walk with a queue of directories; the total adds the length of every entry,
	 * directories included, and is 0 for null or missing input.
	 */
	static long getFileSize(final File file) {
		if (file == null || !file.exists())
			return 0;
		if (!file.isDirectory())
			return file.length();
		final List<File> dirs = new LinkedList<File>();
		dirs.add(file);
		long result = 0;
		while (!dirs.isEmpty()) {
			final File dir = dirs.remove(0);
			if (!dir.exists())
				continue;
			final File[] listFiles = dir.listFiles();
			if (listFiles == null || listFiles.length == 0)
				continue;
			for (final File child : listFiles) {
				result += child.length();
				if (child.isDirectory())
					dirs.add(child);
			}
		}
		return result;
	}


	/**
	 * Returns an empty string if root does not exist; otherwise writes a picture named by
	 * GeneralUtils.createPicName into contactPicDirPath and returns its absolute path.
	 */
	public static String initFileStructure(Context mContext, String contactPicDirPath, String picPath, boolean bitOfInvite) {
		if (root.exists()) {
			String picName = GeneralUtils.createPicName(bitOfInvite);
			String existingPicPath = picPath != null
					&& !picPath.isEmpty()
					&& new File(picPath).exists()
					? picPath
					: null;

			String destinationFilePath = contactPicDirPath + File.separator + picName;

			File picFile = null;
            if (existingPicPath != null) {
                // The contact picture key is re-pointed to the copy even if the copy returned
                // null, in which case the dummy below is written to the same destination.
                picFile = FileHelper.copy(existingPicPath, destinationFilePath);
                PictureUtils.replaceContactPicKey(destinationFilePath, picPath);
            }

			if (picFile == null) {
				// Fallback when no usable picture exists or copying failed: the raw silhouette is
				// decoded and written under a marked dummy name.
				InputStream rawPic = mContext.getResources().openRawResource(R.raw.silhouette_gay);
				try {
					picFile = inputStreamToFileConverter(rawPic, markAsDummyPic(destinationFilePath, bitOfInvite));
				} finally {
					closeQuietly(rawPic);
				}
				// mark the DUMMY pic with an Exif Tag (value = "silhouette")
				PictureUtils.setExIfAttr(picFile, ExifInterface.TAG_USER_COMMENT, "silhouette");
			}

			return picFile.getAbsolutePath();
		}
		return STR_EMPTY;
	}

	/**
	 * 'Marks' the DUMMY picture with a suffix before ".jpg" so it can be identified as a dummy later:
	 * "@@86$2" for an invite, "@@86$1" otherwise.
	 * For example: 20220516135435_1.jpg -> 20220516135435_1@@86$1.jpg
	 *
	 * @param picPath path of the picture file
	 * @param isInvite true for an invite
	 * @return the marked path, or the unchanged path if it contains no ".jpg"
	 */
	private static String markAsDummyPic(String picPath, boolean isInvite) {
		// Uses the first ".jpg" in the whole path, case-sensitive; an index of 0 leaves the path
		// unchanged.
		int picPathExtIndex = picPath.indexOf(".jpg");
		if (picPathExtIndex > 0) {
			picPath = picPath.substring(0, picPathExtIndex);
			return isInvite ? picPath + "@@86$2.jpg" : picPath + "@@86$1.jpg";
		}
		return picPath;
	}


}
