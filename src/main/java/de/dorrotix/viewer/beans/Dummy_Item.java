/*
 * Holds one list entry for a file or folder and passes it between components as a Parcelable. The
 * File constructor fills the path, name and folder flag, and looks on disk for a decoded sibling
 * file. The Parcel constructor restores the same fields in the order writeToParcel writes them.
 * getPic_Res picks the list icon from the folder flag and the file extension, using the decoded
 * path when one exists, and subclasses decide through performClick what a tap does.
 */
package de.dorrotix.viewer.beans;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import de.dorrotix.viewer.R;
import de.dorrotix.viewer.utils.Ext_Utils;

import java.io.File;

public abstract class Dummy_Item implements Parcelable {
    public static final int NO_OPTIONS = 0;

    /**
     * Public and set through set_skip, but not written to the Parcel, so a restored copy starts
     * with false.
     */
    public boolean _skip = false;
    /**
     * Starts as NO_OPTIONS and is not parcelled either, so a restored item always has NO_OPTIONS.
     */
    public int _swipeOptions = NO_OPTIONS;
    
    String _filePath = null;
    private String _decPath = null;
    String _displayedName = null;
    boolean _isDir = false;
    /**
     * Only set through setPassword and not parcelled, so an item rebuilt from a Parcel has a null
     * password.
     */
    private String _filePwd = null;

    public Dummy_Item(File file) {
        _skip = false;

        _filePath = file.getAbsolutePath();
        // Looked up once at construction, so it is null when no decoded file existed at that
        // moment; setDecPath can fill it in later.
        _decPath = getDecPath(_filePath);
        _displayedName = file.getName();
        _isDir = file.isDirectory();
    }

    /**
     * Reads must follow writeToParcel exactly: path, decoded path, name, then a one-element
     * boolean array.
     */
    public Dummy_Item(Parcel in) {
        _filePath = in.readString();
        _decPath = in.readString();
        _displayedName = in.readString();
        // The folder flag travels as a one-element boolean array, so it is read into an array of
        // length 1 and unpacked.
        boolean[] arr = new boolean[1];
        in.readBooleanArray (arr);
        _isDir = arr[0];
    }

    public void set_skip(boolean _skip) {
        this._skip = _skip;
    }

    public String getFilePath() {
        return _filePath;
    }

    public void setFilePath(String filePath) {
        this._filePath = filePath;
    }

    public String getDisplayedName() {
        return _displayedName;
    }

    public void setDisplayedName(String displayedName) {
        this._displayedName = displayedName;
    }

    public boolean isDirectory() {
        return _isDir;
    }

    public void isDirectory(boolean _isDir) {
        this._isDir = _isDir;
    }

    public String getPassword() {
        return _filePwd;
    }

    public void setPassword(String filePwd) {
        this._filePwd = filePwd;
    }

    @Override
    public int describeContents () {
        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        dest.writeString(_filePath);
        dest.writeString(_decPath);
        dest.writeString(_displayedName);
        dest.writeBooleanArray(new boolean[] { _isDir });
    }

    public void setDecPath(String _decPath) {
        this._decPath = _decPath;
    }

    public String getDecPath() {
        return _decPath;
    }
    
    /**
     * Swaps the encoded extension for ".dec" and returns that path only if the file exists, so
     * "/d/a.pdf.enc" gives "/d/a.pdf.dec" when that file exists and null otherwise; other
     * extensions always give null.
     */
    private String getDecPath (String filePath) {

        String decFilePath;

        if (Ext_Utils.isEnc(filePath)) {
            decFilePath = filePath.replace (".enc", ".dec");

            if (new File (decFilePath).exists())
                return decFilePath;
        } else if (Ext_Utils.isCip(filePath)) {
            decFilePath = filePath.replace (".cip", ".dec");

            if (new File (decFilePath).exists())
                return decFilePath;
        } else if (Ext_Utils.isRmc (filePath)) {
            decFilePath = filePath.replace (".rmc", ".dec");

            if (new File (decFilePath).exists())
                return decFilePath;
        }

        return null;
    }

    public int getPic_Res () {
        // For folders only the zip check decides the icon; a folder that isn't zipped gets the
        // plain folder icon.
        if (_isDir) {
            if (Ext_Utils.isZipped(_filePath))
                return R.drawable.doc_list_dir_zip;
            else
                return R.drawable.doc_list_folder;
        } else {
            String filePath = _filePath;

            // Dropping ".dec" exposes the inner type, so a decoded path "/d/a.pdf.dec" is tested
            // as "/d/a.pdf" and gets the PDF icon.
            if (_decPath != null)
                filePath = _decPath.replace(".dec", "");

            // Encrypted names are tested first, so a file with no decoded copy keeps the lock
            // icon; names matching none of the checks fall through to the error icon.
            if (Ext_Utils.isEnc(filePath) || Ext_Utils.isCip(filePath)) {
                return R.drawable.doc_list_file_enc;
            } else if (Ext_Utils.isZipped(filePath)) {
                return R.drawable.doc_list_file_zip;
            } else if (Ext_Utils.isPDF(filePath)) {
                return R.drawable.doc_list_file_pdf;
            } else if (Ext_Utils.isPic(filePath)) {
                return R.drawable.doc_list_pic_file;
            } else if (Ext_Utils.isText(filePath)) {
                return R.drawable.doc_list_file_txt;
            } else if (Ext_Utils.isWav(filePath)) {
                return R.drawable.doc_list_file_wav;
            } else if (Ext_Utils.isRTF(filePath)) {
                return R.drawable.doc_list_file_rtf;
            } else {
                return R.drawable.doc_list_file_error;
            }
        }
    }

    public abstract void performClick (Context context);
}
