/*
 * Handles the pool's replies as they arrive on the connection and keeps what they tell the client:
 * the id of the latest instance, the path of the latest output bundle, and the status and agent of
 * each tracked execution. processMessage chooses a branch from the subject and the space-separated
 * words of the body. ID, INSTANCE and ERROR replies each end with
 * TelnovelUserClientService.replyHandled(). A STATUS reply also writes the status file and, once
 * every tracked execution has finished, calls MessageHelpers.unlock(this). One shared instance is
 * made lazily by getInstance.
 */
package fr.evverex.creatis.shiwapool.client;

import fr.evverex.creatis.shiwapool.client.services.TelnovelUserClientService;
import fr.evverex.creatis.shiwapool.common.Connection;
import fr.evverex.creatis.shiwapool.common.MessageHelpers;
import fr.evverex.creatis.shiwapool.common.MessageProcessor;
import fr.evverex.creatis.shiwapool.common.StatusHelpers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jivesoftware.smack.packet.Message;

/**
 * Handles the pool's replies on the client side:
 * ID "id" answers a SUBMIT; STATUS "id status" (property "agent": JID of the agent running it)
 * reports a status; INSTANCE "id fileName" tells that the output bundle was sent; ERROR tells that
 * the request failed.
 */
public class ClientMessageProcessor implements MessageProcessor {

    private final static Logger logger = Logger.getLogger(ClientMessageProcessor.class.getName());
    /**
     * Created on the first getInstance call; the class lock makes concurrent first calls share one
     * object.
     */
    private static ClientMessageProcessor instance;
    /**
     * Keyed by execution id, the first word of a STATUS body. STATUS only updates entries already
     * here. getExecutions hands out this map itself, not a copy.
     */
    private final HashMap<String, Execution> executions = new HashMap<String, Execution>();
    /**
     * Set from an ID reply and reset to null by ERROR.
     */
    private String latestInstance;
    /**
     * Set from an INSTANCE reply and reset to null by ERROR.
     */
    private String bundlePath;

    public static synchronized ClientMessageProcessor getInstance() {
        if (instance == null) {
            instance = new ClientMessageProcessor();
        }
        return instance;
    }

    public String getLatestInstance() {
        return latestInstance;
    }

    public String getBundlePath() {
        return bundlePath;
    }

    public HashMap<String, Execution> getExecutions() {
        return executions;
    }

    @Override
    public void processMessage(Connection connection, String userDN, Message message)
            throws IOException {

        String subject = message.getSubject();
        if (subject == null || message.getBody() == null) {
            // A message without a subject or body is dropped without logging.
            return;
        }
        ClientConfiguration configuration = ClientConfiguration.getInstance();
        // For example, "42 RUNNING" gives ["42", "RUNNING"].
        String[] words = message.getBody().split(" ");
        logger.log(Level.FINE, "{0}: {1}", new Object[]{subject, message.getBody()});

        if (subject.equals("ID")) {
            latestInstance = words[0];
            TelnovelUserClientService.getInstance().replyHandled();
        } else if (subject.equals("STATUS") && words.length > 1) {
            // The status file is updated even for ids that are not in executions.
            StatusHelpers.updateStatus(words[0], words[1], configuration.getStatusFile());
            Execution execution = executions.get(words[0]);
            if (execution != null) {
                execution.setAgent((String) message.getProperty("agent"));
                execution.addStatus(words[1]);
                // This branch is reached only with a tracked execution, so the map is not empty
                // here.
                if (allFinished()) {
                    MessageHelpers.unlock(this);
                }
            }
        } else if (subject.equals("INSTANCE") && words.length > 1) {
            // Cutting after the first word and its space keeps spaces in the file name: for "7 my
            // out.zip" this gives "my out.zip", which words[1] would truncate.
            String fileName = message.getBody().substring(words[0].length() + 1);
            bundlePath = new File(configuration.getBundleRepository(), fileName).getPath();
            TelnovelUserClientService.getInstance().replyHandled();
        } else if (subject.equals("ERROR")) {
            logger.log(Level.SEVERE, "Pool error: {0}", message.getBody());
            latestInstance = null;
            bundlePath = null;
            TelnovelUserClientService.getInstance().replyHandled();
        }
    }

    /**
     * Returns true for an empty map.
     */
    public boolean allFinished() {
        for (Execution execution : executions.values()) {
            if (!execution.finished()) {
                return false;
            }
        }
        return true;
    }
}
