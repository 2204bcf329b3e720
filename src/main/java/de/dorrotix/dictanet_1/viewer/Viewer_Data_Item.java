/*
 * Models one row of the viewer's lists: a local dictation or document file, an e-doc entry, a
 * Dropbox entry or a synthetic folder. The file constructors read metadata through WFFile in
 * extractData, or through extractDataEDox for e-doc entries that WFFile rejects. That step derives
 * the side (the box the file sits in) from its path, plus the transport type, sizes, contact and
 * swipe option. setData then picks the layout and icons of a recycled list row from isDirectory,
 * side and those fields. writeToParcel and the Parcel constructor must keep one field order, and
 * archiveItem and deleteItem rename or remove the file with its related files and record the new
 * status in the FTP status repository.
 */
package de.dorrotix.dictanet_1.viewer;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;

import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.custom_view_pager.Left_Container_Fragment;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.data_lists.Inbox_Screen_Manager;
import de.dorrotix.dictanet_1.components.main_screen.AppMode;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Record;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.PictureUtils;
import de.dorrotix.dictanet_1.utils.SecurityUtils;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.eakte.LXB;
import de.dorrotix.eakte.room.RoomHelper;
import de.dorrotix.eakte.room.db.DossierDocument;
import de.dorrotix.jHelper.FileHelper;
import de.dorrotix.jHelper.GeneralHelper;
import de.dorrotix.viewer.beans.Dummy_Item;
import de.dorrotix.viewer.utils.Ext_Utils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The path, directory flag, displayed name, decrypted path and _swipeOptions come from Dummy_Item
 * and are reached here only through its inherited accessors and field.
 */
public class Viewer_Data_Item extends Dummy_Item {

    /**
     * Required by the Parcelable contract; every item rebuilt from a parcel goes through the
     * protected Parcel constructor below.
     */
    public static final Parcelable.Creator<Viewer_Data_Item> CREATOR = new Parcelable.Creator<Viewer_Data_Item>() {

        @Override
        public Viewer_Data_Item createFromParcel(Parcel source) {
            return new Viewer_Data_Item(source);
        }
        @Override
        public Viewer_Data_Item[] newArray(int size) {
            return new Viewer_Data_Item[size];
        }
    };
    /**
     * Display form of creation_date: short weekday name, day.month., then hour:minute, in the
     * device's default locale; getDateTime is the only place it is applied.
     */
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat("E dd.MM. HH:mm", Locale.getDefault());
    protected String filename = "";
    private String contactName = "";
    private String filenr = "";
    private String title = "";
    /**
     * "00:00" works as the no-recording marker: setData hides the voice indicator and clears the
     * bottom text for it, and extractData lets only such received items swipe to archive.
     */
    private String length = "00:00";
    private String creation = "";

    /**
     * extractData sets it to the same formatted string as creation; it is carried through the
     * parcel.
     */
    protected String transport = "";
    private String dataSize = "";
    private String bundleSize = "";
    private String uuid = "";
    /**
     * Defaults to the moment of construction and is replaced only when getDateTime parses a date
     * successfully. It is not parcelled, so an unparcelled item holds its unparcel time.
     */
    private Date creation_date = new Date();
    private boolean hasAttachment = false;
    protected boolean visible = true;
    private boolean selectedForDelete = false;
    private boolean selectedForDeleteVisible = false;
    /**
     * Read by managePriority: 1 to 3 choose an icon and 0 hides the priority view.
     */
    private int priority = 0;
    private int pid = 0;
    /**
     * One of the Side constants, or -1 while not yet known; extractData derives it from the path
     * only while it is still -1.
     */
    protected int side = -1;
    /**
     * Folder counter value; setData shows it only when it is above -1.
     */
    protected int size = -1;
    /**
     * Not written to the parcel, so an unparcelled item has an empty language.
     */
    private String language = "";

    private String password = "";

    /**
     * Never parcelled, so it is null after unparcelling until setData substitutes the dummy
     * person.
     */
    protected Person contact;
    /**
     * One of the TransportType values, set by manageTransportType from the path prefix.
     */
    private int transportType;

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added to one method
     * must be added at the same position in the other, or every later value is read from the wrong
     * slot.
     */
    protected Viewer_Data_Item(Parcel in) {
        super(in);
        // The directory flag travels as a one-element boolean array to match writeBooleanArray, so
        // the array length must be exactly 1.
        boolean[] directory = new boolean[1];
        in.readBooleanArray(directory);
        isDirectory(directory[0]);
        // Consumes the null slot that writeToParcel always writes for the contact.
        contact = in.readParcelable(Person.class.getClassLoader());
        filename = in.readString();
        contactName = in.readString();
        filenr = in.readString();
        title = in.readString();
        length = in.readString();
        creation = in.readString();
        transport = in.readString();
        dataSize = in.readString();
        bundleSize = in.readString();
        uuid = in.readString();
        hasAttachment = in.readByte() != 0;
        visible = in.readByte() != 0;
        selectedForDelete = in.readByte() != 0;
        selectedForDeleteVisible = in.readByte() != 0;
        priority = in.readInt();
        pid = in.readInt();
        transportType = in.readInt();
        side = in.readInt();
        size = in.readInt();
    }

    /**
     * Metadata is parsed only when WFFile accepts the file. Otherwise filename and title stay
     * empty and side stays -1.
     */
    public Viewer_Data_Item(File file) {
        super(file);
        if (WFFile.isValidFile(file)) {
            filename = file.getName();
            extractData(file);
        }
    }

