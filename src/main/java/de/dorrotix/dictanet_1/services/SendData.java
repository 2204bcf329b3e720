package de.dorrotix.dictanet_1.services;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import de.dorrotix.components.dialog.Info_Dialog;
import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Send;
import de.dorrotix.dictanet_1.db_room.db.PendingData;
import de.dorrotix.dictanet_1.db_room.db.PendingDataAttachments;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PendingDataAttachmentsRepo;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.fragments.Loading_Fragment;
import de.dorrotix.dictanet_1.fragments.Send_Email_Fragment;
import de.dorrotix.dictanet_1.mail.k9.MailObject;
import de.dorrotix.dictanet_1.revised.services.Mail_Service;
import de.dorrotix.dictanet_1.revised.services.Timer_Service_Return_To_Main_State;
import de.dorrotix.dictanet_1.revised.services.Wifi_Service;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Interface;
import de.dorrotix.dictanet_1.revised.services.wifi.Wifi_Service_UDP;
import de.dorrotix.dictanet_1.revised.services.wifi.WifiUtils;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.SecurityUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.dictanet_1.utils.WFFile.Params;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.jHelper.FileHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

/**
 * Sends a pending item: names its files, puts the item's own files into the outbox folder of its
 * transport (encrypted with the receiver's password when the item says so), stores the item and
 * hands it on, by mail to Mail_Service (SEND_MOBJ) or by Wi-Fi to Wifi_Service (single request).
 * The sender threads delete the stored item once it went out.
 */
public class SendData
{
    /** Broadcast asking to send a receipt (.eb) for a received dictation; extras RECEIVER and DATA. */
    public static final String SEND_DATA = SendData.class.getName() + ".SEND_DATA";
    /** Name of the person the receipt goes to. */
    public static final String RECEIVER = SendData.class.getName() + ".RECEIVER";
    /** Path of the receipt file. */
    public static final String DATA = SendData.class.getName() + ".DATA";


    /**
     * The suffix an item's own file keeps behind the item's name (".wav", ".1.jpg"): what follows
     * its last "@@", else its extension.
     */
    public static String itemSuffix(File file)
    {
        String name = file.getName();
        int sep = name.lastIndexOf(Params.SEPARATOR);
        return sep >= 0 ? name.substring(sep + Params.SEPARATOR.length()) : "." + FilenameUtils.getExtension(name);
    }

    /**
     * The name a file is sent under: "Sclip_<date>h_<sender>~<receiver>^<title>^<length><prio>",
     * date as "MM.dd-HH.mm", length as "mm.ss", prio "!" for a priority or "". The title is
     * filtered so it holds no dot, separator or path sign.
     */
    public static String sendFileNameString(String date, String sender, String receiver, String title, String length, String prio)
    {
        return FileManager.APP_FILENAME_PREFIX + FileManager.MAIL_FIELDS_SEPARATOR
                + date + FileManager.MAIL_DATETIME_ENDING + FileManager.MAIL_FIELDS_SEPARATOR
                + sender + FileManager.MAIL_NAME_SEPARATOR + receiver
                + FileManager.MAIL_NAME_SUBJECT_SEPARATOR + GeneralUtils.filterString(title)
                + FileManager.MAIL_NAME_SUBJECT_SEPARATOR + length + prio;
    }

    /**
     * The send name of a file from the owner to receiver, made now. length is six digits "HHmmss"
     * as WFFile.generateFilename takes it (one hour counts as 60 minutes, anything else as no
     * length), prio the priority number.
     */
    public static String createSendFileName(String receiver, String length, String prio, String title)
    {
        String len = "00.00";
        if (length.length() == 6)
        {
            len = Integer.parseInt(length.substring(0, 2)) == 1 ? "60.00" : length.substring(2, 4) + "." + length.substring(4);
        }
        String date = new SimpleDateFormat("MM.dd-HH.mm", Locale.getDefault()).format(new Date());

        return sendFileNameString(date, PersonRepo.getOwnerPerson().getName(), receiver, title, len, prio.equals("0") ? "" : "!");
    }

