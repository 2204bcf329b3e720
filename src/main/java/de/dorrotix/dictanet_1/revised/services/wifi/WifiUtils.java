/*
 * Shared constants and helpers for the Wi-Fi sync: request codes and ports for the GAWOP UDP
 * protocol, a Bundle of workflow flags, a broadcast-address lookup, FTP connection setup with a
 * login chosen by server index, charset round trips, and a starter for single Wifi_Service
 * requests. FTP_Server holds one server's announced data. UDP_Packet splits a received datagram on
 * "@@" and reads its fields according to how many there are. Callers open a connection with
 * initFTPConnection and end it with closeConnection on the same FTPClient.
 */
package de.dorrotix.dictanet_1.revised.services.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import de.dorrotix.dictanet_1.revised.services.Wifi_Service;
import de.dorrotix.dictanet_1.services.SyncUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class WifiUtils
        extends SyncUtils {

    /**
     * Request codes 0 to 6 are spread over this list with mixed access; UDP_Packet falls back to
     * _REQUEST_DATA_TRANSFER when the request field is not a number.
     */
    public static final int _REQUEST_WORKFLOW = 0;
    public static final int _REQUEST_WF_RECEIVER_ONLINE = 2;
    public static final int _REQUEST_DATA_TRANSFER = 4;
    static final int _UDP_OUT_10056 = 10056;
    static final int _UDP_IN_10057 = 10057;
    static final int PCKT_LENGTH_GAWOP = 4;
    static final String CMD_GAWOP = "GAWOP";
    /**
     * Field positions within a data packet; D_PCKT_LENGTH, 9, matches the nine-field case that
     * UDP_Packet parses.
     */
    static final int D_PCKT_OWNER = 0;
    static final int D_PCKT_STATUS = 2;
    static final int D_PCKT_TYPE = 3;
    static final int D_PCKT_ROOT = 4;
    static final int D_PCKT_SERVERIDS = 6;
    static final int D_PCKT_RABOXES = 7;
    static final int D_PCKT_LENGTH = 9;
    static final int _REQUEST_DN_RECEIVER_ONLINE = 1;
    static final int _REQUEST_DATA_SYNC = 3;
    /**
     * Server indexes pick the FTP user in getFTPLogin; index 0 and any unknown index both log in
     * as _FTP_user_DN.
     */
    static final int _SERVERINDEX_DN = 0;
    static final int _SERVERINDEX_WF = 1;
    static final int _SERVERINDEX_DNGOP = 3;
    static final int _REQUEST_DATA_DELETE = 5;
    static final int _REQUEST_HEARTBEAT = 6;
    static final String DNFTPPREFIX = "-DNFTPServer:";
    static final String DNFTPSEP = "@@";
    static final String _HandshakeMsg = "ping from mobile device";
    private static final int _SERVERINDEX_RA = 2;
    private static final String _FTP_user_DN = "DictaNet";
    private static final String _FTP_user_WF = "DictanetWF";
    private static final String _FTP_user_RA = "DictanetRA";
    private static final String _FTP_user_DNGOP = "DictaNetGoPlayer";
    private static final String _FTP_pwd = "FTP_PASSWORD_PLACEHOLDER";
    static final int _FTP_Port = 21;
    static final String APP_DNAND = "#2#";
    public static final String REQUEST_WORKFLOW = TAG + ".REQUEST_WORKFLOW";
    public static final String ACTIVE_WORKFLOW = TAG + ".ACTIVE_WORKFLOW";
    /**
     * Contact flags kept apart from the status Bundle and read or written only through the
     * accessors below.
     */
    private static boolean WF_CONTACT_ACTIVE = false;
    private static boolean WF_CONTACT_REQUESTED = false;
    /**
     * Static list shared by every user in the process and emptied at the start of each automatic
     * run.
     */
    static ArrayList<String> scannedFolders = new ArrayList<String>();
    /**
     * Keyed by REQUEST_WORKFLOW and ACTIVE_WORKFLOW; keys that were never set read as false.
     */
    public static Bundle status = new Bundle();

    public static boolean getStatus(String key) {
        return status.getBoolean(key, false);
    }

    public static void setStatus(String key, boolean value) {
        status.putBoolean(key, value);
    }

    public static void setContactActive(boolean value) {
        WF_CONTACT_ACTIVE = value;
    }

    public static boolean isContactRequested() {
        return WF_CONTACT_REQUESTED;
    }

    public static void setContactRequested(boolean value) {
        WF_CONTACT_REQUESTED = value;
    }

    public static boolean isContactActive() {
        return WF_CONTACT_ACTIVE;
    }

    /**
     * A null ip returns the broadcast address of the IPv4 interface holding the DHCP-assigned
     * address; otherwise ip is resolved by name. Both paths return null on failure instead of
     * throwing.
     */
    static InetAddress getTargetAddress(Context appCtx, String ip) {

        if (ip == null) {
            WifiManager wifi = (WifiManager) appCtx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcp = wifi.getDhcpInfo();
            if (dhcp == null) {
                Log.d("BCast Address Fetch", "Could not get dhcp info");
                return null;
            }

            try {
                // The DHCP int is first turned into dotted form, because the interface lookup
                // needs an InetAddress.
                InetAddress ip_a = InetAddress.getByName(WifiUtils.intToIP(dhcp.ipAddress));
                NetworkInterface network = NetworkInterface.getByInetAddress(ip_a);
                if (network == null) return null;

                if (network.getInterfaceAddresses() == null) return null;
                for (InterfaceAddress nif : network.getInterfaceAddresses()) {
                    if (nif.getAddress() instanceof Inet4Address) {
                        // The first IPv4 entry decides the result; getBroadcast can itself return
                        // null when the interface has no broadcast address.
                        return nif.getBroadcast();
                    }
                }

            } catch (SocketException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            return null;
        }

        try {
            return InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Converting int ip address to string
    private static String intToIP(int i) {
        return String.format(Locale.GERMAN, "%d.%d.%d.%d", (i & 0xff), (i >> 8 & 0xff), (i >> 16 & 0xff), (i >> 24 & 0xff));
    }

    /**
     * The steps run in a fixed order: connect, log in, then switch to passive mode, binary type
     * and UTF-8. A failed login throws while the control connection is still open, so callers must
     * still call closeConnection.
     */
    void initFTPConnection(FTPClient ftp, FTP_Server server, int cur_root_index) throws IOException {
        // create ftp connection
        InetAddress serverIP = InetAddress.getByName(server.getIP());
        // commons-net takes this value in seconds, so keep-alive NOOPs go out on the control
        // channel every 300 s during long transfers.
        ftp.setControlKeepAliveTimeout(300);
        ftp.connect(serverIP);

        if (!ftp.login(getFTPLogin(cur_root_index), _FTP_pwd)) {
            throw new IOException("FTP login failed: " + ftp.getReplyString());
        }
        // Passive mode and binary type are set only after login, so file bytes go through with no
        // line-ending conversion.
        ftp.enterLocalPassiveMode();
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
        // The server's reply to this command is not checked, so a server without UTF-8 support
        // does not stop the connection.
        ftp.sendCommand("OPTS UTF8 ON");
    }

    static void closeConnection(FTPClient ftp) throws IOException {
        // Does nothing on a client that is not connected; logout is sent before the socket is
        // closed.
        if (ftp.isConnected()) {
            ftp.logout();
            ftp.disconnect();
        }
    }

    private String getFTPLogin(int cur_root_index) {
        switch (cur_root_index) {
            case _SERVERINDEX_WF:
                return _FTP_user_WF;
            case _SERVERINDEX_RA:
                return _FTP_user_RA;
            case _SERVERINDEX_DNGOP:
                return _FTP_user_DNGOP;
            default:
                return _FTP_user_DN;
        }
    }

    /**
     * Undoes UTF-8 text that was decoded as Latin-1: "Ã¼" becomes the bytes C3 BC, which read as
     * UTF-8 give "ü". Characters above U+00FF turn into '?' in getBytes.
     */
    String convertISO88591toUTF8(String src) {
        byte[] byteFileDir = src.getBytes(StandardCharsets.ISO_8859_1);
        return new String(byteFileDir, StandardCharsets.UTF_8);
    }

    /**
     * The reverse of the method above: "ü" becomes the bytes C3 BC, which read as Latin-1 give
     * "Ã¼".
     */
    String convertUTF8toISO88591(String src) {
        byte[] byteFileDir = src.getBytes(StandardCharsets.UTF_8);
        return new String(byteFileDir, StandardCharsets.ISO_8859_1);
    }

    /**
     * Each call starts Wifi_Service with one intent of type WIFI_SINGLE_REQUEST, carrying the
     * queried name and the request code.
     */
    public static void wifiDataTransfer(Context context, String queriedname, int requestCode) {
        Intent intent = new Intent(context, Wifi_Service.class);
        intent.putExtra(Wifi_Service_UDP.QUERIED_NAME, queriedname);
        intent.putExtra(Wifi_Service_UDP.SUB_TYPE, requestCode);
        intent.putExtra(Wifi_Service.TYPE, Wifi_Service.WIFI_SINGLE_REQUEST);
        context.startService(intent);
    }

    /**
     * Holds the values announced for one server; the arrays are stored as passed in.
     */
    static class FTP_Server {
        private String _name;
        private String _ip;
        private String _root;
        private int _port;
        private int _status;
        private int _type;
        private String[] _ids;
        private String[] _raboxes;
        private int _destination;


        FTP_Server(String name, String ip, int port, int status, int type, String rootFolder, String[] ids, String[] raboxes, int destination) {
            _name = name;
            _ip = ip;
            _port = port;
            _status = status;
            _type = type;
            _root = rootFolder;
            _ids = ids;
            _raboxes = raboxes;
            _destination = destination;
        }

        public String getName() {
            return _name;
        }

        String getIP() {
            return _ip;
        }

        public int getPort() {
            return _port;
        }

        public int getStatus() {
            return _status;
        }

        public int getType() {
            return _type;
        }

        public String getRoot() {
            return _root;
        }

        int getDestination() {
            return _destination;
        }

        public String[] getRABoxes() {
            return _raboxes;
        }

        /**
         * Returns null when there are no ids or when the index lies past the end of the array.
         */
        public String getFolderID(int roots_index) {
            if (_ids != null && _ids.length > roots_index) return _ids[roots_index];
            return null;
        }
    }

    static class UDP_Packet {
        private final DatagramPacket _packet;
        private final InetAddress _ip;
        private final String _dataString;
        private String _server;
        private String _requester;
        private String[] _raboxes;
        private String _root;
        private int _type;
        private int _status;
        private String _requestString;
        private int _requestCode;
        private String[] _ids;
        private int _destination = 0;

        /**
         * ISO-8859-1 maps each byte to exactly one char, so the text can be turned back into the
         * same bytes; only the first getLength() bytes of the buffer are read.
         */
        UDP_Packet(DatagramPacket packet) {
            _packet = packet;
            _dataString = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.ISO_8859_1);
            _ip = packet.getAddress();

            // A limit of -1 keeps trailing empty fields, so "A@@B@@3@@" still counts 4 fields and
            // is parsed by the four-field case.
            String[] payload = _dataString.split(DNFTPSEP, -1);

            // the packet layout is told apart by its number of fields
            switch (payload.length) {
                // Nine fields set only the server name and field 5 as the request; the requester
                // stays null and the destination stays 0.
                case 9:
                    _server = payload[0].replace(DNFTPPREFIX, "");
                    _requestString = payload[5];
                    // parseField still guards this branch, because a run of digits such as
                    // "99999999999" matches \d+ but overflows int and then falls back to
                    // _REQUEST_DATA_TRANSFER.
                    if (_requestString.matches("\\d+")) _requestCode = parseField(payload[5], WifiUtils._REQUEST_DATA_TRANSFER);
                    else _requestCode = (WifiUtils._REQUEST_DATA_TRANSFER);
                    break;
                // The five-field form adds a destination from field 3, which becomes 0 when it is
                // not a number.
                case 5:
                    _server = payload[0].replace(DNFTPPREFIX, "");
                    _requester = payload[1];
                    _requestString = payload[2];
                    if (_requestString.matches("\\d+")) _requestCode = parseField(payload[2], WifiUtils._REQUEST_DATA_TRANSFER);
                    else _requestCode = WifiUtils._REQUEST_DATA_TRANSFER;
                    _destination = parseField(payload[3], 0);
                    break;
                case 4:
                    _server = payload[0].replace(DNFTPPREFIX, "");
                    _requester = payload[1];
                    _requestString = payload[2];
                    if (_requestString.matches("\\d+")) _requestCode = parseField(payload[2], WifiUtils._REQUEST_DATA_TRANSFER);
                    else _requestCode = WifiUtils._REQUEST_DATA_TRANSFER;
                    break;
                // With any other field count, the server name and requester stay null and the
                // request code stays 0, the same value as _REQUEST_WORKFLOW.
                default:
                    break;
            }
        }

        private static int parseField(String value, int fallback) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        String getServerName() {
            return _server;
        }

        String getQueryName() {
            return _requester;
        }

        String getDataString() {
            return _dataString;
        }

        String getRequestString() {
            return _requestString;
        }

        int getRequestCode() {
            return _requestCode;
        }

        public int getDestination() {
            return _destination;
        }

        DatagramPacket getDatagramPacket() {
            return _packet;
        }

        /**
         * Packets count as duplicates only when their decoded text is equal; the sender address is
         * ignored.
         */
        boolean containedBy(CopyOnWriteArrayList<UDP_Packet> dataList) {
            for (UDP_Packet packet : dataList) {
                if (packet._dataString.equals(_dataString)) return true;
            }

            return false;
        }
    }
}
