/*
 * Polls the configured mail account for marker-tagged messages, saves their attachments into the
 * app's incoming folders, updates person and contact records, and sends or consumes .eb files
 * before scheduling the next pass. run() first sets the lower time bound in manageConnData(), then
 * takes either the Exchange Web Services path or the IMAP path depending on the account, and
 * finally hands control back to its parent manager. Both paths read the same subject markers and
 * the same paired standard and custom headers, and apply the same attachment naming rules. They
 * share helpers for path containment (isInsideDirectory), .eb handling (send_EB, manageIncomingEB)
 * and contact pictures (getNewContact). The field lastCheck is the state they share, so
 * manageConnData() must run before either path.
 */
package de.dorrotix.dictanet_1.revised.services.receiving;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.components.contacts.Contact_Manager;
import de.dorrotix.dictanet_1.components.data_lists.Outbox_Screen_Manager;
import de.dorrotix.dictanet_1.db_room.db.PendingData;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.mail.ews.EwsConnector;
import de.dorrotix.dictanet_1.revised.services.components.Automatic_Process_Thread;
import de.dorrotix.dictanet_1.revised.services.components.Exception_Broadcaster_Thread;
import de.dorrotix.dictanet_1.services.SendData;
import de.dorrotix.dictanet_1.services.SyncUtils;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.PictureUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.jHelper.FileHelper;
import de.dorrotix.jHelper.GeneralHelper;
import de.dorrotix.jHelper.Logger;
import de.dorrotix.jHelper.SplitUtils;
import de.dorrotix.jHelper.ZIPHelper;
import de.dorrotix.jHelper.mail.Account;
import de.dorrotix.viewer.utils.Ext_Utils;

import jakarta.mail.BodyPart;
import jakarta.mail.FetchProfile;
import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.NoSuchProviderException;
import jakarta.mail.Part;
import jakarta.mail.Store;
import jakarta.mail.internet.MimeUtility;
import jakarta.mail.search.AndTerm;
import jakarta.mail.search.ComparisonTerm;
import jakarta.mail.search.ReceivedDateTerm;
import jakarta.mail.search.SubjectTerm;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.enumeration.search.LogicalOperator;
import microsoft.exchange.webservices.data.core.enumeration.search.SortDirection;
import microsoft.exchange.webservices.data.core.enumeration.service.DeleteMode;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceRequestException;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.property.complex.Attachment;
import microsoft.exchange.webservices.data.property.complex.FileAttachment;
import microsoft.exchange.webservices.data.search.FindItemsResults;
import microsoft.exchange.webservices.data.search.ItemView;
import microsoft.exchange.webservices.data.search.filter.SearchFilter;

import org.apache.commons.lang3.StringUtils;

/**
 * One worker pass over the mail account. It runs on its own thread set up by the superclass, and
 * its lifecycle is tied to the AutoReceiving_MultiThread_Mng that created it: each run ends by
 * unregistering itself there and asking that manager for the next run.
 */
public class ReceiveMail extends Exception_Broadcaster_Thread {

    private static final String TAG = ReceiveMail.class.getName();

    /**
     * Owning manager. run() calls removeThread and then repeatProcess on it, so it must be
     * non-null by the time the thread starts; the constructor is the only place it is set.
     */
    private AutoReceiving_MultiThread_Mng mParent = null;
    /**
     * Account built once per thread instance in the constructor. It supplies the store URI checked
     * in manageConnData(), the EWS-or-not decision in run(), the IMAP connection and the spam
     * folder name.
     */
    private Account mAccount = null;
    /**
     * Lower bound, in epoch milliseconds, for the received time of messages that get processed. It
     * is refreshed on every run by manageConnData(), and both store paths compare message dates
     * against it.
     */
    private long lastCheck = 0;
    /**
     * Static, so it is shared by every ReceiveMail instance in the process. The constructor clears
     * it on non-debug builds, and manageConnData() clears it after first use. As a result, at most
     * one run per process, and only on a debug build, ignores the stored last-check time.
     */
    private static boolean debugMailServer = true;


    /**
     * Stores the parent and the application context (assigned to the inherited mAppCtx field as
     * well as passed to the superclass) and creates the account. It does not connect to anything;
     * all network work happens in run().
     */
    ReceiveMail(AutoReceiving_MultiThread_Mng Parent, Context mAppCtx, String threadName, int priority) {
        super(mAppCtx, threadName, priority);
        this.mAppCtx = mAppCtx;

        this.mParent = Parent;

        mAccount = new Account(this.mAppCtx, -1);

        // Clearing the static flag here means that release builds never reset lastCheck to zero,
        // whatever the flag's initial value.
        if (!GeneralUtils.isDebugBuild())
            debugMailServer = false;
    }


    /**
     * Entry point of the thread. If manageConnData() reports no usable store URI, both mail paths
     * are skipped, but the manager is still notified and the next pass is still scheduled.
     * Exceptions inside either path are caught there, so the two manager calls at the end are
     * reached after a failed connection too.
     */
    @Override
    public void run() {

        if (manageConnData()) {

            // Account.isEWS picks the Exchange path. Every other account goes through the IMAP
            // path, which connects with the "imap" protocol.
            if (Account.isEWS(mAccount))
                manageEWSStore();
            else
                manageNonEWSStore();
        }

        // The thread removes itself from the manager before requesting the next run. This way the
        // manager does not count this finished instance as still active when it schedules the
        // repeat.
        mParent.removeThread(this);
        // The delay is the configured sync interval multiplied by
        // Automatic_Process_Thread.NOTIFY_INTERVAL; for example, a sync interval of 3 gives 3 ×
        // NOTIFY_INTERVAL. UPDATE is the process type passed along with it.
        mParent.repeatProcess(Settings_Manager.getInstance().getSyncInterval() * Automatic_Process_Thread.NOTIFY_INTERVAL, Automatic_Process_Thread.UPDATE);
    }


    /**
     * Returns false when the account has no store URI. In that case it also switches off the mail
     * channel and marks the mail data invalid in the settings, so the rest of the app sees mail as
     * unconfigured. Otherwise it sets lastCheck from the stored last-check time and returns true.
     */
    private boolean manageConnData() {
        boolean ok = true;

        // A null or empty store URI is treated as "no mail account". Both settings flags are
        // cleared, and lastCheck keeps its previous value because no store path will read it.
        if (GeneralHelper.isNullOrEmpty(mAccount.getStoreUri())) {
            Settings_Manager.getInstance().setCommChannelMailActive(false);
            Settings_Manager.getInstance().setMailDataValid(false);

            ok = false;
        }
        else {
            // The stored value is advanced only by the IMAP path, after a message has been
            // processed successfully. The EWS path in this class never writes it.
            lastCheck = Settings_Manager.getInstance().getLastCheckMailServer();

            // On the first debug run the stored value is ignored, and the flag is cleared at once,
            // so later runs in the same process use the stored value again.
            if (debugMailServer) {
                lastCheck = 0;
                debugMailServer = false;
            }

            // A zero value, meaning never checked or a debug reset, falls back to 90 days before
            // the start of today: 90 × 24 × 60 × 60 × 1000 = 7,776,000,000 ms subtracted from
            // GeneralUtils.mStartOfToday.
            if (lastCheck == 0)
                lastCheck = GeneralUtils.mStartOfToday - (90L * 24 * 60 * 60 * 1000);
        }

        return ok;
    }

