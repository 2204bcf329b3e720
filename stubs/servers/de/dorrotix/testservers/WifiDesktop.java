package de.dorrotix.testservers;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the desktop of the Wi-Fi device sync (the desktop program the app's Wifi_Service
 * finds and syncs with), for tests only, on this machine. A UDP listener on port 10056 answers each
 * "ping from mobile device@@GAWOP@@name@@code@@#2#user (model)@@" request to the requester's port
 * 10057 with "-DNFTPServer:desktop@@name@@code@@", from this machine's address, which the app then
 * connects to. An FTP server on port 21 (Apache FtpServer) has the desktop's four logins and
 * serves one folder (its root) with write rights. The commands it was sent and the answers it gave
 * are kept.
 */
public class WifiDesktop {

    public static final int UDP_PORT = 10056;
    public static final int ANSWER_PORT = 10057;
    public static final int FTP_PORT = 21;
    private static final String[] LOGINS = {"DictaNet", "DictanetWF", "DictanetRA", "DictaNetGoPlayer"};

    private final String name;
    private final File root;
    private final DatagramSocket udp;
    private final FtpServer ftp;
    private final List<String> commands = new CopyOnWriteArrayList<>();
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private volatile String requester;

    /** Starts the desktop called name; its logins take password. */
    public WifiDesktop(String name, String password) throws Exception {
        this.name = name;
        root = Files.createTempDirectory("desktop").toFile();

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(FTP_PORT);
        factory.addListener("default", listener.createListener());
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = users.createUserManager();
        for (String login : LOGINS) {
            BaseUser user = new BaseUser();
            user.setName(login);
            user.setPassword(password);
            user.setHomeDirectory(root.getAbsolutePath());
            user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
            userManager.save(user);
        }
        factory.setUserManager(userManager);
        Map<String, Ftplet> ftplets = new HashMap<>();
        ftplets.put("log", new DefaultFtplet() {
            @Override
            public FtpletResult afterCommand(FtpSession session, FtpRequest request, FtpReply reply) throws FtpException, IOException {
                commands.add(request.getRequestLine());
                return super.afterCommand(session, request, reply);
            }
        });
        factory.setFtplets(ftplets);
        ftp = factory.createServer();
        ftp.start();

        // the phone sends from port 10056 as well, so the port is shared
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(UDP_PORT));
        Thread thread = new Thread(this::listen, "WifiDesktop UDP");
        thread.setDaemon(true);
        thread.start();
    }

    private void listen() {
        byte[] buf = new byte[1024];
        while (!udp.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                udp.receive(in);
                String[] fields = new String(in.getData(), 0, in.getLength(), StandardCharsets.ISO_8859_1).split("@@", -1);
                if (fields.length < 5 || !fields[1].equals("GAWOP")) continue;
                String answer = "-DNFTPServer:" + name + "@@" + (requester != null ? requester : fields[2]) + "@@" + fields[3] + "@@";
                byte[] out = answer.getBytes(StandardCharsets.ISO_8859_1);
                udp.send(new DatagramPacket(out, out.length, in.getAddress(), ANSWER_PORT));
                answers.add(answer);
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** The folder the FTP logins see as "/". */
    public File root() {
        return root;
    }

    /** The FTP request lines received so far ("RNFR name.nnf"). */
    public List<String> commands() {
        return commands;
    }

    /** The UDP answers sent so far. */
    public List<String> answers() {
        return answers;
    }

    /** From now on the answers name requester instead of the name asked for. */
    public void answerAs(String requester) {
        this.requester = requester;
    }

    public void stop() {
        udp.close();
        ftp.stop();
        FileUtils.deleteQuietly(root);
    }
}
