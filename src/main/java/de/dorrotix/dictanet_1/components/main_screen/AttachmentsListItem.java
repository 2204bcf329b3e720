/*
 * Wraps one attached file as a Viewer_Data_Item with a 1-based position. The first constructor
 * builds a jpg path. If the sound service is bound and holds a sample, ".wav" in the decoded file
 * path becomes ".<pos>.jpg". Otherwise a name is generated from the owner person and the container
 * guid in the temp directory, with ".<pos>.jpg" appended. getPic returns a vector icon for text,
 * PDF or RTF files and decodes any other file as an image.
 */
package de.dorrotix.dictanet_1.components.main_screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.PictureUtils;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;
import de.dorrotix.jHelper.FileHelper;
import de.dorrotix.viewer.utils.Ext_Utils;

import java.io.File;

public class AttachmentsListItem {

    public Viewer_Data_Item attachedItem;
    private int mPos;

    public AttachmentsListItem(int order) {
        // For example, order 0 gives mPos 1, so "x.wav" becomes "x.1.jpg". String.replace changes
        // every ".wav" in the path, not only the last one.
        mPos = order + 1;
        if(Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().existSample()) {
            attachedItem = new Viewer_Data_Item(new File(Sound_Service_Conn.getInstance().getServiceI().getDecFilePath().replace(".wav", "." + mPos + ".jpg")));
        }
        else {
            attachedItem = new Viewer_Data_Item(new File(FileManager.temp.getAbsolutePath() + File.separator +
                    WFFile.generateFilename(PersonRepo.getOwnerPerson().getName(),
                            PersonRepo.getOwnerPerson().getName(),
                            "",
                            "0",
                            "",
                            "",
                            Main_Container_Fragment.getGuid(), null) + "." + mPos + ".jpg"));
        }
    }

    public AttachmentsListItem(File f, int order) {
        mPos = order + 1;
        attachedItem = new Viewer_Data_Item(f);
    }

    public Viewer_Data_Item getDataItem() {
        return attachedItem;
    }

    public Bitmap getPic(Context ctx) {
        // The path goes through FileHelper.replaceEncryptExt before the type checks, so the
        // extension tests see the adjusted name.
        String filePath = FileHelper.replaceEncryptExt(attachedItem.getFilePath());

        if(Ext_Utils.isText(filePath)) {
            return PictureUtils.getBitmapFromVectorDrawable(ctx, R.drawable.list_icon_stm_vector);
        }
        else if(Ext_Utils.isPDF(filePath)) {
            return PictureUtils.getBitmapFromVectorDrawable(ctx, R.drawable.list_icon_pdf_vector);
        }
        else if(Ext_Utils.isRTF(filePath)) {
            return PictureUtils.getBitmapFromVectorDrawable(ctx, R.drawable.list_icon_rtf_vector);
        }

        // The decoded path is preferred when it is set. BitmapFactory.decodeFile returns null for
        // a file it cannot decode, and the adapter then wraps that null in a BitmapDrawable.
        return BitmapFactory.decodeFile((attachedItem.getDecPath() != null) ? attachedItem.getDecPath() : filePath);
    }

}
