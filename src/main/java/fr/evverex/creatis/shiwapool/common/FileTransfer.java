/*
 * Moves files between pool members with Smack file transfer. Sending is synchronous: sendFile
 * polls the outgoing transfer until it ends and throws unless it completed. Receiving needs run on
 * its own thread, where it registers a listener that saves each accepted file under the given
 * directory. It then blocks on this object's monitor until removeListener or MessageHelpers.unlock
 * wakes it, after which the listener is removed.
 */
package fr.evverex.creatis.shiwapool.common;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;

public class FileTransfer implements Runnable {

    /**
     * Thirty polls spent in negotiating_stream, ten milliseconds apart, give about 300 ms of
     * negotiation before the timeout. Polls in other states don't add to the count.
     */
    private final static int MAX_NEGOTIATION_INTERVALS = 30;
    private final static long NEGOTIATION_WAITING_TIME = 10;
    private final static Logger logger = Logger.getLogger(FileTransfer.class.getName());
    private XMPPConnection connection;
    private FileTransferListener listener;
    private FileTransferManager manager;

    public FileTransfer(Connection connection, final File directory, final String type) {
        this.connection = connection.getConnection();
        this.manager = new FileTransferManager(this.connection);
        this.listener = new FileTransferListener() {

            @Override
            public void fileTransferRequest(FileTransferRequest request) {
                // Names that resolve outside directory, such as ../x, are rejected before the
                // transfer is accepted.
                File file = new File(directory, request.getFileName());
                try {
                    if (!isInside(directory, file)) {
                        logger.log(Level.WARNING, "Rejected incoming file {0}", request.getFileName());
                        request.reject();
                        return;
                    }
                } catch (IOException ex) {
                    logger.log(Level.SEVERE, "File transfer error", ex);
                    request.reject();
                    return;
                }
                IncomingFileTransfer transfer = request.accept();
                try {
                    transfer.recieveFile(file);
                } catch (XMPPException ex) {
                    logger.log(Level.SEVERE, "File transfer error", ex);
                    request.reject();
                }
            }
        };
    }

    @Override
    public void run() {
        manager.addFileTransferListener(listener);
        synchronized (this) {
            try {
                // Keeps the listener registered until notified; an interrupt also ends the wait
                // and is logged.
                wait();
            } catch (InterruptedException ex) {
                logger.log(Level.WARNING, "File transfer run exception", ex);
            }
        }
        manager.removeFileTransferListener(listener);
    }

    /**
     * Removes the listener and wakes run through notify; run then removes it again.
     */
    public void removeListener() {
        manager.removeFileTransferListener(listener);
        synchronized (this) {
            notify();
        }
    }

    /**
     * Sends a file through XMPP.
     *
     * @param file to be transferred
     * @param description of the file
     * @param destination bare address of the receiver
     * @throws XMPPException
     */
    public void sendFile(File file, String description, 
            String destination) throws XMPPException {

        // Destination includes Smack since transfer requires full JID.
        logger.log(Level.FINE, "Sending {0} to : {1}/Smack", new Object[]{file.getAbsolutePath(), destination});
        OutgoingFileTransfer transferer = manager.createOutgoingFileTransfer(destination + "/Smack");
        transferer.sendFile(file, description);

        int interval = 0;
        // isDone also turns true on error, cancellation or refusal, which is why the status is
        // checked again after the loop.
        while (!transferer.isDone()) {
            switch (transferer.getStatus()) {
                case negotiating_stream:
                    interval++;
                    break;

                default:
                    logger.fine(transferer.getStatus().toString());
                    break;
            }

            if (interval == MAX_NEGOTIATION_INTERVALS) {
                throw new XMPPException("Negotiation timeout");
            }

            sleep(NEGOTIATION_WAITING_TIME);
        }

        logger.log(Level.FINE, "Final transfer status: {0}", transferer.getStatus().toString());

        if (transferer.getStatus() != org.jivesoftware.smackx.filetransfer.FileTransfer.Status.complete) {
            throw new XMPPException("Transfer error");
        }
    }

    /**
     * Same canonical prefix check as in BundleHelpers: with directory /data/repo, /data/repo/a
     * passes and /data/repo2/a does not.
     */
    private static boolean isInside(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    /**
     * Performs a clean interval idle.
     *
     * @param milliseconds time around which the process must stay idle
     */
    private static void sleep(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException ex) {
            // Interruption is ignored.
        }
    }
}
