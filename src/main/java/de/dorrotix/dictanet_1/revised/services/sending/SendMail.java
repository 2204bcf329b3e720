/*
 * Sends one pending outbox item as an e-mail on its own thread, over SMTP or over Exchange Web
 * Services depending on the account. run() first claims the item's guid in the static locked set
 * of AutoSending_MultiThread_Mng, holding that set's monitor, and marks the item locked in the
 * repository. It then either sends the item once or, when its attachments exceed the size limit,
 * zips and splits them and sends one message per part. On success the item is deleted from the
 * pending repository and post-send actions run with a copy taken before sending; on failure it is
 * unlocked again. Either way the guid is released and finishThread() reports back to the parent
 * manager, or broadcasts an outbox refresh when there is none.
 */
package de.dorrotix.dictanet_1.revised.services.sending;

import android.util.Log;

import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.components.data_lists.Outbox_Screen_Manager;
import de.dorrotix.dictanet_1.db_room.db.PendingData;
import de.dorrotix.dictanet_1.db_room.db.PendingDataAttachments;
import de.dorrotix.dictanet_1.db_room.repo.PendingDataAttachmentsRepo;
import de.dorrotix.dictanet_1.mail.ews.EwsConnector;
import de.dorrotix.dictanet_1.mail.ews.EwsUtility;
import de.dorrotix.dictanet_1.revised.services.Mail_Service;
import de.dorrotix.dictanet_1.revised.services.components.Automatic_Process_Thread;
import de.dorrotix.dictanet_1.revised.services.components.Exception_Broadcaster_Thread;
import de.dorrotix.dictanet_1.services.SendData;
import de.dorrotix.dictanet_1.utils.BroadcastIntentAction;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.jHelper.FileHelper;
import de.dorrotix.jHelper.Logger;
import de.dorrotix.jHelper.SplitUtils;
import de.dorrotix.jHelper.ZIPHelper;
import de.dorrotix.jHelper.mail.Account;
import de.dorrotix.viewer.utils.Ext_Utils;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceRequestException;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.property.complex.MessageBody;

/**
 * Each instance handles one PendingData item held in mObj. It is created either by
 * AutoSending_MultiThread_Mng through the package-private constructor or on its own for a single
 * guid through the public one.
 */
public class SendMail extends Exception_Broadcaster_Thread {

    /*****************************************************************************************/
    /************************************    ATRIBUTE    *************************************/
    /*****************************************************************************************/

    // TAG
    protected static final String TAG = SendMail.class.getName();

    /**
     * Set only by the package-private constructor. When it is null, finishThread() broadcasts and
     * interrupts instead of deregistering from a manager.
     */
    private AutoSending_MultiThread_Mng parentThread;
    /**
     * run() replaces this item's attachment list while sending split parts and flips its lock
     * flag, so run() builds a backup from it before any of that happens.
     */
    private PendingData mObj;

    // Account ------------------------------------------------------------------------------------
    private Account mAccount;

    /*****************************************************************************************/
    /**********************************    INITIALIZE ROUTINES    ****************************/
    /*****************************************************************************************/

    SendMail(Mail_Service mailService, AutoSending_MultiThread_Mng parentThread, PendingData obj, String threadName, int priority) {
        super(mailService.getApplicationContext(), threadName, priority);

        this.parentThread = parentThread;
        this.mObj = obj;

        // The account with id -1 supplies the sender address, and sendMessage() uses it to choose
        // between SMTP and EWS.
        this.mAccount = new Account(mAppCtx, -1);
    }

    public SendMail(Mail_Service mailService, String guid, String threadName, int priority) {
        super(mailService.getApplicationContext(), threadName, priority);

        // The lookup may return null for an unknown guid; run() then skips the item without
        // sending and only calls finishThread().
        this.mObj = Custom_Application.getRepoPendingData().getData(guid);
        // As AutoSending_MultiThread_Mng does: an item that the main screen's list reloaded from
        // the database comes without its attachments, which are stored apart.
        if (mObj != null && mObj.getAttachments().isEmpty()) mObj.setAttachments(PendingDataAttachmentsRepo.getData(mObj.getGuid()));

        this.mAccount = new Account(mAppCtx, -1);
    }


    /*****************************************************************************************/
    /*************************************    POLYMORPHIC    *********************************/
    /*****************************************************************************************/

