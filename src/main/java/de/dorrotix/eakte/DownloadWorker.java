/*
 * Runs as background work that watches the IMAP inbox of the account stored under Scanner.ACC_ID
 * and saves the attachments of messages with one of two subjects under the directory given by the
 * "Target" input. For each matching message, its headers may first rename existing folders under
 * that directory, and then each attachment is decoded into the target or into a subfolder named
 * after the response id. The message listener and the directory filter share the id field. Once
 * the listener is registered, doWork loops forever in IMAP IDLE or 30-second polling, so it leaves
 * only through an exception, after which folder and store are closed and success is returned.
 */
package de.dorrotix.eakte;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.sun.mail.imap.IMAPFolder;

import de.dorrotix.jHelper.FileHelper;
import de.dorrotix.jHelper.GeneralHelper;
import de.dorrotix.jHelper.StringUtil;
import de.dorrotix.jHelper.mail.Account;

import jakarta.mail.BodyPart;
import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.FolderClosedException;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.Store;
import jakarta.mail.event.MessageCountAdapter;
import jakarta.mail.event.MessageCountEvent;
import jakarta.mail.internet.MimeUtility;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DownloadWorker extends Worker {

    private static final String TAG = "de.dorrotix.eakte.DownloadWorker";
    /**
     * Response id of the message being handled, reset to null for each message; it is a field so
     * the anonymous FileFilter below can read it.
     */
    String id;
    /**
     * Root directory for every write and rename; isWithin keeps resolved paths beneath it.
     */
    File mTarget;
    Account mAccount;

    /**
     * Loads the account under ACC_ID, the same id Scanner.manageResult saves the paired account
     * under.
     */
    public DownloadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mAccount = new Account(context, Scanner.ACC_ID);
    }

    @NonNull
    @Override
    public Result doWork() {

        Data input = getInputData();

        // Both URIs must be set even though only the store is used here; a missing "Target" string
        // also fails the work.
        if (GeneralHelper.isNullOrEmpty(mAccount.getStoreUri()) || GeneralHelper.isNullOrEmpty(mAccount.getTransportUri())
                || !input.hasKeyWithValueOfType("Target", String.class)) {
            // Account not configured or input data missing.
            return Result.failure();
        }

        mTarget = new File(input.getString("Target"));

        Store store = null;
        Folder folder = null;
        try {
            // If connect returns null the try body is skipped and the worker ends with success.
            store = (Store) mAccount.connect("imap");
            if (store != null) {
                folder = store.getFolder(mAccount.getInboxFolderName());
                // Verify folder
                if (folder == null || !folder.exists()) {
                    System.out.println("Invalid folder");
                    return Result.failure();
                }
                // Open the Folder
                folder.open(Folder.READ_WRITE);

                folder.addMessageCountListener(new MessageCountAdapter() {
                    @Override
                    public void messagesAdded(MessageCountEvent ev) {
                        Date date;
                        for (Message message : ev.getMessages()) {
                            try {
                                // Messages with any other subject are ignored and stay on the
                                // server unchanged.
                                if ("RaDeSync getCaseFile".equals(message.getSubject()) || "RaDeSync sendFiles".equals(message.getSubject())) {

                                    id = null;

                                    // Only the first value of each header is used; when the
                                    // response id is absent, id stays null and files go straight
                                    // into mTarget.
                                    if (message.getHeader("X-Ra-Arg-ResponseId") != null && message.getHeader("X-Ra-Arg-ResponseId").length > 0) {
                                        id = message.getHeader("X-Ra-Arg-ResponseId")[0];
                                    }

                                    if (message.getHeader("X-Ra-Arg-InformationText") != null && message.getHeader("X-Ra-Arg-InformationText").length > 0) {
                                        // Removes CR, LF and tab characters so the text can become
                                        // part of a single directory name.
                                        String info = message.getHeader("X-Ra-Arg-InformationText")[0].replaceAll("\r", "").replaceAll("\n", "").replaceAll("\t", "");

                                        if (message.getHeader("X-Ra-Arg-InformationTimestamp") != null && message.getHeader("X-Ra-Arg-InformationTimestamp").length > 0) {
                                            // Everything from the first dot on, such as fractional
                                            // seconds, is dropped so the value matches the pattern
                                            // of Utils.sdf.
                                            String ts = message.getHeader("X-Ra-Arg-InformationTimestamp")[0].split("\\.")[0];
                                            try {
                                                date = Utils.sdf.parse(ts);
                                                final ArrayList<File> responseDirs = new ArrayList<>();
                                                // Walks all directories under mTarget; the filter
                                                // accepts directories so recursion continues and
                                                // records those named like id, ignoring case. With
                                                // id null, equalsIgnoreCase returns false, so
                                                // nothing matches.
                                                FileHelper.listFilesRecursive(mTarget, new FileFilter() {
                                                    @Override
                                                    public boolean accept(File pathname) {
                                                        if (pathname.isDirectory()) {
                                                            if (pathname.getName().equalsIgnoreCase(id)) {
                                                                responseDirs.add(pathname);
                                                            }
                                                            return true;
                                                        }
                                                        return false;
                                                    }
                                                }, FileHelper.INFINITE);
                                                // Rename the parent directory of each matching response folder
                                                for (File directory : responseDirs) {
                                                    // Formats the parsed timestamp as dd.MM.yy#HH.mm.ss
                                                    // in the default locale.
                                                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy#HH.mm.ss", Locale.getDefault());
                                                    // Parent names shorter than 31 characters are
                                                    // skipped, since substring(0, 31) would throw for
                                                    // them.
                                                    if (directory.getParentFile().getName().length() < 31) {
                                                        continue;
                                                    }
                                                    // New name is the parent's first 31 characters, then
                                                    // the info text, the literal "~15~" and the
                                                    // formatted timestamp.
                                                    String dirName = directory.getParentFile().getName().substring(0, 31) + info + "~15~" + sdf.format(date);
                                                    // The renamed folder is placed directly under
                                                    // mTarget, wherever the old parent sat; isWithin
                                                    // rejects names whose info text resolves outside
                                                    // mTarget.
                                                    File renamed = new File(mTarget, dirName);
                                                    if (isWithin(mTarget, renamed)) {
                                                        directory.getParentFile().renameTo(renamed);
                                                    }
                                                }
                                            } catch (ParseException e) {
                                                // A bad timestamp skips only the renaming; the
                                                // attachments below are still saved.
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // Only multipart content is processed; any other type is left
                                    // on the server.
                                    Object content = message.getContent();
                                    // Non-multipart content leaves save false, so the message is
                                    // not flagged.
                                    Multipart mp = content instanceof Multipart ? (Multipart) content : null;
                                    boolean save = mp != null;
                                    for (int i = 0; mp != null && i < mp.getCount(); i++) {
                                        BodyPart part = mp.getBodyPart(i);
                                        // A part counts as an attachment if its disposition is
                                        // attachment or it has a non-blank file name.
                                        if (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()) || !StringUtil.isBlank(part.getFileName())) {
                                            // Decodes MIME encoded words, then reinterprets the
                                            // ISO-8859-1 bytes as UTF-8, so UTF-8 text read as
                                            // Latin-1 ("Ã¼") becomes "ü" again.
                                            String fileName = new String(MimeUtility.decodeText(part.getFileName()).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                                            if (!fileName.isEmpty()) {
                                                File parent = mTarget;
                                                if (id != null) {
                                                    parent = new File(mTarget, id);
                                                }
                                                File target = new File(parent, fileName);
                                                // Both the id folder and the file must resolve
                                                // inside their bases; a name like "../x" fails, the
                                                // part is skipped and save turns false so the
                                                // message stays on the server.
                                                if (!isWithin(mTarget, parent) || !isWithin(parent, target)) {
                                                    save = false;
                                                    continue;
                                                }
                                                if (id != null) {
                                                    parent.mkdirs();
                                                }
                                                // save stays true only while every decode reports
                                                // success; later parts are still written after a
                                                // failure.
                                                save &= FileHelper.decode(part.getInputStream(), target);
                                            }
                                        }
                                    }
                                    if (save) {
                                        // A multipart message with no attachment parts is flagged
                                        // too. Flagging only marks the message; it is not expunged
                                        // here, since the folder is closed with close(false).
                                        message.setFlag(Flags.Flag.DELETED, true);
                                    }
                                }
                            } catch (MessagingException e) {
                                // Errors are logged per message and the loop moves on to the next
                                // message of the event.
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                // Check mail continuously.
                boolean supportsIdle = false;
                // The first idle() call probes server support; a MessagingException switches to
                // polling, while a closed folder is rethrown and ends the worker through the outer
                // catch.
                try {
                    if (folder instanceof IMAPFolder) {
                        ((IMAPFolder) folder).idle();
                        supportsIdle = true;
                    }
                } catch (FolderClosedException fex) {
                    throw fex;
                } catch (MessagingException mex) {
                    supportsIdle = false;
                }
                // idle() blocks until the server reports a change, and new messages then reach
                // messagesAdded. When polling, getMessageCount makes the folder contact the server
                // so new arrivals are noticed.
                while (true) {
                    if (supportsIdle && folder instanceof IMAPFolder) {
                        ((IMAPFolder) folder).idle();
                        System.out.println("IDLE done");
                    } else {
                        Thread.sleep(30 * 1000); // sleep for 30 seconds
                        // Periodically check for new messages
                        folder.getMessageCount();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Folder and store are closed in separate try blocks so a failure in one still lets
            // the other close.
            try {
                if (folder != null && folder.isOpen()) {
                    folder.close(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (store != null) {
                    store.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached after any caught exception or a null store, and reports success in both cases.
        return Result.success();
    }

    /**
     * Canonical paths resolve "." and ".." as well as symlinks; f counts as inside when it equals
     * base or starts with base plus a separator, so "/t2" is not inside "/t". A canonicalization
     * failure throws IOException, which the per-message handler catches.
     */
    private static boolean isWithin(File base, File f) throws IOException {
        String basePath = base.getCanonicalPath();
        String path = f.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return path.equals(basePath) || path.startsWith(prefix);
    }
}