    /**
     * Setting side before extractData means manageSide is skipped. Title defaults to the file
     * name, so a file that is neither a WFFile nor an e-doc entry still shows a label.
     */
    public Viewer_Data_Item(File file, int _side) {
        super(file);
        side = _side;
        filename = file.getName();
        title = filename;
        if (WFFile.isValidFile(file)) {
            extractData(file);
        } else if (isInEDoc()) {
            extractDataEDox(file);
        }
    }

    /**
     * A Dropbox entry: its path in Dropbox stands as the file path, and a folder counts as a
     * directory.
     */
    public Viewer_Data_Item(Metadata metadata) {
        // Only the Dropbox display path, folder flag and name are taken, so all other fields keep
        // their defaults, including side -1 and size -1.
        super(new File(metadata.getPathDisplay()));
        isDirectory(metadata instanceof FolderMetadata);
        title = metadata.getName();
    }

    /**
     * Builds a folder row that has no file behind it. _size feeds the counter when it is above -1,
     * and _creation is shown under the title when not empty.
     */
    public Viewer_Data_Item(String _displayedName, int _side, int _size, String _creation) {
        super(new File(_displayedName));
        isDirectory(true);
        side = _side;
        title = new File(_displayedName).getName();
        size = _size;
        creation = _creation;
    }

    /**
     * Fills the metadata fields of a valid WFFile. It runs only from the file constructors, and
     * side must already hold any caller-supplied value.
     */
    private void extractData(@NonNull File elem) {

        WFFile file = new WFFile(elem.getAbsolutePath());
        String str = file.getDateTime();
        // Reorders a "DD.MM.YYYY hh:mm:ss" layout into "YYYYMMDDhhmmss" by fixed character
        // positions. A date string shorter than 19 characters makes substring throw
        // StringIndexOutOfBoundsException.
        str = str.substring(6, 10) + str.substring(3, 5) + str.substring(0, 2) + str.substring(11, 13) + str.substring(14, 16) + str.substring(17, 19);
        str = GeneralUtils.datetimeToStringyyyyMMddHHmmss(str);
        // getDateTime also stores the parsed Date in creation_date; a failed parse leaves creation
        // empty.
        creation = getDateTime(str, GeneralUtils.data_DateTimeSDF);
        transport = creation;
        // The bundle is the file plus its related files, so bundleSize counts all of them while
        // dataSize below counts the main file only.
        final WFFile fileForRelated = new WFFile(elem.getAbsolutePath());
        final ArrayList<WFFile> files = fileForRelated.getRelatedFiles();
        files.add(fileForRelated);
        long totalSize = 0;
        for (WFFile aFile : files) {
            totalSize += aFile.length();
        }
        dataSize = FileHelper.getFileSizeString(elem.length());
        bundleSize = FileHelper.getFileSizeString(totalSize);
        transportType = manageTransportType(getFilePath());
        // manageSide may open the file again to read its status or UID, so it is skipped when the
        // constructor already knows the side.
        if (side == -1)
            side = manageSide(elem.getAbsolutePath());
        priority = file.getPriority();
        title = file.getTitle();
        length = file.getLength();
        filenr = file.getDossier();
        uuid = file.getUID();
        // Outgoing and draft items name their receiver, received and archived items their sender.
        // TEMP and e-doc sides leave contactName empty.
        switch (side) {
            case Viewer_Data_Item.Side.OUT_PENDING:
            case Viewer_Data_Item.Side.OUT_SENT:
            case Viewer_Data_Item.Side.IN_DRAFTS:
                contactName = file.getReceiver();
                break;
            case Viewer_Data_Item.Side.IN_RECEIVED:
            case Viewer_Data_Item.Side.DOC_ARCHIVE:
                contactName = file.getSender();
                break;
        }
        // A received item without a recording whose title does not start with "#Kontaktanfrage"
        // swipes to archive. Every other listed side swipes to delete, and TEMP and e-doc items
        // keep the inherited option.
        switch (side) {
            case Viewer_Data_Item.Side.DOC_ARCHIVE:
            case Viewer_Data_Item.Side.OUT_PENDING:
            case Viewer_Data_Item.Side.OUT_SENT:
            case Viewer_Data_Item.Side.IN_DRAFTS:
                _swipeOptions = SwipeOptions.DELETE;
                break;
            case Viewer_Data_Item.Side.IN_RECEIVED:
                if (length.equals("00:00") && ! title.startsWith("#Kontaktanfrage")) {
                    _swipeOptions = SwipeOptions.ARCHIVE;
                } else {
                    _swipeOptions = SwipeOptions.DELETE;
                }
                break;
        }
        // Any contact name that is an email address maps to the single shared mail person; other
        // names are looked up by name.
        if (GeneralHelper.isValidEmail(contactName)) {
            contact = PersonRepo.getMailPerson();
        } else {
            contact = PersonRepo.getPersonByName(contactName);
        }

    }