    @Override
    public void run() {
        boolean skip;
        // The test and the add run under the same monitor, so two threads given the same guid
        // cannot both pass. The first adds the guid, and the second finds it and skips.
        synchronized (AutoSending_MultiThread_Mng.locked) {
            skip = mObj == null
                        || mObj.isLocked()
                        || AutoSending_MultiThread_Mng.locked.contains(mObj.getGuid());
            // Locks the Object // add guid to locked list // updates repository
            if (!skip) AutoSending_MultiThread_Mng.locked.add(mObj.getGuid());
        }
        // A skipped item is left untouched, but finishThread() still runs so that a parent manager
        // drops this thread.
        if (skip) {
            finishThread();
            return;
        }
        // The lock flag is also stored in the repository, so a later reload of the item reports
        // isLocked() and the item is skipped there.
        mObj.setLocked(true);
        Custom_Application.getRepoPendingData().update(mObj);

        // The backup is made before the split loop overwrites mObj's attachments, so
        // afterSendDataActions receives the item's original attachment state.
        PendingData backup = new PendingData(mObj);
        boolean updateResult = false;
        if (needSplitting()) {
            ArrayList<File> files =  splitAttachments();
            // A null list means zipping failed. updateResult stays false, the loop below runs zero
            // times and the item is unlocked.
            updateResult = files != null;
            for (File file : files != null ? files : new ArrayList<File>()) {
                ArrayList<PendingDataAttachments> attachments = new ArrayList<>();
                PendingDataAttachments attachment = new PendingDataAttachments(mObj.getGuid(), file.getAbsolutePath(), file.getName());
                attachments.add(attachment);
                // Each split part goes out as its own message carrying exactly one attachment, the
                // part file.
                mObj.setAttachments(attachments);

                // With &=, one failed part makes the whole result false, but later parts are still
                // sent. Example: parts 1, 2 and 3 where part 2 fails give true, then false, then
                // false.
                updateResult &= sendMessage();
                // Each part file is deleted right after its send attempt, whether or not that
                // attempt succeeded.
                FileHelper.delete(file);
            }

        } else {
            updateResult = sendMessage();
        }

        if (updateResult) { // finished
            sendBroadcast(BroadcastIntentAction.PLAY_SOUND);

            // Action after data is send
            Custom_Application.getRepoPendingData().deletePendingData(mObj.getGuid(), true);
            // The post-send actions receive the backup, not mObj, whose attachments may now be
            // only the last split part.
            GeneralUtils.afterSendDataActions(backup, 0);
        } else { // Failed
            mObj.setLocked(false);
            Custom_Application.getRepoPendingData().update(mObj);
        }

        // The guid is released only after the repository update, so another thread cannot claim
        // the item while its state is still being written.
        AutoSending_MultiThread_Mng.locked.remove(mObj.getGuid());
        finishThread();
    }

    /**
     * Owner-type items and unencrypted items with that fixed subject are never split. Otherwise
     * the sizes of the attachment files on disk are summed, and a missing file counts as 0 bytes
     * via File.length().
     */
    private boolean needSplitting() {
        if (mObj.getType() == PendingData.Type.OWNER)
            return false;

        if (mObj.getSubject().equals("Sclip Sprachnachricht") && !mObj.isEncrypted())
            return false;

        ArrayList<PendingDataAttachments> attachments = mObj.getAttachments();
        long length = 0;
        if (attachments != null) {
            for (int i = 0 ; i < attachments.size() ; i++)
                length += new File(attachments.get(i).getFilePath()).length();
        }

        // The limit is strict. Two files of 6,000,000 and 5,000,000 bytes total 11,000,000 and are
        // split, while exactly 10,000,000 bytes is not.
        return length > 10000000; //10 MB
    }

