/*
 * Runs UDP discovery and request signalling for FTP transfers over Wi-Fi. Outgoing messages are
 * "@@"-separated strings sent from a socket on the outgoing port by a new sender thread, and only
 * while the FTP channel setting is on and the connection is Wi-Fi. The first send lazily starts a
 * receiver thread on the incoming port and a packet handler thread. Received datagrams flow
 * through a shared queue into the handler, which reacts per request code and spawns response
 * handlers. Those handlers build an FTP_Server from the reply and hand it to Wifi_Service_FTP for
 * a single upload or a sync.
 */
package de.dorrotix.dictanet_1.revised.services.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.broadcast_receivers.ConnectionStateMonitor;
import de.dorrotix.dictanet_1.db_room.db.PendingData;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PendingDataAttachmentsRepo;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.revised.services.components.Exception_Broadcaster_Thread;
import de.dorrotix.dictanet_1.services.SyncUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.jHelper.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;

public class Wifi_Service_UDP extends WifiUtils {
	
	public static final String TAG = Wifi_Service_UDP.class.getName();
	private static final String TAG_Packet_Handler = IncomingPacketHandler.class.getName();
	private static final String TAG_Request_Handler = IncomingResponseHandler.class.getName();
	
	/**
	 * Reassigned by every constructor call, so the most recently created instance is the one other
	 * classes reach.
	 */
	public static Wifi_Service_UDP mInstance;
	/**
	 * Minimum period in milliseconds of one pass of the packet handler loop.
	 */
	final private static long udpResponseHandlerDelay = 2500;
	public static final String ACT_TRANSPORT_ICON = TAG+".ACT_TRANSPORT_ICON";
	
	
	public static final String QUERIED_NAME = TAG+".QUERIED_NAME";
	public static final String QUERIED_ID = TAG+".ID";
	public static final String SUB_TYPE = TAG+".SUB_TYPE";	

	/**
	 * Static and shared by all instances. A null thread field means no such thread is running, and
	 * the receiver and the sync drainer reset their own field on exit so a later call can start a
	 * new one.
	 */
	private static UDP_Receiver udpReceiverThread_10057 = null;
	private static DatagramSocket udpSocket_10057 = null;
	private static DatagramSocket udpSocket_10056 = null;
	private static IncomingPacketHandler udpPacketHandlerThread = null;
	private static IncomingResponseHandler udpResponseHandlerThread = null;
	/**
	 * Filled by the receiver thread and drained by the packet handler. Copy-on-write lets both
	 * work on it without a lock.
	 */
	private static CopyOnWriteArrayList<UDP_Packet> receivedPacketList = new CopyOnWriteArrayList<>();
	/**
	 * Sync and workflow replies waiting for an FTP sync. Entries are added only when containedBy
	 * reports no match, and a single drainer thread consumes them.
	 */
	private static CopyOnWriteArrayList<UDP_Packet> receivedSyncResponseList = new CopyOnWriteArrayList<>();

	private Context mAppCtx;
	
	public Wifi_Service_UDP(Context appCtx){
		mInstance = this;
		mAppCtx = appCtx;
	}
	

	/**
	 * transfers one certain data to a certain server. Therefore the server has to answer,
	 * what he interprets as a valid query and upload, and what has to be downloaded to the server
	 * @param intent:	contains the server name and the id of the data
	 */
	void requestSingleDataTransfer(Intent intent) {
		String serverName = intent.getStringExtra(QUERIED_NAME);
		String Id = intent.getStringExtra(QUERIED_ID);
		
		PendingData data = Custom_Application.getRepoPendingData().getData(Id);
		// the cached item has no attachments once it was reloaded from the database
		data.setAttachments(PendingDataAttachmentsRepo.getData(Id));
		// Fields are greeting, GAWOP, target server name, data Id and "#2#" plus user and device
		// model, each followed by "@@". The Id in the fourth field lets the server's reply name
		// the data to pop.
		String requestString = "ping from mobile device" + "@@"
				+ "GAWOP" + "@@"
				+ serverName	+ "@@"
				+ Id + "@@"
				+ "#2#"	+ AutoWifi_MultiThread_Mng.username
				+ " (" + Build.MODEL + ")" + "@@";
		
		// Stored under the same Id that the response handler later passes to popObject when the
		// server answers with a data-transfer reply.
		Wifi_Service_Data_Stack.mInstance.push(Id, data);
		
		send(requestString, null);
	}
	
