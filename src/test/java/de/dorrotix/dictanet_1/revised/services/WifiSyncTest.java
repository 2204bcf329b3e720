package de.dorrotix.dictanet_1.revised.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Looper;

import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.db_room.db.PendingData;
import de.dorrotix.dictanet_1.db_room.db.PendingDataAttachments;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.revised.services.wifi.WifiUtils;
import de.dorrotix.dictanet_1.revised.services.wifi.Wifi_Service_UDP;
import de.dorrotix.dictanet_1.services.SendData;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.SecurityUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.testservers.WifiDesktop;
import de.dorrotix.testsupport.AppDriver;
import de.dorrotix.testsupport.DbTestSupport;
import de.dorrotix.testsupport.NewProcessRunner;
import de.dorrotix.testsupport.ShadowReceiverContext;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Wi-Fi device sync through the running app: MainActivity starts Wifi_Service, Wi-Fi comes up
 * (the network callback the app registered hears it), and the app's own UDP request finds the
 * desktop stand-in on this machine (testservers.WifiDesktop), whose answer leads the app to its
 * FTP server.
 */
@RunWith(NewProcessRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ShadowReceiverContext.class)
public class WifiSyncTest
{
    static final String OWNER = "Anna Berger";
    static final String DESKTOP = "Sekretariat";
    static final String DESKTOP_PWD = "sekretariat1";

    private Application app;
    private DatagramSocket appPort;
    private WifiDesktop desktop;
    private MainActivity main;
    private ServiceController<Wifi_Service> wifi;
    private int starts;

    @Rule
    public final TestRule ownActivityContexts = ShadowReceiverContext.ownActivityContexts();

    @Before
    public void setUp() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        // this machine is the phone on the Wi-Fi (the test LAN on wifi0): DHCP gave it its own address
        Inet4Address own = ownAddress();
        assertNotNull("wifi0 has no IPv4 address with a broadcast address (see .ci/run)", own);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = ByteBuffer.wrap(own.getAddress()).order(ByteOrder.LITTLE_ENDIAN).getInt();
        shadowOf(app.getSystemService(WifiManager.class)).setDhcpInfo(dhcp);

        // A phone has UDP port 10056 to itself; here the desktop listens on it too, so the app's
        // socket is opened as the app opens it, with the port shared.
        appPort = new DatagramSocket(null);
        appPort.setReuseAddress(true);
        appPort.bind(new InetSocketAddress(10056));
        appPort.setBroadcast(true);
        ReflectionHelpers.setStaticField(Wifi_Service_UDP.class, "udpSocket_10056", appPort);
        desktop = new WifiDesktop(DESKTOP, ReflectionHelpers.getStaticField(WifiUtils.class, "_FTP_pwd"));

        // the owner and the desktop's contact, both on Wi-Fi
        Settings_Manager.getInstance().setTermsAccepted(true);
        Settings_Manager.getInstance().setCommChannelFTPActive(true);
        Custom_Application.getRepoPerson().insert(new Person(OWNER, "", "owner123", null, "", Person.Type.OWNER, 0,
                Person.Right.FTP, Person.Right.FTP, Person.Right.FTP, false, "de-DE", false, false, false));
        Custom_Application.getRepoPerson().insert(new Person(DESKTOP, "", DESKTOP_PWD, null, "", Person.Type.CONTACT, 1,
                Person.Right.FTP, Person.Right.FTP, Person.Right.FTP, false, "de-DE", false, false, false));
        DbTestSupport.drainDiskIO();
        new PersonRepo(app);
        DbTestSupport.drainDiskIO();
        AppDriver.serveSoundService();

