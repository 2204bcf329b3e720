/*
 * Watches a temporary download folder and routes each finished file by its name: split parts are
 * collected and joined once a full set is present, LXB zip archives are extracted and their
 * encrypted entries decrypted into the download or EPK folders, and encrypted XML exports are
 * decrypted and passed to DataParserXML. initialize must run first, because it stores the static
 * folders and the flag that every other method reads. It then sweeps files already present in temp
 * through the same routing and finally starts a recursive observer for new ones. Most archive work
 * runs on the AppExecutor disk-IO executor, so the static lists and callback are shared across
 * threads.
 */
package de.dorrotix.eakte;

import android.content.Context;
import android.os.FileObserver;

import de.dorrotix.eakte.preferences.PrefConstants;
import de.dorrotix.eakte.room.db.DossierDocument;
import de.dorrotix.jHelper.ExtensionHelper;
import de.dorrotix.jHelper.FileHelper;
import de.dorrotix.jHelper.Logger;
import de.dorrotix.jHelper.RecursiveFileObserver;
import de.dorrotix.jHelper.SplitUtils;
import de.dorrotix.jHelper.preferences.SharedPreference;
import de.dorrotix.jHelper.room.AppExecutor;
import de.dorrotix.jHelper.security.SecurityUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class DownloadManager {

    /**
     * Root folder that is swept and watched for incoming files; stays null until initialize runs.
     */
    private static File temp;
    /**
     * Base folder that receives the extracted contents of non-EPK archives, and the tree that is
     * searched during empty-folder cleanup.
     */
    private static File defaultDownloadDir;
    /**
     * Destination root for decrypted EPK contents, grouped into one subfolder per dossier.
     */
    private static File epk;
    /**
     * When false, NAM address files are deleted without being decrypted or parsed.
     */
    private static boolean parseAddresses;

    static CopyOnWriteArrayList<File> files_lxb = new CopyOnWriteArrayList<>();
    static CopyOnWriteArrayList<File> files_nam = new CopyOnWriteArrayList<>();
    static CopyOnWriteArrayList<File> files_cal = new CopyOnWriteArrayList<>();
    static CopyOnWriteArrayList<File> files_per = new CopyOnWriteArrayList<>();
    /**
     * Split parts seen so far that are still waiting for the rest of their set; entries are
     * removed just before a complete set is joined.
     */
    static CopyOnWriteArrayList<File> files_part = new CopyOnWriteArrayList<>();
    /**
     * Archives consumed by manageIncomingFiles; an entry is removed once an EPK archive inside it
     * has been extracted.
     */
    static CopyOnWriteArrayList<File> files_epk = new CopyOnWriteArrayList<>();

    /**
     * Single static listener, may be null; it is invoked from background executor threads after
     * each successful archive run.
     */
    private static OnManageTempFilesCallback _callback;

    /**
     * Replaces any earlier listener, because only one slot exists.
     */
    public static void setOnManageTempFilesCallback(OnManageTempFilesCallback callback) {
        _callback = callback;
    }

    /**
     * Held in a static field so the observer stays referenced and keeps watching after initialize
     * returns.
     */
    static RecursiveFileObserver observer;

    public interface OnManageTempFilesCallback {
        void onFinished();
    }

    /**
     * Fields are assigned before manageTempFiles because the sweep and the handlers read temp and
     * the other folders. The sweep runs before the observer starts, so files already on disk are
     * routed once by the sweep, and later files are routed by the observer.
     */
    public static void initialize(File temp, File defaultDownloadDir, File epk, boolean parseAddresses) {
        DownloadManager.temp = temp;
        DownloadManager.defaultDownloadDir = defaultDownloadDir;
        DownloadManager.epk = epk;
        DownloadManager.parseAddresses = parseAddresses;
        manageTempFiles();
        // The observer reports events from subfolders of temp as well, so archives unpacked into
        // nested folders are routed too.
        observer = new RecursiveFileObserver(temp.getAbsolutePath(), (event, file) -> {
            final String name = file.getName();
            // Masking with ALL_EVENTS drops the extra flag bits, so only a completed write counts;
            // files that are still being written are not touched.
            if ((event & FileObserver.ALL_EVENTS) == FileObserver.CLOSE_WRITE) {
                // Files named .probe are ignored entirely.
                if (!name.equals(".probe")) {
                    if (ExtensionHelper.isLXB(name)) {
                        manageLXB(file);
                    } else if (SplitUtils.isSplit(name)) {
                        // The contains check keeps a part from being listed twice if it is written
                        // again.
                        if (!files_part.contains(file)) {
                            files_part.add(file);
                        }
                        managePart();
                    } else if (ExtensionHelper.isEnc(name) || ExtensionHelper.isRmc(name)) {
                        // The last extension is stripped twice. For example, "Kalexport-7.xml.enc"
                        // becomes "Kalexport-7.xml". If isXML accepts that name, it becomes
                        // "Kalexport-7", which starts with "Kalexport-" and goes to manageCal.
                        String newName = name.substring(0, name.lastIndexOf("."));
                        if (ExtensionHelper.isXML(newName)) {
                            newName = newName.substring(0, newName.lastIndexOf("."));
                            if (ExtensionHelper.isNAM(newName)) {
                                manageNAM(file);
                            } else if (newName.startsWith("Kalexport-")) {
                                manageCal(file);
                            } else if (newName.startsWith("Fristenexport-")) {
                                managePer(file);
                            } else {
                                Logger.log("Unrecognized file extension: " + newName);
                            }
                        } else {
                            Logger.log("Unrecognized file extension: " + newName);
                        }
                    } else {
                        Logger.log("Unrecognized file extension: " + name);
                    }
                }
            }
        });

        observer.startWatching();

    }

    /**
     * Applies the same name routing as the observer, but checks split parts before LXB.
     * Directories return true and are not routed. Each file is routed and then returns false.
     */
    private static void manageTempFiles() {
        FileHelper.listFilesRecursive(temp,
                file -> {
                    if (file.isDirectory()) {
                        return true;
                    }
                    final String name = file.getName();
                    if (SplitUtils.isSplit(name)) {
                        if (!files_part.contains(file)) {
                            files_part.add(file);
                        }
                        managePart();
                    } else if (ExtensionHelper.isLXB(name)) {
                        manageLXB(file);
                    } else if (ExtensionHelper.isEnc(name) || ExtensionHelper.isRmc(name)) {
                        String newName = name.substring(0, name.lastIndexOf("."));
                        if (ExtensionHelper.isXML(newName)) {
                            newName = newName.substring(0, newName.lastIndexOf("."));
                            if (ExtensionHelper.isNAM(newName)) {
                                manageNAM(file);
                            } else if (newName.startsWith("Kalexport-")) {
                                manageCal(file);
                            } else if (newName.startsWith("Fristenexport-")) {
                                managePer(file);
                            } else {
                                Logger.log("Unrecognized file extension: " + newName);
                            }
                        } else {
                            Logger.log("Unrecognized file extension: " + newName);
                        }
                    } else {
                        Logger.log("Unrecognized file extension: " + name);
                    }
                    return false;
                },
                FileHelper.INFINITE);
    }

    /**
     * Works on a snapshot, so parts added while this runs are picked up by a later call. At least
     * two known parts are required before anything is attempted.
     */
    private static void managePart() {
        final CopyOnWriteArrayList<File> list = new CopyOnWriteArrayList<>(files_part);
        if (list.size() > 1) {
            // Sorting by name, ignoring case, puts the parts of one set in order before they are
            // collected and joined.
            list.sort((file, file1) -> file.getName().compareToIgnoreCase(file1.getName()));
            AppExecutor.getInstance().diskIO().execute(() -> {
                for (final File splitFile : list) {
                    // Skips parts that an earlier iteration, or another queued run, has already
                    // taken out of files_part.
                    if (!files_part.contains(splitFile)) continue;
                    String partExt = SplitUtils.getPartExt(splitFile.getName());
                    // The part suffix is removed wherever it occurs in the name. The rest is used
                    // as a prefix to find the siblings of this part in the snapshot.
                    String partName = splitFile.getName().replace(partExt, "");
                    final ArrayList<File> parts = new ArrayList<>();
                    int partCount = SplitUtils.getPartCount(splitFile.getName());
                    for (int i = 0; i < list.size(); i++) {
                        File f = list.get(i);
                        if (f.getName().startsWith(partName)) {
                            parts.add(f);
                        }
                    }
                    // A set is joined only when the number of matching files equals the part count
                    // read from the name. For example, if the count is 3 and only two siblings are
                    // present, the set waits for a later call.
                    if (parts.size() == partCount) {
                        // The parts are untracked before joining so other runs skip them. If
                        // joining returns null they stay on disk but are no longer listed.
                        files_part.removeAll(parts);
                        File mergedFile = SplitUtils.joinFiles(parts);
                        if (mergedFile == null) continue;
                        manageLXB(mergedFile);
                        // manageLXB only queues the merged archive, so the parts are deleted while
                        // it is processed later on the executor.
                        for (File file : parts) FileHelper.delete(file);
                    }
                }
            });
        }
    }

    /**
     * Runs on the calling thread and decrypts with the QR_CRYPT_KEY preference. Both files are
     * kept if decryption or parsing fails, so the next startup sweep routes them again.
     */
    private static void managePer(File file) {
        File decrypted = SecurityUtils.decryptAESFile(SharedPreference.getInstance().getValueString(PrefConstants.QR_CRYPT_KEY), file, SecurityUtils.KeyMode.RAMICRO);
        if (decrypted != null) {
            if (DataParserXML.parsePeriodData(decrypted)) {
                FileHelper.delete(decrypted);
                FileHelper.delete(file);
            }
        }
    }

    /**
     * Same flow as managePer, but the decrypted file goes to the calendar parser.
     */
    private static void manageCal(File file) {
        File decrypted = SecurityUtils.decryptAESFile(SharedPreference.getInstance().getValueString(PrefConstants.QR_CRYPT_KEY), file, SecurityUtils.KeyMode.RAMICRO);
        if (decrypted != null) {
            if (DataParserXML.parseCalendarData(decrypted)) {
                FileHelper.delete(decrypted);
                FileHelper.delete(file);
            }
        }
    }

    /**
     * Queued on the disk-IO executor. It decrypts with the QR_USER_RMO_KEY preference rather than
     * QR_CRYPT_KEY, and keeps both files if decryption or parsing fails.
     */
    private static void manageNAM(File file) {
        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (parseAddresses) {
                    File decrypted = SecurityUtils.decryptAESFile(SharedPreference.getInstance().getValueString(PrefConstants.QR_USER_RMO_KEY), file, SecurityUtils.KeyMode.RAMICRO);
                    if (decrypted != null) {
                        if (DataParserXML.parseAddressData(decrypted)) {
                            FileHelper.delete(decrypted);
                            FileHelper.delete(file);
                        }
                    }
                } else {
                    FileHelper.delete(file);
                }
            }
        });
    }

    /**
     * Reads the archive's type on the executor. EPK archives take the dossier path. Others extract
     * into defaultDownloadDir under the file name with ".lxb" removed, for example "Akte.lxb" into
     * a folder named "Akte".
     */
    private static void manageLXB(File file) {
        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                LXB lxb = new LXB(file);
                if (lxb.getType() == LXB.LxbType.EPK) {
                    manageEPK(file);
                } else {
                    File target = new File(defaultDownloadDir, file.getName().replace(".lxb", ""));
                    manageLXB(file, target, lxb);
                }
            }
        });
    }

    /**
     * Extracts the archive and decrypts its encrypted top-level entries in place, returning
     * whether every one of them decrypted. The go~aktendaten.xml entry uses a fixed key and is
     * parsed as dossier data. Other entries use QR_USER_RMO_KEY when the archive sits directly in
     * temp, and QR_CRYPT_KEY when it is in a subfolder.
     */
    private static boolean manageLXB(File file, File folder, LXB lxb) {

        boolean success = true;

        File target = folder;

        if (lxb.getSubDirectory() != null) {
            // The name is split at the subdirectory name, which String.split treats as a regular
            // expression, and the separator character before it is dropped. For example,
            // "Akte_Briefe.lxb" with subdirectory "Briefe" gives "Akte_", then "Akte", so the
            // target is defaultDownloadDir/Akte/Briefe.
            String parentFolderName = file.getName().split(lxb.getSubDirectory())[0];
            parentFolderName = parentFolderName.substring(0, parentFolderName.length() - 1);
            File parentFolder = new File(defaultDownloadDir, parentFolderName);
            target = new File(parentFolder, lxb.getSubDirectory());
        }

        try {
            ZipFile zipFile = new ZipFile(file);
            zipFile.extractAll(target.getAbsolutePath());

            // Only the top level of the target folder is scanned, so encrypted files inside
            // extracted subfolders are not decrypted here.
            File[] files = target.listFiles();
            for (File extractedFile : files) {
                final String name = extractedFile.getName();
                File decrypted;
                if (!extractedFile.isDirectory() && (ExtensionHelper.isEnc(name) || ExtensionHelper.isRmc(name) || ExtensionHelper.isCip(name))) {
                    // The full path without its last extension is where the decrypted file ends
                    // up. For example, ".../brief.pdf.enc" becomes ".../brief.pdf".
                    final String newName = extractedFile.getAbsolutePath().substring(0, extractedFile.getAbsolutePath().lastIndexOf("."));
                    if (new File(newName).getName().equalsIgnoreCase("go~aktendaten.xml")) {
                        decrypted = SecurityUtils.decryptAESFile("YOUR_DOSSIER_KEY", extractedFile, SecurityUtils.KeyMode.RAMICRO);
                        if (decrypted != null) {
                            DataParserXML.parseDossierData(decrypted);
                        }
                    } else {
                        if (file.getParentFile().equals(temp)) {
                            decrypted = SecurityUtils.decryptAESFile(SharedPreference.getInstance().getValueString(PrefConstants.QR_USER_RMO_KEY), extractedFile, SecurityUtils.KeyMode.RAMICRO);
                        } else {
                            decrypted = SecurityUtils.decryptAESFile(SharedPreference.getInstance().getValueString(PrefConstants.QR_CRYPT_KEY), extractedFile, SecurityUtils.KeyMode.RAMICRO);
                        }
                    }
                    // A null result, or a result equal to the input file, marks the run as failed.
                    // The archive is then kept and the callback does not fire.
                    if (decrypted != null && !decrypted.equals(extractedFile)) {
                        FileHelper.move(decrypted.getAbsolutePath(), newName);
                        FileHelper.delete(extractedFile);
                    } else {
                        success = false;
                    }
                }
            }
            if (success) {
                FileHelper.delete(file);
                // If the archive's own folder, other than temp, is now empty, it is deleted. So is
                // the parent of every entry under defaultDownloadDir whose name matches that
                // folder's name, ignoring case.
                if (!file.getParentFile().equals(temp) && file.getParentFile().list().length == 0) {
                    final String dirName = file.getParentFile().getName();
                    FileHelper.delete(file.getParentFile());
                    FileHelper.listFilesRecursive(defaultDownloadDir,
                            child -> {
                                if (child.getName().equalsIgnoreCase(dirName)) {
                                    FileHelper.delete(child.getParentFile());
                                }
                                return child.isDirectory();
                            },
                            FileHelper.INFINITE);
                }
                if (_callback != null) _callback.onFinished();
            }
        } catch (ZipException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Unzips the archive entry by entry into a folder in temp named after it, then decrypts in two
     * passes. The first pass reads the dossier metadata so the second pass can file every other
     * entry under a folder named from that dossier.
     */
    private static void manageEPK(File file) {
        final File tempFolder = new File(temp, file.getName().replace(".lxb", ""));
        tempFolder.mkdirs();
        try (FileInputStream is = new FileInputStream(file);
             ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is))) {
            ZipEntry ze;
            int size;
            byte[] buffer = new byte[1024];
            while ((ze = zis.getNextEntry()) != null) {
                String path = ze.getName();
                File unzipFile = new File(tempFolder, path);
                // Entries whose path resolves outside tempFolder, for example through "..", are
                // skipped and logged instead of being written.
                if (!isInsideFolder(tempFolder, unzipFile)) {
                    Logger.log("Skipping zip entry outside target folder: " + path);
                    zis.closeEntry();
                    continue;
                }
                if (ze.isDirectory()) {
                    unzipFile.mkdirs();
                } else {
                    // Each file entry is copied in 1024-byte chunks until the entry's stream
                    // reports its end.
                    try (FileOutputStream fout = new FileOutputStream(unzipFile)) {
                        while ((size = zis.read(buffer)) != -1) {
                            fout.write(buffer, 0, size);
                        }
                    }
                    zis.closeEntry();
                }

            }
            zis.close();

        } catch (IOException e) {
            e.printStackTrace();
            // On a read or write error the method returns before decrypting or cleaning up, so the
            // source archive and the partly filled tempFolder stay on disk.
            return;
        }

        boolean success = true;
        DossierDocument dossier = null;

        File decrypted;
        // As in manageLXB, only top-level extracted files are decrypted.
        File[] files = tempFolder.listFiles();
        for (File extractedFile : files) {
            final String name = extractedFile.getName();
            if (!extractedFile.isDirectory() && (ExtensionHelper.isEnc(name) || ExtensionHelper.isRmc(name) || ExtensionHelper.isCip(name))) {
                final String newName = extractedFile.getAbsolutePath().substring(0, extractedFile.getAbsolutePath().lastIndexOf("."));
                if (new File(newName).getName().equalsIgnoreCase("go~aktendaten.xml")) {
                    decrypted = SecurityUtils.decryptAESFile("YOUR_DOSSIER_KEY", extractedFile, SecurityUtils.KeyMode.RAMICRO);
                    if (decrypted != null) {
                        dossier = DataParserXML.parseDossierData(decrypted);
                    }
                    if (decrypted != null && !decrypted.equals(extractedFile)) {
                        if (dossier != null && !dossier.getName().isEmpty()) {
                            // Filed under epk in a folder whose name LXB builds from the dossier's
                            // name, description and date. This happens only when a dossier was
                            // parsed and its name is non-empty.
                            final File targetFile = new File(new File(epk, LXB.generateNameFromEPK(dossier.getName(), dossier.getDesc(), dossier.getDate())), decrypted.getName());
                            targetFile.getParentFile().mkdirs();
                            FileHelper.move(decrypted.getAbsolutePath(), targetFile.getAbsolutePath());
                        }
                        // The encrypted entry is deleted even when there is no usable dossier
                        // name; in that case the decrypted metadata stays in tempFolder.
                        FileHelper.delete(extractedFile);
                    } else {
                        success = false;
                    }
                }
            }
        }

        // Every entry except the metadata is decrypted with QR_USER_RMO_KEY after the first pass,
        // so the dossier-based folder name is already known.
        for (File extractedFile : files) {
            final String name = extractedFile.getName();
            if (!extractedFile.isDirectory() && (ExtensionHelper.isEnc(name) || ExtensionHelper.isRmc(name) || ExtensionHelper.isCip(name))) {
                final String newName = extractedFile.getAbsolutePath().substring(0, extractedFile.getAbsolutePath().lastIndexOf("."));
                if (!new File(newName).getName().equalsIgnoreCase("go~aktendaten.xml")) {
                    decrypted = SecurityUtils.decryptAESFile(SharedPreference.getInstance().getValueString(PrefConstants.QR_USER_RMO_KEY), extractedFile, SecurityUtils.KeyMode.RAMICRO);
                    if (decrypted != null && !decrypted.equals(extractedFile)) {
                        // Fallback folder: the entry's parent path relative to temp. For example,
                        // "/t/Akte/x.pdf.enc" minus "/x.pdf.enc" is "/t/Akte", and minus "/t/" is
                        // "Akte", giving epk/Akte/ plus the decrypted file's name.
                        File targetFile = new File(new File(epk, extractedFile.getAbsolutePath().replace(File.separator + extractedFile.getName(), "").replace(temp.getAbsolutePath() + File.separator, "")), decrypted.getName());
                        if (dossier != null && !dossier.getName().isEmpty()) {
                            targetFile = new File(new File(epk, LXB.generateNameFromEPK(dossier.getName(), dossier.getDesc(), dossier.getDate())), decrypted.getName());
                        }
                        targetFile.getParentFile().mkdirs();
                        FileHelper.move(decrypted.getAbsolutePath(), targetFile.getAbsolutePath());
                        FileHelper.delete(extractedFile);
                    } else {
                        success = false;
                    }
                }
            }
        }

        // Cleanup runs only if every encrypted entry decrypted, and follows the same steps as in
        // manageLXB.
        if (success) {
            FileHelper.delete(file);
            if (!file.getParentFile().equals(temp) && file.getParentFile().list().length == 0) {
                final String dirName = file.getParentFile().getName();
                FileHelper.delete(file.getParentFile());
                FileHelper.listFilesRecursive(defaultDownloadDir,
                        child -> {
                            if (child.getName().equalsIgnoreCase(dirName)) {
                                FileHelper.delete(child.getParentFile());
                            }
                            return child.isDirectory();
                        },
                        FileHelper.INFINITE);
            }
            if (_callback != null) _callback.onFinished();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The trailing
     * separator keeps "/x/ab" from counting as inside "/x/a", while the folder itself counts as
     * inside.
     */
    private static boolean isInsideFolder(File folder, File child) throws IOException {
        final String base = folder.getCanonicalPath();
        final String target = child.getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    /**
     * For each queued archive, the archive is extracted into temp. Then every top-level entry of
     * temp is opened as an LXB, and each EPK-typed one is extracted into its own folder. Its
     * entries are decrypted with the same key rules as manageLXB.
     */
    public static void manageIncomingFiles(Context context) {
        AppExecutor.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                for (File file : files_epk) {
                    try {
                        ZipFile zipFile = new ZipFile(file);
                        zipFile.extractAll(temp.getAbsolutePath());

                        // Every top-level entry in temp is inspected here, including entries that
                        // did not come from this archive.
                        for (File f : temp.listFiles()) {
                            LXB lxb = new LXB(f);
                            if (lxb.getType() == LXB.LxbType.EPK) {
                                final File tempFolder = new File(temp, f.getName().replace(".lxb", ""));
                                zipFile = new ZipFile(f);
                                zipFile.extractAll(tempFolder.getAbsolutePath());

                                // Removing from a CopyOnWriteArrayList while iterating over it is
                                // allowed; the outer loop continues over its original snapshot.
                                files_epk.remove(file);

                                File[] files = tempFolder.listFiles();
                                boolean success = true;

                                File decrypted;
                                for (File extractedFile : files) {
                                    final String name = extractedFile.getName();
                                    if (!extractedFile.isDirectory() && (ExtensionHelper.isEnc(name) || ExtensionHelper.isRmc(name) || ExtensionHelper.isCip(name))) {
                                        final String newName = extractedFile.getAbsolutePath().substring(0, extractedFile.getAbsolutePath().lastIndexOf("."));
                                        if (new File(newName).getName().equalsIgnoreCase("go~aktendaten.xml")){
                                            decrypted = SecurityUtils.decryptAESFile("YOUR_DOSSIER_KEY", extractedFile, SecurityUtils.KeyMode.RAMICRO);
                                            if (decrypted != null){
                                                DataParserXML.parseDossierData(decrypted);
                                            }
                                        } else {
                                            if (file.getParentFile().equals(temp)) {
                                                decrypted = SecurityUtils.decryptAESFile(SharedPreference.getInstance().getValueString(PrefConstants.QR_USER_RMO_KEY), extractedFile, SecurityUtils.KeyMode.RAMICRO);
                                            } else {
                                                decrypted = SecurityUtils.decryptAESFile(SharedPreference.getInstance().getValueString(PrefConstants.QR_CRYPT_KEY), extractedFile, SecurityUtils.KeyMode.RAMICRO);
                                            }
                                        }
                                        if (decrypted != null && !decrypted.equals(extractedFile)) {
                                            FileHelper.move(decrypted.getAbsolutePath(), newName);
                                            FileHelper.delete(extractedFile);
                                        } else {
                                            success = false;
                                        }
                                    }
                                }
                                if (success) {
                                    FileHelper.delete(file);
                                    // Unlike the other handlers, the empty-folder cleanup here
                                    // treats defaultDownloadDir, not temp, as the folder to keep.
                                    if (!file.getParentFile().equals(defaultDownloadDir) && file.getParentFile().list().length == 0) {
                                        final String dirName = file.getParentFile().getName();
                                        FileHelper.delete(file.getParentFile());
                                        FileHelper.listFilesRecursive(defaultDownloadDir,
                                                child -> {
                                                    if (child.getName().equalsIgnoreCase(dirName)) {
                                                        FileHelper.delete(child.getParentFile());
                                                    }
                                                    return child.isDirectory();
                                                },
                                                FileHelper.INFINITE);
                                    }
                                    if (_callback != null) _callback.onFinished();
                                }

                            }
                        }

                    } catch (ZipException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


}
