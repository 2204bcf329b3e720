/*
 * Sends one pending mail item from the pending-data database, either through Exchange Web Services
 * or through a K-9 mail transport. run claims the item by clearing its pending flag and, when the
 * attachments are large, zips and splits them into parts that go out as separate messages. On
 * success it deletes the pending record and runs the after-send actions; on failure it sets the
 * flag back. sendMessage picks the route, and the transport route builds a MimeMessage through
 * build, buildHeader, buildBody and addAttachmentsToMessage from the records made by
 * prepareAttachment. mObj is shared, mutable state: splitting overwrites its attachment list for
 * each part.
 */
package de.dorrotix.dictanet_1.revised.services.sending;

import android.net.Uri;
import android.util.Log;

import com.fsck.k9.mail.Address;
import com.fsck.k9.mail.CertificateValidationException;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.Transport;
import com.fsck.k9.mail.internet.MimeBodyPart;
import com.fsck.k9.mail.internet.MimeMessage;
import com.fsck.k9.mail.internet.MimeMessageHelper;
import com.fsck.k9.mail.internet.MimeMultipart;
import com.fsck.k9.mail.internet.MimeUtility;
import com.fsck.k9.mail.internet.TextBody;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.components.data_lists.Outbox_Screen_Manager;
import de.dorrotix.dictanet_1.mail.ews.EwsConnector;
import de.dorrotix.dictanet_1.mail.ews.EwsUtility;
import de.dorrotix.dictanet_1.mail.k9.Account;
import de.dorrotix.dictanet_1.mail.k9.MailObject;
import de.dorrotix.dictanet_1.mail.k9.activity.misc.Attachment;
import de.dorrotix.dictanet_1.mail.k9.mailstore.TempFileBody;
import de.dorrotix.dictanet_1.mail.k9.mailstore.TempFileMessageBody;
import de.dorrotix.dictanet_1.revised.services.Mail_Service;
import de.dorrotix.dictanet_1.revised.services.components.Automatic_Process_Thread;
import de.dorrotix.dictanet_1.revised.services.components.Exception_Broadcaster_Thread;
import de.dorrotix.dictanet_1.services.SendData;
import de.dorrotix.dictanet_1.services.SyncUtils;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Sql_DataBase.db_PendingData;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.jHelper.SplitUtils;
import de.dorrotix.viewer.utils.Ext_Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceRequestException;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.property.complex.MessageBody;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;

import org.apache.james.mime4j.codec.EncoderUtil;
import org.apache.james.mime4j.util.MimeUtil;

/**
 * Each instance handles exactly one MailObject and ends by calling finishThread from run.
 */
public class SendMessage_Thread extends Exception_Broadcaster_Thread {
	protected final static String TAG = SendMessage_Thread.class.getName();
	/**
	 * Broadcast action sent once the whole item has been sent successfully.
	 */
	public static final String PLAY_SOUND = TAG + ".PLAY_SOUND";
	
	private MailObject mObj;
	private Account mAccount;
	/**
	 * Stays null when the instance is built from a pending-data id; finishThread branches on it.
	 */
	private AutoSending_MultiThread_Mng parentThread;
	
	SendMessage_Thread(Mail_Service _mContext, AutoSending_MultiThread_Mng _parentThread,MailObject _mObj,String name, int maxPriority) {
		super(_mContext.getApplicationContext(),name,maxPriority);
		parentThread = _parentThread;
		mObj = _mObj;
		mAccount = new Account(mAppCtx);
	}

	/**
	 * Loads the MailObject straight from the pending-data table; with no parent, finishing
	 * broadcasts an outbox refresh instead.
	 */
	public SendMessage_Thread(Mail_Service _mContext, long pendingDataId,String name, int maxPriority) {
		super(_mContext.getApplicationContext(),name,maxPriority);
		mObj = db_PendingData.get(pendingDataId);
		mAccount = new Account(mAppCtx);
	}

