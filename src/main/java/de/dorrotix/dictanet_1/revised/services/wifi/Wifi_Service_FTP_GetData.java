package de.dorrotix.dictanet_1.revised.services.wifi;

import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.components.contacts.Contact_Manager;
import de.dorrotix.dictanet_1.components.data_lists.Inbox_Screen_Manager;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.services.SyncUtils;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.PictureUtils;
import de.dorrotix.dictanet_1.utils.SecurityUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.jHelper.FileHelper;
import de.dorrotix.viewer.utils.Ext_Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;

public class Wifi_Service_FTP_GetData extends WifiUtils {
    public static Wifi_Service_FTP_GetData mInstance;
    private FTPClient mFTP;

    public Wifi_Service_FTP_GetData() {
        super();
        // The static reference always points to the most recently constructed instance.
        mInstance = this;
        Custom_Application.getRepoFTPStatus().getAll();
    }

    protected void execute(final Wifi_Service_UDP.IncomingResponseHandler incomingRequestHandler, final FTP_Server server) {
        mFTP = new FTPClient();
        final File eb = new File(FileManager.temp, "ftp.eb");
        // The receipt is written once per run and uploaded for every downloaded file. Its content
        // is the current time, CRLF, then the user name.
        createEB(eb, convertUTF8toISO88591(AutoWifi_MultiThread_Mng.username));

        // This branch only pulls contact pictures from /Users. All other destinations run the full
        // sync below.
        if (server.getDestination() == 5) {
            final Person dBridgePerson = PersonRepo.getPersonByName(server.getName());
            // A pid is only set for a known person that has none yet.
            if (dBridgePerson != PersonRepo.getDummyPerson() && (dBridgePerson.getPid() == null || dBridgePerson.getPid().isEmpty())) {
                dBridgePerson.setPid("scpcp");
                Custom_Application.getRepoPerson().update(dBridgePerson);
            }

            try {
                initFTPConnection(mFTP, server, _SERVERINDEX_DNGOP);

                // retrieve all user images, when mail address/picture gets changed
                if (mFTP.changeWorkingDirectory(convertUTF8toISO88591(File.separator + "Users"))) {
                    // list all files starting with the server name
                    FTPFile[] files = mFTP.mlistDir("", new FTPFileFilter() {
                        @Override
                        public boolean accept(FTPFile file) {
                            final String fileName = convertISO88591toUTF8(file.getName());

                            return FileHelper.startsWithIgnoreCase(fileName, server.getName());
                        }
                    });

                    for (FTPFile i : files) {
                        final String fileName = convertISO88591toUTF8(i.getName());
                        // Expected name form: "<person>^<mail>.jpg". Without "^", fileNameParts[1]
                        // below throws, and the outer catch stops the remaining files.
                        final String[] fileNameParts = fileName.split("\\^");

                        final Person person = PersonRepo.getPersonByName(fileNameParts[0]);
                        // Skips unknown persons, and persons whose current picture already carries
                        // the user-picture attribute.
                        if (person == PersonRepo.getDummyPerson() || person.getPic() != null && PictureUtils.hasExIfAttrUserPic(new File(person.getPic()))) continue;

                        final File file = new File(FileManager.contacts, GeneralUtils.createPicName(false));

                        // download the files
                        boolean retrieved = retrieve(i.getName(), file);
                        if (!retrieved) {
                            FileHelper.delete(file);
                            continue;
                        }
                        if (person.getPic() != null) {
                            // delete outdated contact picture files
                            FileHelper.delete(new File(person.getPic()));

                            // delete outdated contact picture from the cache
                            PictureUtils.removeContactPicFromCache(person.getPic());

                            // replaces the old contact picture key
                            PictureUtils.replaceContactPicKey(file.getAbsolutePath(), person.getPic());
                        }

                        // update the contact picture
                        person.setPic(file.getAbsolutePath());

                        // update email address if exist
                        final String email = FileHelper.replaceIgnoreCase(fileNameParts[1], ".jpg", "");
                        if (!email.isEmpty())
                            person.setMail(email);

                        // update the person
                        Custom_Application.getRepoPerson().update(person);

                        // send broadcast after the action was performed
                        Wifi_Service_FTP.mInstance.sendBroadcast(Contact_Manager.ACTUALIZE_CONTACT_LIST);
                    }
                }
            } catch (Exception e) {
                // Any exception ends the loop, so the files after the failing one are not
                // processed.
                incomingRequestHandler.showException(e, false);
            } finally {
                // close the connection with the ftp server
                try {
                    WifiUtils.closeConnection(mFTP);
                } catch (IOException e) {
                    incomingRequestHandler.showException(e, false);
                }
            }
        } else {
            try {
                // try to connect with the server
                initFTPConnection(mFTP, server, _SERVERINDEX_WF);

                // switch the server to UTF-8 file names
                mFTP.sendCommand("OPTS UTF8 ON");

                // check the *.!ds files in the root directory to find out
                // if a user has a pending invitation or a changed profile picture
                boolean newUserPic = false;
                if (mFTP.changeWorkingDirectory(convertUTF8toISO88591(File.separator))) {
                    FTPFile[] files = mFTP.mlistDir("", new FTPFileFilter() {
                        @Override
                        public boolean accept(FTPFile file) {
                            final String fileName = convertISO88591toUTF8(file.getName());

                            return FileHelper.endsWithIgnoreCase(fileName, ".!ds")
                                    && FileHelper.startsWithIgnoreCase(fileName, server.getName());
                        }
                    });

                    for (FTPFile i : files) {
                        final String locFile = convertISO88591toUTF8(i.getName());
                        // The nested if/else pairs as written. A name without "^" only sets
                        // newUserPic when the server's own person has a pending invite.
                        if (!locFile.contains("^"))
                            if (!PersonRepo.getPersonByName(server.getName()).hasPendingInvite()) continue;
                            else newUserPic = true;
                        else {
                            final String[] fileNameParts = locFile.split("\\^");
                            final Person person = PersonRepo.getPersonByName(fileNameParts[0]);
                            // The part after "^" must be numeric once ".!ds" is removed. Otherwise
                            // Long.valueOf throws, and the outer catch ends the whole sync for
                            // this server.
                            final long remoteFileDate = Long.valueOf(fileNameParts[1].replace(".!ds",""));
                            // The local picture name is expected to start with a number before
                            // "@@", which is divided by 1000 before it is compared with the remote
                            // number. A local prefix of 1234567890123 becomes 1234567890. A person
                            // without a picture compares as 0 and always counts as outdated.
                            final long localFileNameDate = person.getPic() != null ? Long.valueOf(new File(person.getPic()).getName().split("@@")[0]) / 1000 : 0;
                            // && binds tighter than ||. The file is skipped for an unknown person,
                            // or when the local picture is at least as new and no invite is
                            // pending.
                            if (person == PersonRepo.getDummyPerson() || localFileNameDate >= remoteFileDate && !person.hasPendingInvite()) continue;
                            newUserPic = true;
                        }
                    }
                }

                // download the audio files from the user directory,
                // user images (DeS_Sync_) found there are skipped
                if (mFTP.changeWorkingDirectory(convertUTF8toISO88591(File.separator + AutoWifi_MultiThread_Mng.username))) {

                    FTPFile[] fileChecker = mFTP.mlistDir("", new FTPFileFilter() {
                        public boolean accept(FTPFile file) {
                            final String fileName = file.getName();

                            // Keeps user pictures, plain wav files and encrypted wav files. User
                            // pictures are skipped again in the loop.
                            if (SyncUtils.isDeSyncUserPic(fileName) || Ext_Utils.isWav(fileName))
                                return true;

                            if (FileHelper.isEncrypted(fileName))
                                return Ext_Utils.isWav(FileHelper.replaceIgnoreCase(fileName, ".enc", ""));

                            return false;
                        }
                    });

                    for (FTPFile i : fileChecker) {
                        // skip user images and invalid files
                        if (SyncUtils.isDeSyncUserPic(i.getName()) || !WFFile.isValidFile(new File(i.getName()))) continue;

                        final WFFile wFFile = new WFFile(FileManager.temp, convertISO88591toUTF8(i.getName()));

                        // take files addressed to the user, or sent by the user when the user is visible
                        if (!wFFile.getReceiver().equalsIgnoreCase(AutoWifi_MultiThread_Mng.username)
                                && !(Settings_Manager.getInstance().isUserVisible()
                                && wFFile.getSender().equalsIgnoreCase(AutoWifi_MultiThread_Mng.username)))
                            continue;

                        final String uid = wFFile.getUID();

                        // collect the UIDs of all sent files, those are not downloaded again
                        final ArrayList<String> sentFilesUid = new ArrayList<>();
                        // The sent folders are scanned again for every remote file. Directories
                        // return true so the walk descends into them. Files return false and only
                        // add their UID, once each.
                        FileHelper.listFilesRecursive(FileManager.sent, new FileFilter() {
                            @Override
                            public boolean accept(File file) {
                                if (file.isDirectory()) return true;

                                final String fuid = new WFFile(file.getAbsolutePath()).getUID();

                                if (!sentFilesUid.contains(fuid))
                                    sentFilesUid.add(fuid);

                                return false;
                            }
                        }, FileHelper.INFINITE);

                        // store all other files with the same UID
                        final ArrayList<FTPFile> ftpBundle = new ArrayList<>();
                        FTPFile[] files = mFTP.mlistDir("", new FTPFileFilter() {
                            @Override
                            public boolean accept(FTPFile file) {
                                // The filter has a side effect: ftpBundle collects every file
                                // carrying this UID, including non-wav files. The return value
                                // only fills files, which decides whether the bundle is processed
                                // at all. A UID already in the sent folders yields an empty
                                // bundle.
                                if (!file.getName().contains("@@91$" + uid) || sentFilesUid.contains(uid))
                                    return false;

                                ftpBundle.add(file);
                                return Ext_Utils.isWav(FileHelper.replaceIgnoreCase(file.getName(), ".enc", ""));
                            }
                        });

                        // download all files with uid
                        if (files.length > 0)
                            for (FTPFile file : ftpBundle) {

                                // apply the locally stored status to the remote file
                                WFFile wav = manageStatus(file, uid);

                                // skip files with status 3
                                if (wav.getFileStatus().equals("3"))
                                    continue;

                                // check is not wav
                                if (!Ext_Utils.isWav(FileHelper.replaceIgnoreCase(wav.getName(), ".enc", "")))
                                    continue;

                                // the local file has to stay in the target directory
                                if (!isPlainFileName(convertISO88591toUTF8(file.getName())))
                                    continue;

                                // reloads data if other device has
                                // submitted new changes since the last download
                                if (reloadData(file, uid)) {

                                    final File targetFile;
                                    // Files sent by this user go to drafts, and all others go to
                                    // in_ftp.
                                    if (wav.getSender().equalsIgnoreCase(AutoWifi_MultiThread_Mng.username))
                                        targetFile = new File(FileManager.drafts, convertISO88591toUTF8(file.getName()));
                                    else
                                        targetFile = new File(FileManager.in_ftp, convertISO88591toUTF8(file.getName()));

                                    // download the files
                                    boolean retrieved = retrieve(file.getName(), targetFile);
                                    if (retrieved) {
                                        // A new stream on the receipt is opened for every upload,
                                        // because storeFile reads the stream to its end.
                                        FileInputStream in = new FileInputStream(eb);

                                        // upload the *.eb receipt
                                        // after a successful download
                                        try {
                                            mFTP.storeFile(file.getName().substring(0, wav.getName().lastIndexOf("@@") + 2) + ".eb", in);
                                        } finally {
                                            in.close();
                                        }

                                        // Only remote files without the .enc extension are
                                        // encrypted locally with the owner's general password.
                                        if (!Ext_Utils.isEnc(wav.getName())) {
                                            SecurityUtils.encryptAESFile(PersonRepo.getOwnerPerson().getGeneralEncPwd(true), targetFile, targetFile.getAbsolutePath());

                                            // delete the plain file
                                            FileHelper.delete(targetFile);
                                        }
                                    }
                                }
                            }
                    }
                }

                // download the documents belonging to the audio files in the docs directory
                if (mFTP.changeWorkingDirectory(convertUTF8toISO88591(File.separator + AutoWifi_MultiThread_Mng.username + File.separator + "docs"))) {

                    // list all audio files
                    FTPFile[] files = mFTP.mlistDir("", new FTPFileFilter() {
                        public boolean accept(FTPFile file) {
                            final String fileName = file.getName();

                            return Ext_Utils.isWav(FileHelper.isEncrypted(fileName) ? FileHelper.replaceIgnoreCase(fileName, ".enc", "") : fileName);
                        }
                    });

                    for (FTPFile i : files) {
                        // This holds the UID of the audio file, not a file name. Documents are
                        // matched to it through "@@91$" + UID.
                        final String uid = new WFFile(FileManager.temp, i.getName()).getUID();

                        // store all other files with the same UID
                        final ArrayList<FTPFile> ftpBundle = new ArrayList<>();
                        FTPFile[] files2 = mFTP.mlistDir("", new FTPFileFilter() {
                            @Override
                            public boolean accept(FTPFile file) {
                                // The same side effect applies here. ftpBundle gets every file
                                // with this UID, and files2 only gates the loop below.
                                // Non-document entries are dropped later by the type check.
                                if (!file.getName().contains("@@91$" + uid)) return false;
                                ftpBundle.add(file);

                                final String name = FileHelper.replaceIgnoreCase(file.getName(), ".enc", "");

                                // The picture pattern requires a name without whitespace. Its
                                // extension is matched case-insensitively.
                                return FileHelper.endsWithIgnoreCase(name, ".pdf") || FileHelper.endsWithIgnoreCase(name, ".rtf") ||
                                        FileHelper.endsWithIgnoreCase(name, ".txt") || name.matches("([^\\s]+(\\.(?i)(jpe|jpg|jpeg|png|gif|bmp))$)");
                            }
                        });

                        // download all files with uid
                        if (files2.length > 0)
                            for (FTPFile file : ftpBundle) {

                                // apply the locally stored status to the remote file
                                WFFile docFile = manageStatus(file, uid);

                                // skip files with status 3
                                if (docFile.getFileStatus().equals("3"))
                                    continue;

                                // check if it is a docs file
                                final String name = FileHelper.replaceIgnoreCase(docFile.getName(), ".enc", "");
                                // Entries of the bundle that are not text, RTF, PDF or picture
                                // files are skipped here, since the bundle holds every file with
                                // this UID.
                                if (!(Ext_Utils.isText(name) || Ext_Utils.isRTF(name) || Ext_Utils.isPDF(name) || Ext_Utils.isPic(name)))
                                    continue;

                                // the local file has to stay in the target directory
                                if (!isPlainFileName(convertISO88591toUTF8(file.getName())))
                                    continue;

                                // reloads data if other device has
                                // submitted new changes since the last download
                                if (reloadData(file, uid)) {

                                    final File targetFile = new File(FileManager.in_ftp, convertISO88591toUTF8(file.getName()));

                                    // download the files
                                    boolean retrieved = retrieve(file.getName(), targetFile);
                                    if (retrieved) {
                                        FileInputStream in = new FileInputStream(eb);

                                        // upload the *.eb receipt
                                        // after a successful download
                                        try {
                                            mFTP.storeFile(file.getName().substring(0, docFile.getName().lastIndexOf("@@") + 2) + ".eb", in);
                                        } finally {
                                            in.close();
                                        }

                                        if (!Ext_Utils.isEnc(docFile.getName())) {
                                            SecurityUtils.encryptAESFile(PersonRepo.getOwnerPerson().getGeneralEncPwd(true), targetFile, targetFile.getAbsolutePath());

                                            // delete the plain file
                                            FileHelper.delete(targetFile);
                                        }
                                    }
                                }
                            }
                    }
                }

                if (newUserPic) {
                    if (mFTP.changeWorkingDirectory(convertUTF8toISO88591(File.separator + server.getName()))) {

                        // Lists everything in the server's directory, but only user pictures are
                        // downloaded.
                        FTPFile[] fileChecker = mFTP.mlistDir();

                        for (FTPFile i : fileChecker) {
                            if (SyncUtils.isDeSyncUserPic(i.getName())) {
                                final File file = new File(FileManager.contacts, GeneralUtils.createPicName(false));

                                // download the files
                                boolean retrieved = retrieve(i.getName(), file);
                                if (retrieved) {
                                    final String[] fileNameParts = convertISO88591toUTF8(i.getName()).split("\\^");

                                    // get the person
                                    final Person person = PersonRepo.getPersonByName(fileNameParts[0]);

                                    // update the contact picture when we got a new one
                                    if (PictureUtils.hasExIfAttrUserPic(file) && person != PersonRepo.getDummyPerson()) {

                                        // remove old contact picture
                                        if (person.getPic() != null)
                                            FileHelper.delete(new File(person.getPic()));

                                        // update the contact picture
                                        person.setPic(file.getAbsolutePath());

                                        // update email address if exist
                                        final String email = FileHelper.replaceIgnoreCase(fileNameParts[1], ".jpg", "");
                                        if (!email.isEmpty())
                                            person.setMail(email);

                                        // update the person
                                        Custom_Application.getRepoPerson().update(person);

                                        // send broadcast after the action was performed
                                        Wifi_Service_FTP.mInstance.sendBroadcast(Contact_Manager.ACTUALIZE_CONTACT_LIST);
                                    } else FileHelper.delete(file);
                                }
                            }
                        }
                    }
                }

                // send broadcast after the action was performed
                Wifi_Service_FTP.mInstance.sendBroadcast(Inbox_Screen_Manager.ACTUALIZE_INBOX_DATA_LIST);

            } catch (Exception e) {
                // Any exception skips the inbox broadcast and all remaining steps of this run.
                incomingRequestHandler.showException(e, false);
            } finally {
                try {
                    // close the connection with the ftp server
                    WifiUtils.closeConnection(mFTP);
                } catch (IOException e) {
                    incomingRequestHandler.showException(e, false);
                }
                // The FTP status records are cleared after every full sync run, also when it
                // failed. The picture-only branch above leaves them in place.
                Custom_Application.getRepoFTPStatus().delete();
            }
        }
    }

