/*
 * Uploads one pending outbox item's attachment files to an FTP server. On success the item is
 * deleted; otherwise it is unlocked and saved so a later run can retry it. execute stores the
 * item, server and response handler in fields, picks the server index from the destination code
 * and runs upload synchronously. upload connects through the inherited helpers and enters or
 * creates a target folder. It stores sync files under a temporary name and renames them; for
 * contact requests or user photos it also stores the owner picture under extra names.
 */
package de.dorrotix.dictanet_1.revised.services.wifi;

import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.components.data_lists.Outbox_Screen_Manager;
import de.dorrotix.dictanet_1.db_room.db.PendingData;
import de.dorrotix.dictanet_1.db_room.db.PendingDataAttachments;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.services.SyncUtils;
import de.dorrotix.dictanet_1.utils.BroadcastIntentAction;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.jHelper.FileHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;

/**
 * Diese Klasse bearbeitet das Taskobjekt eines PUTDATA Task des FTP Service.
 */
public class Wifi_Service_FTP_PutData extends WifiUtils
{
	/**
	 * Item being sent; execute sets it before upload reads it.
	 */
	private PendingData 													_object;
	/**
	 * Fresh client per execute call, connected in upload and closed in its finally block.
	 */
	private FTPClient 													mFTP;
	private Wifi_Service_UDP.IncomingResponseHandler 					_incomingRequestHandler;
	/**
	 * Chosen in execute from the server's destination code and passed to initFTPConnection.
	 */
	private int 														_serverIndex;
	private FTP_Server													_server;
	
	/**
	 * Points at the most recently constructed instance, since the constructor overwrites it each
	 * time.
	 */
	public static Wifi_Service_FTP_PutData mInstance;
	
//C'tor .........................................................................................	\______

	public Wifi_Service_FTP_PutData()
	{
		Wifi_Service_FTP_PutData.mInstance = this;

	}

//Methods........................................................................................	_______