    /**
     * An item of the older generation (k9 MailObject) as a pending item under a new guid.
     */
    public static PendingData toPendingData(MailObject mObj)
    {
        PendingData data = new PendingData(text(mObj.getSubject()), text(mObj.getBodyText()), mObj.getReceiver().getMail(),
                mObj.getReceiver().getName(), text(mObj.getReceiver().getPwd()), mObj.getHeader_88(), mObj.getPriority(),
                WFFile.generateGUID(), text(mObj.getDossier()), text(mObj.getTitle()), text(mObj.getLanguage()),
                GeneralUtils.dateToString_yyyyMMddHHmmss(new Date()), -1, mObj.getHeader_93(), mObj.getType(), false, mObj.isEncrypted());

        if (mObj.getAttachments() != null)
        {
            for (MailObject.Attachment att : mObj.getAttachments())
            {
                data.getAttachments().add(new PendingDataAttachments(data.getGuid(), att.getPath(), text(att.getSendName())));
            }
        }
        return data;
    }

    private static String text(String s)
    {
        return s == null ? "" : s;
    }


    /**
     * Prepares and hands on one pending item. With record set it is the record screen's send:
     * the recorded dictation of the sound service goes with it, and afterwards the send flag, the
     * loading overlay and the main screen are reset. Without it (receipts, requests) nothing on
     * the screen is touched.
     */
    public static class send extends AsyncTask<Void, Void, Boolean>
    {
        private final Context mContext;
        private final PendingData mData;
        private final boolean mRecord;
        private boolean mMail;

        public send(Context ctx, PendingData data, boolean record)
        {
            mContext = ctx;
            mData = data;
            mRecord = record;
        }

        public send(Context ctx, MailObject mObj, boolean record)
        {
            this(ctx, toPendingData(mObj), record);
        }

