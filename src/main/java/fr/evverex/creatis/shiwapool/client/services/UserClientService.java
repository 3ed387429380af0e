package fr.evverex.creatis.shiwapool.client.services;

import fr.evverex.creatis.shiwapool.client.Execution;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import org.jivesoftware.smack.XMPPException;
import org.telnovel.desktop.data.description.TELNOVELBundle;
import org.telnovel.desktop.data.description.WorkflowInstance;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;

/**
 * Operations a user client performs against a TELNOVEL pool: submitting workflow bundles, querying
 * instance status, fetching output bundles and monitoring instances. Implementations exchange XMPP
 * messages with the pool and may block the calling thread until a reply arrives. Identifiers
 * passed to the status and output methods are those returned by submit.
 */
public interface UserClientService {

    /**
     * Submits a bundle.
     *
     * @param bundle TELNOVEL bundle representing a workflow
     * @return identifier of the workflow instance
     * @throws TELNOVELDesktopIOException
     * @throws XMPPException
     * @throws FileNotFoundException
     * @throws IOException
     */
    public String submit(File bundle)
            throws TELNOVELDesktopIOException, XMPPException, FileNotFoundException, IOException;

    /**
     * Gets the status of a workflow instance.
     *
     * @param instanceID
     * @return status of the requested workflow instance
     * @throws InterruptedException
     * @throws XMPPException
     * @throws FileNotFoundException
     * @throws IOException
     */
    public WorkflowInstance.Status getStatus(String instanceID)
            throws InterruptedException, XMPPException, FileNotFoundException, IOException;

    /**
     * Gets the bundle including the output of a workflow instance.
     *
     * @param workflow identifier
     * @return output TELNOVEL bundle containing the output and the description of
     * the workflow
     * @throws TELNOVELDesktopIOException
     * @throws XMPPException
     */
    public TELNOVELBundle getOutput(String workflow)
            throws TELNOVELDesktopIOException, XMPPException;

    /**
     * Cancels the execution of a workflow instance.
     *
     * @param instance identifier
     * @throws XMPPException
     */
    public void cancel(String instance)
            throws XMPPException;

    /**
     * Retrieves the status of the monitored workflows.
     *
     * @throws InterruptedException
     */
    public void monitorAllInstances()
            throws InterruptedException;

    /**
     * Adds a new workflow instance to monitor.
     *
     * @param id identifier of the workflow instance
     * @param desc description of the workflow
     */
    public void addMonitoredInstance(String id, Execution desc);

    /**
     * Gets the workflows currently under monitoring.
     *
     * @return hash map containing the workflow instances monitored
     */
    public HashMap<String, Execution> getMonitoredInstances();
}
