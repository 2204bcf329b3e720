/*
 * Imports a file given by an intent's path URI on a background AsyncTask. prepareSclipImport
 * stores the activity, the URI and the sender found from the name in static fields, then starts
 * the task, which copies those values into its own fields when it is constructed. Encrypted files
 * are decrypted with the sender's password and copied into the import folder under their original
 * name; plain files are named from their sound properties, copied there, and the source is removed
 * if its path contains "Sclip". Progress and errors are shown on the UI thread through the stored
 * activity, and success refreshes the inbox.
 */
package de.dorrotix.dictanet_1.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.components.custom_slidingdrawer.Vertical_Bottom_SlidingDrawer;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.data_lists.Inbox_Screen_Manager;
import de.dorrotix.dictanet_1.components.main_screen.AppMode;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.fragments.Loading_Fragment;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Interface;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.jHelper.FileHelper;

import java.io.File;

class ImportExternalSclipsTool {

    private static FragmentActivity mAct;
    /**
     * Starts as the dummy person and is replaced by each prepareSclipImport call that parses a
     * sender from the name.
     */
    private static Person importSclipOwner = PersonRepo.getDummyPerson();
    private static Uri mData = null;
    private static File decryptedFile = null;

    /**
     * Prepares and starts the import
     *
     * @param act
     */
    static void prepareSclipImport(FragmentActivity act, Intent intent) {
        try {
            mData = intent.getData();
            decryptedFile = null;
            mAct = act;
            // The file name is taken from the last segment of the URI path.
            File f = new File(mData.getPath());
            String fileName = f.getName();
            // A valid WF name gives the sender directly, an "Sclip_" name gives the text between
            // the first "~" and the next "^", and any other name only shows the error dialog.
            if (WFFile.isValidFile(new File(mData.getPath()))) {
                WFFile wf = new WFFile(mData.getPath());
                importSclipOwner = PersonRepo.getPersonByName(wf.getSender());
                importSclip();
            } else if (fileName.startsWith("Sclip_")) {
                importSclipOwner = PersonRepo.getPersonByName((fileName.split("~"))[1].split("\\^")[0]);
                importSclip();
            } else {
                //Gives Alert
                Alert_Dialog.showDialog(
                        mAct.getSupportFragmentManager(),
                        Alert_Dialog.newInstance(
                                R.string.dialog_header_error,
                                R.layout.dialog_info_body,
                                R.string.IMPORT_SCLIP_FAILURE,
                                null
                        )
                );
            }

        } catch (ArrayIndexOutOfBoundsException e) {
            // Thrown when an "Sclip_" name has no "~"; the same dialog as for unknown names
            // follows.
            e.printStackTrace();
            //Gives Alert
            Alert_Dialog.showDialog(
                    mAct.getSupportFragmentManager(),
                    Alert_Dialog.newInstance(
                            R.string.dialog_header_error,
                            R.layout.dialog_info_body,
                            R.string.IMPORT_SCLIP_FAILURE,
                            null
                    )
            );

        }
    }

    private static void importSclip() {

        // The task is always started with FINISH_DECODE, the only option onPostExecute acts on.
        new decryptingImportedFile().execute(decryptingImportedFile.FINISH_DECODE);

    }

    /**
     * Async decrypting task
     *
     */
    private static class decryptingImportedFile extends AsyncTask<Integer, Integer, Boolean> {

        /**
         * Progress codes travel through publishProgress to onProgressUpdate, while FINISH_DECODE
         * is passed as the task parameter.
         */
        private final static int SHOW_PROGRESS_DIALOG = 0;
        private final static int HIDE_DIALOG = 1;
        private static final int FINISH_DECODE = 2;
        private final static int ERROR_OPENING_SOUND_FILE = 4;

        /**
         * The task parameter is kept here for onPostExecute.
         */
        private int option;

        /**
         * Snapshot of the static state taken at construction, so a later prepareSclipImport call
         * does not change what a running task imports.
         */
        private final Uri mData = ImportExternalSclipsTool.mData;
        private final Person importSclipOwner = ImportExternalSclipsTool.importSclipOwner;
        private File decryptedFile = null;

        decryptingImportedFile() {
        }