    /**
     * Pages through the Exchange inbox for items whose subject contains "!DNGo" or "SMTP Test",
     * processes each item received after lastCheck, and moves the handled items to Deleted Items
     * only after paging has finished. Any ServiceRequestException clears the stored autodiscover
     * URL, and any other exception is printed. In both cases the service is closed in the finally
     * block.
     */
    private void manageEWSStore(){

        ExchangeService mExchangeService = null;
        try {

            mExchangeService = EwsConnector.connect(mAccount);

            GeneralUtils.getCurTimeMillis();
            int pageSize = 10;  // Set the number of items to return for each FindItems call.
            ItemView view = new ItemView(pageSize);

            // Sorting ascending by received time means items are handled oldest first, so .eb
            // files and split parts arrive in the order they were received.
            view.getOrderBy().add(ItemSchema.DateTimeReceived, SortDirection.Ascending);
            // The search itself requests only the id, subject and received time, to keep each page
            // small. The fuller properties read later are loaded separately for each page.
            view.setPropertySet(new PropertySet(BasePropertySet.IdOnly, ItemSchema.Subject, ItemSchema.DateTimeReceived));

            FindItemsResults<Item> findResults;
            // items that are moved to the deleted items once all pages are processed
            ArrayList<Item> mItemArray = new ArrayList<>();

            // The offset moves forward by pageSize after each page, and the loop runs while the
            // server reports more results. Items are not deleted inside this loop, because moving
            // them out of the inbox mid-paging would shift later results to lower offsets, and
            // those results would be skipped.
            do
            {
                // Substring match on the subject with OR semantics: an item qualifies if its
                // subject contains either marker anywhere. The stricter marker and owner checks
                // happen in preProcessMails() and in the branches below.
                findResults = mExchangeService.findItems(WellKnownFolderName.Inbox,
                        new SearchFilter.SearchFilterCollection(LogicalOperator.Or,
                                new SearchFilter.ContainsSubstring(ItemSchema.Subject, "!DNGo"),
                                new SearchFilter.ContainsSubstring(ItemSchema.Subject, "SMTP Test")
                        ), view);

                // Loads the first-class properties for every item on the page in one request.
                // Headers, attachment flags and attachments are read from these loaded items
                // below.
                mExchangeService.loadPropertiesForItems(findResults, PropertySet.FirstClassProperties);

                System.out.println("Total number of items found: " + findResults.getTotalCount());

                // preProcessMails() drops items older than lastCheck and "!DNGo" items that carry
                // none of the four owner-addressed tags, so only the remaining items reach this
                // loop.
                for (Item mItem : preProcessMails(findResults)) {
                    // The same date filter is applied again here; only items received strictly
                    // after lastCheck are processed.
                    if (new Date(lastCheck).before(mItem.getDateTimeReceived())) {

                        if (GeneralUtils.isDebugBuild())
                            Log.e(TAG, mItem.getSubject());

                        // boolean to control sending notification data being sent back to mail-sender
                        boolean sendEB = false;
                        // originalFilename stays empty unless a filename header is present.
                        // send_EB() and the split and plain-attachment target names are all built
                        // from it.
                        String originalFilename = "";
                        WFFile wf = null;

//            CMD
                        if (FileHelper.startsWithIgnoreCase(mItem.getSubject(), "!DNGo")) {

                            // Two header variants carry the original file name, the standard one
                            // and the custom one. The custom header is read second, so when both
                            // are present it overrides the standard value. wf is set only if the
                            // name passes WFFile.isValidFile.
                            if (mItem.getInternetMessageHeaders().find(PendingData.Header.FIELD_88) != null) {

                                originalFilename = mItem.getInternetMessageHeaders().find(PendingData.Header.FIELD_88).getValue();

                                if (WFFile.isValidFile(new File(originalFilename)))
                                    wf = new WFFile(originalFilename);
                            }
                            if (mItem.getInternetMessageHeaders().find(PendingData.CustomHeader.FIELD_88) != null) {

                                originalFilename = mItem.getInternetMessageHeaders().find(PendingData.CustomHeader.FIELD_88).getValue();

                                if (WFFile.isValidFile(new File(originalFilename)))
                                    wf = new WFFile(originalFilename);
                            }

                            // The sender is taken from the standard header, or the dummy person
                            // when that header is absent. The custom header, read next, overrides
                            // it. Both lookups go through PersonRepo.getPersonByName.
                            Person sender = (mItem.getInternetMessageHeaders().find(PendingData.Header.FIELD_89) != null) ? PersonRepo.getPersonByName(mItem.getInternetMessageHeaders().find(PendingData.Header.FIELD_89).getValue()) : PersonRepo.getDummyPerson();

                            if (mItem.getInternetMessageHeaders().find(PendingData.CustomHeader.FIELD_89) != null)
                                sender = PersonRepo.getPersonByName(mItem.getInternetMessageHeaders().find(PendingData.CustomHeader.FIELD_89).getValue());

                            // Identity comparison. It relies on PersonRepo handing out the same
                            // dummy instance each time. Only a real person gets a new pid.
                            if (sender != PersonRepo.getDummyPerson()) {

                                // First match wins, in the order scpcp, dnpcp, dnpcr, each tag
                                // followed by the owner's name and matched case-insensitively. If
                                // none matches, the person is still written back unchanged.
                                if (FileHelper.containsIgnoreCase(mItem.getSubject(), "!scpcp:" + PersonRepo.getOwnerPerson().getName()))
                                    sender.setPid("scpcp");

                                else if (FileHelper.containsIgnoreCase(mItem.getSubject(), "!dnpcp:" + PersonRepo.getOwnerPerson().getName()))
                                    sender.setPid("dnpcp");

                                else if (FileHelper.containsIgnoreCase(mItem.getSubject(), "!dnpcr:" + PersonRepo.getOwnerPerson().getName()))
                                    sender.setPid("dnpcr");

                                Custom_Application.getRepoPerson().update(sender);
                            }

                            // Only command items with attachments are queued for deletion at the
                            // end of the branch. Command items without attachments skip the loop
                            // and trigger send_EB() but remain in the inbox.
                            if (mItem.getHasAttachments()) {

                                // The acknowledgement is sent by default. An .eb attachment, a
                                // rejected split path or an incomplete or failed split set turns
                                // it off, and a completed split set turns it back on.
                                sendEB = true;

                                // Attachments are handled one by one. Each is matched against the
                                // branches below in order, and only the first matching branch
                                // runs.
                                for (Attachment attachment : mItem.getAttachments()) {

                                    // Attachments without a name are ignored entirely. They
                                    // neither store anything nor change sendEB.
                                    if (attachment.getName() != null && !attachment.getName().isEmpty()) {

                                        // An incoming .eb attachment marks the matching sent files
                                        // as delivered through manageIncomingEB() and suppresses
                                        // this item's own acknowledgement. Without that, two
                                        // devices would keep acknowledging each other's
                                        // acknowledgements.
                                        if (attachment.getName().endsWith(".eb")) {

                                            if (wf != null)
                                                manageIncomingEB(wf.getUID(), null);
                                            sendEB = false;
                                            continue;
                                        } else {

                                            // wf's title is compared with the app's localized
                                            // string resource. This branch handles contact-request
                                            // items: a user picture becomes a contact picture, and
                                            // any other attachment is stored as the sender's voice
                                            // file.
                                            if (wf != null && wf.getTitle().equals(mAppCtx.getString(R.string.ca_contact_request_subject))) {

                                                FileAttachment fa = (FileAttachment) attachment;

                                                fa.load();

                                                // load() fetches the attachment content, and
                                                // load(path) then writes it to the given file. The
                                                // name follows the "name@@mail.jpg" pattern, so the
                                                // part before "@@" is the contact name.
                                                if (PendingData.isMailUserPic(attachment.getName())) {
                                                    File contactPic_ = new File(FileManager.contacts, GeneralUtils.createPicName(true));
                                                    fa.load(contactPic_.getAbsolutePath());

                                                    String name = attachment.getName().split("@@")[0];

                                                    Person contact = PersonRepo.getPersonByName(name);
                                                    getNewContact(contactPic_.getAbsolutePath(), contact, attachment.getName());
                                                } else {
                                                    // The voice file name is built from the sender field
                                                    // of the WF name. The containment check rejects a
                                                    // sender value that would resolve outside the
                                                    // contacts folder, for example one containing "..",
                                                    // and then nothing is written.
                                                    File voiceFile = new File(FileManager.contacts.getAbsolutePath() + File.separator + wf.getSender() + ".wav.enc");
                                                    if (isInsideDirectory(FileManager.contacts, voiceFile)) {
                                                        fa.load(voiceFile.getAbsolutePath());
                                                        // After the voice file is saved, a file named after
                                                        // wf is created in in_mail so that the request
                                                        // appears among the incoming items.
                                                        FileHelper.create(FileManager.in_mail.getAbsolutePath() + File.separator + wf.getName(), FileHelper.FILE);
                                                    }
                                                }
                                            } else if (wf != null && wf.getTitle().equals(mAppCtx.getString(R.string.ca_contact_update_subject))) {

                                                // Contact-update items store only user pictures.
                                                // Other attachment types in such an item are fetched
                                                // but not written anywhere.
                                                FileAttachment fa = (FileAttachment) attachment;

                                                fa.load();

                                                if (PendingData.isMailUserPic(attachment.getName())) {
                                                    File contactPic_ = new File(FileManager.contacts, GeneralUtils.createPicName(false));
                                                    fa.load(contactPic_.getAbsolutePath());

                                                    String name = attachment.getName().split("@@")[0];

                                                    Person contact = PersonRepo.getPersonByName(name);
                                                    getNewContact(contactPic_.getAbsolutePath(), contact, attachment.getName());
                                                }

                                            } else if (PendingData.isMailUserPic(attachment.getName())) {
                                                // A user picture in any other item is saved under a
                                                // freshly generated picture name in the contacts
                                                // folder, and getNewContact() then decides whether
                                                // to keep it.
                                                FileAttachment fa = (FileAttachment) attachment;

                                                fa.load();

                                                File contactPic_ = new File(FileManager.contacts, GeneralUtils.createPicName(false));
                                                fa.load(contactPic_.getAbsolutePath());

                                                String name = attachment.getName().split("@@")[0];

                                                Person contact = PersonRepo.getPersonByName(name);
                                                getNewContact(contactPic_.getAbsolutePath(), contact, attachment.getName());
                                            } else if (SplitUtils.isSplit(attachment.getName())) {

                                                // Each part is stored under originalFilename plus
                                                // the part extension taken from the attachment name,
                                                // so all parts of one transfer share a prefix and
                                                // can be found by UID later.
                                                String splitFilename = originalFilename + SplitUtils.getPartExt(attachment.getName());

                                                File splitedFile = new File(FileManager.in_split.getAbsolutePath(), splitFilename);
                                                // If the part path resolves outside in_split, the
                                                // part is skipped and no acknowledgement is sent for
                                                // this attachment.
                                                if (!isInsideDirectory(FileManager.in_split, splitedFile)) {
                                                    sendEB = false;
                                                    continue;
                                                }
                                                FileAttachment fa = (FileAttachment) attachment;

                                                fa.load();
                                                fa.load(splitedFile.getAbsolutePath());

                                                // Collects every part already in in_split for this
                                                // UID, including parts stored by earlier runs. A set
                                                // can therefore span several mails and several
                                                // polls.
                                                ArrayList<File> uidParts = WFFile.findByUID(FileManager.in_split, wf.getUID());

                                                // The expected total count is read from the part's
                                                // own file name. Until the number of stored parts
                                                // equals that count, nothing is joined and sendEB
                                                // stays false.
                                                int noOfParts = SplitUtils.getPartCount(splitedFile.getName());

                                                if (uidParts.size() == noOfParts) {

                                                    // Joins all parts into one archive. A null result is
                                                    // turned into an IOException just below, so the
                                                    // parts stay on disk and no acknowledgement is sent.
                                                    File mergedFile = SplitUtils.joinFiles(uidParts);

                                                    try {
                                                        if (mergedFile == null) throw new IOException("Joining split parts failed");
                                                        // The archive is unpacked into the general "in"
                                                        // folder, not in_mail. The parts and the merged
                                                        // archive are deleted only after a successful unzip.
                                                        ZIPHelper.unzip(mergedFile.getAbsolutePath(), FileManager.in.getAbsolutePath());
                                                        for (File part : uidParts) {
                                                            FileHelper.delete(part);
                                                        }
                                                        FileHelper.delete(mergedFile);

                                                        // Picks up only unpacked files that start with
                                                        // "Sclip" or are user pictures, and that are not
                                                        // themselves split parts. Anything else left in "in"
                                                        // is not moved by this pass.
                                                        File[] inFiles = FileManager.in.listFiles(new FileFilter() {
                                                            @Override
                                                            public boolean accept(File pathname) {
                                                                String filename = pathname.getName();

                                                                return (filename.startsWith("Sclip") || SyncUtils.isMailUserPic(filename)) && !SplitUtils.isSplit(filename);
                                                            }
                                                        });

                                                        for (File f : inFiles) {
                                                            // Unpacked user pictures become contact pictures.
                                                            // Empty-length voice files, whose name contains
                                                            // "^00.00", are deleted. Everything else is moved to
                                                            // in_mail.
                                                            if (SyncUtils.isMailUserPic(f.getName())) {
                                                                File contactPic = new File(FileManager.contacts.getAbsolutePath() + File.separator + GeneralUtils.createPicName(false));
                                                                FileHelper.move(f.getAbsolutePath(), contactPic.getAbsolutePath());

                                                                Person contactPerson = PersonRepo.getPersonByName(f.getName().split("@@")[0]);
                                                                getNewContact(contactPic.getAbsolutePath(), contactPerson, f.getName());
                                                            } else if ((f.getName().endsWith(".wav") || f.getName().endsWith(".wav.enc")) && f.getName().contains("^00.00"))
                                                                FileHelper.delete(f);
                                                            else {
                                                                String[] split = FileManager.getFileInfos(f.getName());
                                                                // The new name is the split part's name up to its
                                                                // last dot, followed by fields 1 to 4 from
                                                                // FileManager.getFileInfos. For a part named
                                                                // "base.ext" the prefix is "base".
                                                                FileHelper.move(f.getAbsolutePath(), FileManager.in_mail + File.separator + splitedFile.getName().substring(0, splitedFile.getName().lastIndexOf(".")) + split[1] + split[2] + split[3] + split[4]);
                                                            }
                                                        }
                                                        // The acknowledgement is sent only once the whole
                                                        // split set has been joined and distributed.
                                                        sendEB = true;
                                                    } catch (IOException e) {
                                                        Logger.log("splitAttachments()", e);
                                                        e.printStackTrace();
                                                        sendEB = false;
                                                    }
                                                } else
                                                    sendEB = false;

                                            } else {
                                                // Example: "x.wav.enc" gives extName ".wav" and
                                                // keeps the ".enc" suffix, so the target is
                                                // originalFilename + ".wav.enc". "x.pdf" gives
                                                // ".pdf" with no suffix. A name without any dot
                                                // makes the whole name the extension.
                                                String encSuffix = ".enc";
                                                String[] split = attachment.getName().split("\\.");
                                                String extName = "";
                                                if (split[split.length - 1].equals("enc"))
                                                    extName = "." + split[split.length - 2];
                                                else {
                                                    extName = "." + split[split.length - 1];
                                                    encSuffix = "";
                                                }
                                                FileAttachment fa = (FileAttachment) attachment;

                                                fa.load();

                                                // The target is built from the header file name, not
                                                // the attachment name. The attachment name only
                                                // contributes its extension.
                                                File targetFile = new File(FileManager.in_mail, originalFilename + extName + encSuffix);
                                                // The file is written only if the target stays
                                                // inside in_mail. A wav attachment is additionally
                                                // skipped when the WF name records a length of
                                                // "00:00".
                                                if (isInsideDirectory(FileManager.in_mail, targetFile) && (!Ext_Utils.isWav(extName) || (Ext_Utils.isWav(extName) && !new WFFile(originalFilename).getLength().equals("00:00"))))
                                                    fa.load(targetFile.getAbsolutePath());
                                            }
                                        }
                                    }
                                }

                                // The item is queued for moving to Deleted Items after paging.
                                // This happens whether or not every attachment was stored.
                                mItemArray.add(mItem);

                            } else
                                sendEB = true;

//            SUBJECT
                        } else if (FileHelper.startsWithIgnoreCase(mItem.getSubject(), "##")) {

                            // Subject branch. Every attachment is stored in in_mail under a name
                            // generated for the owner as both sender and receiver, using the
                            // subject without "##" converted by WFFile.convertToWF, and with the
                            // status set to "2".
                            if (mItem.getHasAttachments()) {

                                for (Attachment attachment : mItem.getAttachments()) {

                                    // The extension includes its dot and is appended after the
                                    // generated name. A name with no dot gets no extension.
                                    String extName = attachment.getName().contains(".") ? attachment.getName().substring(attachment.getName().lastIndexOf(".")) : "";

                                    String newName = WFFile.generateFilename(PersonRepo.getOwnerPerson().getName(), PersonRepo.getOwnerPerson().getName(), "", "0", WFFile.convertToWF(mItem.getSubject().replace("##", "")), "", null, null);
                                    newName = newName + extName;
                                    newName = new WFFile(newName).setFileStatus("2");

                                    // An empty name from setFileStatus means no usable name was
                                    // produced, so the attachment is skipped.
                                    if (!newName.isEmpty()) {
                                        FileAttachment fa = (FileAttachment) attachment;
                                        fa.load();
                                        fa.load(new File(FileManager.in_mail, newName).getAbsolutePath());
                                    }
                                }
                            }
                            sendEB = true;
                        } else {
                            // Everything that is neither a "!DNGo" command nor a "##" subject,
                            // such as "SMTP Test" items from the search filter, is only queued for
                            // deletion.
                            mItemArray.add(mItem);
                        }

                        // send_EB() is handed originalFilename, which is empty when no filename
                        // header was present.
                        if (sendEB)
                            send_EB(originalFilename);
                    } else
                        continue;
                }

                // Moves the view to the next page. Because nothing is deleted during paging, the
                // offsets stay aligned with the server's result set.
                view.setOffset(view.getOffset() + pageSize);

            } while(findResults.isMoreAvailable());

            // Deferred deletion. Each item is moved to Deleted Items, so a failure here is caught
            // by the outer handlers and the remaining items stay in the inbox.
            for (Item mItem : mItemArray){
                mItem.delete(DeleteMode.MoveToDeletedItems);
            }

        } catch (ServiceRequestException e) {
            // Clears the stored autodiscover URL after a service request failure.
            EwsConnector.setAutoDiscoverURL(null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The service is closed whether the pass succeeded or failed.
            if (mExchangeService != null) {
                mExchangeService.close();
            }
        }
    }


    /**
     * IMAP path. It collects "!DNGo" messages from INBOX, and from the spam folder when one is
     * configured, that carry an owner-addressed tag, then stores their attachments. Each message
     * is flagged deleted only if every decode succeeded, and the stored last-check time is
     * advanced to that message's received date. Flagged messages are expunged when the folders are
     * closed in finally.
     */
    private void manageNonEWSStore() {
        Store mStore = null;
        Folder mFolder = null;
        Folder mSpamFolder = null;
        try {
            // A null store skips all processing. The finally block then has nothing open to close.
            mStore = (Store) mAccount.connect("imap");

            if (mStore != null) {

                // Get the Inbox folder
                mFolder = mStore.getFolder("INBOX");

                // Open the folder in Mode.Read_write
                mFolder.open(Folder.READ_WRITE);

                // fetch messages from last check
                Message[] mMsgArray = mFolder.search(new ReceivedDateTerm(ComparisonTerm.GE, new Date(lastCheck)));

                // An empty date search ends the pass early. This skips the test cleanup and the
                // spam folder scan as well.
                if (mMsgArray.length != 0) {

                    // Searching inside mMsgArray limits the subject match to messages already
                    // inside the date window.
                    Message[] mTestMsgArray = mFolder.search(new SubjectTerm("SMTP Test"), mMsgArray);

                    if (mTestMsgArray.length != 0) {
                        FetchProfile mProfile = new FetchProfile();
                        mProfile.add(FetchProfile.Item.ENVELOPE);
                        mFolder.fetch(mTestMsgArray, mProfile);
                        // "SMTP Test" messages are only flagged deleted here. They are expunged
                        // when closeFolder() closes INBOX with expunge set to true.
                        for (int i = 0; i < mTestMsgArray.length; i++)
                            mTestMsgArray[i].setFlag(Flags.Flag.DELETED, true);
                    }

                    // Holds command messages from both INBOX and the spam folder so they can be
                    // processed in one loop below.
                    CopyOnWriteArrayList<Message> cmdMessages = new CopyOnWriteArrayList<>();

                    // The IMAP subject search is a substring match, so this collects every dated
                    // message whose subject contains "!DNGo". The owner-tag check narrows the set
                    // further.
                    Message[] mCmdMsgArray = mFolder.search(new SubjectTerm("!DNGo"), mMsgArray);

                    if (mCmdMsgArray.length != 0) {
                        FetchProfile mProfile2 = new FetchProfile();
                        mProfile2.add(FetchProfile.Item.ENVELOPE);
                        mFolder.fetch(mCmdMsgArray, mProfile2);
                        for (Message cmdMsg : mCmdMsgArray) {
                            String subject = cmdMsg.getSubject();
                            // A message is kept only if one of the four tags is directly followed
                            // by the owner's name, matched case-insensitively.
                            if (FileHelper.containsIgnoreCase(subject, "!dnpcr:" + PersonRepo.getOwnerPerson().getName()) ||
                                    FileHelper.containsIgnoreCase(subject, "!dnpcp:" + PersonRepo.getOwnerPerson().getName()) ||
                                    FileHelper.containsIgnoreCase(subject, "!scpcp:" + PersonRepo.getOwnerPerson().getName()) ||
                                    FileHelper.containsIgnoreCase(subject, "!dntec:" + PersonRepo.getOwnerPerson().getName())
                            )
                                cmdMessages.add(cmdMsg);
                        }
                    }

                    // With no spam folder name configured the spam folder is never opened, and
                    // mSpamFolder stays null for closeFolder().
                    if (!mAccount.getSpamFolderName().isEmpty()) {

                        mSpamFolder = mStore.getFolder(mAccount.getSpamFolderName());

                        mSpamFolder.open(Folder.READ_WRITE);
                        // Here the subject and date conditions are combined into a single
                        // server-side search, because there is no pre-filtered array for this
                        // folder.
                        Message[] mSpamMsgArray = mSpamFolder.search(new AndTerm(new SubjectTerm("!DNGo"), new ReceivedDateTerm(ComparisonTerm.GE, new Date(lastCheck))));

                        if (mSpamMsgArray.length != 0) {

                            FetchProfile mProfile2 = new FetchProfile();
                            mProfile2.add(FetchProfile.Item.ENVELOPE);
                            mSpamFolder.fetch(mSpamMsgArray, mProfile2);

                            for (Message spamMsg : mSpamMsgArray) {
                                String subject = spamMsg.getSubject();

                                // Unlike the INBOX filter, this check is case-sensitive and
                                // requires "!DNGo" at the start of the subject.
                                if (subject.startsWith("!DNGo")) {
                                    if (FileHelper.containsIgnoreCase(subject, "!dnpcr:" + PersonRepo.getOwnerPerson().getName()) ||
                                            FileHelper.containsIgnoreCase(subject, "!dnpcp:" + PersonRepo.getOwnerPerson().getName()) ||
                                            FileHelper.containsIgnoreCase(subject, "!scpcp:" + PersonRepo.getOwnerPerson().getName()) ||
                                            FileHelper.containsIgnoreCase(subject, "!dntec:" + PersonRepo.getOwnerPerson().getName())
                                    )
                                        cmdMessages.add(spamMsg);
                                }
                                else
                                    continue;
                            }
                        }
                    }

                    // Each message is processed inside its own try block, so a failure on one
                    // message is printed and the loop continues with the next.
                    if (cmdMessages.size() > 0) {

                        for (Message message : cmdMessages) {

                            // success starts true and is combined with every decode result. Only a
                            // fully successful message is deleted and advances the last-check
                            // time.
                            boolean success = true;
                            try {
                                // The messages here contain "!DNGo". Those whose subject also
                                // starts with "##" are stored like the EWS subject branch and get
                                // no acknowledgement.
                                if (message.getSubject().startsWith("##")) {

                                    Multipart mMultipart = (Multipart) message.getContent();

                                    for (int i = 0; i < mMultipart.getCount(); i++) {

                                        BodyPart temp_bodypart = mMultipart.getBodyPart(i);

                                        // Only attachments or parts carrying a file name are processed
                                        if (Part.ATTACHMENT.equalsIgnoreCase(temp_bodypart.getDisposition()) || !StringUtils.isBlank(temp_bodypart.getFileName())) {

                                            // Attachment names may arrive MIME-encoded, so they
                                            // are decoded before the extension is taken.
                                            String attachName = MimeUtility.decodeText(temp_bodypart.getFileName());

                                            String extName = attachName.contains(".") ? attachName.substring(attachName.lastIndexOf(".")) : "";

                                            // The name is generated for the owner as both sender
                                            // and receiver from the subject without "##", and the
                                            // status is then set to "2", the same as in the EWS
                                            // path.
                                            String newName = WFFile.generateFilename(PersonRepo.getOwnerPerson().getName(), PersonRepo.getOwnerPerson().getName(), "", "0", WFFile.convertToWF(message.getSubject().replace("##", "")), "", null, null);
                                            newName = newName + extName;
                                            newName = new WFFile(newName).setFileStatus("2");

                                            // The decode call comes first in the && expression, so
                                            // every part is still decoded after an earlier
                                            // failure. Writing success first would short-circuit
                                            // and skip the remaining parts.
                                            if (!newName.isEmpty())
                                                success = FileHelper.decode(temp_bodypart.getInputStream(), new File(FileManager.in_mail, newName)) && success;
                                        }
                                    }
                                }
                                else {
                                    WFFile wf = null;
                                    String originalFilename = "";
                                    if(GeneralUtils.isDebugBuild())
                                        Log.e(TAG, message.getSubject());

                                    // As in the EWS path, the custom header is read second and
                                    // overrides the standard file-name header. The header values
                                    // are MIME-decoded first.
                                    if (message.getHeader(PendingData.Header.FIELD_88) != null && message.getHeader(PendingData.Header.FIELD_88).length > 0) {
                                        originalFilename = MimeUtility.decodeText(message.getHeader(PendingData.Header.FIELD_88)[0]);
                                        wf = (WFFile.isValidFile(new File(originalFilename))) ? new WFFile(originalFilename) : null;
                                    }
                                    if (message.getHeader(PendingData.CustomHeader.FIELD_88) != null && message.getHeader(PendingData.CustomHeader.FIELD_88).length > 0) {
                                        originalFilename = MimeUtility.decodeText(message.getHeader(PendingData.CustomHeader.FIELD_88)[0]);
                                        if (WFFile.isValidFile(new File(originalFilename)))
                                            wf = new WFFile(originalFilename);
                                    }

                                    // Unlike the EWS path, each header variant updates its own
                                    // person independently, and dntec is recognized as a fourth
                                    // tag.
                                    if (message.getHeader(PendingData.Header.FIELD_89) != null && message.getHeader(PendingData.Header.FIELD_89).length > 0) {

                                        Person user = PersonRepo.getPersonByName(MimeUtility.decodeText(message.getHeader(PendingData.Header.FIELD_89)[0]));

                                        // Identity comparison with the repository's dummy
                                        // instance. Unknown names are not updated.
                                        if (user != PersonRepo.getDummyPerson()) {

                                            if (FileHelper.containsIgnoreCase(message.getSubject(), "!scpcp:" + PersonRepo.getOwnerPerson().getName()))
                                                user.setPid("scpcp");
                                            else if (FileHelper.containsIgnoreCase(message.getSubject(), "!dnpcp:" + PersonRepo.getOwnerPerson().getName()))
                                                user.setPid("dnpcp");
                                            else if (FileHelper.containsIgnoreCase(message.getSubject(), "!dnpcr:" + PersonRepo.getOwnerPerson().getName()))
                                                user.setPid("dnpcr");
                                            else if (FileHelper.containsIgnoreCase(message.getSubject(), "!dntec:" + PersonRepo.getOwnerPerson().getName()))
                                                user.setPid("dntec");

                                            Custom_Application.getRepoPerson().update(user);
                                        }
                                    }
                                    if (message.getHeader(PendingData.CustomHeader.FIELD_89) != null && message.getHeader(PendingData.CustomHeader.FIELD_89).length > 0) {

                                        Person user = PersonRepo.getPersonByName(MimeUtility.decodeText(message.getHeader(PendingData.CustomHeader.FIELD_89)[0]));

                                        if (user != PersonRepo.getDummyPerson()) {

                                            if (FileHelper.containsIgnoreCase(message.getSubject(), "!scpcp:" + PersonRepo.getOwnerPerson().getName()))
                                                user.setPid("scpcp");
                                            else if (FileHelper.containsIgnoreCase(message.getSubject(), "!dnpcp:" + PersonRepo.getOwnerPerson().getName()))
                                                user.setPid("dnpcp");
                                            else if (FileHelper.containsIgnoreCase(message.getSubject(), "!dnpcr:" + PersonRepo.getOwnerPerson().getName()))
                                                user.setPid("dnpcr");
                                            else if (FileHelper.containsIgnoreCase(message.getSubject(), "!dntec:" + PersonRepo.getOwnerPerson().getName()))
                                                user.setPid("dntec");

                                            Custom_Application.getRepoPerson().update(user);
                                        }
                                    }

                                    // The acknowledgement defaults to on. An .eb part, a rejected,
                                    // incomplete or failed split set, or a "!dnose:" subject turns
                                    // it off.
                                    boolean sendEB = true;

                                    // The message content is cast to Multipart. A non-multipart
                                    // body fails the cast, and that exception is not one of those
                                    // caught per message.
                                    Multipart multipart = (Multipart) message.getContent();

                                    //This loop process all parts of the email
                                    for (int i = 0; i < multipart.getCount(); i++) {

                                        BodyPart temp_bodypart = multipart.getBodyPart(i);

                                        // Only attachments or parts carrying a file name are processed
                                        if (Part.ATTACHMENT.equalsIgnoreCase(temp_bodypart.getDisposition()) || !StringUtils.isBlank(temp_bodypart.getFileName())) {

                                            String attachName = MimeUtility.decodeText(temp_bodypart.getFileName());

                                            // The decoded name must be non-empty. Unnamed parts
                                            // change neither success nor sendEB.
                                            if (attachName != null && !attachName.isEmpty()) {
                                                // Same as in the EWS path: the matching sent files
                                                // are marked through manageIncomingEB(), and no
                                                // acknowledgement is sent back for an
                                                // acknowledgement.
                                                if (attachName.endsWith(".eb")) {
                                                    if (wf != null)
                                                        manageIncomingEB(wf.getUID(), null);
                                                    sendEB = false;
                                                } else {

                                                    String encSuffix = ".enc";
                                                    String extName = "";

                                                    // The contact request title is compared with the
                                                    // localized string resource. A user picture becomes
                                                    // a contact picture, and anything else is stored as
                                                    // the sender's voice file.
                                                    if (wf != null && wf.getTitle().equals(mAppCtx.getString(R.string.ca_contact_request_subject))) {

                                                        if (PendingData.isMailUserPic(attachName)) {
                                                            File contact = new File(FileManager.contacts, GeneralUtils.createPicName(true));
                                                            // getNewContact() runs only when this and all
                                                            // earlier decodes of the message succeeded, because
                                                            // success accumulates across parts.
                                                            success = FileHelper.decode(temp_bodypart.getInputStream(), contact) && success;

                                                            if (success) {
                                                                Person contactPerson = PersonRepo.getPersonByName(attachName.split("@@")[0]);
                                                                getNewContact(contact.getAbsolutePath(), contactPerson, attachName);
                                                            }
                                                        } else {
                                                            // The voice file is named after the WF sender field.
                                                            // A path that resolves outside the contacts folder
                                                            // is skipped silently, and success is left
                                                            // unchanged.
                                                            File voiceFile = new File(FileManager.contacts.getAbsolutePath() + File.separator + wf.getSender() + ".wav.enc");
                                                            if (isInsideDirectory(FileManager.contacts, voiceFile)) {
                                                                success = FileHelper.decode(temp_bodypart.getInputStream(), voiceFile) && success;

                                                                if (success) {
                                                                    FileHelper.create(FileManager.in_mail.getAbsolutePath() + File.separator + wf.getName(), FileHelper.FILE);
                                                                }
                                                            }
                                                        }
                                                    } else if (wf != null && wf.getTitle().equals(mAppCtx.getString(R.string.ca_contact_update_subject))) {

                                                        if (PendingData.isMailUserPic(attachName)) {
                                                            File contact = new File(FileManager.contacts, GeneralUtils.createPicName(false));
                                                            success = FileHelper.decode(temp_bodypart.getInputStream(), contact) && success;

                                                            if (success) {
                                                                Person contactPerson = PersonRepo.getPersonByName(attachName.split("@@")[0]);
                                                                getNewContact(contact.getAbsolutePath(), contactPerson, attachName);
                                                            }
                                                        }
                                                    } else {

                                                        // Any other item: a user picture goes to contacts,
                                                        // split parts are collected and joined, and
                                                        // everything else is stored in in_mail under the
                                                        // header file name.
                                                        if (PendingData.isMailUserPic(attachName)) {

                                                            File contact = new File(FileManager.contacts, GeneralUtils.createPicName(false));
                                                            success = FileHelper.decode(temp_bodypart.getInputStream(), contact) && success;

                                                            if (success) {
                                                                Person contactPerson = PersonRepo.getPersonByName(attachName.split("@@")[0]);
                                                                getNewContact(contact.getAbsolutePath(), contactPerson, attachName);
                                                            }
                                                        } else if (SplitUtils.isSplit(attachName)) {

                                                            // Parts are named originalFilename plus the part
                                                            // extension, so the UID search below finds parts
                                                            // from earlier messages and earlier runs too.
                                                            String splitFilename = originalFilename + SplitUtils.getPartExt(attachName);
                                                            File splitedFile = new File(FileManager.in_split.getAbsolutePath(), splitFilename);
                                                            if (!isInsideDirectory(FileManager.in_split, splitedFile)) {
                                                                sendEB = false;
                                                                continue;
                                                            }

                                                            // The part is saved before the count check, so an
                                                            // incomplete set stays in in_split until its last
                                                            // part arrives.
                                                            success = FileHelper.decode(temp_bodypart.getInputStream(), splitedFile) && success;

                                                            ArrayList<File> uidParts = WFFile.findByUID(FileManager.in_split, wf.getUID());

                                                            int noOfParts = SplitUtils.getPartCount(splitedFile.getName());

                                                            // Joining happens only when the stored part count
                                                            // equals the count in the part's name. Otherwise no
                                                            // acknowledgement is sent, but the message can still
                                                            // be deleted if its decodes succeeded.
                                                            if (uidParts.size() == noOfParts) {

                                                                File mergedFile = SplitUtils.joinFiles(uidParts);

                                                                try {
                                                                    // A failed join is raised as an IOException, so the
                                                                    // parts are kept and sendEB is cleared. success is
                                                                    // not affected.
                                                                    if (mergedFile == null) throw new IOException("Joining split parts failed");
                                                                    ZIPHelper.unzip(mergedFile.getAbsolutePath(), FileManager.in.getAbsolutePath());

                                                                    for (File part : uidParts)
                                                                        FileHelper.delete(part);

                                                                    FileHelper.delete(mergedFile);

                                                                    File[] inFiles = FileManager.in.listFiles(new FileFilter() {
                                                                        @Override
                                                                        public boolean accept(File pathname) {
                                                                            String filename = pathname.getName();

                                                                            return (filename.startsWith("Sclip") || SyncUtils.isMailUserPic(filename)) && !SplitUtils.isSplit(filename);
                                                                        }
                                                                    });

                                                                    // Same distribution as in the EWS path: user
                                                                    // pictures go to contacts, zero-length voice files
                                                                    // named with "^00.00" are deleted, and the rest is
                                                                    // moved to in_mail.
                                                                    for (File f : inFiles) {
                                                                        if (SyncUtils.isMailUserPic(f.getName())) {
                                                                            File contact = new File(FileManager.contacts.getAbsolutePath() + File.separator + GeneralUtils.createPicName(false));

                                                                            FileHelper.move(f.getAbsolutePath(), contact.getAbsolutePath());
                                                                            Person user = PersonRepo.getPersonByName(f.getName().split("@@")[0]);
                                                                            getNewContact(contact.getAbsolutePath(), user, f.getName());
                                                                        } else if ((f.getName().endsWith(".wav") || f.getName().endsWith(".wav.enc")) && f.getName().contains("^00.00"))
                                                                            FileHelper.delete(f);
                                                                        else {

                                                                            String[] name = FileManager.getFileInfos(f.getName());
                                                                            // The target name is the part name before its last
                                                                            // dot, followed by fields 1 to 4 of the unpacked
                                                                            // file's info.
                                                                            FileHelper.move(f.getAbsolutePath(), FileManager.in_mail + File.separator
                                                                                    + splitedFile.getName().substring(0, splitedFile.getName().lastIndexOf("."))
                                                                                    + name[1] + name[2] + name[3] + name[4]);
                                                                        }
                                                                    }
                                                                    sendEB = true;
                                                                } catch (IOException e) {
                                                                    Logger.log("splitAttachments()", e);
                                                                    e.printStackTrace();
                                                                    sendEB = false;
                                                                }
                                                            } else sendEB = false;

                                                        } else {

                                                            // The extension is taken from the attachment name.
                                                            // For example, "a.wav.enc" gives ".wav" with the
                                                            // ".enc" suffix kept, and "a.pdf" gives ".pdf" with
                                                            // no suffix.
                                                            String[] split = attachName.split("\\.");

                                                            if (split[split.length - 1].equals("enc"))
                                                                extName = "." + split[split.length - 2];
                                                            else {
                                                                extName = "." + split[split.length - 1];
                                                                encSuffix = "";
                                                            }
                                                            // If the target path escapes in_mail, or the wav
                                                            // recording has length "00:00", no decode happens
                                                            // and success is left as it is, so the message is
                                                            // still deleted.
                                                            File targetFile = new File(FileManager.in_mail, originalFilename + extName + encSuffix);
                                                            if (isInsideDirectory(FileManager.in_mail, targetFile) && (!Ext_Utils.isWav(extName) || (Ext_Utils.isWav(extName) && !new WFFile(originalFilename).getLength().equals("00:00"))))
                                                                success = FileHelper.decode(temp_bodypart.getInputStream(), targetFile) && success;

                                                            // A subject containing "!dnose:" suppresses the
                                                            // acknowledgement for the whole message, even when
                                                            // the part was stored.
                                                            if (message.getSubject().contains("!dnose:"))
                                                                sendEB = false;
                                                        }
                                                    }


                                                }
                                            }
                                        }
                                    }

                                    // send_EB() is given the header file name. With no header it
                                    // is empty, and then the WF sender lookup decides whether
                                    // anything is sent.
                                    if (sendEB)
                                        send_EB(originalFilename);
                                }

                                // The message is only flagged here. It is removed when INBOX or
                                // the spam folder is closed with expunge in closeFolder().
                                if (success)
                                    message.setFlag(Flags.Flag.DELETED, true);

                                // The stored time only moves forward: it is updated just when this
                                // message was received after the currently stored value. The next
                                // manageConnData() reads the new value as lastCheck.
                                if (success && new Date(Settings_Manager.getInstance().getLastCheckMailServer()).before(message.getReceivedDate()))
                                    Settings_Manager.getInstance().setLastCheckMailServer(message.getReceivedDate().getTime());
                            } catch (MessagingException | IOException e) {
                                // A failing message is left unflagged, and the stored time is not
                                // advanced for it.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }catch (NoSuchProviderException ex){
            ex.printStackTrace();
        }catch (MessagingException ex){
            ex.printStackTrace();
        } finally {
            // Folders are closed before the store, and each close is skipped when the folder was
            // never opened. close(true) expunges the messages flagged deleted above.
            closeFolder(mFolder);
            closeFolder(mSpamFolder);
            if (mStore != null) {
                try {
                    mStore.close();
                } catch (MessagingException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns quietly for null or closed folders. Closing with true expunges messages flagged
     * deleted, and a close failure is printed rather than thrown.
     */
    private static void closeFolder(Folder folder) {
        if (folder == null || !folder.isOpen())
            return;
        try {
            folder.close(true);
        } catch (MessagingException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resolves both paths canonically, which removes ".." segments and follows symlinks, then
     * checks that the target lies strictly below the base. Any IOException counts as outside.
     */
    private static boolean isInsideDirectory(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // The trailing separator stops sibling folders from matching. For example,
            // "/x/in_mail2/f" does not start with "/x/in_mail/", and the base folder itself is not
            // accepted as a target.
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Filters one page of EWS results. It keeps items received after lastCheck, and among those
     * whose subject starts with "!DNGo" (case-sensitive) it keeps only those carrying one of the
     * four owner-addressed tags. All other subjects pass unchanged.
     */
    private ArrayList<Item> preProcessMails(FindItemsResults<Item> findResults) {

        ArrayList<Item> items = new ArrayList<>();

        for (Item item : findResults) {

            try {
                // Items whose date or subject cannot be read throw ServiceLocalException. They are
                // printed and left out of the result.
                if (new Date(lastCheck).before(item.getDateTimeReceived())) {
                    String sub = item.getSubject();
                    // The main loop uses a case-insensitive prefix check, but this filter requires
                    // "!DNGo" exactly at the start.
                    if (sub.startsWith("!DNGo")) {
                        if (FileHelper.containsIgnoreCase(sub, "!dnpcr:" + PersonRepo.getOwnerPerson().getName()) ||
                                FileHelper.containsIgnoreCase(sub, "!dnpcp:" + PersonRepo.getOwnerPerson().getName()) ||
                                FileHelper.containsIgnoreCase(sub, "!scpcp:" + PersonRepo.getOwnerPerson().getName()) ||
                                FileHelper.containsIgnoreCase(sub, "!dntec:" + PersonRepo.getOwnerPerson().getName())
                        )
                            items.add(item);
                    } else {
                        // Non-command subjects, such as "SMTP Test" items returned by the search
                        // filter, are passed on so the main loop can queue them for deletion.
                        items.add(item);
                    }

                    System.out.println(item.getSubject());
                } else
                    continue;
            } catch (ServiceLocalException e) {
                e.printStackTrace();
            }
        }
        return items;
    }


    /**
     * Marks every file in sent_mail with the given UID as delivered. Each file is renamed with the
     * current date and time and status "1", and when error is non-null the OSE status is set as
     * well. Both calls in this class pass null.
     */
    private void manageIncomingEB(String uid, String error) {

        // All files sharing the UID are updated, so each file of one transfer is marked at once.
        for (File file : WFFile.findByUID(FileManager.sent_mail, uid)) {

            // Each setter returns a new file name rather than changing wf, so each step wraps the
            // previous result in a new WFFile.
            String newName = new WFFile(file.getAbsolutePath()).setDateTime(new Date());
            WFFile nn = new WFFile(newName);
            newName = (error != null) ? new WFFile(nn.setFileStatus("1")).setOSEStatus(error) : nn.setFileStatus("1");

            // The file keeps its folder and only changes its name. The outbox size is then updated
            // by the file's length.
            FileHelper.move(file.getAbsolutePath(), FileManager.sent_mail.getAbsolutePath() + File.separator + newName);
            Outbox_Screen_Manager.updateSentDataSize(file.length());
        }
    }


    /**
     * Sends the .eb acknowledgement for a received file by broadcasting a SEND_DATA intent that
     * names the WF sender as receiver and a temp-folder .eb path as data. Nothing is sent when the
     * sender is not a known person.
     */
    private void send_EB(String filename) {

        WFFile wf = new WFFile(filename);
        // The receiver is read from the WF name's sender field, not from the mail headers.
        Person person = PersonRepo.getPersonByName(wf.getSender());

        // Identity comparison with the repository's dummy instance. An unknown sender, including
        // one from an empty file name, gets no acknowledgement.
        if (person != PersonRepo.getDummyPerson()) {

            // Keeps the WF name up to and including its last "@@" and appends ".eb". For example,
            // "a@@b@@c" becomes "a@@b@@.eb". A name without "@@" keeps only its first character,
            // because -1 + 2 = 1.
            String ebName = (wf.getName().substring(0, wf.getName().lastIndexOf("@@") + 2)) + ".eb";
            String ebPath = FileManager.temp.getAbsolutePath() + File.separator + ebName;

            // The intent carries only the path of the .eb file. Producing and sending that file is
            // left to whatever handles SEND_DATA.
            Intent mIntent = new Intent();
            mIntent.setAction(SendData.SEND_DATA);
            mIntent.putExtra(SendData.RECEIVER, wf.getSender());
            mIntent.putExtra(SendData.DATA, ebPath);
            sendBroadcast(mIntent);
        }
    }


    /**
     * Stores a received picture for a contact. An unknown name creates a new mail contact. A known
     * non-owner gets the picture only under the conditions checked below. The contact list
     * broadcast is sent only when something was inserted or updated.
     */
    private void getNewContact(String contactPic, Person contactPerson, String fromMail) {

        if (contactPerson == PersonRepo.getDummyPerson()) {

            String mail = fromMail.split("@@")[1].replace(".jpg", "");
            String name = fromMail.split("@@")[0];

            // If the dummy instance has a picture, its cache entry is removed and the cache key is
            // moved to the new picture file.
            if (contactPerson.getPic() != null) {
                PictureUtils.removeContactPicFromCache(contactPerson.getPic());
                PictureUtils.replaceContactPicKey(contactPic, contactPerson.getPic());
            }
            // The new contact gets mail as its communication right in all three right fields.
            // After the insert, the repository's static list is reloaded so that later lookups by
            // name find the contact.
            Person p = new Person(name, contactPic, Person.Type.CONTACT);
            p.setMail(mail);
            p.setFlg_comm(Person.Right.MAIL);
            p.setFlg_comm_cur(Person.Right.MAIL);
            p.setFlg_comm_last(Person.Right.MAIL);
            Custom_Application.getRepoPerson().insert(p);
            Custom_Application.getRepoPerson().getAllStatic();

        } else if (contactPerson != PersonRepo.getOwnerPerson()) {

            // A known contact's picture is replaced when an invite is pending, when the contact
            // has no picture yet, or when the existing picture carries the user-pic EXIF
            // attribute. Otherwise the new file stays in the contacts folder unused, and no
            // broadcast is sent.
            if (contactPerson.hasPendingInvite() || contactPerson.getPic() == null || PictureUtils.hasExIfAttrUserPic(new File(contactPerson.getPic()))) {

                // The old picture file is deleted and its cache entry is removed, and the cache
                // key is moved to the new path, so views see the new image.
                if (contactPerson.getPic() != null) {

                    FileHelper.delete(new File(contactPerson.getPic()));
                    PictureUtils.removeContactPicFromCache(contactPerson.getPic());
                    PictureUtils.replaceContactPicKey(contactPic, contactPerson.getPic());
                }
                // The person is then updated in the repository, and the static list is reloaded.
                contactPerson.setPic(contactPic);

                Custom_Application.getRepoPerson().update(contactPerson);
                Custom_Application.getRepoPerson().getAllStatic();
            } else
                return;
        } else
            return;
        // Tells contact list screens to refresh. Both early returns skip this, because nothing was
        // changed.
        sendBroadcast(Contact_Manager.ACTUALIZE_CONTACT_LIST);

    }

}