        @Override
        protected Boolean doInBackground(Void... nothing)
        {
            PendingData data = mData;
            Person receiver = PersonRepo.getPersonByName(data.getReceiverName());

            // Wi-Fi when the receiver and this device have it on, otherwise mail
            mMail = !(receiver.isCommActive(Person.Right.FTP) && Settings_Manager.getInstance().isCommChannelFTPActive());
            File outDir = mMail ? FileManager.out_mail : FileManager.out_ftp;

            // the recorded dictation goes first, its header carrying the item's title, priority and dossier
            String length = "";
            if (mRecord && Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().validSoundFile())
            {
                Sound_Service_Interface sound = Sound_Service_Conn.getInstance().getServiceI();
                sound.setTitle(data.getTitle());
                sound.setPrio(Integer.valueOf(data.getPriority()));
                sound.setFileNr(data.getDossier());
                sound.setProps();
                length = Sound_Service_Interface.samplePositionToString(sound.getSampleSizeinMillis());
                data.getAttachments().add(0, new PendingDataAttachments(data.getGuid(), sound.getDecFilePath(), ""));
            }

            // the WF name of the item (mail header 88); its files are named after it
            String fileName = WFFile.generateFilename(PersonRepo.getOwnerPerson().getName(), data.getReceiverName(), length,
                    data.getPriority(), GeneralUtils.filterString(data.getTitle()), GeneralUtils.filterString(data.getDossier()),
                    data.getGuid(), null);
            data.setFileName(fileName);
            data.setSubject(receiver == PersonRepo.getMailPerson() ? FileManager.MAIL_SUBJECT_DEFAULT :
                    FileManager.MAIL_SUBJECT_DICTANET + FileManager.MAIL_FIELDS_SEPARATOR + FileManager.MAIL_FIELD_FROM_DNAPP + data.getReceiverName());
            data.setBody(mContext.getString(R.string.mail_body_signature, mContext.getString(R.string.app_name)));

            String sendName = createSendFileName(data.getReceiverName(), length, data.getPriority(), data.getTitle());

            // Files without a send name are the item's own (dictation, attached pictures and
            // documents): they keep their suffix (".wav", ".1.jpg") behind the item's names and
            // move into the outbox. Files that come with a send name (receipt, user picture) keep
            // it; a receipt, written into temp under the received item's name, moves into the
            // outbox as well, so that the received item doesn't take it for one of its files.
            for (PendingDataAttachments att : data.getAttachments())
            {
                if (!att.getSendName().isEmpty())
                {
                    if (data.getType() == PendingData.Type.EB)
                    {
                        att.setFilePath(FileHelper.move(att.getFilePath(), outDir.getAbsolutePath() + File.separator + fileName + ".eb").getAbsolutePath());
                        Custom_Application.getRepoPendingDataAttachments().update(att);
                    }
                    continue;
                }

                File src = new File(att.getFilePath());
                String target = outDir.getAbsolutePath() + File.separator + fileName + itemSuffix(src);

                // encryptAESFile writes target + ".enc"; without a password it hands back src
                File sent = data.isEncrypted() ? SecurityUtils.encryptAESFile(data.getReceiverPwd(), src, target) : src;
                if (sent == null) return false;
                if (sent.equals(src)) sent = FileHelper.move(src.getAbsolutePath(), target);
                else FileHelper.delete(src);
                att.setFilePath(sent.getAbsolutePath());
                att.setSendName(sendName + sent.getName().substring(fileName.length()));
                Custom_Application.getRepoPendingDataAttachments().update(att);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean prepared)
        {
            if (!prepared)
            {
                if (mRecord)
                {
                    Info_Dialog.showDialog(((FragmentActivity) mContext).getSupportFragmentManager(), Info_Dialog.newInstance(String.format(mContext.getString(R.string.encryptation_error), ""), Info_Dialog.DURATION_3000));
                    Main_Screen_Action_Send.getInstance().setSending(false);
                    FragmentUtils.remove(((FragmentActivity) mContext).getSupportFragmentManager(), Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
                }
                return;
            }

            // The mail contact has no address: the user types it into the mail form, whose send
            // button comes back through sendData.
            if (PersonRepo.getPersonByName(mData.getReceiverName()) == PersonRepo.getMailPerson())
            {
                Send_Email_Fragment.show(((FragmentActivity) mContext).getSupportFragmentManager(), R.id.app_main_container,
                        Send_Email_Fragment.newInstance(mData), GeneralUtils.LoadingAnimation.FROM_TOP);
            }
            else
            {
                sendData(mContext, mData, mRecord, mMail);
            }
        }
    }


    /**
     * Stores the prepared item with its attachments and hands it on: by mail (mail set) to
     * Mail_Service, otherwise as a Wi-Fi single request for the receiver's desktop. With record
     * set the record screen's send ends here (flag, loading overlay, mail form, main screen).
     */
    public static void sendData(Context ctx, PendingData data, boolean record, boolean mail)
    {
        // attachments handed in without a stored row are stored with the item
        ArrayList<PendingDataAttachments> stored = PendingDataAttachmentsRepo.getData(data.getGuid());
        for (PendingDataAttachments att : data.getAttachments())
        {
            if (!stored.contains(att)) Custom_Application.getRepoPendingDataAttachments().insert(att);
        }
        Custom_Application.getRepoPendingData().insert(data);

        Intent intent;
        if (mail)
        {
            intent = new Intent(ctx, Mail_Service.class);
            intent.putExtra(Mail_Service.TYPE, Mail_Service.SEND_MOBJ);
            intent.putExtra(Mail_Service.DATA_ID, data.getGuid());
        }
        else
        {
            intent = new Intent(ctx, Wifi_Service.class);
            intent.putExtra(Wifi_Service.TYPE, Wifi_Service.WIFI_SINGLE_REQUEST);
            intent.putExtra(Wifi_Service_UDP.SUB_TYPE, WifiUtils._REQUEST_DATA_TRANSFER);
            intent.putExtra(Wifi_Service_UDP.QUERIED_NAME, data.getReceiverName());
            intent.putExtra(Wifi_Service_UDP.QUERIED_ID, data.getGuid());
        }
        ctx.startService(intent);

        if (record)
        {
            Main_Screen_Action_Send.getInstance().setSending(false);
            FragmentManager fm = ((FragmentActivity) ctx).getSupportFragmentManager();
            Send_Email_Fragment.remove(fm, GeneralUtils.LoadingAnimation.FROM_TOP);
            FragmentUtils.remove(fm, Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);

            // the main screen starts over (new guid, sound service reset)
            Intent reset = new Intent(Timer_Service_Return_To_Main_State.RETURN_TO_MAINVIEW);
            reset.putExtra(Timer_Service_Return_To_Main_State.RETURN_TO_MAINVIEW_FORCED, true);
            ctx.sendBroadcast(reset);
        }
    }
}