        main = AppDriver.startFromLauncher().get();
        serveWifiService();
        // Wi-Fi comes up once the service's Wi-Fi manager had its first look (no Wi-Fi yet)
        ((Thread) ReflectionHelpers.getField(wifi.get(), "autoWifiThread")).join(20000);
    }

    @After
    public void tearDown() throws Exception
    {
        desktop.stop();
        appPort.close();
        // The app's process would end here, and its UDP receiver (port 10057) with it. A receiver
        // loops until its socket is closed; so each is left waiting on a socket that never
        // delivers, and their socket is closed for the next test's app.
        DatagramSocket socket = ReflectionHelpers.getStaticField(Wifi_Service_UDP.class, "udpSocket_10057");
        for(Thread receiver : Thread.getAllStackTraces().keySet())
        {
            if(receiver.getClass().getName().endsWith("$UDP_Receiver") && ReflectionHelpers.getField(receiver, "_socket") == socket)
            {
                ReflectionHelpers.setField(receiver, "_socket", new DatagramSocket((InetSocketAddress) null)
                {
                    @Override
                    public void receive(DatagramPacket p) throws IOException
                    {
                        try { Thread.sleep(Long.MAX_VALUE); } catch(InterruptedException e) { throw new InterruptedIOException(); }
                    }

                    @Override
                    public void close() {}
                });
            }
        }
        if(socket != null) socket.close();
    }

    @Test
    public void dictationWaitingInTheOwnersFolderIsDownloadedWholeAndStoredEncrypted() throws Exception
    {
        String name = WFFile.generateFilename(DESKTOP, OWNER, "", "0", "Befund", "", WFFile.generateGUID(), null) + ".wav";
        byte[] wav = new byte[80044];
        new Random(3).nextBytes(wav);
        File waiting = new File(desktop.root(), OWNER + File.separator + name);
        assertTrue(waiting.getParentFile().mkdirs());
        Files.write(waiting.toPath(), wav);

        wifiUp();

        File stored = new File(FileManager.in_ftp, name + ".enc");
        assertTrue("not in the inbox", stored.exists());
        assertFalse(new File(FileManager.in_ftp, name).exists());
        File plain = SecurityUtils.decryptAESFile(PersonRepo.getOwnerPerson().getGeneralEncPwd(true), stored);
        assertArrayEquals(wav, Files.readAllBytes(plain.toPath()));
        // the receipt, named as the dictation up to its uid
        assertTrue(new File(waiting.getParentFile(), name.substring(0, name.lastIndexOf("@@") + 2) + ".eb").exists());
    }

    @Test
    public void dictationAndItsDocumentAreBothKept() throws Exception
    {
        String base = WFFile.generateFilename(DESKTOP, OWNER, "", "0", "Befund", "", WFFile.generateGUID(), null);
        File folder = new File(desktop.root(), OWNER);
        assertTrue(new File(folder, "docs").mkdirs());
        Files.write(new File(folder, base + ".wav").toPath(), new byte[3000]);
        Files.write(new File(folder, "docs" + File.separator + base + ".wav").toPath(), new byte[3000]);
        Files.write(new File(folder, "docs" + File.separator + base + ".1.pdf").toPath(), "%PDF-1.4".getBytes());

        wifiUp();

        assertTrue(new File(FileManager.in_ftp, base + ".wav.enc").exists());
        assertTrue(new File(FileManager.in_ftp, base + ".1.pdf.enc").exists());
    }

    @Test
    public void heartbeatEndsWithTheService() throws Exception
    {
        wifiUp();
        // the main screen starts the Wi-Fi manager again, now with Wi-Fi: it sends its first heartbeat
        main.startWifiService(Wifi_Service.AUTO_WIFI, false);
        serveWifiService();
        AppDriver.runUntil("no heartbeat", 10000, () -> heartbeats() == 1);

        wifi.destroy();
        AppDriver.run(61000);
        Thread.sleep(1000);
        assertEquals(1, heartbeats());
    }

    @Test
    public void pendingDictationWithAttachmentIsUploadedAndLeavesTheOutbox() throws Exception
    {
        wifiUp();
        byte[] wav = new byte[30000];
        new Random(5).nextBytes(wav);
        PendingData data = send(wav);
        String guid = data.getGuid();
        // the entry goes first, its files leave the outbox folder after it
        AppDriver.runUntil("still in the outbox", 30000, () -> Custom_Application.getRepoPendingData().getData(guid) == null
                && WFFile.findByUID(FileManager.out_ftp, guid).isEmpty());

        // in the receiver's folder
        File folder = new File(desktop.root(), DESKTOP);
        for(String suffix : new String[] {".wav.enc", ".1.jpg.enc"})
        {
            String name = data.getFileName() + suffix;
            assertTrue(desktop.commands().contains("RNFR " + name + ".nnf"));
            assertTrue(desktop.commands().contains("RNTO " + name));
            assertFalse(new File(folder, name + ".nnf").exists());
        }
        File got = new File(folder, data.getFileName() + ".wav.enc");
        assertArrayEquals(wav, Files.readAllBytes(SecurityUtils.decryptAESFile(DESKTOP_PWD, got).toPath()));
    }

    @Test
    public void afterItsSocketFailedTheNextDictationIsStillUploaded() throws Exception
    {
        wifiUp();
        Thread receiver = ReflectionHelpers.getStaticField(Wifi_Service_UDP.class, "udpReceiverThread_10057");
        ((DatagramSocket) ReflectionHelpers.getStaticField(Wifi_Service_UDP.class, "udpSocket_10057")).close();
        receiver.join(10000);

        PendingData data = send(new byte[3000]);
        AppDriver.runUntil("still in the outbox", 30000, () -> Custom_Application.getRepoPendingData().getData(data.getGuid()) == null);
        assertTrue(desktop.commands().stream().anyMatch(c -> c.startsWith("STOR")));
    }

    @Test
    public void answerNamingAnotherRequesterIsIgnored() throws Exception
    {
        wifiUp();
        desktop.answerAs("Bernd Kurz");
        PendingData data = send(new byte[3000]);
        AppDriver.runUntil("no answer", 30000, () -> desktop.answers().stream().anyMatch(a -> a.contains(data.getGuid())));
        // two rounds of the app's packet handler, 2.5 s each on its own thread
        AppDriver.run(500);
        Thread.sleep(5500);

        assertFalse(desktop.commands().stream().anyMatch(c -> c.startsWith("STOR")));
        assertNotNull(Custom_Application.getRepoPendingData().getData(data.getGuid()));
        assertEquals(2, WFFile.findByUID(FileManager.out_ftp, data.getGuid()).size());
    }

    /** The desktop's answers to heartbeats (request 6). */
    private long heartbeats()
    {
        return desktop.answers().stream().filter(a -> a.endsWith("@@6@@")).count();
    }

    /**
     * Wi-Fi comes up: the app's network callback hears it and asks the desktop for a sync, which
     * runs to its end (the desktop sees the app log out).
     */
    private void wifiUp() throws Exception
    {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        ArrayList<ConnectivityManager.NetworkCallback> callbacks =
                new ArrayList<>(shadowOf(main.getSystemService(ConnectivityManager.class)).getNetworkCallbacks());
        assertFalse("no network callback", callbacks.isEmpty());
        for(ConnectivityManager.NetworkCallback callback : callbacks) callback.onCapabilitiesChanged(ShadowNetwork.newInstance(1), caps);
        serveWifiService();
        AppDriver.runUntil("no sync with the desktop", 30000, () -> desktop.commands().contains("QUIT"));
    }

    /**
     * A dictation with a picture for the desktop, handed to SendData as the main screen's send does;
     * the outbox list is reloaded from the database (PendingDataViewModel) before Wifi_Service runs
     * the request, as on a device.
     */
    private PendingData send(byte[] wav) throws Exception
    {
        String guid = WFFile.generateGUID();
        String base = WFFile.generateFilename(OWNER, DESKTOP, "", "0", "", "", guid, null);
        ArrayList<PendingDataAttachments> atts = new ArrayList<>();
        for(String suffix : new String[] {".wav", ".1.jpg"})
        {
            File file = new File(FileManager.temp, base + suffix);
            Files.write(file.toPath(), suffix.equals(".wav") ? wav : new byte[2000]);
            atts.add(new PendingDataAttachments(guid, file.getAbsolutePath(), ""));
        }
        PendingData data = new PendingData(PersonRepo.getPersonByName(DESKTOP), PendingData.Type.DATA, true);
        data.setGuid(guid);
        data.setTitle("Befund");
        data.setAttachments(atts);

        new SendData.send(main, data, false).execute();
        AppDriver.runUntil("not reloaded", 30000, () -> {
            PendingData cached = Custom_Application.getRepoPendingData().getData(guid);
            return cached != null && cached != data;
        });
        serveWifiService();
        return data;
    }

    /** Does what the system does with the app's starts of Wifi_Service: one service, each start handed to it. */
    private void serveWifiService()
    {
        shadowOf(Looper.getMainLooper()).idle();
        for(Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
        {
            if(!i.getComponent().getClassName().equals(Wifi_Service.class.getName())) continue;
            if(wifi == null) wifi = Robolectric.buildService(Wifi_Service.class, i).create();
            wifi.withIntent(i).startCommand(0, ++starts);
        }
    }

    /** The test LAN that .ci/run sets up: wifi0 on this machine, its peer in the namespace wifilan. */
    private static Inet4Address ownAddress() throws IOException
    {
        NetworkInterface nif = NetworkInterface.getByName("wifi0");
        assertNotNull("no interface wifi0: the test LAN is set up by .ci/run (see README)", nif);
        for(InterfaceAddress a : nif.getInterfaceAddresses())
        {
            if(a.getAddress() instanceof Inet4Address && a.getBroadcast() != null) return (Inet4Address) a.getAddress();
        }
        return null;
    }
}
