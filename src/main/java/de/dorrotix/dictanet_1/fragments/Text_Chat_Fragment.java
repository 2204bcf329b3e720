/*
 * Lets the user type a text message and turns it into a temporary .txt file that the bottom-bar
 * actions attach, archive encrypted, copy to the clipboard or share. `onCreateView` switches both
 * action bars to their STM configuration, registers this fragment for bottom-bar callbacks and
 * blocks pager swiping; `onDetach` re-enables swiping, and `onDestroy` and `onDetach` reconfigure
 * both bars for the current page. The file is written lazily by `saveSTM` on the first action that
 * needs it and is reused afterwards. Archive and attach only set a flag, show a loading screen and
 * schedule `onCancel` one second later; `onCancel` then does the flagged work, deletes the file
 * and removes both fragments.
 */
package de.dorrotix.dictanet_1.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.dorrotix.components.Custom_EditText_Typeface;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.main_screen.AppMode;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Record;
import de.dorrotix.dictanet_1.components.tool_bars.Main_Bottom_Action_Bar;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.SecurityUtils;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.jHelper.FileHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class Text_Chat_Fragment extends Fragment implements Main_Bottom_Action_Bar.btmBarButtonActions {

    public static final String TAG = Text_Chat_Fragment.class.getName();
    /**
     * Static, so it holds the input view of the most recently created instance.
     */
    private static Custom_EditText_Typeface message;
    /**
     * Stays null until `saveSTM` succeeds. Since every caller saves only while it is null, later
     * actions reuse the first saved text even if the input changes afterwards.
     */
    private File stm;
    /**
     * Set by `onArchive` and `onAttach` and read only in `onCancel`, which carries out the pending
     * attach or archive before deleting the file.
     */
    private boolean _saved, _attached;
    private Main_Bottom_Action_Bar btm_bar;

    public static Text_Chat_Fragment newInstance(){

        return new Text_Chat_Fragment();

    }

    // Called to have the fragment instantiate its user interface view.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (container == null) {

            return null;

        }

        LinearLayout view = (LinearLayout) inflater.inflate(
                R.layout.fragment_text_chat, container, false);

        message = view.findViewById(R.id.text_chat_input);

        // The host must be `MainActivity`; the bars and the pager are reached through its fields,
        // and the cast fails otherwise.
        MainActivity mainActivity = (MainActivity) getContext();
        mainActivity.topActBar.set_STM_Config();

        btm_bar = mainActivity.bottomActBar;
        btm_bar.setButtonActions_Listener(this);
        btm_bar.set_Viewer_STM_Config();
        ((MainActivity) getContext()).mPager.setUserInputEnabled(false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // `ADJUST_RESIZE` shrinks the layout above the keyboard while this screen is active;
        // `onPause` restores `ADJUST_PAN`.
        message.requestFocus();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        GeneralUtils.showSoftKeyboard(message);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ((MainActivity) getContext()).bottomActBar.config(((MainActivity) getContext())
                .mPager.getCurrentItem());
        ((MainActivity) getContext()).topActBar.config(((MainActivity) getContext())
                .mPager.getCurrentItem());

        GeneralUtils.hideSoftKeyboard(message);

    }

    @Override
    public void onDetach() {
        // Re-enables the pager swiping that `onCreateView` turned off.
        super.onDetach();

        ((MainActivity) getContext()).bottomActBar.config(((MainActivity) getContext())
                .mPager.getCurrentItem());
        ((MainActivity) getContext()).topActBar.config(((MainActivity) getContext())
                .mPager.getCurrentItem());
        ((MainActivity) getContext()).mPager.setUserInputEnabled(true);

        GeneralUtils.hideSoftKeyboard(message);

    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        GeneralUtils.hideSoftKeyboard(message);

    }

    @Override
    public void onCancel() {

        // Order matters: attaching and archiving both read `stm`, so they run before it is
        // deleted. Both run if both flags are set; a plain cancel only deletes the file.
        if(_attached && stm != null){

            attachSTM();

        }

        if(_saved && stm != null){

            archiveSTM();

        }

        if(stm != null){

            stm.delete();

        }

        // Removes the loading screen that `onArchive` or `onAttach` showed; this is harmless when
        // none is showing.
        FragmentUtils.remove(((FragmentActivity) (getContext())).getSupportFragmentManager(),
                Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);

        FragmentUtils.remove(getParentFragmentManager(), Text_Chat_Fragment.TAG,
                GeneralUtils.LoadingAnimation.FROM_TOP);

    }

    @Override
    public void onArchive() {

        // Set before the delayed `onCancel`, which archives only when this flag is true.
        _saved = true;

        FragmentUtils.show(((MainActivity) getContext()).getSupportFragmentManager(),
                R.id.app_main_container, Loading_Fragment.TAG,
                Loading_Fragment.newInstance(R.string.progress_dialog_capturing),
                GeneralUtils.LoadingAnimation.NO_ANIM);

        // If saving fails, `stm` stays null, so no toast appears and `onCancel` skips the archive.
        if(stm == null){

            saveSTM();

        }

        if(stm != null) Toast.makeText(getActivity(), R.string.attachment_saved, Toast.LENGTH_LONG).show();

        btm_bar.set_Viewer_STM_Config();

        // After 1000 ms on the main looper, `onCancel` archives, cleans up and closes; the loading
        // screen stays up meanwhile.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                onCancel();

            }

        }, 1000);

    }

    @Override
    public void onAttach() {

        // Empty input does nothing: no flag, no file and no closing.
        if(!message.getText().toString().isEmpty()){

            _attached = true;

            FragmentUtils.show(((MainActivity) getContext()).getSupportFragmentManager(),
                    R.id.app_main_container, Loading_Fragment.TAG,
                    Loading_Fragment.newInstance(R.string.progress_dialog_capturing),
                    GeneralUtils.LoadingAnimation.NO_ANIM);

            if(stm == null){

                saveSTM();

            }

            // Moves the record action to its pause state only in the default app mode.
            if(AppMode.getMode() == AppMode.DEFAULT){

                Main_Screen_Action_Record.getInstance().mainStateToPauseState(getContext());

            }

            if(stm != null) Toast.makeText(getActivity(), R.string.attachment_added, Toast.LENGTH_LONG).show();

            btm_bar.set_Viewer_STM_Config();

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {

                    onCancel();

                }

            }, 1000);

        }

    }

    @Override
    public void onClipboard() {

        File copiedFile = null;

        // Works on a copy in the temp folder named with the owner's name and ending ".1.txt".
        // `stm` itself stays in place for later actions, and nothing happens if saving or copying
        // fails.
        if(stm == null){

            saveSTM();

        }

        if(stm != null){

            String src = stm.getAbsolutePath();
            String filename = WFFile.generateFilename(PersonRepo.getOwnerPerson().getName(), PersonRepo.getOwnerPerson().getName(), "", "0", "", "", null, null) + ".1.txt";
            String dest = FileManager.temp.getAbsolutePath() + File.separator + filename;
            copiedFile = FileHelper.copy(src, dest);

        }

        if(copiedFile != null && copiedFile.exists()){

            WFFile tmpFile = new WFFile(copiedFile.getAbsolutePath());
            btm_bar.clipboardAction(tmpFile);

        }


    }

    @Override
    public void onShare() {

        File copiedFile = null;

        // Same copy step as `onClipboard`, but the copy goes to the share action.
        if(stm == null){

            saveSTM();

        }

        if(stm != null){

            String src = stm.getAbsolutePath();
            String filename = WFFile.generateFilename(PersonRepo.getOwnerPerson().getName(), PersonRepo.getOwnerPerson().getName(), "", "0", "", "", null, null) + ".1.txt";
            String dest = FileManager.temp.getAbsolutePath() + File.separator + filename;
            copiedFile = FileHelper.copy(src, dest);

        }

        if(copiedFile != null && copiedFile.exists()){

            WFFile tmpFile = new WFFile(copiedFile.getAbsolutePath());
            btm_bar.shareAction(tmpFile);

        }
    }

    /**
     * The name comes from the picture-name generator with ".jpg" swapped for ".txt". The text is
     * written as UTF-8 with one trailing newline. An IOException is logged, the partial file is
     * removed and stm is left null.
     */
    private void saveSTM(){

        String stm_text = message.getText().toString();

        try {

            // The file is assigned before writing, so the catch block can delete a partly written
            // file.
            stm = new File(FileManager.temp, GeneralUtils.createPicName(false).replace(".jpg", ".txt"));

            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(stm.getAbsolutePath()), StandardCharsets.UTF_8))) {
                writer.write(stm_text);
                writer.newLine();
                writer.flush();
                writer.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
            if (stm != null) {
                stm.delete();
            }
            stm = null;
        }
    }

    /**
     * Hands the temp file itself, not a copy, to the main screen's `attachItem`.
     */
    private void attachSTM(){

        Main_Container_Fragment.getMainScreenInstance(getContext()).attachItem(stm);

    }

    /**
     * Builds a name from the owner's name and the chat title string, with status "2" applied
     * through `WFFile`. It then writes an AES-encrypted copy of `stm` under that name into the
     * import folder, using the owner's general encryption password.
     */
    private void archiveSTM(){

        String filename = WFFile.generateFilename(PersonRepo.getOwnerPerson().getName(),
                PersonRepo.getOwnerPerson().getName(), "", "0",
                getString(R.string.txt_chat_title), "", null, null) + ".txt";
        // This `WFFile` is built only to derive the status-marked file name used in the next step.
        WFFile tmpFile = new WFFile((FileManager.in_import.getAbsolutePath() + File.separator + filename));

        String enc_file = FileManager.in_import.getAbsolutePath() + File.separator
                + tmpFile.setFileStatus("2");

        SecurityUtils.encryptAESFile(PersonRepo.getOwnerPerson().getGeneralEncPwd(true), stm, enc_file);

    }

}