	/**
	 * Startet die Ausführung des FTP PUTDATA Task.
	 */
	protected void execute(Wifi_Service_UDP.IncomingResponseHandler incomingRequestHandler, PendingData data, FTP_Server server)
	{
		this._object = data;
		this._server = server;
		this._incomingRequestHandler = incomingRequestHandler;
		
		mFTP = new FTPClient();

		// Destination 5 selects _SERVERINDEX_DNGOP; every other value selects _SERVERINDEX_WF.
		if (_server.getDestination() == 5)
			_serverIndex = _SERVERINDEX_DNGOP;	
		else _serverIndex = _SERVERINDEX_WF;
		// Runs on the caller's thread and returns only after the connection is closed and the item
		// is updated.
		upload();
	}

	
	/**
	 * uploads the data to the selected server. this is a synchronous method that will return when the upload completes or 
	 * fails. Does nothing if the data is missing or already locked.
	 */
	private void upload()
	{
		// The lock flag keeps a second run from sending the same item while it is in flight.
		if(_object == null || _object.isLocked()){
			return;
		}

		_object.setLocked(true);

		List<PendingDataAttachments> attachments = _object.getAttachments();
		// With no attachments the method returns after locking, without connecting or touching the
		// repository.
		if (attachments.size() > 0) {

			// Only the first attachment's title decides whether the whole item is treated as a
			// contact request or a user photo.
			boolean isContactRequest = new WFFile(attachments.get(0).getFilePath()).getTitle().startsWith("#Kontaktanfrage");
			boolean isUserPhoto = new WFFile(attachments.get(0).getFilePath()).getTitle().startsWith("#Benutzerfoto");

			boolean success = false;

			String folderName;
			try {
				this.initFTPConnection(mFTP, _server, _serverIndex);
				
				// The receiver name is the default folder, used only when the destination is
				// neither 5 nor 1.
				String folderPath = _object.getReceiverName();

				if (_server.getDestination() == 5)
				{
					Person serverPerson = PersonRepo.getPersonByName(_server.getName());
					// Compared by reference, so the PID is updated only when the lookup returned a
					// person other than the shared dummy object.
					if (serverPerson != PersonRepo.getDummyPerson())
					{
						serverPerson.setPid("scpcp");
						Custom_Application.getRepoPerson().update(serverPerson);
					}
					if (isContactRequest)
					{
						folderPath = File.separator + "Users";
					}
					else{
						folderPath = File.separator + "Sclips";
					}
				}
				else if (_server.getDestination() == 1)
				{
					folderPath = File.separator + PersonRepo.getOwnerPerson().getName();
				}
				else{
					folderPath = File.separator + folderPath;
				}

				// Both folder and file names are converted with convertUTF8toISO88591 before use
				// on the server.
				folderName = convertUTF8toISO88591(folderPath);

				// When the folder cannot be entered it is created and entered. A new folder also
				// gets a .searchGUID file with a random upper-cased UUID and a .nomedia file, both
				// with empty content.
				if (!mFTP.changeWorkingDirectory(folderName))
				{
					mFTP.makeDirectory(folderName);
					mFTP.changeWorkingDirectory(folderName);
					ByteArrayInputStream guidIdentifier = new ByteArrayInputStream(("").getBytes());
					mFTP.storeFile("{" + UUID.randomUUID().toString().toUpperCase(Locale.getDefault()) + "}.searchGUID", guidIdentifier);
					mFTP.storeFile(".nomedia", guidIdentifier);
				}

				// Set only once the folder step has passed without an exception. Each later
				// sync-file store and rename is ANDed in, so a single false result marks the whole
				// item as failed.
				success = true;

				//zu sendende Datei übertragen
				for (PendingDataAttachments attachment : attachments)
				{
					File sendFile = new File(attachment.getFilePath());
					// The buffer is sized before the existence check, so a missing file gives
					// length 0 and a zero buffer request.
					mFTP.setBufferSize(getMaxBufferSize(sendFile.length()));
					if (sendFile.exists())
					{
						FileInputStream FTP_in = new FileInputStream(sendFile);

						String fileName = convertUTF8toISO88591(sendFile.getName());

						// Only files whose converted name starts with "2$" are sent; others are
						// opened and closed without effect on success.
						if (fileName.startsWith("2$"))//nur senden Falls es sich um DS Sync Datei handelt
						{
							if (isContactRequest)
							{
								fileName = fileName.replaceAll("\u00c2\u00b2a", "_");
								
							}
							// Writing under a .nnf name and renaming afterwards means the final
							// name appears on the server only once the upload is complete.
							success &= mFTP.storeFile(fileName + ".nnf", FTP_in);
							success &= mFTP.rename(fileName  + ".nnf", fileName);
						}
						FTP_in.close();
					}
				}



				//Spezialattachments, wie die Kontaktanfragen usw.
				if (isContactRequest && _server.getDestination() == 1){//Legt das Benutzerbild als .jpg und .jpg.wlan Datei ab
					for (PendingDataAttachments attachment : attachments)
					{
						if (attachment.getSendName().equals(PersonRepo.getOwnerPerson().getName() + ".jpg"))
						{

							FileInputStream FTP_in = new FileInputStream(attachment.getFilePath());
							if(Settings_Manager.getInstance().isCommChannelMailActive()){
								// The remote name is the converted username, a caret, the owner's
								// mail when the mail channel is active, and the extension.
								mFTP.storeFile(convertUTF8toISO88591(AutoWifi_MultiThread_Mng.username) + "^" + PersonRepo.getOwnerPerson().getMail() + ".jpg" , FTP_in);
								// storeFile read the stream to its end; the .wlan copy reads the picture again
								FTP_in.getChannel().position(0);
								mFTP.storeFile(convertUTF8toISO88591(AutoWifi_MultiThread_Mng.username) + "^" + PersonRepo.getOwnerPerson().getMail() +  ".jpg" + ".wlan" , FTP_in);
							}else{
								mFTP.storeFile(convertUTF8toISO88591(AutoWifi_MultiThread_Mng.username) + "^"  +  ".jpg", FTP_in);
								FTP_in.getChannel().position(0);
								mFTP.storeFile(convertUTF8toISO88591(AutoWifi_MultiThread_Mng.username) + "^" +   ".jpg" + ".wlan", FTP_in);
							}
							FTP_in.close();
						}
					}
				}else if (isContactRequest && _server.getDestination() == 2){//Legt das Benutzerbild als .jpg.wlan Datei ab
					for (PendingDataAttachments attachment : attachments)
					{
						if (attachment.getSendName().equals(PersonRepo.getOwnerPerson().getName() + ".jpg"))
						{

							FileInputStream FTP_in = new FileInputStream(attachment.getFilePath());
							if(Settings_Manager.getInstance().isCommChannelMailActive()){
								mFTP.storeFile(convertUTF8toISO88591(AutoWifi_MultiThread_Mng.username) + "^" + PersonRepo.getOwnerPerson().getMail() +  ".jpg" +  ".wlan", FTP_in);
							}else{
								mFTP.storeFile(convertUTF8toISO88591(AutoWifi_MultiThread_Mng.username) + "^" +   ".jpg" +  ".wlan", FTP_in);
							}
							FTP_in.close();
						}
					}
				}else if (isContactRequest && _server.getDestination() == 5){//Legt das Benutzerbild als .jpg Datei ab
					for (PendingDataAttachments attachment : attachments)
					{
						if (attachment.getSendName().equals(PersonRepo.getOwnerPerson().getName() + ".jpg"))
						{

							FileInputStream FTP_in = new FileInputStream(new File(attachment.getFilePath()));
							if(Settings_Manager.getInstance().isCommChannelMailActive()){
								mFTP.storeFile(convertUTF8toISO88591(AutoWifi_MultiThread_Mng.username) + "^" + PersonRepo.getOwnerPerson().getMail() + ".jpg" , FTP_in);
							}else{
								mFTP.storeFile(convertUTF8toISO88591(AutoWifi_MultiThread_Mng.username) + "^" +   ".jpg", FTP_in);
							}
							FTP_in.close();
						}
					}
				}else
					if (isUserPhoto)
					{
						// Lists the current folder and keeps entries that SyncUtils treats as user
						// pictures and whose names start with the owner's name, ignoring case.
						// These are deleted before the new picture is stored.
						final FTPFile[] files = mFTP.mlistDir("", new FTPFileFilter()
						{
							@Override
							public boolean accept(FTPFile ftpFile)
							{
								return(SyncUtils.isDeSyncUserPic(ftpFile.getName()) && 
										FileHelper.startsWithIgnoreCase(ftpFile.getName(), PersonRepo.getOwnerPerson().getName()));
							}
						});
						if (files.length > 0)
							for (FTPFile file : files)
							{
								mFTP.deleteFile(file.getName());
							}
						for (PendingDataAttachments attachment : attachments)
						{
							if (attachment.getSendName().equals(PersonRepo.getOwnerPerson().getName() + ".jpg"))
							{
								FileInputStream FTP_in = new FileInputStream(new File(attachment.getFilePath()));
								if(Settings_Manager.getInstance().isCommChannelMailActive()){
									mFTP.storeFile(convertUTF8toISO88591(AutoWifi_MultiThread_Mng.username) + "^" + PersonRepo.getOwnerPerson().getMail() +  ".jpg", FTP_in);
								}else{
									mFTP.storeFile(convertUTF8toISO88591(AutoWifi_MultiThread_Mng.username) + "^" +   ".jpg", FTP_in);
								}
								FTP_in.close();
							}
						}
					}
			} catch (Exception e) {
				// Any exception forces the failure branch, so the item is unlocked and kept even
				// if some files were already stored.
				_incomingRequestHandler.showException(e,false);
				success = false;
			}
			finally{
				try {
					// Closing runs on both outcomes; a failure here is only reported and does not
					// change success.
					closeConnection(mFTP);
				} catch (IOException e) {
					_incomingRequestHandler.showException(e,false);
				}

				//Setze die Attribute des Objektes korrekt je nach dem Ergebnis der DS Übertragung

				if (success)

				{
					// On success the item is deleted from the repository and the follow-up actions
					// run. Broadcasts for a sound and an outbox list refresh go out through the
					// FTP service instance.
					Custom_Application.getRepoPendingData().deletePendingData(_object.getGuid(), true);
					GeneralUtils.afterSendDataActions(_object, 1);
					Wifi_Service_FTP.mInstance.sendBroadcast(BroadcastIntentAction.PLAY_SOUND);
					Wifi_Service_FTP.mInstance.sendBroadcast(Outbox_Screen_Manager.ACTUALIZE_OUTBOX_DATA_LIST);
				} else
				{
					// Releasing the lock and persisting it lets the item be picked up again later.
					_object.setLocked(false);
					Custom_Application.getRepoPendingData().update(_object);
				}
			}
		}
	}

	/**
	 * get the max Buffer size that can be used for the transferring of the file to the server.
	 */
	private int getMaxBufferSize(long sendFileSize){
		// Caps the buffer at half the JVM's maximum heap. With a 256 MB max heap the cap is 128
		// MB: a 3 MB file gets a 3 MB buffer and a 500 MB file gets 128 MB.
		long maxAvailable = Runtime.getRuntime().maxMemory()/2;
		if(sendFileSize < maxAvailable)
			return (int)sendFileSize;
		else
			return (int)maxAvailable;
	}

}