	/**
	 * send the contacting message to a certain device
	 * @param intent
	 */
	void sendGAWOP(Intent intent) {
		// When the intent has no SUB_TYPE extra, the request id sent is _REQUEST_DATA_SYNC.
		sendGAWOP(intent.getStringExtra(QUERIED_NAME),
				Integer.valueOf(String.valueOf(intent.getIntExtra(SUB_TYPE, _REQUEST_DATA_SYNC))));
	}

	/**
	 * send the contacting message to a certain device
	 * @param querriedUsername:	Name of the device which is to be contacted
	 * @param requestId:		Type of the request
	 */
	public void sendGAWOP(String querriedUsername, int requestId){
		String msg = "ping from mobile device"	+ "@@"
				+ "GAWOP" + "@@"
				+ querriedUsername	+ "@@"
				+ requestId + "@@"
				+ "#2#"	+ AutoWifi_MultiThread_Mng.username
				+ " (" + Build.MODEL + ")" + "@@";

		send(msg, null);
	}



	/**
	 * opens a port, and send the message using UDP via broadcast
	 * @param msg:	Content which will transfer to all possible targets
	 */
	private void send(String msg, String queryName) {
		
		// Nothing is sent, and no threads or sockets are started, unless both conditions hold.
		if(!Settings_Manager.getInstance().isCommChannelFTPActive() || 
				ConnectionStateMonitor.STATUS!= ConnectivityManager.TYPE_WIFI){
			return;
		}
		
		/*
		 * set up UDP ports and start receiving/packet processing
		 */
		if(udpReceiverThread_10057 == null && 
				(udpSocket_10057 = getUDPSocket(udpSocket_10057, _UDP_IN_10057)) != null){
				
			// Created only while no receiver exists and the incoming socket could be opened.
			// Otherwise the current receiver keeps running or the step is retried on the next
			// send.
			udpReceiverThread_10057 = new UDP_Receiver(mAppCtx, 
					UDP_Receiver.class.getName(), Thread.MAX_PRIORITY, udpSocket_10057);
			udpReceiverThread_10057.start();		
			
		}
		if(udpPacketHandlerThread == null){
			udpPacketHandlerThread = new IncomingPacketHandler(mAppCtx, TAG_Packet_Handler, Thread.MAX_PRIORITY);
			udpPacketHandlerThread.start();
		}
		
		// The outgoing socket is kept between sends. Each message gets its own short-lived sender
		// thread. If the socket cannot be opened, the message is dropped without notice.
		if((udpSocket_10056 = getUDPSocket(udpSocket_10056, _UDP_OUT_10056)) != null){
			new UDP_Sender(mAppCtx, UDP_Sender.class.getName(), 
					Thread.MAX_PRIORITY, msg, queryName, _UDP_OUT_10056, udpSocket_10056).start();
		}
	}
	
	
	
	/**
	 * start a socket ready to be used for receiving and sending UDP packets
	 * @param port:	port where the socket will be located
	 * @return:		the UDP socket
	 */
	private DatagramSocket getUDPSocket(DatagramSocket udpSocket, int port){
		
		// An open socket passed in is returned unchanged. Only a null or closed one is replaced by
		// a new socket bound to the port.
		if(udpSocket == null || udpSocket.isClosed()){
	    	try {
	    		udpSocket = new DatagramSocket(port);
	    		udpSocket.setReuseAddress(true);
	    		udpSocket.setBroadcast(true);		        				
	    		udpSocket.setSendBufferSize(1024);
	    		
	        } catch (SocketException e) {
	        	e.printStackTrace();
	        	// Callers store this result back into their static field, so a failed bind leaves
	        	// it null and the next call tries again.
	        	return null;
	        }
		}
		
		return udpSocket;
	}

	/**
	 * Thread which receives UDP packets
	 */
	private static class UDP_Receiver extends Exception_Broadcaster_Thread{

		DatagramSocket _socket;
		
		UDP_Receiver(Context context, String name, int priority, DatagramSocket socket) {
			super(context, name, priority);
			_socket = socket;
		}
		
