/*
 * Drives the send action of the dictation screen. execute shows a loading overlay and checks that
 * a recording, a sound item or an attachment exists. It then calls send once, guarded by the
 * mSending flag on a lazily created shared instance. send stops any running recording and asks
 * sendingIsPossible whether the selected recipient has a usable transport; if so, it stores each
 * attachment, builds a PendingData job and hands it to SendData.send. When a recipient lacks a
 * channel or a password, a transport or password dialog opens instead; its cancel, no and yes
 * buttons, and a confirmed valid password, clear the flag and remove the overlay so a later
 * execute can start over.
 */
package de.dorrotix.dictanet_1.components.main_screen.actions;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.components.dialog.Basic_Dialog;
import de.dorrotix.components.dialog.Input_Dialog;
import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.custom_view_pager.BaseLayout_ViewPager;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.main_screen.AppMode;
import de.dorrotix.dictanet_1.components.main_screen.AttachmentsListItem;
import de.dorrotix.dictanet_1.components.main_screen.Main_Screen;
import de.dorrotix.dictanet_1.db_room.db.PendingData;
import de.dorrotix.dictanet_1.db_room.db.PendingDataAttachments;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.fragments.Loading_Fragment;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.services.SendData;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.Constants;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.SecurityUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.jHelper.GeneralHelper;

import java.util.ArrayList;

public class Main_Screen_Action_Send {
    /**
     * Holds the password dialog opened by showPasswordDialog, so that its OK handler, which runs
     * later, can read the typed value and set an error on it; each call replaces the stored
     * dialog.
     */
    private static Basic_Dialog encodingDialog = null;
    /**
     * Guards against starting a second send: execute only calls send while this is false, send
     * overwrites it with its own transport check, and the dialog handlers reset it to false.
     */
    private boolean mSending = false;
    public static Main_Screen_Action_Send mInstance = null;

    /**
     * Lazily creates the single shared instance; the static dialog handlers reach the sending flag
     * through it, so they and execute see the same state.
     */
    public static Main_Screen_Action_Send getInstance() {
        if (mInstance == null) {
            mInstance = new Main_Screen_Action_Send();
        }
        return mInstance;
    }