	@Override
	public void run() {
		// The pending flag is cleared before sending, so the item counts as taken while this
		// thread works; it is set back to true only on failure.
		if (db_PendingData.isPending(mObj.getDatabaseID())) {
			db_PendingData.setPendingState(mObj.getDatabaseID(),false);
			boolean success = false;
			// The copy is taken before splitting because the loop below replaces mObj's attachment
			// list with one part at a time; the after-send actions receive the original list.
			MailObject mObjForAfterSendProcess = new MailObject(mObj);
			if (needSplitting()) {
				// success starts true and is ANDed with each part's result, so one failed part
				// marks the whole item failed even if earlier parts went out; each part file is
				// deleted either way, and an empty part list leaves success true.
				success = true;
				ArrayList<File> attSplit = splitAttachments();
				for (File part : attSplit) {
					ArrayList<MailObject.Attachment> att = new ArrayList<MailObject.Attachment>();
					att.add(new MailObject.Attachment(part.getAbsolutePath(), part.getName()));
					mObj.setAttachments(att);
					success &= sendMessage();
					FileManager.local_deleteFile(part);
				}
			} else {
				success = sendMessage();
			}
			if (success) {
				if (GeneralUtils.isDebugBuild()) {
					android.util.Log.e(TAG,mObj.getSubject() + " : " + mObj.getLanguage() + " : " + mObj.getHeader_93());
				}
				sendBroadcast(PLAY_SOUND);
				// The record is removed first, then the after-send actions run on the untouched
				// copy.
				db_PendingData.deletePendingData(mObj.getDatabaseID(),false);
				GeneralUtils.afterSendDataActions(SendData.toPendingData(mObjForAfterSendProcess),0);
			} else {
				// Restores the flag cleared at the start of run.
				db_PendingData.setPendingState(mObj.getDatabaseID(), true);
			}
		}
		finishThread();
	}

	/**
	 * Copies every attachment into the temp folder under its send name, zips the copies, splits
	 * the zip with SplitUtils and deletes the zip and the copies, so only the parts remain. A
	 * ZipException is only printed, and splitting is still attempted.
	 */
	private ArrayList<File> splitAttachments() {
		ArrayList<MailObject.Attachment> att = mObj.getAttachments();
		ArrayList<File> files = new ArrayList<File>();
		if (att != null) {
			for (int i=0;i < att.size();++i) {
				// When getHeader_93 is 1, an encrypted send name makes the copy come from the
				// sibling file with ".ose" appended to the path.
				if (mObj.getHeader_93() == 1) {
					if (Ext_Utils.isEnc(att.get(i).getSendName())) {
						files.add(FileManager.local_copyFile(att.get(i).getPath()+".ose", FileManager.temp+File.separator+att.get(i).getSendName()));
					} else {
						files.add(FileManager.local_copyFile(att.get(i).getPath(), FileManager.temp+File.separator+att.get(i).getSendName()));
					}
				} else {
					files.add(FileManager.local_copyFile(att.get(i).getPath(), FileManager.temp+File.separator+att.get(i).getSendName()));
				}
			}
		}
		// The zip takes the first attachment's send name without ".wav.enc", e.g. "note.wav.enc"
		// becomes "note.zip".
		File zip = new File(FileManager.temp, att.get(0).getSendName().replace(".wav.enc", "") + ".zip");
		try {
			ZipFile zipFile = new ZipFile(zip);
			ZipParameters parameters = new ZipParameters();
			parameters.setCompressionMethod(CompressionMethod.DEFLATE);
			// fastest deflate level
			parameters.setCompressionLevel(CompressionLevel.FASTEST);
			zipFile.setCharset(java.nio.charset.StandardCharsets.UTF_8);
			zipFile.addFiles(files, parameters);
		} catch (ZipException e) {
			e.printStackTrace();
		}
		ArrayList<File> splittedZip = SplitUtils.splitFile(zip);
		FileManager.local_deleteFile(zip);
		for (File f : files) {
			FileManager.local_deleteFile(f);
		}
		return splittedZip;
	}
	