		public void run(){

			// One 1024-byte buffer is reused for every receive.
			byte[] buf = new byte[1024];
			
			while(!_socket.isClosed()){
			
			try {		
				
				//receive packets and add them to processing list
				DatagramPacket dp = new DatagramPacket(buf, buf.length);
	        	if(_socket.isClosed()){
	        		printError(new Exception("Socket not open - restarting..."));
	        	}else{	
	        		_socket.receive(dp);	        			
	    			// A datagram that fills the whole buffer is not queued. For example, a reply
	    			// of 1024 bytes or more arrives with length 1024 and is discarded.
	    			if(dp.getLength() != 1024){
	    				if(GeneralUtils.isDebugBuild()) 
	    					Log.e("UDP_Receiver", 
	    						new String(dp.getData(), 0, dp.getLength())+ " : "+ dp.getAddress());
	    				receivedPacketList.add(new UDP_Packet(dp));
	    			}
	        	}
			} catch (SocketException e) {
				printError(e);
			} catch (IOException e) {
				printError(e);
			}
			}
			// Reached only after the socket is closed. Clearing the field lets the next send start
			// a fresh receiver.
			udpReceiverThread_10057 = null;
		}

		/**
		 * Every receive error closes the socket, which ends the run loop.
		 */
		private synchronized void printError(final Exception e){
			showException(e, false);
			_socket.close();
		}
	}

	
	/**
	 * Thread which handles incoming packets
	 */
	private class IncomingPacketHandler extends Exception_Broadcaster_Thread{
		
		Context _ctx;
		
		IncomingPacketHandler(Context context, String name, int priority) {
			super(context, name, priority);
			_ctx = context;
		}

		/**
		 * Never leaves the loop except through interruption during the sleep.
		 */
		public void run(){
			
			while(true){
			long now = GeneralUtils.getCurTimeMillis();

			//Handle all received packets
			if(!receivedPacketList.isEmpty()){
				// Iterates over a snapshot, so removing entries here, or packets arriving
				// meanwhile, does not disturb the loop. New arrivals are handled on the next pass.
				for(UDP_Packet packet : receivedPacketList){
					String[] tag = packet.getDataString().split("@@", -1);
					
					// Only packets whose first field carries this prefix are acted on. Every
					// packet, matching or not, is removed below.
					if(tag[0].startsWith("-DNFTPServer:")){						
						int requestCode = packet.getRequestCode();
						Logger.log("Incoming UDP Request: "+requestCode);
						switch(requestCode){
						case _REQUEST_WF_RECEIVER_ONLINE:
							
							// Treated as a reply to this device's own connectivity probe only when
							// the echoed query name matches the replying server's name.
							if(packet.getServerName().equals(packet.getQueryName())){
							//refers to connectivity test
								setContactActive(true);
								sendBroadcast_ActTransportIcon();
							}
							
							break;
						case _REQUEST_WORKFLOW:
							
							setStatus(ACTIVE_WORKFLOW, true);
							setStatus(REQUEST_WORKFLOW, false);
							new IncomingResponseHandler(mAppCtx, requestCode, TAG_Request_Handler, Thread.MAX_PRIORITY, packet).start();
							break;
							
						case _REQUEST_DATA_TRANSFER:
						case _REQUEST_DATA_DELETE:
							new IncomingResponseHandler(mAppCtx, requestCode, TAG_Request_Handler, Thread.MAX_PRIORITY, packet).start();
							break;
						
						case _REQUEST_DATA_SYNC:
							// A duplicate reply is not queued again, but the drainer is still
							// started if none is running.
							if(!packet.containedBy(receivedSyncResponseList)){
								receivedSyncResponseList.add(packet);
							}		
							// Locks against the drainer's final empty check, so at most one
							// drainer runs and a packet queued as it finishes is not left without
							// one.
							synchronized(receivedSyncResponseList){
							if(udpResponseHandlerThread == null){
								udpResponseHandlerThread = 
										new IncomingResponseHandler(mAppCtx, requestCode, TAG_Request_Handler, Thread.MAX_PRIORITY);
								udpResponseHandlerThread.start();
							}
							}
							
							break;
						case _REQUEST_HEARTBEAT:
							// Grants FTP contact to a known person who lacks it, updating only the
							// current comm flag.
							Person person = PersonRepo.getPersonByName(packet.getServerName());
							if(person != PersonRepo.getDummyPerson()){
								if(!person.hasComm(Person.Right.FTP)){
									person.setFlg_comm_cur(person.contactGrant(Person.Right.FTP));
									Custom_Application.getRepoPerson().update(person);
								}
							}
						default:
							break;
						}
					}
					receivedPacketList.remove(packet);
				}
			}
			
			long elapsed = GeneralUtils.getCurTimeMillis()- now;
			
			// For example, a pass that took 400 ms sleeps 2100 ms, while a pass taking 2500 ms or
			// more runs again at once.
			if(elapsed < udpResponseHandlerDelay){
				//wait until delay is reached until run again
				try {
					Thread.sleep(udpResponseHandlerDelay- elapsed);
				} catch (InterruptedException e) {
					// Interruption ends the handler and clears its field so a later send starts a
					// new one.
					udpPacketHandlerThread = null;
					return;
				}
			}
			}
		}

