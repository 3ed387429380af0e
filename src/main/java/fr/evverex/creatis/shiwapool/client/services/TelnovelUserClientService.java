/*
 * Sends pool requests over XMPP to the address built from the configured pool name and server
 * host, while a Receiver thread passes incoming messages to ClientMessageProcessor. submit and
 * getOutput clear the replied flag, send their request, then wait on this object's monitor until
 * replyHandled sets the flag. monitorAllInstances waits on ClientMessageProcessor's own monitor
 * instead. Results are read afterwards from state kept by ClientMessageProcessor, such as the
 * latest instance id, the bundle path and the executions map, or from the status file for
 * getStatus. setConnection has to run before any method that sends, since those dereference the
 * connection field.
 */
package fr.evverex.creatis.shiwapool.client.services;

import fr.evverex.creatis.shiwapool.client.ClientConfiguration;
import fr.evverex.creatis.shiwapool.client.ClientMessageProcessor;
import fr.evverex.creatis.shiwapool.client.Execution;
import fr.evverex.creatis.shiwapool.common.Connection;
import fr.evverex.creatis.shiwapool.common.FileTransfer;
import fr.evverex.creatis.shiwapool.common.MessageHelpers;
import fr.evverex.creatis.shiwapool.common.Receiver;
import fr.evverex.creatis.shiwapool.common.StatusHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.telnovel.desktop.data.description.TELNOVELBundle;
import org.telnovel.desktop.data.description.WorkflowInstance;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;

/**
 * Client-side service that talks to the pool over XMPP. Each call starts its own Receiver thread
 * and ends it through Receiver.stop before returning.
 */
public class TelnovelUserClientService implements UserClientService {

    private final static Logger logger = Logger.getLogger(TelnovelUserClientService.class.getName());
    private static TelnovelUserClientService instance;
    private Connection connection;
    // Set once ClientMessageProcessor has handled the pool's reply to submit or getOutput; cleared
    // before each of their requests.
    private volatile boolean replied;