	/**
	 * OWNER items and unencrypted items with the subject "Sclip Sprachnachricht" are never split.
	 * Otherwise the attachment file sizes are summed, e.g. two 6 MB files give 12,582,912 bytes
	 * and are split; a missing file counts as 0 bytes.
	 */
	private boolean needSplitting() {
		if (mObj.getType() == MailObject.Type.OWNER) {
			return false;
		}
		if (mObj.getSubject().equals("Sclip Sprachnachricht") && !mObj.isEncrypted()) return false;
		ArrayList<MailObject.Attachment> att = mObj.getAttachments();
		long length = 0;
		if (att != null) {
			for (int i = 0;i < att.size(); i++) {
				length += new File(att.get(i).getPath()).length();
			}
		}
		// split when the attachments exceed 10 MB
		return length > 10485760L;
	}
	
	/**
	 * Returns true only when the send call finishes without an exception; every caught failure
	 * falls through to false.
	 */
	private boolean sendMessage() {
		if (EwsConnector.isEWS(mAccount)) {
			try {
				ExchangeService connService = EwsConnector.connect(mAccount);
				EmailMessage msg = new EmailMessage(connService);
				// The recipient depends on getHeader_93: a fixed address when it is 1, otherwise
				// the receiver's mail.
				if (mObj.getHeader_93() == 1) {
					msg.getToRecipients().add("dictation@mail.example");
				} else {
					msg.getToRecipients().add(mObj.getReceiver().getMail());
				}
				msg.setSubject(mObj.getSubject());
				msg.setBody(MessageBody.getMessageBodyFromText(mObj.getBodyText()));
				EwsUtility.setHeader(msg, "User-Agent", "Acme Mail for Android");
				
				// Any priority other than 0 produces the same X-Priority value of "1".
				Integer prio = Integer.valueOf(mObj.getPriority());
				if (prio != 0) {
					EwsUtility.setHeader(msg, "X-Priority", "1");
				}
				
				if (mObj.getType() != 2 || mObj.getType() != 3) {
					EwsUtility.setHeader(msg, MailObject.Header.FIELD_88, MimeUtility.foldAndEncode(mObj.getHeader_88()));
					EwsUtility.setHeader(msg, MailObject.Header.FIELD_89, MimeUtility.foldAndEncode(Automatic_Process_Thread.username));
					// The FIELD_91 value joins the username and the account email with "^", e.g.
					// "user^user@host".
					EwsUtility.setHeader(msg, MailObject.Header.FIELD_91, MimeUtility.foldAndEncode((Automatic_Process_Thread.username+"^"+mAccount.getEmail())));
				
					if (mObj.getHeader_93() == 1) {
						String origName = mObj.getReceiver().getName();
						// A receiver name equal to the app's default contact-name string is
						// blanked, so the header becomes just "^" plus the mail address.
						if (origName.equals(mAppCtx.getString(R.string.MAIL_CONTACT_NAME))) {
							origName = "";
						}
						EwsUtility.setHeader(msg, MailObject.Header.FIELD_93, MimeUtility.foldAndEncode((origName+"^"+mObj.getReceiver().getMail())));
					}
				}
				
				ArrayList<MailObject.Attachment> att = mObj.getAttachments();
				if (att != null) {
					for (int i = 0;i < att.size(); i++) {
						File f = new File(att.get(i).getPath());
						// Encrypted files are swapped for their ".ose" sibling, except split parts
						// and mail user pictures.
						if (mObj.getHeader_93() == 1 && !SplitUtils.isSplit(f.getName()) && !SyncUtils.isMailUserPic(f.getName())) {
							if (Ext_Utils.isEnc(f.getName())) {
								f = new File(att.get(i).getPath()+".ose");
							}
						}
						
						// The display name comes from getAttName; the file name is used only when
						// that returns null.
						String attName = getAttName(att.get(i));
						if (attName == null) {
							attName = f.getName();
						}
						
						msg.getAttachments().addFileAttachment(attName, f.getAbsolutePath());
					}
				}
				msg.send();
				return true;
			} catch (ServiceRequestException e) {
				// Clears the stored autodiscover URL before returning false.
				EwsConnector.setAutoDiscoverURL(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				// Both remote-store calls run before the transport is created, so a
				// MessagingException from either aborts the send without building a message.
				mAccount.getRemoteStore().checkSettings();
				mAccount.getRemoteStore().getPersonalNamespaces(false);
				Transport trans = Transport.getInstance(mAppCtx,mAccount);
				
				List<Attachment> atts = new ArrayList<>();
				atts.addAll(prepareAttachment());
				
				trans.sendMessage(build(atts));
				return true;
			} catch (CertificateValidationException e) {
				mAccount.handleCertificateValidationException(e,Account.CheckDirection.OUTGOING_REGULAR);
			} catch (MessagingException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Builds attachment records marked COMPLETE, which addAttachmentsToMessage requires, with
	 * filename holding the absolute path later read by TempFileBody, and with name replaced by
	 * getAttName's result when that is not null. The same ".ose" substitution as the EWS branch
	 * applies.
	 */
	private List<Attachment> prepareAttachment() {
		List<Attachment> LocalAttachments = new ArrayList<>();
		ArrayList<MailObject.Attachment> att = mObj.getAttachments();
		if (att != null) {
			for (int i = 0;i < att.size(); i++) {
				File f = new File(att.get(i).getPath());
				if (mObj.getHeader_93() == 1 && !SplitUtils.isSplit(f.getName()) && !SyncUtils.isMailUserPic(f.getName())) {
					if (Ext_Utils.isEnc(f.getName())) {
						f = new File(att.get(i).getPath()+".ose");
					}
				}
				
				Attachment attachment = new Attachment();
				attachment.state = Attachment.LoadingState.COMPLETE;
				attachment.uri = Uri.fromFile(f);
				attachment.loaderId = 1;
				attachment.contentType = MimeUtility.getMimeTypeByExtension(f.getName());
				attachment.filename = f.getAbsolutePath();
				attachment.name = f.getName();
				attachment.size = f.length();
				
				String attName = getAttName(new MailObject.Attachment(att.get(i).getPath(), att.get(i).getSendName()));
				
				if (attName != null) {
					attachment.name = attName;
				}
				
				LocalAttachments.add(attachment);
			}
		}
		return LocalAttachments;
	}
	
	/**
	 * If the send name parses as a WFFile, its base is rebuilt with SendData.createSendFileName
	 * from receiver, length, priority and title, keeping trailing extensions: encrypted names keep
	 * three when there are four dot parts, else two; others keep two when there are three parts,
	 * else one. Other names are returned unchanged.
	 */
	private String getAttName(MailObject.Attachment att) {
		String attName = att.getSendName();
		if (WFFile.isValidFile(new File(attName))) {
			WFFile attFile = new WFFile(attName);
			// The length drops its colons and gets a "00" prefix, e.g. "12:34" becomes "001234".
			String len = "00"+attFile.getLength().replace(":","");
			String[] nameParts = attName.split("\\.");
			if (Ext_Utils.isEnc(attName)) {
				if (nameParts.length == 4) {
					attName = SendData.createSendFileName(attFile.getReceiver(), len, String.valueOf(attFile.getPriority()), attFile.getTitle())+"."+nameParts[nameParts.length-3]+"."+nameParts[nameParts.length-2]+"."+nameParts[nameParts.length-1];
				} else {
					attName = SendData.createSendFileName(attFile.getReceiver(), len, String.valueOf(attFile.getPriority()), attFile.getTitle())+"."+nameParts[nameParts.length-2]+"."+nameParts[nameParts.length-1];
				}
			} else {
				if (nameParts.length == 3) {
					attName = SendData.createSendFileName(attFile.getReceiver(), len, String.valueOf(attFile.getPriority()), attFile.getTitle())+"."+nameParts[nameParts.length-2]+"."+nameParts[nameParts.length-1];
				} else {
					attName = SendData.createSendFileName(attFile.getReceiver(), len, String.valueOf(attFile.getPriority()), attFile.getTitle())+"."+nameParts[nameParts.length-1];
				}
			}
		}
		return attName;
	}
	
	/**
	 * Headers are set before the body.
	 */
	public MimeMessage build(List<Attachment> info) throws MessagingException {
		MimeMessage message = new MimeMessage();
		buildHeader(message);
		buildBody(message, info);
		return message;
	}
	
	private void buildHeader(MimeMessage message) throws MessagingException {
		message.addSentDate(new Date(), false);
		message.setFrom(new Address(mAccount.getEmail(),Automatic_Process_Thread.username));
		if (mObj.getHeader_93() == 1) {
			message.setRecipients(Message.RecipientType.TO, Address.parse("dictation@mail.example"));
		} else {
			message.setRecipients(Message.RecipientType.TO, Address.parse(mObj.getReceiver().getMail()));
		}
		message.setSubject(mObj.getSubject());
		message.setHeader("User-Agent", "Acme Mail for Android");
		
		Integer prio = Integer.valueOf(mObj.getPriority());
		if (prio != 0) {
			message.setHeader("X-Priority", "1");
		}
		
		if (mObj.getType() != 2 || mObj.getType() != 3) {
			message.addHeader(MailObject.Header.FIELD_88,MimeUtility.foldAndEncode(mObj.getHeader_88()));
			message.addHeader(MailObject.Header.FIELD_89,MimeUtility.foldAndEncode(Automatic_Process_Thread.username));
			message.addHeader(MailObject.Header.FIELD_91,MimeUtility.foldAndEncode((Automatic_Process_Thread.username+"^"+mAccount.getEmail())));
		
			if (mObj.getHeader_93() == 1) {
				String origName = mObj.getReceiver().getName();
				if (origName.equals(mAppCtx.getString(R.string.MAIL_CONTACT_NAME))) {
					origName = "";
				}
				message.addHeader(MailObject.Header.FIELD_93,MimeUtility.foldAndEncode((origName+"^"+mObj.getReceiver().getMail())));
			}
		}
			
		// Generated last, after all the other headers are in place.
		message.generateMessageId();
	}

	/**
	 * Without attachments the body is plain text; with attachments it becomes a multipart whose
	 * first part is the text.
	 */
	private void buildBody(MimeMessage message, List<Attachment> info) throws MessagingException {
		TextBody text = new TextBody(mObj.getBodyText());
		if (!info.isEmpty()) {
			MimeMultipart multipartBody = new MimeMultipart();
			multipartBody.addBodyPart(new MimeBodyPart(text, "text/plain"));
			addAttachmentsToMessage(multipartBody, info);
			MimeMessageHelper.setBody(message, multipartBody);
		} else {
			MimeMessageHelper.setBody(message, text);
		}
	}

	/**
	 * Records not in the COMPLETE state are skipped. Message content types get a
	 * TempFileMessageBody, and all others a TempFileBody reading the file at filename.
	 */
	public void addAttachmentsToMessage(MimeMultipart mp, List<Attachment> info) throws MessagingException {
		for (Attachment attachment : info) {
			if (attachment.state != Attachment.LoadingState.COMPLETE) continue;

			String contentType = attachment.contentType;
			TempFileBody body = MimeUtil.isMessage(contentType) ? new TempFileMessageBody(attachment.filename) : new TempFileBody(attachment.filename);
			MimeBodyPart bp = new MimeBodyPart(body);
			// The name is encoded only when it needs it, while the Content-Disposition filename
			// below is inserted as is; Locale.US keeps the size digits in ASCII.
			bp.addHeader("Content-Type", String.format("%s;\r\n name=\"%s\"",contentType, EncoderUtil.encodeIfNecessary(attachment.name,EncoderUtil.Usage.WORD_ENTITY, 7)));
			bp.setEncoding(MimeUtility.getEncodingforType(contentType));
			bp.addHeader("Content-Disposition", String.format(Locale.US,"attachment;\r\n filename=\"%s\";\r\n size=%d",attachment.name, attachment.size));

			mp.addBodyPart(bp);
		}
	}
	
	/**
	 * Runs at the end of every run, even when the item was no longer pending. A standalone thread
	 * broadcasts an outbox refresh and interrupts itself; a managed one asks its parent to remove
	 * it.
	 */
	private void finishThread() {
		if (parentThread == null) {
			sendBroadcast(Outbox_Screen_Manager.ACTUALIZE_OUTBOX_DATA_LIST);
			if (GeneralUtils.isInternalBuild()) android.util.Log.i(SendMessage_Thread.class.getName(),"ENDING THREAD");
			interrupt();
		} else {
			parentThread.removeThread(this);
		}
	}
}