		private void sendBroadcast_ActTransportIcon() {

			Intent i = new Intent();
			i.setAction(ACT_TRANSPORT_ICON);
			mAppCtx.sendBroadcast(i);			
		}
	}

	static class IncomingResponseHandler extends Exception_Broadcaster_Thread{

		UDP_Packet _packet;
		int _request;
		
		IncomingResponseHandler(Context context, int request, String name, int priority, final UDP_Packet packet) {
			super(context, name, priority);
			_packet = packet;
			_request = request;
		}
		
		IncomingResponseHandler(Context context, int request, String name, int priority) {
			super(context, name, priority);
			_packet = null;
			_request = request;
		}

		/**
		 * Built with a packet, it handles that single reply. Built without one, it drains
		 * receivedSyncResponseList.
		 */
		public void run(){
			
			//first time run
			if(_packet != null){
				
				switch(_request){
				
				//receiving one specific file
				case _REQUEST_DATA_TRANSFER:
					// The requested name must be a sync user picture, "!" followed by eight
					// uppercase letters or digits, or a lowercase UUID, and the reply must echo
					// its own server name.
					boolean isValidFile = SyncUtils.isDeSyncUserPic(_packet.getRequestString()) ||
							_packet.getRequestString().matches("[!][A-Z0-9]{8}") ||
							_packet.getRequestString().matches("^[a-f0-9]{8}-[a-f0-9]{4}-" +
									"[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}$");	//UUID
					if(isValidFile &&
							_packet.getServerName().equals(_packet.getQueryName())){				
						FTP_Server server = composeServer(_packet.getDatagramPacket());
						
						if(server != null){
							//get pending data from waiting list
							PendingData pendingData = Wifi_Service_Data_Stack.mInstance
									.popObject(_packet.getRequestString());
							// Retrieves the data stored by requestSingleDataTransfer under the Id
							// the server sent back.
							Wifi_Service_FTP.mInstance.send(server, pendingData, this);						
						}
					}
					break;
				
				//receiving sync files from seperate servers
				case _REQUEST_WORKFLOW:
					
					// Comm flags are granted only the first time a matching reply is seen. A
					// person on the block list or unknown to PersonRepo is left unchanged.
					if(!_packet.containedBy(receivedSyncResponseList)){
						
						receivedSyncResponseList.add(_packet);
						
						//set comm flags
						String serverName = _packet.getServerName();
						if(!Custom_Application.getRepoBlackList().getData().contains(serverName)){
							Person person = PersonRepo.getPersonByName(serverName);
							if(person != PersonRepo.getDummyPerson() && !person.hasComm(Person.Right.FTP)){
								person.setFlg_comm(person.contactGrant(Person.Right.FTP));
								person.setFlg_comm_cur(person.contactGrant(Person.Right.FTP));
								Custom_Application.getRepoPerson().update(person);
							}
						}
					}
					// Same single-drainer rule as in the packet handler.
					synchronized(receivedSyncResponseList){
					if(udpResponseHandlerThread == null){
						udpResponseHandlerThread = 
								new IncomingResponseHandler(mAppCtx, -1, TAG_Request_Handler, Thread.MAX_PRIORITY);
						udpResponseHandlerThread.start();
					}
					}
					
					break;
				default: break;
				}
				
			}else{	//subsequent run
				
				//if requests are left, take first and 
				if(!receivedSyncResponseList.isEmpty()){
					// Takes replies oldest first. Each one is removed after its sync call, even
					// when no server could be built from it.
					UDP_Packet packet = receivedSyncResponseList.get(0);
					
					if(packet.getDatagramPacket().getAddress() != null){
						FTP_Server server = composeServer(packet.getDatagramPacket());
						if(server != null)
							Wifi_Service_FTP.mInstance.sync(server, this);
					}
					
					receivedSyncResponseList.remove(packet);
					
					// Recurses to process the next reply, so one drainer handles the whole queue.
					run();
				}else{
					
					boolean more;
					// Re-checks under the lock before clearing the field. A reply added after the
					// unlocked empty check keeps this drainer going instead of being orphaned.
					synchronized(receivedSyncResponseList){
						more = !receivedSyncResponseList.isEmpty();
						if(!more) udpResponseHandlerThread = null;
					}
					if(more) run();
					
				}
			}
		}