        @Override
        protected Boolean doInBackground(Integer... integers) {

            // Runs off the UI thread; onProgressUpdate shows the loading fragment on the UI
            // thread.
            publishProgress(SHOW_PROGRESS_DIALOG);

            option = integers[0];

            if (FileHelper.isEncrypted(mData.getPath())) {

                decryptedFile = de.dorrotix.jHelper.security.SecurityUtils.decryptAESFile(
                        importSclipOwner.getGeneralEncPwd(false),
                        new File(mData.getPath()),
                        de.dorrotix.jHelper.security.SecurityUtils.KeyMode.DORROTIX
                );

                // A failed decrypt hides the loader and shows the error alert, which also resets
                // the main container.
                if (decryptedFile == null) {
                    publishProgress(HIDE_DIALOG);
                    publishProgress(ERROR_OPENING_SOUND_FILE);
                    return false;
                } else {
                    publishProgress(HIDE_DIALOG);

                    // The decrypted content is copied under the name of the original encrypted
                    // file.
                    if (decryptedFile.isFile()) {

                        //DICTANET FILE WAS PASSED
                        FileHelper.copy(
                                decryptedFile.getAbsolutePath(),
                                FileManager.in_import.getAbsolutePath()
                                        + File.separator
                                        + new File(mData.getPath()).getName()
                        );
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {
                // EXTERNAL FILE
                decryptedFile = new File(mData.getPath());

                publishProgress(HIDE_DIALOG);

                if (decryptedFile.isFile()) {

                    String path = decryptedFile.getAbsolutePath();

                    // An empty name means the sound service was unbound or could not open the
                    // file.
                    String recordName = GetRecordNameFromSoundfileProps(path, importSclipOwner);

                    if (recordName.equals("")) {
                        // ERROR -> SHOW ALERT
                        publishProgress(ERROR_OPENING_SOUND_FILE);
                        return false;
                    } else {
                        FileHelper.copy(
                                path,
                                FileManager.in_import.getAbsolutePath()
                                        + File.separator
                                        + recordName
                        );
                        // The source is deleted only when its full path contains "Sclip"; the copy
                        // in the import folder remains.
                        if (path.contains("Sclip")) FileHelper.delete(new File(path));
                    }
                    return true;
                } else {
                    return false;
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            // Runs on the UI thread with the codes published by doInBackground.
            switch(values[0]){
                case SHOW_PROGRESS_DIALOG:
                    FragmentUtils.show(mAct.getSupportFragmentManager(), R.id.app_main_container, Loading_Fragment.TAG, Loading_Fragment.newInstance(R.string.LOCAL_GENERAL_LOADING), GeneralUtils.LoadingAnimation.NO_ANIM);
                    break;

                case HIDE_DIALOG:
                    FragmentUtils.remove(mAct.getSupportFragmentManager(), Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
                    break;

                case ERROR_OPENING_SOUND_FILE:
                    Alert_Dialog.showDialog(
                            mAct.getSupportFragmentManager(),
                            Alert_Dialog.newInstance(
                                    R.string.dialog_header_error,
                                    R.layout.dialog_info_body,
                                    R.string.LOADING_FILE_ERROR,
                                    null
                            )
                    );
                    // After the error dialog the main container is put back to its defaults.
                    Main_Container_Fragment.getInstance(mAct).setDefaults();
                    break;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {

            switch (option) {
                case FINISH_DECODE:
                    if (success) {

                        //Inbox List needs to be updated
                        mAct.sendBroadcast(new Intent(Inbox_Screen_Manager.ACTUALIZE_INBOX_DATA_LIST));

                        // The bottom drawer is opened only in the default app mode, and only if it
                        // is closed.
                        if (AppMode.getMode() == AppMode.DEFAULT
                                && !Vertical_Bottom_SlidingDrawer.bot_slider.isOpened()) {
                            Vertical_Bottom_SlidingDrawer.bot_slider.animateOpen();
                        }
                    }
                    break;
            }
        }

        /**
         * Same steps as ImportData.getFilenameFromAudioProps, but run on the task's background
         * thread: returns "" when the service is unbound or cannot open the file, otherwise a WF
         * name with the given sender, the owner as receiver and ".wav" appended.
         */
        String GetRecordNameFromSoundfileProps(String filepath, Person sender) {

            String converted_name = "";

            if (Sound_Service_Conn.isBound()) {
                Sound_Service_Conn.getInstance().getServiceI().CreateNewRecFile();
                Sound_Service_Conn.getInstance().getServiceI().setDecFilePath(filepath);

                if (Sound_Service_Conn.getInstance().getServiceI().openFile()) {

                    String recTitle = Sound_Service_Conn.getInstance().getServiceI().getTitle();
                    String recPrio = String.valueOf(Sound_Service_Conn.getInstance().getServiceI().getPrio());
                    String recFileNr = Sound_Service_Conn.getInstance().getServiceI().getFileNr();
                    String recDatetime = Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().GetDateTime();
                    String recPlayLength =
                            Sound_Service_Interface.samplePositionToString(Sound_Service_Conn.getInstance().getServiceI().getSampleSizeinMillis());
                    // Fixed slicing turns "YYYY-MM-DD hh:mm:ss" into "DD-MM-YYYY " and "hh$mm$ss".
                    String rDate = recDatetime.substring(8, 10) + "-" + recDatetime.substring(5, 7) + "-" + recDatetime.substring(0, 4) + " ";
                    String rTime = recDatetime.substring(11, 13) + "$" + recDatetime.substring(14, 16) + "$" + recDatetime.substring(17, 19);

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

                // The service is reset after any open attempt, successful or not.
                Sound_Service_Conn.getInstance().getServiceI().runAction(Sound_Service_Interface.ACTION_RESET);
            }
            return converted_name;
        }

    }

}