    /**
     * Handles e-doc entries that WFFile rejects: a top-level dossier folder takes its title from
     * LXB, while anything deeper takes its name and date from its DossierDocument record.
     */
    private void extractDataEDox(@NonNull File elem) {
        if (! WFFile.isValidFile(elem)) {
            if (FileManager.isDossierTopLevel(elem.getParentFile())) {
                LXB lxb = new LXB(elem);
                // For example, counter C, year Y and description "a_b" give the title "C/Y a/b".
                String counter = lxb.getCaseFileCounter() + "/" + lxb.getCaseFileYear();
                String desc = lxb.getDescription().replace("_", "/");
                title = counter + " " + desc;
            } else {
                DossierDocument dossierDocument = RoomHelper.getRepoDossierDocument().getItem(getFilePath());
                // With no record for the path, title stays the file name from the constructor and
                // creation stays empty.
                if (dossierDocument != null) {
                    setDisplayedName(dossierDocument.getDesc());
                    creation = dossierDocument.getDate();
                }
            }
        }
    }

    /**
     * Parses the tail of str with sdf and reformats it with displayDateFormat. As a side effect this sets
     * creation_date. An empty string or a parse failure returns "" and leaves creation_date
     * unchanged.
     */
    private String getDateTime(String str, SimpleDateFormat sdf) {
        // Returns the display string and keeps creation_date in step with it. The caller uses the
        // return value as creation.
        int strLen = str.length();
        int patternLen = sdf.toPattern().length();
        if (str.equals("")) return "";
        // A longer input keeps only its last patternLen characters. For a 14-character pattern and
        // a 16-character input, the first 2 characters are dropped before parsing.
        if (strLen > patternLen) {
            str = str.subSequence(strLen - patternLen, strLen).toString();
        }
        try {
            creation_date = sdf.parse(str);
            str = displayDateFormat.format(creation_date);
        } catch (ParseException e) {
            return "";
        }
        return str;
    }

    /**
     * First match wins. The import folder and the drafts folder count as mail, and a path under
     * none of the listed folders counts as import.
     */
    private int manageTransportType(String path) {
        if (path.startsWith(FileManager.out_mail.getAbsolutePath())
                || path.startsWith(FileManager.sent_mail.getAbsolutePath())
                || path.startsWith(FileManager.in_mail.getAbsolutePath())
                || path.startsWith(FileManager.in_import.getAbsolutePath())
                || path.startsWith(FileManager.drafts.getAbsolutePath()))
            return TransportType.MAIL;
        else if (path.startsWith(FileManager.out_ftp.getAbsolutePath())
                || path.startsWith(FileManager.sent_ftp.getAbsolutePath())
                || path.startsWith(FileManager.in_ftp.getAbsolutePath()))
            return TransportType.FTP;
        else
            return TransportType.IMPORT;
    }

    /**
     * Checks prefixes in a fixed order, so the first folder whose path starts the given path
     * decides. Any unmatched path falls through to OUT_PENDING.
     */
    private int manageSide(String path) {
        if (path.startsWith(FileManager.in_ftp.getAbsolutePath()) || path.startsWith(FileManager.in_mail.getAbsolutePath()) || path.startsWith(FileManager.in_import.getAbsolutePath())) {
            WFFile file = new WFFile(path);
            // Status "2" is the value archiveItem writes, so an archived incoming file shows as
            // DOC_ARCHIVE and every other status as received.
            if (!file.getFileStatus().equals("2")) {
                return Viewer_Data_Item.Side.IN_RECEIVED;
            } else {
                return Viewer_Data_Item.Side.DOC_ARCHIVE;
            }
        } else if (path.startsWith(FileManager.temp.getAbsolutePath())) {
            WFFile file = new WFFile(path);
            // A temp file takes the side of the first file with the same UID under
            // FileManager.data, found by recursing on that file's path. With no such file it stays
            // TEMP.
            ArrayList<File> files = WFFile.findByUID(FileManager.data, file.getUID());
            if (files.size() == 0) {
                return Viewer_Data_Item.Side.TEMP;
            } else {
                return manageSide(files.get(0).getAbsolutePath());
            }
        } else if (path.startsWith(FileManager.drafts.getAbsolutePath())) {
            return Viewer_Data_Item.Side.IN_DRAFTS;
        } else if (path.startsWith(FileManager.sent_mail.getAbsolutePath()) || path.startsWith(FileManager.sent_ftp.getAbsolutePath())) {
            return Viewer_Data_Item.Side.OUT_SENT;
        } else if (path.startsWith(FileManager.out_mail.getAbsolutePath()) || path.startsWith(FileManager.out_ftp.getAbsolutePath())) {
            return Viewer_Data_Item.Side.OUT_PENDING;
        } else if (path.startsWith(FileManager.e_doc_dossier.getAbsolutePath())) {
            return Side.DOC_E_DOSSIER;
        } else if (path.startsWith(FileManager.e_doc_tray.getAbsolutePath())) {
            return Side.DOC_E_TRAY;
        } else if (path.startsWith(FileManager.e_doc_dossier_appointment.getAbsolutePath())) {
            return Side.DOC_E_DOSSIER_APPOINTMENT;
        } else if (path.startsWith(FileManager.e_doc_dossier_deadline.getAbsolutePath())) {
            return Side.DOC_E_DOSSIER_DEADLINE;
        } else
            return Viewer_Data_Item.Side.OUT_PENDING;
    }

