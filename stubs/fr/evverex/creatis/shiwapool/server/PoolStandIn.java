/*
 * Stand-in for the pool server, which runs the submitted workflows on other machines and can't be
 * had here. It logs in as the pool, keeps the bundles sent to it, answers SUBMIT with a new id,
 * reports PENDING, SENT, RUNNING and COMPLETED for it from an agent JID, answers GET STATUS with
 * the last status, and GET INSTANCE by sending the instance's bundle back as its result.
 */
package fr.evverex.creatis.shiwapool.server;

import fr.evverex.creatis.shiwapool.common.Connection;
import fr.evverex.creatis.shiwapool.common.FileTransfer;
import fr.evverex.creatis.shiwapool.common.MessageHelpers;
import fr.evverex.creatis.shiwapool.common.MessageProcessor;
import fr.evverex.creatis.shiwapool.common.Receiver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.filetransfer.FileTransferNegotiator;

public class PoolStandIn implements MessageProcessor {

    private final static Logger logger = Logger.getLogger(PoolStandIn.class.getName());
    private final static String[] STEPS = {"SENT", "RUNNING", "COMPLETED"};
    private final Connection connection;
    private final File directory;
    private final long step;
    private final String agent;
    private final Map<String, String> statuses = new ConcurrentHashMap<String, String>();
    private final Map<String, File> bundles = new ConcurrentHashMap<String, File>();
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private Receiver receiver;
    private FileTransfer carrier;

    /**
     * @param directory where the bundles sent to the pool are kept
     * @param step time (ms) between two statuses of an instance
     */
    public PoolStandIn(String host, int port, File directory, long step) {
        this.connection = new Connection(host, port);
        this.directory = directory;
        this.step = step;
        this.agent = "agent@" + host;
        directory.mkdirs();
    }

    /**
     * Usage: host port poolName password directory stepMs
     */
    public static void main(String[] args) throws XMPPException {
        new PoolStandIn(args[0], Integer.parseInt(args[1]), new File(args[4]), Long.parseLong(args[5]))
                .start(args[2], args[3]);
    }

    public void start(String name, String password) throws XMPPException {
        // Files go in-band, through the XMPP server, both ways: the server offers no SOCKS5 proxy.
        FileTransferNegotiator.IBB_ONLY = true;
        connection.connect(name, password);
        carrier = new FileTransfer(connection, directory, "SERVER");
        new Thread(carrier, "Pool file transfer").start();
        receiver = new Receiver(connection, this);
        new Thread(receiver, "Pool receiver").start();
        logger.log(Level.INFO, "Pool stand-in logged in as {0}", connection.getConnection().getUser());
    }

    public void stop() {
        timer.shutdownNow();
        receiver.stop();
        MessageHelpers.unlock(carrier);
        connection.disconnectClient();
    }

    @Override
    public void processMessage(Connection connection, String userDN, Message message)
            throws IOException, XMPPException {
        String subject = message.getSubject();
        String body = message.getBody();
        String from = message.getFrom();
        if (subject == null || body == null) {
            return;
        }
        if (subject.equals("SUBMIT")) {
            String id = String.valueOf(ids.incrementAndGet());
            bundles.put(id, new File(directory, body));
            statuses.put(id, "PENDING");
            MessageHelpers.sendMessage(connection, from, MessageHelpers.createMessage("ID", id));
            sendStatus(id, from);
            for (int i = 0; i < STEPS.length; i++) {
                final String status = STEPS[i];
                timer.schedule(() -> {
                    statuses.put(id, status);
                    sendStatus(id, from);
                }, step * (i + 1), TimeUnit.MILLISECONDS);
            }
        } else if (subject.equals("GET STATUS")) {
            if (statuses.containsKey(body)) {
                sendStatus(body, from);
            } else {
                MessageHelpers.sendMessage(connection, from, MessageHelpers.createMessage("ERROR", "Unknown instance " + body));
            }
        } else if (subject.equals("GET INSTANCE")) {
            File bundle = bundles.get(body);
            if (bundle == null || !bundle.exists()) {
                MessageHelpers.sendMessage(connection, from, MessageHelpers.createMessage("ERROR", "Unknown instance " + body));
                return;
            }
            // The result carries the instance id in its name.
            File output = new File(directory, body + ".zip");
            Files.copy(bundle.toPath(), output.toPath(), StandardCopyOption.REPLACE_EXISTING);
            MessageHelpers.sendBundle(output, body, connection, from, directory);
        }
    }

    private void sendStatus(String id, String to) {
        Message message = MessageHelpers.createMessage("STATUS", id + " " + statuses.get(id));
        message.setProperty("agent", agent);
        try {
            MessageHelpers.sendMessage(connection, to, message);
        } catch (XMPPException ex) {
            logger.log(Level.SEVERE, "Status not sent", ex);
        }
    }
}