    /**
     * Creates the instance on the first call and returns that same object on every later one.
     */
    public static TelnovelUserClientService getInstance() {
        if (instance == null) {
            instance = new TelnovelUserClientService();

        }
        return instance;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    /**
     * Called by ClientMessageProcessor once it has handled the pool's reply to submit or getOutput:
     * wakes the waiting call, or lets it go on at once if it has not waited yet.
     */
    public synchronized void replyHandled() {
        // The flag is changed and waiters are notified under the same monitor the wait loops hold,
        // so the update can't slip in between a waiter's check of replied and its call to wait.
        replied = true;
        notifyAll();
    }

    @Override
    public String submit(File bundle)
            throws TELNOVELDesktopIOException, XMPPException,
            FileNotFoundException, IOException {

        String id = null;
        ClientConfiguration configuration = ClientConfiguration.getInstance();
        // Cleared before the receiver starts and before anything is sent, so a flag left true by
        // an earlier submit or getOutput can't release this call's wait early.
        replied = false;

        Receiver receiver = new Receiver(connection, ClientMessageProcessor.getInstance());
        Thread receiverThread = new Thread(receiver);
        receiverThread.start();
        logger.info("Receiver client thread launched");

        try {
            try {
                FileTransfer carrier = new FileTransfer(connection, configuration.getBundleRepository(), "CLIENT");
                String bundleId = "unknown";
                TELNOVELBundle telnovelBundle = new TELNOVELBundle(bundle);
                // A bundle without an aggregated resource fails here, before any file or message
                // reaches the pool.
                if (telnovelBundle.getAggregatedResource() != null) {
                    bundleId = telnovelBundle.getAggregatedResource().getId();
                } else {
                    throw new XMPPException("Telnovel pool Client cannot get workflow id; the bundle is probably not well-formed");
                }
                String destination = configuration.getPoolName() + "@" + configuration.getServerHost();
                
                try {
                    // The bundle file goes out before the SUBMIT message, whose body carries only
                    // the file's name, not its path.
                    carrier.sendFile(bundle, "INSTANCE", destination);
                    Message message = MessageHelpers.createMessage("SUBMIT", bundle.getName());
                    MessageHelpers.sendMessage(connection, destination, message);
                } catch (XMPPException ex) {
                    throw new XMPPException("[submit] Telnovel pool client failed", ex);
                }

                // Blocks on this service's monitor until the pool's reply has been handled, which
                // may be before this point. The instance id is read only after that.
                synchronized (this) {
                    try {
                        while (!replied) {
                            wait();
                        }
                    } catch (InterruptedException ex) {
                        throw new XMPPException("lock and wait method exception in SubmitWorkflow method", ex);
                    }
                }

                // Read only after the wait, so it is the id ClientMessageProcessor stored while
                // handling this reply; that id is then recorded as PENDING in the status file.
                id = ClientMessageProcessor.getInstance().getLatestInstance();
                StatusHelpers.updateStatus(id, "PENDING", configuration.getStatusFile());
                
            } catch (Exception ex) {
                // Logs the exception and rethrows it unchanged. Catching Exception and rethrowing
                // it compiles only because the try block throws no checked type beyond those the
                // method declares, so adding a call with another checked exception means adding
                // that type to the signature.
                logger.severe(ex.getMessage());
                throw ex;

            }
        } finally {
            // Runs on success and on every exception above, so the receiver is stopped before the
            // call ends either way.
            receiver.stop();
        }
        return id;
    }

    /**
     * This method does not use the reply flag. After sending GET STATUS with the instance id as
     * body, it sleeps one second and then reads the id's status from the status file, whatever
     * that file holds by then.
     */
    @Override
    public WorkflowInstance.Status getStatus(String instanceID)
            throws InterruptedException, XMPPException, FileNotFoundException, IOException {
        
        ClientConfiguration configuration = ClientConfiguration.getInstance();

        Receiver receiver = new Receiver(connection, ClientMessageProcessor.getInstance());
        Thread receiverThread = new Thread(receiver);
        receiverThread.start();

        Chat newChat = connection.getConnection().getChatManager().createChat(
                configuration.getPoolName() + "@" + configuration.getServerHost(), null);
        Message mess = MessageHelpers.createMessage("GET STATUS", instanceID);
        newChat.sendMessage(mess);
        Thread.sleep(1000);
      
        String status = StatusHelpers.ReadStatus(instanceID, configuration.getStatusFile());

        receiver.stop();
        
        return WorkflowInstance.parseStatus(status);
    }

    @Override
    public TELNOVELBundle getOutput(String id) 
            throws TELNOVELDesktopIOException, XMPPException {

        TELNOVELBundle telnovelBundle = null;
        ClientConfiguration configuration = ClientConfiguration.getInstance();
        // Same reset as in submit, done before the request goes out.
        replied = false;

        Receiver receiver = new Receiver(connection, ClientMessageProcessor.getInstance());
        Thread receiverThread = new Thread(receiver);
        receiverThread.setName("Receiver");
        receiverThread.start();

        // Running on its own thread, the FileTransfer accepts incoming files into the bundle
        // repository for as long as this call waits.
        FileTransfer carrier = new FileTransfer(connection, configuration.getBundleRepository(), "CLIENT");
        Thread carrierThread = new Thread(carrier);
        carrierThread.setName("File transfer");
        carrierThread.start();

        Chat newChat = connection.getConnection().getChatManager().createChat(
                configuration.getPoolName() + "@" + configuration.getServerHost(), null);
        // Built by hand rather than with MessageHelpers.createMessage because it also carries the
        // type property set to OUTPUT.
        Message mess = new Message();
        mess.setSubject("GET INSTANCE");
        mess.setBody(id);
        mess.setProperty("type", "OUTPUT");
        newChat.sendMessage(mess);

        // Blocks until the pool's reply has been handled, which may be before this point.
        synchronized (this) {
            try {
                while (!replied) {
                    wait();
                }
            } catch (InterruptedException ex) {
                logger.log(Level.SEVERE, " [Telnovel-Pool-Client] {0}", ex.getMessage());
                throw new XMPPException("lock and wait method exception in getoutput method", ex);
            }
        }

        // Only after the reply has been handled is the receiver stopped and the file transfer
        // thread woken through unlock, which lets its run method remove the listener.
        receiver.stop();
        MessageHelpers.unlock(carrier);
        
        String bundlePath = ClientMessageProcessor.getInstance().getBundlePath();
        // A null bundle path from ClientMessageProcessor makes the method return null instead of a
        // bundle.
        if (bundlePath != null) {
            File bundle = new File(bundlePath);
            telnovelBundle = new TELNOVELBundle(bundle);
        }

        return telnovelBundle;
    }

    @Override
    public void cancel(String id)
            throws XMPPException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void monitorAllInstances() 
            throws InterruptedException {
        Receiver receiver = new Receiver(connection, ClientMessageProcessor.getInstance());
        Thread receiverThread = new Thread(receiver);
        receiverThread.start();

        // Waits on ClientMessageProcessor's monitor, not on this service, until every monitored
        // instance has finished: at once if none is monitored or all finished already.
        synchronized (ClientMessageProcessor.getInstance()) {
            while (!ClientMessageProcessor.getInstance().allFinished()) {
                // wait releases ClientMessageProcessor's monitor while blocked, and each wake-up
                // re-checks allFinished, so a wake-up before all instances end just waits again.
                ClientMessageProcessor.getInstance().wait();
            }
        }

        receiver.stop();
    }

    @Override
    public void addMonitoredInstance(String id, Execution execution) {
        // Status PENDING is added before the entry is stored. An id already present has its
        // Execution replaced, as HashMap.put does.
        execution.addStatus("PENDING");
        ClientMessageProcessor.getInstance().getExecutions().put(id, execution);
    }

    @Override
    public HashMap<String, Execution> getMonitoredInstances() {
        return ClientMessageProcessor.getInstance().getExecutions();
    }
}