    /**
     * Field order here is the contract the Parcel constructor reads back; keep both lists aligned.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Wrapped in a one-element array because the reader expects readBooleanArray with length
        // 1.
        dest.writeBooleanArray(new boolean[]{isDirectory()});
        // db_room Person is not Parcelable: no contact goes into the parcel, and the reader's
        // null falls back to the dummy person in setData.
        dest.writeParcelable(null, flags);
        dest.writeString(filename);
        dest.writeString(contactName);
        dest.writeString(filenr);
        dest.writeString(title);
        dest.writeString(length);
        dest.writeString(creation);
        dest.writeString(transport);
        dest.writeString(dataSize);
        dest.writeString(bundleSize);
        dest.writeString(uuid);
        dest.writeByte((byte) (hasAttachment ? 1 : 0));
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeByte((byte) (selectedForDelete ? 1 : 0));
        dest.writeByte((byte) (selectedForDeleteVisible ? 1 : 0));
        dest.writeInt(priority);
        dest.writeInt(pid);
        dest.writeInt(transportType);
        dest.writeInt(side);
        dest.writeInt(size);
    }

    /**
     * Directories are iconed by side alone. Files are iconed by extension, and only a file
     * matching none of the known types falls back to the superclass icon.
     */
    @Override
    public int getPic_Res() {
        if (isDirectory()) {
            switch (side) {
                case Side.DOC_ARCHIVE:
                    return R.drawable.list_folder_archive_vector;
                case Side.DOC_E_PDF:
                    return R.drawable.ic_hut_200x200;
                case Side.DOC_E_DOSSIER:
                    // Each of the four e-doc folder sides shows a generic outlined folder except
                    // in the FOLDER_LIST mode of the left container, where it gets its own icon.
                    if (Left_Container_Fragment.Mode.get() != Left_Container_Fragment.Mode.FOLDER_LIST) {
                        return R.drawable.ic_ordner_kontur_7_200x200;
                    }
                    return R.drawable.ic_e_akte_200x200;
                case Side.DOC_E_TRAY:
                    if (Left_Container_Fragment.Mode.get() != Left_Container_Fragment.Mode.FOLDER_LIST) {
                        return R.drawable.ic_ordner_kontur_7_200x200;
                    }
                    return R.drawable.ic_e_postkorb_200x200;
                case Side.DOC_E_DOSSIER_APPOINTMENT:
                    if (Left_Container_Fragment.Mode.get() != Left_Container_Fragment.Mode.FOLDER_LIST) {
                        return R.drawable.ic_ordner_kontur_7_200x200;
                    }
                    return R.drawable.ic_termine_aktenuebersicht_200x200;
                case Side.DOC_E_DOSSIER_DEADLINE:
                    if (Left_Container_Fragment.Mode.get() != Left_Container_Fragment.Mode.FOLDER_LIST) {
                        return R.drawable.ic_ordner_kontur_7_200x200;
                    }
                    return R.drawable.ic_termine_fristenliste_200x200;
                default:
                    return R.drawable.list_folder_dir_vector;
            }
        } else {
            // The encryption extension is stripped first, so an encrypted PDF still matches the
            // PDF check.
            String fp = FileHelper.replaceEncryptExt(getFilePath());
            if (Ext_Utils.isPDF(fp)) {
                return R.drawable.list_icon_pdf_vector;
            } else if (Ext_Utils.isPic(fp)) {
                return R.drawable.doc_list_pic_file;
            } else if (Ext_Utils.isRTF(fp)) {
                return R.drawable.list_icon_rtf_vector;
            } else if (Ext_Utils.isText(fp)) {
                return R.drawable.list_icon_txt_vector;
            } else if (Ext_Utils.isGoData(fp)) {
                return R.drawable.list_icon_godata_vector;
            }
        }
        return super.getPic_Res();
    }

    /**
     * The context must be a MainActivity; any other context throws ClassCastException.
     */
    @Override
    public void performClick(Context context) {
        ((MainActivity) context).on_ItemClicked(this);
    }

