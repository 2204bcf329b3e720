/*
 * Cuts a file into roughly equal numbered parts of about SPLIT_LENGTH bytes or less, named by
 * replacing ".zip" in its path with ".part-N-M" for part N of M, and joins such parts back into
 * one file. The name helpers read these suffixes: getPartExt takes the text from the last dot,
 * getPartNumber reads N and getPartCount reads M. I/O errors are printed to standard error;
 * splitFile then returns the parts written so far, and joinFiles deletes its output and returns
 * null.
 */
package de.dorrotix.jHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class SplitUtils {
    private final static String PART_SEP = "-";
    /**
     * Target maximum part size in bytes; it fixes the part count, and the bytes are then shared
     * equally among the parts.
     */
    public final static int SPLIT_LENGTH = 10000000;
    private final static String PART_EXT = ".part";

    public static ArrayList<File> splitFile(File fileIn) {
        ArrayList<File> files = new ArrayList<>();
        long fileSize = fileIn.length();
        // An empty or missing input (length 0) returns an empty list without creating any part.
        if (fileSize > 0) {

            // For 25,000,000 bytes, ceil(2.5) gives 3 parts, and the division below gives a part
            // length of 8,333,333.
            int fileCount = (int) Math.ceil((double) fileSize / (double) SPLIT_LENGTH);
            try {
                int partCounter = 0;
                int partLenght = (int) (fileSize / fileCount);
                FileInputStream fileInput = new FileInputStream(fileIn);
                try {
                while (fileSize > 0) {
                    // the last part takes the remainder
                    if (fileSize < partLenght * 2L) {
                        partLenght = (int) fileSize;
                    }

                    byte[] buffer = new byte[partLenght];
                    int reads = fileInput.read(buffer, 0, partLenght);
                    fileSize -= reads;
                    partCounter = partCounter + 1;
                    // For /x/backup.zip, part 2 of 3 becomes /x/backup.part-2-3; an existing file
                    // of that name is overwritten.
                    String fileName = fileIn.getAbsolutePath().replace(".zip", PART_EXT + PART_SEP + partCounter + PART_SEP + fileCount);
                    File file = new File(fileName);
                    FileOutputStream outStream = new FileOutputStream(file);
                    try {
                        outStream.write(buffer);
                        outStream.flush();
                    } finally {
                        outStream.close();
                    }
                    files.add(file);
                }
                } finally {
                    fileInput.close();
                }
            } catch (IOException e) {
                // The exception ends the loop, leaving the list with only the parts completed
                // before it.
                e.printStackTrace();
            }
        }

        return files;
    }

    public static File joinFiles(ArrayList<File> files) {
        // The combined file is the first part's path without its extension, e.g. backup.part-2-3
        // becomes backup. The list must not be empty, and any existing file of that name is
        // overwritten.
        File combinedFile = new File(files.get(0).getAbsolutePath().replace(SplitUtils.getPartExt(files.get(0).getName()), ""));
        // A copy, so removing matched parts leaves the caller's list untouched.
        CopyOnWriteArrayList<File> filesToRemoveArrayList = new CopyOnWriteArrayList<>(files);
        try {
            int lastPartCounter = 1;
            FileOutputStream outputStream = new FileOutputStream(combinedFile);
            try {
            // append the parts in order of their part number
            while (filesToRemoveArrayList.size() > 0) {
                // Recorded to detect a full pass that matched nothing.
                int sizeBefore = filesToRemoveArrayList.size();
                for (int i = 0; i < filesToRemoveArrayList.size(); i++) {
                    File fileToCopy = filesToRemoveArrayList.get(i);

                    // Parts may arrive in any order: for [part-2-3, part-1-3, part-3-3] the first
                    // pass appends part 1 and removes it, the shifted list ends that pass, and
                    // later passes pick up parts 2 and 3.
                    if (SplitUtils.getPartNumber(fileToCopy.getName()) == lastPartCounter) {
                        FileInputStream fileInputStream = new FileInputStream(fileToCopy);
                        try {
                            byte[] fileBytes = new byte[(int) fileToCopy.length()];
                            fileInputStream.read(fileBytes, 0, (int) fileToCopy.length());
                            outputStream.write(fileBytes);
                            outputStream.flush();
                        } finally {
                            fileInputStream.close();
                        }
                        lastPartCounter++;
                        filesToRemoveArrayList.remove(i);
                    }
                }
                // A pass with no match means the next number is missing or only a duplicate number
                // is left, and joining then fails with null.
                if (filesToRemoveArrayList.size() == sizeBefore) {
                    throw new IOException("Part " + lastPartCounter + " not found");
                }
            }
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            combinedFile.delete();
            return null;
        }
        return combinedFile;
    }

    /**
     * True when the text from the last dot starts with ".part", as ".part-1-3" does in
     * backup.part-1-3; a name without a dot is tested whole.
     */
    public static boolean isSplit(String fileName) {
        String ext = fileName.lastIndexOf(".") != -1 ? fileName.substring(fileName.lastIndexOf(".")) : fileName;
        return ext.startsWith(PART_EXT);
    }

    public static String getPartExt(String fileName) {
        return fileName.lastIndexOf(".") != -1 ? fileName.substring(fileName.lastIndexOf(".")) : fileName;
    }

    /**
     * Parses the text after the last '-': backup.part-1-3 gives 3; any non-numeric tail throws
     * NumberFormatException.
     */
    public static int getPartCount(String fileName) {
        return Integer.parseInt(fileName.substring(fileName.lastIndexOf(PART_SEP) + 1));
    }

    /**
     * ".part-1-3" loses ".part-" to give "1-3", and the first '-'-separated field, 1, is the part
     * number.
     */
    private static int getPartNumber(String fileName) {
        return Integer.parseInt(getPartExt(fileName).replace(PART_EXT + PART_SEP, "").split(PART_SEP)[0]);
    }
}