    // reloads data if other device has
    // submitted new changes since the last download
    private boolean reloadData(FTPFile file, final String uid) {
        // The files of one UID differ in what follows the name's last "@@", for example ".wav"
        // and ".1.pdf"; a local copy may carry ".enc" besides.
        final String part = FileHelper.replaceIgnoreCase(file.getName().substring(file.getName().lastIndexOf("@@")), ".enc", "");
        final ArrayList<File> deviceFiles = FileHelper.listFilesRecursive(FileManager.in_ftp, new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().contains(uid) && FileHelper.replaceIgnoreCase(file.getName(), ".enc", "").endsWith(part);
            }
        }, FileHelper.INFINITE);

        // Returns true when no local copy of this file exists. Local copies whose name or size
        // differ from the remote file are deleted, and the result is the success of the last such
        // delete. If every local copy matches in name and size, the result stays false and nothing
        // is downloaded.
        boolean result = deviceFiles.size() == 0;

        for (final File dFile : deviceFiles) {
            // The local name is compared with the decoded remote name, because local files are
            // stored under the UTF-8 form.
            if (!dFile.getName().equals(convertISO88591toUTF8(file.getName()))
                    || dFile.length() != file.getSize())
                result = dFile.delete();
        }

        return result;
    }

    // checks that the name is a single file name without directory parts
    private static boolean isPlainFileName(String name) {
        // Only a bare name equal to its own last path element passes. A name joined to the target
        // directory therefore stays inside that directory; "sub/x.wav", "." and ".." are rejected.
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && new File(name).getName().equals(name);
    }

    // retrieves a remote file into target; the stream is closed before the file is read, also
    // when the download fails
    private boolean retrieve(String remoteName, File target) throws IOException {
        try (OutputStream output = new BufferedOutputStream(new FileOutputStream(target))) {
            return mFTP.retrieveFile(remoteName, output);
        }
    }

    // get a file name with changed status
    private WFFile manageStatus(FTPFile file, String uid) throws IOException {
        WFFile wav = new WFFile(FileManager.temp, file.getName());

        // -1 means no status is stored locally for this UID, and the remote name is left
        // unchanged.
        int localWavStatus = Custom_Application.getRepoFTPStatus().getStatus(uid);
        if (localWavStatus != -1) {
            // setFileStatus returns the name carrying the new status. A rename is only attempted
            // when that name differs from the remote one.
            String updatedFileName = wav.setFileStatus(String.valueOf(localWavStatus));
            if (!file.getName().equals(updatedFileName))
                if (mFTP.rename(file.getName(), updatedFileName)) {
                    file.setName(updatedFileName);
                    Custom_Application.getRepoFTPStatus().update(uid);
                    wav = new WFFile(FileManager.temp, file.getName());
                }
        }
        return wav;
    }

    public static void createEB(final File file, String username) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Failures are only printed. The receipt may then be missing, and the first
            // FileInputStream on it throws, which ends the sync through the outer catch.
            out.write((new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date()) + "\r\n" + username).getBytes(StandardCharsets.UTF_8));
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