    /**
     * Acts only outside the default app mode. The loading overlay is shown before the content
     * check and taken down again when nothing can be sent; when send goes ahead, the overlay is
     * left in place.
     */
    public void execute(final Context ctx) {
        if (AppMode.getMode() != AppMode.DEFAULT) {
            final MainActivity act = (MainActivity) ctx;
            FragmentUtils.show(act.getSupportFragmentManager(), android.R.id.content, Loading_Fragment.TAG, Loading_Fragment.newInstance(R.string.dialog_msg_sending), GeneralUtils.LoadingAnimation.NO_ANIM);
            boolean isConditionsFulfilled = conditionsFulfilled(ctx);
            if (!isConditionsFulfilled)
                FragmentUtils.remove(act.getSupportFragmentManager(), Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
            // When content exists but a send is already in progress, neither branch runs, so a
            // repeated tap does not start a second job.
            if (   !isConditionsFulfilled
                && GeneralHelper.isNullOrEmpty(Main_Screen.getSubjectInput().getText().toString())
                   ) { // nothing to send and no subject -> visual response on the subject input
                Main_Screen.getSubjectInput().performClick();
            } else if (   isConditionsFulfilled
                       && !isSending()
                          ) {
                // The flag is set before send is called, and send then replaces it with the result
                // of its own transport check.
                setSending(true);
                send(act);
            }
        }
    }

    public void setSending(boolean pSending) {
        this.mSending = pSending;
    }

    public boolean isSending() {
        return mSending;
    }


    /**
     * Expects PersonRepo to have a selected person. The encryption choice made first can still be
     * overridden below for an invisible owner or for the dragon report.
     */
    public void send(MainActivity act) {
        // Send type defaults to 3. It stays 3 only when the owner is selected and the user is not
        // visible; otherwise it becomes 0. For SPEECHMAIL recipients, a password equal to the
        // fixed marker string counts as no password, so isEnc is false.
        int iSendObj = 3;
        // determine if encryption process is necessary for selected contact
        boolean isEnc = (PersonRepo.getSelectedPerson().getType() == Person.Type.SPEECHMAIL) ? !PersonRepo.getSelectedPerson().getGeneralEncPwd(false).isEmpty() &&
                !PersonRepo.getSelectedPerson().getGeneralEncPwd(false).equals("encrypted by ra-micro") :
                !PersonRepo.getSelectedPerson().getGeneralEncPwd(false).isEmpty();
        // check if recording is running -> stop
        Main_Screen_Action.getInstance().stopCurFileCanon(act);
        // Training mode skips the transport check. Otherwise sendingIsPossible may open a dialog
        // and return false, in which case nothing below runs and the dialog handles the rest of
        // the attempt.
        if (GeneralUtils.isDragonTrainingMode() || sendingIsPossible(act)) // sending available
            setSending(true);
        else setSending(false);
        if (isSending()) {
            // collect attached files for the data transfer process
            ArrayList<PendingDataAttachments> fileList = new ArrayList<>();
            // get attached files
            Main_Screen main_screen_instance = Main_Container_Fragment.getMainScreenInstance(act);
            if (main_screen_instance != null) {
                for (AttachmentsListItem cur : main_screen_instance.getAttachedItemList()) {
                    // Each attachment is stored under the current GUID from
                    // Main_Container_Fragment, the same GUID set on the job below, with an empty
                    // third field; it is inserted into the repository once per list item before
                    // the job starts.
                    PendingDataAttachments curPendingDataAttachments = new PendingDataAttachments(
                                                                                Main_Container_Fragment.getGuid(),
                                                                                cur.getDataItem().getFilePath(),
                                                                                ""
                                                                        );
                    fileList.add(curPendingDataAttachments);
                    // -> insert data item into pending_data_attachments table
                    Custom_Application.getRepoPendingDataAttachments().insert(curPendingDataAttachments);
                }
            }
            // owner without visible user: send type 3 and no encryption, otherwise send type 0
            if (PersonRepo.getSelectedPerson().equals(PersonRepo.getOwnerPerson()) &&
                    !Settings_Manager.getInstance().isUserVisible()) {
                // Example: the owner selected while isUserVisible() is false gives type 3 and no
                // encryption; any other contact, or the owner while visible, gives type 0 with
                // isEnc as computed above.
                isEnc = false;
            } else {
                iSendObj = 0;
            }
            PendingData sendData = new PendingData(PersonRepo.getSelectedPerson(), iSendObj, isEnc);
            sendData.setGuid(Main_Container_Fragment.getGuid());
            sendData.setPriority(Main_Screen.getPriority());
            sendData.setTitle(Main_Screen_Action.getInstance().getTitle());
            sendData.setDossier(Main_Screen_Action.getInstance().getFileNr());
            if (                   GeneralUtils.isDragonTrainingMode()
                || Main_Screen_Action.getInstance().getTitle().equals(act.getString(R.string.ca_dragon_subject)) ) { // dragon report exception
                // The dragon report, sent in training mode or titled with the dragon subject
                // string, always goes out unencrypted and gets a language instead of destination
                // 0: German only when the training file is the German PDF, English otherwise.
                sendData.setEncrypted(false);
                if (GeneralUtils.getDragonTrainingFile().equals("dragon_training_de.pdf"))
                    sendData.setLanguage("de-DE");
                else sendData.setLanguage("en-GB");
            }
            else sendData.setDestination(0);
            sendData.setAttachments(fileList);

            // process combined sending method
            new SendData.send(act, sendData, true).execute();
            // The training sample (sent from the contacts page) is handed to sending: training
            // ends and the dictation page is shown, which returns to normal when the send is done.
            if (GeneralUtils.isDragonTrainingMode()) {
                // Training state is cleared only after the job has been handed over, so the dragon
                // checks above still saw training mode.
                Settings_Manager.getInstance().removeTempPref(GeneralUtils.DRAGON_TRAINING_ACTIVE);
                act.mPager.setCurrentItem(BaseLayout_ViewPager.MAIN_VIEW, true);
            }
            // The mail person is left out of the dictation statistics. For all others, the current
            // sample length in milliseconds is recorded under today's start timestamp.
            if (PersonRepo.getSelectedPerson() != PersonRepo.getMailPerson()) {
                // collect dictation statistics
                act.getRepoHistory().upsertDictation(GeneralUtils.mStartOfToday, (long) Sound_Service_Conn.getInstance().getServiceI().getSampleSizeinMillis());
            }
            // Reset after the job is built, so the next dictation starts with empty meta data.
            act.meta_data = new Bundle(); // reset meta data
        }
    }

    /**
     * True when any of three sources has something to send: a valid sound file on a bound service,
     * an existing sound item, or attachments on the main screen. Evaluation stops at the first
     * true operand.
     */
    public boolean conditionsFulfilled(Context ctx) {
        return
                   (Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().validSoundFile())
                || (Sound_Service_Conn.getInstance().getServiceI().getSoundItem() != null)
                || Main_Container_Fragment.getMainScreenInstance(ctx).existAttachments();
    }

    /**
     * Decides by recipient kind, and each false result comes with a dialog that lets the user fix
     * the cause. Dummy, mail and SPEECHMAIL recipients need no checks here and always pass.
     */
    private static boolean sendingIsPossible(Context ctx) {
        boolean isSendingPossible = true;
        Person selected = PersonRepo.getSelectedPerson();
        if (selected == PersonRepo.getDummyPerson()) {}
        else if (    selected == PersonRepo.getMailPerson()
                || selected.getType() == Person.Type.SPEECHMAIL /* mvz */) {}
        else if (selected == PersonRepo.getOwnerPerson()) {
            // The owner is checked in this order: an invisible user passes; otherwise at least one
            // global channel (mail or FTP) must be active, and then an owner password must be set.
            if (!Settings_Manager.getInstance().isUserVisible()) { /* user invisible -> nothing to check */
                ;
            }
            // no transport channel active -> ask for activation
            else if (!( Settings_Manager.getInstance().isCommChannelMailActive()
                          || Settings_Manager.getInstance().isCommChannelFTPActive() ) ) {
                showTransportDialog(ctx, (PersonRepo.getOwnerPerson()));
                isSendingPossible = false;
            }
            else if (selected.getGeneralEncPwd(false).isEmpty()) {
                showPasswordDialog(ctx);
                isSendingPossible = false;
            }
        } // standard scenario -> send to selected recipient via configured transport media
        else if (   (Settings_Manager.getInstance().isCommChannelFTPActive() && selected.isCommActive(Person.Right.FTP) && !selected.getGeneralEncPwd(false).isEmpty())
                 || (Settings_Manager.getInstance().isCommChannelMailActive() && selected.isCommActive(Person.Right.MAIL) && !selected.getMail().isEmpty()) )
            ;
        else {
            // Other contacts need one usable route. FTP needs the global channel, the contact's
            // active FTP right and a password; mail needs the global channel, the contact's active
            // mail right and a non-empty address. If neither route works, the transport dialog is
            // shown.
            showTransportDialog(ctx, selected);
            isSendingPossible = false;
        }
        return isSendingPossible;
    }

    /**
     * Picks the contact mask type, the return mode and the message from the person type. Types
     * other than owner and contact return without showing any dialog.
     */
    private static void showTransportDialog(final Context mContext, final Person contact) {
        final int contactMaskType;
        final int returnMode;
        final int msg;
        switch (contact.getType()) {
            case Person.Type.OWNER: {
                contactMaskType = Constants.Contacts.USER_OPTIONS;
                returnMode = Constants.Contacts.RETURN_TYPE_MAIL;
                msg = R.string.NO_RELEVANT_TRANSPORT_OWNER;
                break;
            } case Person.Type.CONTACT: {
                contactMaskType = Constants.Contacts.CONTACT_OPTIONS;
                boolean isEncPreferred = !contact.getGeneralEncPwd(false).isEmpty();
                // Example: a contact with a password gives return mode NONE and msg -1, which
                // selects the yes/no activation dialog below; without a password it gives return
                // mode PWD and the password-needed message.
                returnMode = isEncPreferred ? Constants.Contacts.RETURN_TYPE_NONE : Constants.Contacts.RETURN_TYPE_PWD;
                msg = isEncPreferred ? -1 : // transport activation dialog for contact with password
                        R.string.DESYNC_TRANSPORT_PWD_NEEDED; // message for contact without password
                break;
            } default: {
                return;
            }
        }
        // msg -1 marks the activation case. Any real message id shows an info dialog instead,
        // whose OK opens the contact mask and leaves the sending flag unchanged.
        if (msg != -1) {
            Alert_Dialog.showDialog(((FragmentActivity)mContext).getSupportFragmentManager(), Alert_Dialog.newInstance(
                      R.string.dialog_header_tip
                     ,R.layout.dialog_info_body
                     ,msg
                     ,new ArrayList<Basic_Dialog.Button>() {{
                        // OK opens the contact mask with the mask type and return mode chosen above.
                        add(new Basic_Dialog.Button(R.string.dialog_ok, () -> ((MainActivity)mContext).launchContactMask(contact.getId(), contactMaskType, returnMode)));
                        // Cancel ends the attempt: the flag is cleared and the loading overlay
                        // removed, so execute can be called again.
                        add(new Basic_Dialog.Button(R.string.dialog_cancel, () -> {
                            Main_Screen_Action_Send.getInstance().setSending(false);
                            final MainActivity act = (MainActivity) mContext;
                            FragmentUtils.remove(act.getSupportFragmentManager(), Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
                        }));
                     }}
            ));
        } else {
            // -> Do you want to activate it now?
            Alert_Dialog.showDialog(((FragmentActivity)mContext).getSupportFragmentManager(), Alert_Dialog.newInstance(
                     R.string.dialog_header_tip
                    ,R.layout.dialog_info_body
                    ,R.string.NO_RELEVANT_TRANSPORT
                    ,new ArrayList<Basic_Dialog.Button>() {{
                        // Yes works per channel. A contact right that exists but is inactive is
                        // granted when the global channel is on; otherwise the global channel is
                        // switched on when the contact's right is already active. For mail,
                        // switching on the global channel also requires valid mail settings.
                        add(new Basic_Dialog.Button(R.string.dialog_yes, () -> {     // activate only if present but inactive
                            if (      Settings_Manager.getInstance().isCommChannelMailActive()
                                    && contact.hasComm(Person.Right.MAIL) && !contact.isCommActive(Person.Right.MAIL) ) {
                                contact.setFlg_comm_cur(contact.contactGrant(Person.Right.MAIL));
                            } else if (    Settings_Manager.getInstance().isMailDataValid()
                                    && !Settings_Manager.getInstance().isCommChannelMailActive() && contact.isCommActive(Person.Right.MAIL)  ) {
                                // activate the mail channel globally
                                Settings_Manager.getInstance().setCommChannelMailActive(true);
                            }
                            if (      Settings_Manager.getInstance().isCommChannelFTPActive() && contact.hasComm(Person.Right.FTP) && !contact.isCommActive(Person.Right.FTP)) {
                                contact.setFlg_comm_cur(contact.contactGrant(Person.Right.FTP)); // activate only if present but inactive
                            } else if (    !Settings_Manager.getInstance().isCommChannelFTPActive() && contact.isCommActive(Person.Right.FTP)  ) {
                                Settings_Manager.getInstance().setCommChannelFTPActive(true);
                            }
                            // The send is not retried here; only the flag and the overlay are
                            // reset, and the changed contact is saved afterwards.
                            Main_Screen_Action_Send.getInstance().setSending(false);
                            final MainActivity act = (MainActivity) mContext;
                            FragmentUtils.remove(act.getSupportFragmentManager(), Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
                            // async db op
                            act.getRepoPerson().update(contact);
                        }));
                        add(new Basic_Dialog.Button(R.string.dialog_no, () -> {
                            Main_Screen_Action_Send.getInstance().setSending(false);
                            final MainActivity act = (MainActivity) mContext;
                            FragmentUtils.remove(act.getSupportFragmentManager(), Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
                        }));
                    }}
            ));
        }
    }

    private static void showPasswordDialog(final Context ctx) {
        // The returned dialog is kept in encodingDialog so that the OK handler, created before the
        // dialog exists, can reach it.
        encodingDialog = Input_Dialog.showDialog(((FragmentActivity)ctx).getSupportFragmentManager(), Input_Dialog.newInstance(
                R.layout.dialog_input_body
                ,-1
                ,ctx.getResources().getString(R.string.DESYNC_TRANSPORT_PWD_NEEDED_OWNER)
                ,Input_Dialog.MODE_AUTO_PASSWORD
                ,new ArrayList<Basic_Dialog.Button>() {{
                    add(new Basic_Dialog.Button(R.string.dialog_ok, new Runnable() {
                        @Override
                        public void run() {
                            String userInput = ((Input_Dialog)encodingDialog).getInputValue();
                            // A valid password is stored on the owner, saved, and ends the attempt
                            // like cancel. An invalid one shows an error and marks the dialog
                            // non-dismissible, so it remains for another try.
                            if (SecurityUtils.pwdValid(userInput)) {
                                // save value
                                PersonRepo.getOwnerPerson().setPass(userInput);
                                ((MainActivity)ctx).getRepoPerson().update(PersonRepo.getOwnerPerson());
                                Basic_Dialog.setDismissible(true);
                                Main_Screen_Action_Send.getInstance().setSending(false);
                                FragmentUtils.remove(((MainActivity)ctx).getSupportFragmentManager(), Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
                            } else {
                                ((Input_Dialog)encodingDialog).setErrorMessage(ctx.getResources().getString(R.string.LDS_PWD_TO_SHORT));
                                Basic_Dialog.setDismissible(false);
                            }

                        }
                    }));
                    add(new Basic_Dialog.Button(R.string.dialog_cancel, () -> {
                        // Cancel restores dismissibility, which an invalid OK may have turned off,
                        // before ending the attempt.
                        Basic_Dialog.setDismissible(true);
                        Main_Screen_Action_Send.getInstance().setSending(false);
                        final MainActivity act = (MainActivity) ctx;
                        FragmentUtils.remove(act.getSupportFragmentManager(), Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
                    }));
                }}
        ));
    }
}