    /**
     * Copies each attachment into the temp folder under its send name, zips the copies, splits the
     * zip, then deletes the zip. Returns the split part files, or null when zipping fails.
     */
    private ArrayList<File> splitAttachments() {

        ArrayList<PendingDataAttachments> attachments = mObj.getAttachments();

        // Index i in targetList matches index i in attachments, and the clean-up loop below relies
        // on that.
        ArrayList<File> targetList = new ArrayList<>();

        if (attachments != null) {
            for (int i = 0 ; i < attachments.size() ; i++) {
                targetList.add(
                                FileHelper.copy(
                                                attachments.get(i).getFilePath(),
                                                FileManager.temp + File.separator + attachments.get(i).getSendName()
                                               )
                              );
            }
        }

        // The zip is named after the first attachment's send name with ".wav.enc" removed. For
        // example "a.wav.enc" becomes "a.zip", while "a.wav" becomes "a.wav.zip".
        File source = new File(FileManager.temp, attachments.get(0).getSendName().replace(".wav.enc", "") + ".zip");
        try {
            ZIPHelper.zip(targetList, source);
        } catch (IOException e) {
            Logger.log("splitAttachments()", e);
            e.printStackTrace();
            FileHelper.delete(source);
            return null;
        }

        // SplitUtils decides the part size and count. The zip is deleted right after because only
        // the parts get sent.
        ArrayList<File> result = SplitUtils.splitFile(source);
        FileHelper.delete(source);
        // Only the parts are needed from here on; a copy that is the attachment itself stays.
        for (int i = 0 ; i < targetList.size() ; i++) {
            // Absolute paths are compared so that an attachment already stored in the temp folder
            // under its send name, whose copy is that same file, is not deleted.
            if (!targetList.get(i).getAbsolutePath().equals(new File(attachments.get(i).getFilePath()).getAbsolutePath()))
                FileHelper.delete(targetList.get(i));
        }

        return result;
    }


    /*****************************************************************************************/
    /**************************************    AUXILIAR Methods    ***************************/
    /*****************************************************************************************/

    private boolean sendMessage() {
        // Both paths return true only after their send call returned without an exception.
        return Account.isEWS(mAccount) ? manageEWSTransport() : manageNonEWSTransport();
    }

