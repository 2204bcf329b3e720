/*
 * Imports a file handed to the app through an intent's content URI: it copies the stream into the
 * temp folder, accepts it only if its name marks it as encrypted, picture or PDF, and moves it
 * into the import folder. manage then picks the sender and a WF-style file name by one of three
 * routes: an already valid WF name, a name starting with "Sclip_", or any other file, which is
 * attributed to the owner. It encrypts the file into the import folder if it is not encrypted yet,
 * then either opens non-audio files in the viewer or starts an async decode for audio. Any
 * exception along the way is logged and ends in the same failure dialog, which, like the viewer
 * path, casts the context to MainActivity.
 */
package de.dorrotix.dictanet_1.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.custom_slidingdrawer.Vertical_Bottom_SlidingDrawer;
import de.dorrotix.dictanet_1.components.custom_slidingdrawer.Vertical_Top_SlidingDrawer;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.data_lists.Data_List_Layout;
import de.dorrotix.dictanet_1.components.data_lists.Inbox_Screen_Manager;
import de.dorrotix.dictanet_1.components.main_screen.Main_Screen;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Interface;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item_Adapter;
import de.dorrotix.jHelper.ExtensionHelper;
import de.dorrotix.jHelper.FileHelper;
import de.dorrotix.viewer.Viewer;
import de.dorrotix.viewer.utils.Ext_Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImportData {

    /**
     * A null URI does nothing at all: no file is created and no dialog is shown.
     */
    public static void manage(Context ctx, Intent intent) {
        Uri uri = intent.getData();
        try {
            if (uri != null) {
                File file = getFileFromIntent(ctx, uri);
                // A null file (non-content URI, unreadable stream, name resolving outside temp,
                // failed write) or an unsupported name falls to the else branch below.
                if (file != null && isValid(file)) {

                    // From here on every branch may move the file again and reassigns file, so an
                    // earlier reference must not be reused.
                    file = FileHelper.move(file.getAbsolutePath(), new File(FileManager.in_import, file.getName()).getAbsolutePath());
                    WFFile wf;
                    // The dummy person is used only if no branch below replaces it; p supplies the
                    // password for the audio decode at the end.
                    Person p = PersonRepo.getDummyPerson();
                    if (WFFile.isValidFile(file)) {
                        wf = new WFFile(file.getName());
                        // The sender comes from the parsed WF name, and the file is not renamed on
                        // this route.
                        p = PersonRepo.getPersonByName(wf.getSender());
                    } else if (file.getName().startsWith("Sclip_")) {
                        // The sender name is the text between the first "~" and the next "^"; a
                        // name without "~" throws ArrayIndexOutOfBoundsException, which the outer
                        // catch turns into the failure dialog.
                        p = PersonRepo.getPersonByName((file.getName().split("~"))[1].split("\\^")[0]);
                        // Plain Sclip files are read through the sound service to build the name
                        // and are parked in temp; encrypted ones get a name parsed from the file
                        // name itself and stay in the import folder.
                        if (!FileHelper.isEncrypted(file)) {
                            String wfName = getFilenameFromAudioProps(file.getAbsolutePath(), p);
                            // An empty name means the sound service was unbound or could not open
                            // the file; throwing sends this to the catch and its failure dialog.
                            if (wfName.isEmpty()) throw new IOException("Sound file properties unavailable");
                            file = FileHelper.move(file.getAbsolutePath(),
                                    new File(FileManager.temp, wfName).getAbsolutePath()
                            );
                        } else {
                            String wfName = getFileNameFromSclip(file.getName());
                            file = FileHelper.move(file.getAbsolutePath(),
                                    new File(FileManager.in_import, wfName).getAbsolutePath()
                            );
                        }
                        wf = new WFFile(file.getName());
                    } else {
                        // Any other accepted file is recorded as sent by the owner to the owner,
                        // with empty size, title and number fields, a fresh GUID and no timestamp,
                        // and it keeps its own extension.
                        Person sender = PersonRepo.getOwnerPerson();
                        // The extension includes the dot, e.g. "scan.pdf" gives ".pdf"; a name
                        // with no dot makes substring(-1) throw, which ends in the failure dialog.
                        String extension = file.getName().substring(file.getName().lastIndexOf("."));
                        String wfName = WFFile.generateFilename(
                                sender.getName(),
                                sender.getName(),
                                "",
                                "0", //WHEN IMPORTING, SET PRIO TO ZERO !
                                "",
                                "",
                                Main_Container_Fragment.getGuid(),
                                null
                        ) + extension;

                        file = FileHelper.move(file.getAbsolutePath(),
                                new File(FileManager.temp, wfName).getAbsolutePath());
                        wf = new WFFile(file.getName());
                    }

                    // The item is built from the file at its current, still unencrypted location,
                    // before the encrypted copy is written.
                    Viewer_Data_Item item = new Viewer_Data_Item(file);

                    // Unencrypted files get an encrypted copy in the import folder, named by what
                    // wf.setFileStatus("1") returns.
                    if (!FileHelper.isEncrypted(file)) {
                        SecurityUtils.encryptAESFile(
                                PersonRepo.getOwnerPerson().getGeneralEncPwd(true),
                                file,
                                FileManager.in_import.getAbsolutePath() + File.separator + wf.setFileStatus("1")
                        );
                    }
                    // Anything that is neither ".wav.enc" nor WAV goes to the viewer; audio is
                    // decoded in the background with the sender's password.
                    if (!FileHelper.endsWithIgnoreCase(file.getName(), ".wav.enc") && !ExtensionHelper.isWav(file.getName())) {
                        openNonAudioImport(ctx, file);
                    } else {
                        new Data_List_Layout.Async_DecodeItem(ctx, item, p.getPass(), 0).execute();
                    }
                } else {
                    // A rejected or unreadable import is removed before the failure dialog is
                    // shown.
                    FileHelper.delete(file);
                    showImportFailure(ctx);
                }
            }
        } catch (Exception e) {
            Log.e("File Import Error", "Import failed", e);
            showImportFailure(ctx);
        }
    }

    /**
     * Requires ctx to be a MainActivity; this single error dialog serves every failure in manage.
     */
    private static void showImportFailure(Context ctx) {
        Alert_Dialog.showDialog(
                ((MainActivity) ctx).getSupportFragmentManager(),
                Alert_Dialog.newInstance(
                        R.string.dialog_header_error,
                        R.layout.dialog_info_body,
                        R.string.IMPORT_SCLIP_FAILURE,
                        null
                )
        );
    }

    /**
     * Rebuilds a WF name from fixed character positions of an encrypted Sclip name: the sender
     * runs from char 19 to the first "~", the receiver from there to the first "^", and the style
     * lies between the first and last "^".
     */
    private static String getFileNameFromSclip(String name) {

        // Chars 6-10 have dots turned into dashes and the year always comes from the device clock,
        // e.g. "12.03" gives "12-03-" plus the current year; chars 12-16 likewise become e.g.
        // "14$05$00".
        String recDate = name.substring(6, 11).replace(".", "-") + "-" + Calendar.getInstance().get(Calendar.YEAR);
        String recTime = name.substring(12, 17).replace(".", "$") + "$" + "00";
        String sender = name.substring(19, name.indexOf("~"));
        String receiver = name.substring(name.indexOf("~") + 1, name.indexOf("^"));
        String style = name.substring(name.indexOf("^") + 1, name.lastIndexOf("^"));
        // The five characters after the last "^" lose their dots and get a "00" prefix, e.g.
        // "01.23" becomes "000123"; everything after them is the extension.
        String size = "00" + name.substring(name.lastIndexOf("^") + 1, name.lastIndexOf("^") + 6).replace(".", "");
        String extension = name.substring(name.lastIndexOf("^") + 6);
        String prio = String.valueOf(Main_Screen.NO_PRI);

        // A leading "!" on the extension marks high priority and is stripped, e.g. "!.wav" gives
        // HIGH_PRI and ".wav"; otherwise the priority is NO_PRI.
        if (extension.startsWith("!")) {
            prio = String.valueOf(Main_Screen.HIGH_PRI);
            extension = extension.substring(1);
        }

        return WFFile.generateFilename(
                sender,
                receiver,
                size,
                prio,
                WFFile.convertFromWF(style),
                "",
                WFFile.generateGUID(),
                recDate + " " + recTime
        ) + extension;
    }

    private static void openNonAudioImport(Context ctx, File file) {
        // new Handler() binds to the calling thread's Looper; half a second later the pager is
        // switched to the main view and both sliding drawers are closed before the file is
        // attached and shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (((MainActivity) ctx).mPager.getCurrentItem() != Constants.ViewPager.MAIN_VIEW) {
                    ((MainActivity) ctx).mPager.setCurrentItem(Constants.ViewPager.MAIN_VIEW, true);
                }
                if (Vertical_Top_SlidingDrawer.top_slider.isOpened()) {
                    Vertical_Top_SlidingDrawer.top_slider.animateClose();
                }
                if (Vertical_Bottom_SlidingDrawer.bot_slider.isOpened()) {
                    Vertical_Bottom_SlidingDrawer.bot_slider.animateClose();
                }
                // attachItem moves the file: the viewer opens it where it now is
                Viewer_Data_Item item = new Viewer_Data_Item(Main_Container_Fragment.getMainScreenInstance(ctx).attachItem(file));
                // The viewer reads from temp and decodes with the owner's general password,
                // opening the list's first and only entry with its drawer disabled.
                Bundle args = new Bundle();
                args.putString(Viewer.ROOT_PATH, FileManager.temp.getAbsolutePath());
                args.putString(Viewer.DECODE_PWD, PersonRepo.getOwnerPerson().getGeneralEncPwd(false));
                args.putInt(Viewer.OPEN_ITEM, 0);
                args.putBoolean(Viewer.DISABLE_DRAWER, true);

                CopyOnWriteArrayList<Viewer_Data_Item> list = new CopyOnWriteArrayList<>();
                list.add(item);

                Viewer.show(
                        ((MainActivity) ctx).getSupportFragmentManager(),
                        R.id.home_screen_container,
                        Viewer.newInstance(
                                ((MainActivity) ctx),
                                args,
                                null,
                                new Viewer_Data_Item_Adapter(list, R.layout.viewer_data_item, R.id.vdi_counter_container, false)
                        )
                );

                ((MainActivity) ctx).sendBroadcast(new Intent(Inbox_Screen_Manager.ACTUALIZE_INBOX_DATA_LIST));
            }
        }, 500);
    }

    /**
     * Builds a WF file name from the properties of the given sound file.
     * Returns an empty string if the sound service is not bound or the file cannot be opened.
     */
    static String getFilenameFromAudioProps(String filepath, Person sender) {
        String converted_name = "";

        if (Sound_Service_Conn.isBound()) {
            // A fresh record is prepared in the service and pointed at the file before openFile
            // reads its properties.
            Sound_Service_Conn.getInstance().getServiceI().CreateNewRecFile();
            Sound_Service_Conn.getInstance().getServiceI().setDecFilePath(filepath);

            if (Sound_Service_Conn.getInstance().getServiceI().openFile()) {

                String recTitle = Sound_Service_Conn.getInstance().getServiceI().getTitle();
                String recPrio = String.valueOf(Sound_Service_Conn.getInstance().getServiceI().getPrio());
                String recFileNr = Sound_Service_Conn.getInstance().getServiceI().getFileNr();
                String recDatetime = Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().GetDateTime();
                String recPlayLength =
                        Sound_Service_Interface.samplePositionToString(Sound_Service_Conn.getInstance().getServiceI().getSampleSizeinMillis());
                // recDatetime is sliced by fixed positions, so "YYYY-MM-DD hh:mm:ss" becomes
                // "DD-MM-YYYY " and "hh$mm$ss"; a shorter string throws
                // StringIndexOutOfBoundsException.
                String rDate = recDatetime.substring(8, 10) + "-" + recDatetime.substring(5, 7) + "-" + recDatetime.substring(0, 4) + " ";
                String rTime = recDatetime.substring(11, 13) + "$" + recDatetime.substring(14, 16) + "$" + recDatetime.substring(17, 19);

                // The given person is the sender and the owner the receiver; no GUID is passed and
                // ".wav" is appended.
                converted_name = WFFile.generateFilename(
                        sender.getName(),
                        PersonRepo.getOwnerPerson().getName(),
                        recPlayLength,
                        recPrio,
                        recTitle,
                        recFileNr,
                        null,
                        rDate + rTime
                ) + ".wav";
            }

            // The service is reset whether or not openFile succeeded.
            Sound_Service_Conn.getInstance().getServiceI().runAction(Sound_Service_Interface.ACTION_RESET);
        }
        return converted_name;
    }

    private static File getFileFromIntent(Context ctx, Uri uri) {

        String scheme = uri.getScheme();
        // Only content URIs are copied; any other scheme yields null and the import is rejected.
        if ("content".equals(scheme)) {
            InputStream stream = null;
            try {
                ContentResolver resolver = ctx.getContentResolver();
                stream = resolver.openInputStream(uri);
                if (stream == null) return null;

                String name = getContentName(resolver, uri);
                File file = new File(FileManager.temp, name);
                // Names that resolve outside temp, e.g. ones containing "../", are refused so the
                // copy cannot be written elsewhere.
                if (!isInsideFolder(FileManager.temp, file)) {
                    stream.close();
                    return null;
                }

                return writeStreamToFile(stream, file);

            } catch (Exception e) {
                // Errors are logged and null is returned, while the finally block closes the
                // stream on every path.
                Log.e("File Import Error", "Import failed", e);
            } finally {
                if (stream != null) try { stream.close(); } catch (IOException ignored) { }
            }
        }
        return null;
    }

    /**
     * Reads DISPLAY_NAME from the first row of the query and returns null if that column is
     * absent.
     */
    private static String getContentName(ContentResolver resolver, Uri uri) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        try {
            cursor.moveToFirst();
            int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            if (nameIndex >= 0) {
                return cursor.getString(nameIndex);
            } else {

                return null;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Compares canonical paths against the base plus a trailing separator, so a sibling folder
     * such as "temp2" does not count as inside "temp".
     */
    private static boolean isInsideFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    /**
     * The decision rests on the file name alone, not on its content.
     */
    private static boolean isValid(File file) {
        String name = file.getName();
        return Ext_Utils.isEnc(name) || Ext_Utils.isPic(name) || Ext_Utils.isPDF(name);
    }

    /**
     * Copies in 1 KB chunks until read returns -1; any exception is logged and gives null, and the
     * input stream is left for the caller to close.
     */
    private static File writeStreamToFile(InputStream in, File file) {
        try {
            OutputStream out = new FileOutputStream(file);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.close();
            return file;
        } catch (Exception e) {
            Log.e("MainActivity", "InputStreamToFile exception: " + e.getMessage());
            return null;
        }
    }
}
