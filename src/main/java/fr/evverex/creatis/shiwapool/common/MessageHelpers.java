package fr.evverex.creatis.shiwapool.common;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

/**
 * Static helpers to build and send XMPP messages and bundles.
 */
public class MessageHelpers {

    private final static Logger logger = Logger.getLogger(MessageHelpers.class.getName());

    /**
     * Create a message based on its subject & body.
     *
     * @param subject of the message
     * @param body of the message
     * @return message
     */
    public static Message createMessage(String subject, String body) {
        Message message = new Message();

        message.setSubject(subject);
        message.setBody(body);

        return message;
    }

    /**
     * Sends the same message to every client.
     *
     * @param connection connects sender to receivers
     * @param broadcast receivers domain
     * @param message to be broadcasted
     * @throws XMPPException
     */
    public static void broadcastMessage(Connection connection, String broadcast, Message message)
            throws XMPPException {

        logger.log(Level.INFO, "Broadcasting message {0} to all@{1}",
                new Object[]{message.getBody(), broadcast});

        // The broadcast is one chat message addressed to all@broadcast.
        Chat chat = connection.getConnection().getChatManager().createChat("all@" + broadcast, null);
        chat.sendMessage(message);
    }

    /**
     * Sends a message to a client.
     *
     * @param connection connects sender to receiver
     * @param client receiver address
     * @param message to be sent
     * @throws XMPPException
     */
    public static void sendMessage(Connection connection, String client, Message message)
            throws XMPPException {

        // Each call opens a new chat with no message listener, so replies are not read here.
        Chat chat = connection.getConnection().getChatManager().createChat(client, null);
        chat.sendMessage(message);
    }

    /**
     * Stop a Thread from waiting.
     *
     * @param lock stops waiting
     */
    public static void unlock(Object lock) {
        // notifyAll requires holding the lock's monitor. It wakes every thread waiting on that
        // object, such as a FileTransfer run loop.
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Sends a workflow description bundle to a receiver.
     *
     * @param file bundle to be sent
     * @param id identifier of the workflow instance
     * @param connection connects sender to receiver
     * @param sender receiver address
     * @param repository 
     * @throws XMPPException
     */
    public static void sendBundle(File file, String id, Connection connection,
            String sender, File repository) throws XMPPException {
        
        // This check runs before any transfer, so a missing file raises an exception instead of
        // producing an ERROR message.
        if (!file.exists() || !file.canRead()) {
            throw new XMPPException("Source file is not available");
        }

        FileTransfer transferer;

        logger.log(Level.FINE, "Sending file {0}", file.getAbsolutePath());
        logger.log(Level.FINE, "Sending instance {0}", id);

        Message message;

        transferer = new FileTransfer(connection, repository, "SERVER");

        try {
            // The resource part is stripped, so pool@host/res becomes pool@host. sendFile appends
            // /Smack itself.
            logger.log(Level.FINE, "Sending carrier {0}", sender.split("/")[0]);
            transferer.sendFile(file, id, sender.split("/")[0]);
            // The INSTANCE body is the id and the file name separated by one space, for example 42
            // out.zip.
            message = createMessage("INSTANCE", id + " " + file.getName());
            sendMessage(connection, sender, message);

        } catch (XMPPException ex) {
            // A failed transfer is reported to the sender as an ERROR message instead of being
            // thrown. If sending that message fails, its exception still propagates.
            logger.severe(ex.getMessage());

            Message m = createMessage("ERROR", "File Transfer Failed");
            sendMessage(connection, sender, m);
        }
    }
}