    /**
     * This returns false when connect yields null, when there is no first attachment on disk, or
     * on any caught exception. The finally block always closes a connected transport.
     */
    private boolean manageNonEWSTransport() {
        Transport transport = null;
        try {
            transport = (Transport) mAccount.connect("smtp");
            if (transport != null) {
                // The bare Properties session only builds the MIME message; the actual delivery
                // goes through the transport connected by the account.
                Session session = Session.getInstance(new Properties());
                Message message = new MimeMessage(session);
                message.setSentDate(new Date());
                message.setFrom(new InternetAddress(mAccount.getEmail(), Automatic_Process_Thread.username));
                // Destination 1 routes the message to a fixed service address; any other value
                // goes to the item's receiver address.
                if (mObj.getDestination() == 1) {
                    message.setRecipients(Message.RecipientType.TO, InternetAddress.parse("speech@dictation.example"));
                } else {
                    message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mObj.getReceiverMail()));
                }
                message.setSubject(mObj.getSubject());
                message.setHeader("User-Agent", "Example Mail for Android");

                // X-Priority 1 is set whenever the priority parsed from the item's file name is
                // non-zero.
                if (new WFFile(mObj.getFileName()).getPriority() != 0) {
                    message.setHeader("X-Priority", "1");
                }

                if (mObj.getType() != 2 || mObj.getType() != 3) {
                    String fileName = mObj.getFileName();
                    // Each value is MIME-encoded so that non-ASCII text survives in a header. The
                    // same values are written under both the Header and the CustomHeader field
                    // names. The sender value joins username and address with "^", giving for
                    // example "user^user@host".
                    message.addHeader(PendingData.Header.FIELD_88, MimeUtility.encodeText(fileName));
                    message.addHeader(PendingData.Header.FIELD_89, MimeUtility.encodeText(Automatic_Process_Thread.username));
                    message.addHeader(PendingData.Header.FIELD_91, MimeUtility.encodeText(Automatic_Process_Thread.username + "^" + mAccount.getEmail()));

                    message.addHeader(PendingData.CustomHeader.FIELD_88, MimeUtility.encodeText(fileName));
                    message.addHeader(PendingData.CustomHeader.FIELD_89, MimeUtility.encodeText(Automatic_Process_Thread.username));
                    message.addHeader(PendingData.CustomHeader.FIELD_91, MimeUtility.encodeText(Automatic_Process_Thread.username + "^" + mAccount.getEmail()));

                    if (mObj.getDestination() == 1) {
                        String receiverName = mObj.getReceiverName();
                        // The placeholder contact name is blanked, so the header then carries only
                        // "^" followed by the receiver address.
                        if (receiverName.equals(mAppCtx.getString(R.string.MAIL_CONTACT_NAME))) {
                            receiverName = "";
                        }

                        message.addHeader(PendingData.Header.FIELD_93, MimeUtility.encodeText(receiverName + "^" + mObj.getReceiverMail()));
                        message.addHeader(PendingData.CustomHeader.FIELD_93, MimeUtility.encodeText(receiverName + "^" + mObj.getReceiverMail()));
                    }
                }

                MimeBodyPart messageBodyPart = new MimeBodyPart();
                messageBodyPart.setText(mObj.getBody());
                Multipart multipart = new MimeMultipart();
                multipart.addBodyPart(messageBodyPart);

                ArrayList<PendingDataAttachments> attachmentsPaths = mObj.getAttachments();

                // When the in-memory list is empty, attachments are reloaded from the repository,
                // and only those whose files exist on disk are attached.
                if ((attachmentsPaths == null) || (attachmentsPaths.size() == 0)){
                    attachmentsPaths = new ArrayList<>();
                    mObj.setAttachments(PendingDataAttachmentsRepo.getData(mObj.getGuid()));
                    for (PendingDataAttachments p: mObj.getAttachments()){
                        if (new File(p.getFilePath()).exists()){
                            attachmentsPaths.add(p);
                        }
                    }
                }

                if (attachmentsPaths != null) {
                    for (int i = 0; i < attachmentsPaths.size(); i++) {
                        messageBodyPart = new MimeBodyPart();
                        File file = new File(attachmentsPaths.get(i).getFilePath());

                        // A name built by getAttName() is preferred, with the file's own name as
                        // the fallback.
                        String name = getAttName((attachmentsPaths.get(i)));
                        if (name == null) {
                            name = file.getName();
                        }

                        messageBodyPart.attachFile(file);
                        messageBodyPart.setFileName(name);
                        multipart.addBodyPart(messageBodyPart);
                    }
                }

                message.setContent(multipart);
                // Sending happens only when there is at least one attachment and the first one
                // exists on disk. A message without attachments is never sent and counts as a
                // failure. saveChanges() finalises the MIME headers before transport.
                if (attachmentsPaths.size() > 0 && new File(attachmentsPaths.get(0).getFilePath()).exists()) {
                    message.saveChanges();
                    transport.sendMessage(message, message.getRecipients(Message.RecipientType.TO));

                    return true;
                }
            }
        } catch (MessagingException e) {
            // The stack trace is captured into a string so that Logger records the full trace in
            // one entry.
            StringWriter out = new StringWriter();
            e.printStackTrace(new PrintWriter(out));
            Logger.log("sendMessage() - NonEWS - MessagingException: " + out);
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (transport != null) {
                try {
                    // A failure while closing is ignored so it cannot change the method's return
                    // value.
                    transport.close();
                } catch (MessagingException ignored) {
                }
            }
        }
        return false;
    }

    /**
     * This mirrors the SMTP path's recipients and headers, applied through EwsUtility.setHeader.
     * Unlike that path, it does not reload attachments from the repository.
     */
    private boolean manageEWSTransport() {
        ExchangeService service = null;
        try {
            service = EwsConnector.connect(mAccount);

            EmailMessage msg = new EmailMessage(service);
            if (mObj.getDestination() == 1) {
                msg.getToRecipients().add("speech@dictation.example");
            } else {
                msg.getToRecipients().add(mObj.getReceiverMail());
            }
            msg.setSubject(mObj.getSubject());

            MessageBody body = MessageBody.getMessageBodyFromText(mObj.getBody());
            msg.setBody(body);

            EwsUtility.setHeader(msg, "User-Agent", "Example Mail for Android");

            WFFile file = new WFFile(mObj.getFileName());
            if (file.getPriority() != 0) {
                EwsUtility.setHeader(msg, "X-Priority", "1");
            }
            if (mObj.getType() != 2 || mObj.getType() != 3){
                String fileName = mObj.getFileName();
                EwsUtility.setHeader(msg, PendingData.Header.FIELD_88, MimeUtility.encodeText(fileName));
                EwsUtility.setHeader(msg, PendingData.Header.FIELD_89, MimeUtility.encodeText(Automatic_Process_Thread.username));
                EwsUtility.setHeader(msg, PendingData.Header.FIELD_91, MimeUtility.encodeText(Automatic_Process_Thread.username + "^" + mAccount.getEmail()));

                EwsUtility.setHeader(msg, PendingData.CustomHeader.FIELD_88, MimeUtility.encodeText(fileName));
                EwsUtility.setHeader(msg, PendingData.CustomHeader.FIELD_89, MimeUtility.encodeText(Automatic_Process_Thread.username));
                EwsUtility.setHeader(msg, PendingData.CustomHeader.FIELD_91, MimeUtility.encodeText(Automatic_Process_Thread.username + "^" + mAccount.getEmail()));

                if (mObj.getDestination() == 1) {
                    String receiverName = mObj.getReceiverName();
                    if (receiverName.equals(mAppCtx.getString(R.string.MAIL_CONTACT_NAME))) {
                        receiverName = "";
                    }

                    EwsUtility.setHeader(msg, PendingData.Header.FIELD_93, MimeUtility.encodeText(receiverName + "^" + mObj.getReceiverMail()));
                    EwsUtility.setHeader(msg, PendingData.CustomHeader.FIELD_93, MimeUtility.encodeText(receiverName + "^" + mObj.getReceiverMail()));
                }
            }

            ArrayList<PendingDataAttachments> attachmentPaths = mObj.getAttachments();
            if (attachmentPaths != null) {
                for (int i = 0; i < attachmentPaths.size(); i++) {
                    File attachmentFile = new File(attachmentPaths.get(i).getFilePath());
                    String name = getAttName(attachmentPaths.get(i));

                    if (name == null) {
                        name = attachmentFile.getName();
                    }

                    msg.getAttachments().addFileAttachment(name, attachmentFile.getAbsolutePath());
                }
            }

            // This is the same guard as in the SMTP path, but it reads mObj's list directly.
            if (mObj.getAttachments().size() > 0 && new File(mObj.getAttachments().get(0).getFilePath()).exists()) {
                msg.send();

                return true;
            }
        } catch (ServiceRequestException e) {
            Logger.log("sendMessage() - EWS - ServiceRequestException", e);

            // The autodiscover URL stored in EwsConnector is reset to null after a service request
            // error.
            EwsConnector.setAutoDiscoverURL(null);
        } catch (Exception e) {
            Logger.log("sendMessage() - EWS - Exception", e);
            e.printStackTrace();
        } finally {
            if (service != null) {
                // The service is closed in the finally block, after a successful send as well as
                // after a failure.
                service.close();
            }
        }

        return false;
    }

    /**
     * When WFFile accepts the send name, the name is rebuilt by SendData.createSendFileName() from
     * the receiver, length, priority and title parsed from it, keeping the original dot suffixes.
     * Any other name is returned unchanged.
     */
    private String getAttName(PendingDataAttachments attachment) {
        String fileSendName = attachment.getSendName();
        File sendPath = new File(fileSendName);

        if (WFFile.isValidFile(sendPath)) {

            WFFile send = new WFFile(fileSendName);
            // The colons are removed and "00" is prepended, so a length of "1:23" becomes "00123".
            String length = send.getLength().replace(":", "");
            length = "00" + length;

            String[] nameParts = fileSendName.split("\\.");

            if (Ext_Utils.isEnc(fileSendName)) {


                // An encrypted name with four dot parts keeps its last three. For example
                // "base.x.wav.enc" becomes the rebuilt name followed by ".x.wav.enc".
                if (nameParts.length == 4) {
                    fileSendName = SendData.createSendFileName(send.getReceiver(), length, String.valueOf(send.getPriority()), send.getTitle()) + "." + nameParts[nameParts.length - 3] + "." + nameParts[nameParts.length - 2] + "." + nameParts[nameParts.length - 1];


                } else {

                    // Encrypted names with any other number of parts keep only their last two.
                    fileSendName = SendData.createSendFileName(send.getReceiver(), length, String.valueOf(send.getPriority()), send.getTitle()) + "." + nameParts[nameParts.length - 2] + "." + nameParts[nameParts.length - 1];
                }

            } else {

                // Unencrypted names with three parts keep their last two suffixes; all others keep
                // only the last one.
                if (nameParts.length == 3) {

                    fileSendName = SendData.createSendFileName(send.getReceiver(), length, String.valueOf(send.getPriority()), send.getTitle()) + "." + nameParts[nameParts.length - 2] + "." + nameParts[nameParts.length - 1];

                } else {

                    fileSendName = SendData.createSendFileName(send.getReceiver(), length, String.valueOf(send.getPriority()), send.getTitle()) + "." + nameParts[nameParts.length - 1];

                }
            }
        }


        return fileSendName;

    }

    /**
     * With a parent manager, the thread only removes itself from it. Standalone, it broadcasts an
     * outbox list refresh, logs in internal builds and then interrupts itself.
     */
    private void finishThread() {

        if (parentThread != null) {
            parentThread.removeThread(this);
        } else {
            sendBroadcast(Outbox_Screen_Manager.ACTUALIZE_OUTBOX_DATA_LIST);

            if (GeneralUtils.isInternalBuild()) Log.i(SendMail.class.getName(), "ENDING THREAD");
            this.interrupt();
        }
    }

}