    /**
     * Rows are recycled, so each branch sets the visibility of every view it uses instead of
     * relying on defaults. Folder rows, archive files, e-doc files and all other files each take a
     * separate branch.
     */
    public void setData(Viewer_Data_Item_Adapter.ViewHolder holder) {
        // Stores the item on the row view so code holding the view can read it back with getTag.
        holder.item.setTag(this);
        final Context ctx = holder.item.getContext();
        // Reset before branching so a recycled folder row does not keep its counter or bold title
        // in a file row.
        holder.counter_container.setVisibility(View.GONE);
        holder.left_entry_middle.setTypeface(null, Typeface.NORMAL);
        if (isDirectory()) {
            mngCheckButton(holder);
            holder.voice.setVisibility(View.GONE);
            holder.separator.setVisibility(View.GONE);
            // Passing INVISIBLE hides the file details and, by the inverse rule in that helper,
            // shows the counter.
            mngInfoVisibilityDependingOnItemType(holder, View.INVISIBLE);
            holder.icon.setImageResource(getPic_Res());
            holder.left_entry_middle.setText(title);
            holder.left_entry_middle.setTypeface(null, Typeface.BOLD );
            holder.counter_container.setVisibility(View.VISIBLE);
            if (size > -1) {
                holder.counter.setText(String.valueOf(size));
                holder.counter.setVisibility(View.VISIBLE);
            } else {
                holder.counter.setVisibility(View.GONE);
            }
            holder.newIndicator.setVisibility(View.GONE);
            // An empty creation leaves the bottom line as the helper set it (invisible).
            if (! creation.isEmpty()) {
                holder.left_entry_bottom.setVisibility(View.VISIBLE);
                holder.left_entry_bottom.setText(creation);
                holder.left_entry_bottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.left_entry_bottom.getResources().getDimension(R.dimen.sp_12));
            }
            holder.right_entry_top.setVisibility(View.INVISIBLE);
            holder.right_entry_middle.setVisibility(View.INVISIBLE);
            holder.right_entry_bottom.setVisibility(View.INVISIBLE);
            // Only DOC_E_PDF folders get the gray background and the info icon in the counter
            // slot.
            if (side == Side.DOC_E_PDF) {
                holder.item.setBackgroundColor(ContextCompat.getColor(ctx, R.color.selector_color_gray_3));
                holder.counter_icon.setImageResource(R.drawable.ic_info_vector);
            }
        } else {
            mngInfoVisibilityDependingOnItemType(holder, View.VISIBLE);
            // Archive rows show the sender, title, date and single-file size without a status,
            // attachment, priority or voice indicator.
            if (isInArchive()) {
                mngCheckButton(holder);
                holder.icon.setImageResource(getPic_Res());
                holder.left_entry_top.setVisibility(View.VISIBLE);
                // The special contact name from resources is replaced by its short display string;
                // every other name goes through Person.getDisplayName.
                if (contactName.equals(holder.left_entry_top.getContext().getString(R.string.OSE_CONTACT_NAME)))
                    holder.left_entry_top.setText(R.string.OSE_CONTACT_DISPLAY_NAME_SHORT);
                else {
                    holder.left_entry_top.setText(Person.getDisplayName(holder.left_entry_top.getContext(), contactName));
                }
                holder.left_entry_middle.setVisibility(View.VISIBLE);
                holder.left_entry_middle.setText(title);

                holder.left_entry_bottom.setVisibility(View.VISIBLE);
                holder.left_entry_bottom.setText("");
                holder.right_entry_top.setVisibility(View.VISIBLE);
                holder.right_entry_top.setText(creation);
                holder.right_entry_middle.setVisibility(View.VISIBLE);
                holder.right_entry_middle.setText(dataSize);
                holder.priority.setVisibility(View.VISIBLE);
                managePriority(holder.priority, priority);

                holder.status.setVisibility(View.GONE);
                holder.attachment.setVisibility(View.GONE);
                holder.priority.setVisibility(View.GONE);
                holder.voice.setVisibility(View.GONE);
            } else if (isInEDoc()) {
                mngCheckButton(holder);
                holder.icon_container.setVisibility(View.GONE);
                if (WFFile.isValidFile(new File(filename))) {
                    holder.left_entry_top.setText(filenr);
                    WFFile wfFile = new WFFile(filename);
                    holder.left_entry_bottom.setText(wfFile.getTitle());
                } else {
                    holder.left_entry_top.setText(getDisplayedName());
                    holder.left_entry_bottom.setText(creation);
                }
                holder.status.setVisibility(View.GONE);
                holder.attachment.setVisibility(View.GONE);
                holder.priority.setVisibility(View.GONE);
                holder.voice.setVisibility(View.GONE);
            } else {
                mngCheckButton(holder);
                // Contact is null after unparcelling, so the dummy person stands in. Its missing
                // picture then yields the silhouette.
                if (contact == null) {
                    contact = PersonRepo.getDummyPerson();
                }
                if (GeneralHelper.isNullOrEmpty(contact.getPic())) {
                    holder.icon.setImageResource(R.drawable.ic_silhouette);
                } else {
                    new PictureUtils().setMinPicture(holder.icon, contact.getPic());
                }
                WFFile file = new WFFile(getFilePath());
                // The new-message indicator appears only for received items whose status is "0" or
                // "not_found".
                if (isInIn()) {
                    final String fileStatus = file.getFileStatus();
                    if (fileStatus.equals("0") || fileStatus.equals("not_found")) {
                        MainActivity.manageCounter(holder.newIndicator, R.drawable.main_screen_act_rec_r_vector, 1);
                        holder.newIndicator.setVisibility(View.VISIBLE);
                    }
                }
                holder.left_entry_top.setVisibility(View.VISIBLE);
                if (contactName.equals(holder.left_entry_top.getContext().getString(R.string.OSE_CONTACT_NAME)))
                    holder.left_entry_top.setText(R.string.OSE_CONTACT_DISPLAY_NAME_SHORT);
                else {
                    holder.left_entry_top.setText(Person.getDisplayName(holder.left_entry_top.getContext(), contactName));
                }
                holder.left_entry_middle.setVisibility(View.VISIBLE);
                String _title = manageTitle();
                // System titles lose their leading "#" and anything from the first "/", so
                // "#Kontaktanfrage/x" displays as "Kontaktanfrage".
                if (_title.startsWith("#Kontaktanfrage") || _title.equals("#Benutzerfoto") || _title.equals("#Profilanfrage")) {
                    _title = _title.substring(1);
                    _title = _title.split("/")[0];
                }
                holder.left_entry_middle.setText(_title);
                holder.left_entry_bottom.setVisibility(View.VISIBLE);
                holder.left_entry_bottom.setText(length);
                holder.separator.setVisibility(View.VISIBLE);

                holder.right_entry_top.setVisibility(View.VISIBLE);
                holder.right_entry_top.setText(creation);
                holder.right_entry_middle.setVisibility(View.VISIBLE);
                holder.right_entry_middle.setText(bundleSize);
                // The sending label is shown only for pending outgoing items whose transport is
                // not mail, that is FTP or import.
                if (isInOut() && transportType != TransportType.MAIL) {
                    holder.right_entry_bottom.setVisibility(View.VISIBLE);
                    holder.right_entry_bottom.setText(R.string.data_item_sending_indicator);
                    holder.right_entry_bottom.setTypeface(null, Typeface.ITALIC);
                } else {
                    holder.right_entry_bottom.setVisibility(View.INVISIBLE);
                }
                // Without a recording, the length text set just above is cleared again and the
                // voice icon is hidden but keeps its space.
                if (length.equals("00:00")) {
                    holder.voice.setVisibility(View.INVISIBLE);
                    holder.left_entry_bottom.setText("");
                } else {
                    holder.voice.setVisibility(View.VISIBLE);
                }
                manageStatus(holder.status);
                holder.attachment.setVisibility(hasAttachment ? View.VISIBLE : View.INVISIBLE);
                managePriority(holder.priority, priority);
            }
        }
    }

    /**
     * Applies one visibility to the detail views. The counter takes the opposite state, so it
     * shows exactly when the details are hidden, and the icon container is restored because the
     * e-doc branch hides it.
     */
    private void mngInfoVisibilityDependingOnItemType(Viewer_Data_Item_Adapter.ViewHolder holder, int visibility) {
        holder.icon_container.setVisibility(View.VISIBLE);
        holder.status.setVisibility(visibility);
        holder.priority.setVisibility(visibility);
        holder.left_entry_top.setVisibility(visibility);
        holder.right_entry_top.setVisibility(visibility);
        holder.left_entry_bottom.setVisibility(visibility);
        holder.attachment.setVisibility(visibility);
        holder.right_entry_middle.setVisibility(visibility);
        holder.counter.setVisibility(visibility == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        holder.newIndicator.setVisibility(View.GONE);
    }

    /**
     * Mirrors the delete selection into the check box. When the box is hidden the background is
     * reset to white; when it is shown the background is left untouched.
     */
    private void mngCheckButton(Viewer_Data_Item_Adapter.ViewHolder holder) {
        holder.checkElem.setChecked(selectedForDelete);
        holder.checkElemContainer.setVisibility(selectedForDeleteVisible ? View.VISIBLE : View.GONE);
        if (! selectedForDeleteVisible) {
            holder.item.setBackgroundResource(android.R.color.white);
        }
    }

    /**
     * Prefixes the file number and a space when one is set, then passes the result through
     * WFFile.convertFromWF.
     */
    private String manageTitle() {
        return WFFile.convertFromWF((filenr.equals("")) ? this.title : filenr + " " + this.title);
    }

    /**
     * Starts from the save icon, which stays for drafts, TEMP, archive and e-doc sides.
     */
    private void manageStatus(ImageView status) {
        int resId = R.drawable.list_thumbnail_save_vector;
        switch (side) {
            case Viewer_Data_Item.Side.IN_RECEIVED:
                switch (transportType) {
                    case Viewer_Data_Item.TransportType.FTP:
                        resId = R.drawable.list_thumbnail_ftp_vector;
                        break;
                    case Viewer_Data_Item.TransportType.MAIL:
                        // For received mail, a path ending in ".enc" gets the encrypted icon and
                        // any other the decrypted one.
                        if (getFilePath().endsWith(".enc")) {
                            resId = R.drawable.list_thumbnail_mail_enc_vector;
                        } else {
                            resId = R.drawable.list_thumbnail_mail_dec_vector;
                        }
                        break;
                    default:
                        resId = R.drawable.list_thumbnail_import_vector;
                        break;
                }
                break;
            case Viewer_Data_Item.Side.IN_DRAFTS:
                resId = R.drawable.list_thumbnail_save_vector;
                break;
            case Viewer_Data_Item.Side.OUT_PENDING:
                switch (transportType) {
                    case Viewer_Data_Item.TransportType.FTP:
                        resId = R.drawable.list_thumbnail_ftp_vector;
                        break;
                    default:
                        resId = R.drawable.list_thumbnail_outbox_vector;
                        break;
                }
                break;
            case Viewer_Data_Item.Side.OUT_SENT:
                // Sent FTP items get their own icon. Sent mail or import items ending in ".enc"
                // are split by file status "1", and unencrypted ones get the decrypted icon.
                if (transportType == Viewer_Data_Item.TransportType.FTP) {
                    resId = R.drawable.list_thumbnail_ftp_sent_vector;
                } else {
                    final WFFile file = new WFFile(getFilePath());
                    if (getFilePath().endsWith(".enc")) {
                        if (file.getFileStatus().equals("1"))
                            resId = R.drawable.list_thumbnail_mail_eb_vector;
                        else
                            resId = R.drawable.list_thumbnail_mail_enc_vector;
                    } else {
                        resId = R.drawable.list_thumbnail_mail_dec_vector;
                    }
                }
                break;
        }
        status.setImageResource(resId);
    }

    /**
     * Values 1 to 3 set an icon without changing visibility, so callers must make the view visible
     * first. 0 hides it, and any other value leaves the view as it was.
     */
    private static void managePriority(ImageView view, int priority) {
        switch (priority) {
            case 3:
                view.setImageResource(R.drawable.priority_icon_big_now_vector);
                break;
            case 2:
                view.setImageResource(R.drawable.priority_icon_big_deadline_vector);
                break;
            case 1:
                view.setImageResource(R.drawable.priority_icon_big_active_vector);
                break;
            case 0:
                view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Marks the item and its related files with status "2", which manageSide reads as archived.
     * Recording files are deleted instead of renamed.
     */
    public void archiveItem(Context ctx, int position) {
        WFFile file = new WFFile(getFilePath());
        Viewer_Data_Item localDataItem = this;
        // Outside the in folder, the copy with the same UID under FileManager.in is used. Failing
        // that, a same-named file in in_import is used, and otherwise the item's own path is kept.
        if (! getFilePath().startsWith(FileManager.in.getAbsolutePath())) {
            final ArrayList<File> files = WFFile.findByUID(FileManager.in, file.getUID());
            if (files.size() > 0) {
                localDataItem = new Viewer_Data_Item(files.get(0));
                file = new WFFile(localDataItem.getFilePath());
            } else {
                if (new File(FileManager.in_import, file.getName()).exists()) {
                    file = new WFFile(FileManager.in_import, file.getName());
                }
            }
        }
        final ArrayList<WFFile> files = file.getRelatedFiles();
        for (WFFile aFile : files) {
            String aFileName = aFile.getName();
            // Recording files, with any of the three encryption suffixes, are deleted rather than
            // archived.
            if (FileHelper.endsWithIgnoreCase(aFileName, ".wav.enc") || FileHelper.endsWithIgnoreCase(aFileName, ".wav.cip") || FileHelper.endsWithIgnoreCase(aFileName, ".wav.rmc")) {
                FileHelper.delete(aFile);
            } else {
                // Renames from the name returned by setFileStatus. One encryption suffix is split
                // off, the remaining last extension is kept, and the name is cut right after its
                // last "@@". For example, "A@@B.pdf.enc" becomes "A@@.pdf.enc".
                String file_path_name = aFile.setFileStatus("2");
                String ext = "";
                if (file_path_name.endsWith(".enc")) {
                    file_path_name = file_path_name.replace(".enc", "");
                    ext = ".enc";
                } else if (file_path_name.endsWith(".cip")) {
                    file_path_name = file_path_name.replace(".cip", "");
                    ext = ".cip";
                } else if (file_path_name.endsWith(".rmc")) {
                    file_path_name = file_path_name.replace(".rmc", "");
                    ext = ".rmc";
                }
                ext = file_path_name.substring(file_path_name.lastIndexOf(".")) + ext;
                final File directory;
                file_path_name = file_path_name.substring(0, file_path_name.lastIndexOf("@@") + 2) + ext;
                // Files sitting in temp are encrypted with the owner's general password into
                // in_import under the new name. All others are moved to the new name in their own
                // folder.
                if (file.getParent().equals(FileManager.temp.getAbsolutePath())) {
                    directory = FileManager.in_import;
                    SecurityUtils.encryptAESFile(PersonRepo.getOwnerPerson().getGeneralEncPwd(true), aFile, directory.getAbsolutePath() + File.separator + file_path_name);
                } else {
                    FileHelper.move(aFile.getAbsolutePath(), file.getParent() + File.separator + file_path_name);
                }
            }
        }
        // The main file gets the same delete-or-rename treatment as each related file above.
        if (FileHelper.endsWithIgnoreCase(localDataItem.getFilePath(), ".wav.enc") || FileHelper.endsWithIgnoreCase(localDataItem.getFilePath(), ".wav.cip") || FileHelper.endsWithIgnoreCase(localDataItem.getFilePath(), ".wav.rmc")) {
            FileHelper.delete(new File(localDataItem.getFilePath()));
        } else {
            String file_path_name = file.setFileStatus("2");
            String ext = "";
            if (file_path_name.endsWith(".enc")) {
                file_path_name = file_path_name.replace(".enc", "");
                ext = ".enc";
            } else if (file_path_name.endsWith(".cip")) {
                file_path_name = file_path_name.replace(".cip", "");
                ext = ".cip";
            } else if (file_path_name.endsWith(".rmc")) {
                file_path_name = file_path_name.replace(".rmc", "");
                ext = ".rmc";
            }
            ext = file_path_name.substring(file_path_name.lastIndexOf(".")) + ext;
            final File directory;
            file_path_name = file_path_name.substring(0, file_path_name.lastIndexOf("@@") + 2) + ext;
            if (file.getParent().equals(FileManager.temp.getAbsolutePath())) {
                directory = FileManager.in_import;
                SecurityUtils.encryptAESFile(PersonRepo.getOwnerPerson().getGeneralEncPwd(true), file, directory.getAbsolutePath() + File.separator + file_path_name);
            } else {
                FileHelper.move(localDataItem.getFilePath(), file.getParent() + File.separator + file_path_name);
            }
        }
        // Records status 2 for the UID with the count of related files plus the main file.
        Custom_Application.getRepoFTPStatus().upsert(file.getUID(), Integer.valueOf("2"), files.size() + 1);
        // A position of -1 skips the inbox list refresh; the main container is refreshed whenever
        // it exists.
        if (position != -1) {
            Inbox_Screen_Manager.instance.actualizeList(false);
        }
        Main_Container_Fragment instance = Main_Container_Fragment.getInstance(ctx);
        if (instance != null) {
            instance.actualizeComp();
        }
        Toast.makeText(ctx, R.string.attachment_archived, Toast.LENGTH_LONG).show();
    }

    /**
     * E-doc files are deleted alone. All other items delete their related files too, drop the
     * stored password for the UID, and record status 3 with the file count.
     */
    public void deleteItem(Context ctx) {
        WFFile file = new WFFile(getFilePath());
        File fileElem = new File(getFilePath());
        if (isInEDoc()) {
            FileHelper.delete(fileElem);
            // listFiles returns null when the folder cannot be listed, which skips the check. An
            // emptied parent folder is removed except in the DOSSIER_VIEW_TRAY mode of the left
            // container.
            if (fileElem.getParentFile().listFiles() != null) {
                if (fileElem.getParentFile().listFiles().length == 0 && Left_Container_Fragment.Mode.get() != Left_Container_Fragment.Mode.DOSSIER_VIEW_TRAY) {
                    FileHelper.delete(fileElem.getParentFile());
                }
            }
        } else {
            final ArrayList<WFFile> files = file.getRelatedFiles();
            for (WFFile aFile : files) {
                FileHelper.delete(aFile);
            }
            FileHelper.delete(fileElem);
            Custom_Application.getRepoFilePassword().delete(file.getUID());
            Custom_Application.getRepoFTPStatus().upsert(file.getUID(), Integer.valueOf("3"), files.size() + 1);
        }
        Toast.makeText(ctx, R.string.attachment_deleted, Toast.LENGTH_LONG).show();
    }

    /**
     * Pauses the recording state in default mode and otherwise switches the top action bar to
     * record configuration, which needs a MainActivity context. It then attaches the decrypted
     * copy of the file.
     */
    public void attachItem(Context ctx) {
        if (AppMode.getMode() == AppMode.DEFAULT) {
            Main_Screen_Action_Record.getInstance().mainStateToPauseState(ctx);
        } else {
            ((MainActivity)ctx).topActBar.set_Record_Config();
        }
            Main_Container_Fragment.getMainScreenInstance(ctx).attachItem(new File(getDecPath()));
        Toast.makeText(ctx, R.string.attachment_added, Toast.LENGTH_LONG).show();
    }

    /**
     * True only for pending outgoing items; sent items are checked by isInSent.
     */
    public boolean isInOut() {
        return side == Side.OUT_PENDING;
    }

    public boolean isInSent() {
        return side == Side.OUT_SENT;
    }

    public boolean isInIn() {
        return side == Side.IN_RECEIVED;
    }

    public boolean isInDrafts() {
        return side == Side.IN_DRAFTS;
    }

    public boolean isInArchive() {
        return side == Side.DOC_ARCHIVE;
    }

    /**
     * Covers the four e-doc sides used by manageSide; DOC_E_PDF is not one of them.
     */
    public boolean isInEDoc() {
        return side == Side.DOC_E_DOSSIER
                || side == Side.DOC_E_TRAY
                || side == Side.DOC_E_DOSSIER_APPOINTMENT
                || side == Side.DOC_E_DOSSIER_DEADLINE;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * The dossier is held in filenr and also prefixes the displayed title in manageTitle.
     */
    public String getDossier() {
        return filenr;
    }

    public void setDossier(String dossier) {
        this.filenr = dossier;
    }

    public String getUUID() {
        return uuid;
    }

    public void setUUID(String UUID) {
        this.uuid = UUID;
    }

    public int getPID() {
        return pid;
    }

    public void setPID(int PID) {
        this.pid = PID;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSelectedForDelete(boolean selectedForDelete) {
        this.selectedForDelete = selectedForDelete;
    }

    public boolean isSelectedForDelete() {
        return selectedForDelete;
    }

    public void setSelectedForDeleteVisible(boolean selectedForDeleteVisible) {
        this.selectedForDeleteVisible = selectedForDeleteVisible;
    }

    public boolean isSelectedForDeleteVisible() {
        return selectedForDeleteVisible;
    }

    public void setHasAttachment(boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

    public boolean hasAttachment() {
        return hasAttachment;
    }

    /**
     * Holds construction time unless a date was parsed in getDateTime.
     */
    public Date getCreationDate() {
        return creation_date;
    }

    public String getCreationString() {
        return creation;
    }

    /**
     * May be null for items rebuilt from a parcel until setData has run.
     */
    public Person getContact() {
        return contact;
    }

    public int getSide() {
        return side;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLength() {
        return length;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Values of transportType; IMPORT is package-private and is the fallback of
     * manageTransportType.
     */
    public static class TransportType {
        public static final int MAIL = 0;
        public static final int FTP = 1;
        static final int IMPORT = 2;
    }

    /**
     * Values assigned to the inherited _swipeOptions in extractData.
     */
    private static class SwipeOptions {
        static final int DELETE = 1;
        static final int ARCHIVE = 2;
    }

    /**
     * Tags for the language field, which is not parcelled.
     */
    public static class Language {
        public static final String DE = "de-DE";
        public static final String EN = "en-GB";
    }

    /**
     * Values stored in side and written to the parcel as plain ints. They must stay distinct and
     * none may equal -1, which marks an unknown side.
     */
    public static class Side {
        public static final int DOC_E_PDF = 7;
        public static final int DOC_ARCHIVE = 4;

        static final int TEMP = 6;

        public static final int DOC_E_DOSSIER = 8;
        public static final int DOC_E_TRAY = 9;
        public static final int DOC_E_DOSSIER_APPOINTMENT = 10;
        public static final int DOC_E_DOSSIER_DEADLINE = 11;
        static final int OUT_SENT = 3;
        static final int OUT_PENDING = 2;
        static final int IN_RECEIVED = 1;
        static final int IN_DRAFTS = 0;
    }

}