		/**
		 * Chooses the reply layout by counting "@@" separators. Any count other than 3, 4 or 8
		 * yields null.
		 */
		private FTP_Server composeServer(DatagramPacket p){
			
			String data = new String(p.getData(), 0, p.getLength(), StandardCharsets.ISO_8859_1);
			String[] bulk = data.split("@@", -1);
			FTP_Server ftpServer = null;
			// Each separator removes two characters, so "-DNFTPServer:PC1@@a@@b@@" loses 6
			// characters and gives a count of 3.
			int separatorCount = (data.length() - data.replace("@@", "").length()) / 2;
			String serverName = "", serverIP = "", serverPath = "";
			int serverPort = _FTP_Port, serverConnTimeout = 0, noSearchSubfolders = 0, downloadType = 2;
			String[]	serverKey_Download_PopReceived = {},
							serverKey_Download_Patient = {};
			
			switch(separatorCount){					
			case 3:
				serverName = new String(bulk[0].split(":")[1]);
				serverIP = new String(p.getAddress().toString().split("/")[1]);		
				ftpServer = new FTP_Server(serverName, 
						serverIP, 
						serverPort,
						serverConnTimeout,
						noSearchSubfolders,
						serverPath,
						serverKey_Download_PopReceived,
						serverKey_Download_Patient,
						2);
				break;
				
			case 4:
				serverName = new String(bulk[0].split(":")[1]);
				serverIP = new String(p.getAddress().toString().split("/")[1]);
				// The fourth field sets the download type, which is 2 in the other layouts.
				downloadType = Integer.valueOf(bulk[3]);
				ftpServer = new FTP_Server(serverName,
						serverIP,
						serverPort,
						serverConnTimeout,
						noSearchSubfolders,
						serverPath,
						serverKey_Download_PopReceived,
						serverKey_Download_Patient, downloadType);
				break;
				
			case 8:
				// In this layout the name is the first field with the prefix removed. Field 5 is
				// not read, and the port stays at _FTP_Port.
				serverName = new String(bulk[0].replace("-DNFTPServer:", ""));
				serverIP = new String(p.getAddress().toString().split("/")[1]);		
				serverConnTimeout = Integer.valueOf(bulk[2]);
				noSearchSubfolders = Integer.valueOf(bulk[3]);
				serverPath = new String(bulk[4]);
				
				// Comma-separated key lists from fields 6 and 7.
				serverKey_Download_PopReceived = new String(bulk[6]).split(",");
				serverKey_Download_Patient = bulk.length > 7? 
						new String(bulk[7]).split(","): new String[]{};
				ftpServer = new FTP_Server(serverName, 
						serverIP, 
						serverPort,
						serverConnTimeout,
						noSearchSubfolders,
						serverPath,
						serverKey_Download_PopReceived,
						serverKey_Download_Patient,
						downloadType);
				break;
				
			default:
				break;
			}
			
			return ftpServer;
		}
	}

	/**
	 * Thread which send out UDP packets
	 */
	private class UDP_Sender extends Exception_Broadcaster_Thread{

		String _msg;
		int _port;
		InetAddress _bcAddr;
		DatagramSocket _socket;
		
		UDP_Sender(Context context, String name, int priority, String msg, String queryName, int port, DatagramSocket socket) {
			super(context, name, priority);
			// The destination is resolved once, when the thread is created.
			_bcAddr = getTargetAddress(context, queryName);
			_msg = msg;
			_port = port;
			_socket = socket;
		}

		public void run(){
			
			// An empty message or an unresolved address sends nothing.
			if(!_msg.isEmpty() && _bcAddr != null) {
				
				if(GeneralUtils.isDebugBuild()) 
					Log.e("UDP_Sender", _msg);			
				
				DatagramPacket packet = new DatagramPacket(
						_msg.getBytes(), convertUTF8toISO88591(_msg).length(), _bcAddr, _port);
				
				try {
					_socket.send(packet);
					
				} catch (SocketException e) {
					// Send errors are reported through showException and end the thread without
					// retrying.
					showException(e, false);
				} catch (IOException e) {
					showException(e, false);
				}
				
			}
		}
	}
	
}
