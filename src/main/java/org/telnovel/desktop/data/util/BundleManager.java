package org.telnovel.desktop.data.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.monitors.BundleListener;
import org.telnovel.desktop.data.util.monitors.BundleMonitor;
import org.telnovel.desktop.data.util.properties.Locations;
import org.telnovel.desktop.data.util.properties.UserCredentials;
import org.telnovel.desktop.data.util.worker.Downloader;
import org.telnovel.desktop.data.util.worker.Opener;
import org.telnovel.desktop.data.util.worker.Publisher;
import org.telnovel.desktop.data.util.worker.ZipHandler;

/**
 * The Class BundleManager.
 * 
 */
public class BundleManager {

	/** The Constant textChange. */
	public final static String TEXT_CHANGE = "textChange";

	/** The Constant reset. */
	public final static String RESET_PROGRESS = "reset";

	/** The Constant INIT_PROGRESS. */
	public final static String INIT_PROGRESS = "init";

	/** The Constant fileProgress. */
	public final static String FILE_INCREMENT = "fileProgress";

	/** The Constant Complete. */
	public final static String PUBLISH_COMPLETE = "Complete";

	/**
	 * Listeners match events on these exact strings, so changing a value changes what every sender
	 * and receiver must use.
	 */
	public final static String SAVE_COMPLETE = "saveComplete";

	/** The Constant addog. */
	public final static String ADD_LOG = "addog";

	public final static String CLEAR_LOG = "clearLog";

	/**
	 * Instantiates a new bundle manager.
	 */
	private BundleManager() {
	}

	/** The single bundle manager instance. */
	public final static BundleManager bundleManager = new BundleManager();

	public final static String DOWNLOAD_COMPLETE = "downloadComplete";

	/**
	 * Gets the bundle manager.
	 * 
	 * @return the bundle manager
	 */
	public static BundleManager getBundleManager() {
		// Every static entry point delegates to this single eagerly created instance.
		return bundleManager;
	}

	/**
	 * Save and publish workflow.
	 * 
	 * @param workflow
	 *            the workflow
	 * @param urlString
	 *            the url string
	 * @param userCredentials
	 *            the user credentials
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static void saveAndPublishWorkflow(WorkflowImplementation workflow,
			String urlString, UserCredentials userCredentials)
			throws IOException {
		getBundleManager()
				.saveAndPublish(workflow, urlString, userCredentials);
	}

	/**
	 * Save and publish bundle.
	 * 
	 * @param workflow
	 *            the workflow
	 * @param urlString
	 *            the url string
	 * @param userCredentials
	 *            the user credentials
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private void saveAndPublish(WorkflowImplementation workflow,
			String urlString, UserCredentials userCredentials)
			throws IOException {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		Date today = new Date();
		String fileTitle = "bundle-";
		File file = Locations.getDebugFile(fileTitle, ".zip", true);
		// The zip goes to this debug file, and the same file is handed to the publisher once
		// zipping is done.
		PublishWaiter publishWaiter = new PublishWaiter(file, urlString,
				userCredentials);
		saveWorkflowWithWaiter(file, workflow, publishWaiter);
	}

	/**
	 * Save workflow.
	 * 
	 * @param file
	 *            the file
	 * @param workflow
	 *            the workflow
	 */

	public static void saveWorkflow(File file, WorkflowImplementation workflow) {
		getBundleManager().saveWorkflowWithWaiter(file, workflow, null);
	}

	private void saveWorkflowWithWaiter(File file,
			WorkflowImplementation workflow, PropertyChangeListener publishWaiter) {
		// The flag is true only on the save-and-publish path, where a waiter is given. A plain
		// saveWorkflow passes null and gets false.
		ZipHandler zipHandler = new ZipHandler(file, workflow,
				publishWaiter != null);
		// The waiter is attached before execute(), so it cannot miss the DONE state event.
		if (publishWaiter != null) {
			zipHandler.addPropertyChangeListener(publishWaiter);
		}
		// Only listeners registered with BundleMonitor at this moment are attached. Ones added
		// later get no events from this worker.
		Iterator<BundleListener> it = BundleMonitor.getListeners().iterator();
		while (it.hasNext()) {
			PropertyChangeListener pc = it.next();
			zipHandler.addPropertyChangeListener(pc);
		}

		// execute() queues the worker on a background thread and returns at once, so this method
		// returns before the zip is written. A SwingWorker runs only once, so each call builds a
		// new one.
		zipHandler.execute();
	}

	/**
	 * Publish bundle.
	 * 
	 * @param file
	 *            the file
	 * @param urlString
	 *            the url string
	 * @param userCredentials
	 *            the user credentials
	 * @throws TELNOVELDesktopIOException
	 *             the telnoVel desktop io exception
	 */
	public static void publishWorkflow(File file, String urlString,
			UserCredentials userCredentials) throws TELNOVELDesktopIOException {
		getBundleManager().publish(file, urlString, userCredentials);
	}

	/**
	 * Publish bundle.
	 * 
	 * @param file
	 *            the file
	 * @param urlString
	 *            the url string
	 * @param userCredentials
	 *            the user credentials
	 * @throws TELNOVELDesktopIOException
	 *             the telnoVel desktop io exception
	 */
	private void publish(File file, String urlString,
			UserCredentials userCredentials) throws TELNOVELDesktopIOException {
		Publisher publisher = new Publisher(file, urlString, userCredentials);
		Iterator<BundleListener> it = BundleMonitor.getListeners().iterator();
		while (it.hasNext()) {
			PropertyChangeListener pc = it.next();
			publisher.addPropertyChangeListener(pc);
		}

		publisher.execute();
	}

	/**
	 * Download bundle.
	 * 
	 * @param urlString
	 *            the url string
	 * @param userCredentials
	 *            the user credentials
	 * @throws ExecutionException
	 *             the execution exception
	 * @throws InterruptedException
	 *             the interrupted exception
	 */
	public static void downloadBundle(String urlString,
			UserCredentials userCredentials) throws ExecutionException,
			InterruptedException {
		getBundleManager().download(urlString, userCredentials);
	}

	/**
	 * Download bundle.
	 * 
	 * @param urlString
	 *            the url string
	 * @param userCredentials
	 *            the user credentials
	 * @throws ExecutionException
	 *             the execution exception
	 * @throws InterruptedException
	 *             the interrupted exception
	 */
	private void download(String urlString, UserCredentials userCredentials)
			throws ExecutionException, InterruptedException {
		Downloader downloader = new Downloader(urlString, userCredentials);
		Iterator<BundleListener> it = BundleMonitor.getListeners().iterator();
		while (it.hasNext()) {
			PropertyChangeListener pc = it.next();
			downloader.addPropertyChangeListener(pc);
		}

		downloader.execute();
	}
	


	/**
	 * Open a locally saved bundle.
	 * 
	 * @param file
	 *            the file
	 * @throws ExecutionException
	 *             the execution exception
	 * @throws InterruptedException
	 *             the interrupted exception
	 */
	public static void openBundle(File file) throws ExecutionException,
			InterruptedException {
		getBundleManager().open(file);
	}

	/**
	 * Open a locally saved bundle.
	 * 
	 * @param file
	 *            the file to open
	 * @throws ExecutionException
	 *             the execution exception
	 * @throws InterruptedException
	 *             the interrupted exception
	 */
	private void open(File file) throws ExecutionException,
			InterruptedException {
		Opener opener = new Opener(file);
		Iterator<BundleListener> it = BundleMonitor.getListeners().iterator();
		while (it.hasNext()) {
			PropertyChangeListener pc = it.next();
			opener.addPropertyChangeListener(pc);
		}

		opener.execute();
	}

	/**
	 * One-shot bridge from saving to publishing. It keeps the file, URL and credentials so the
	 * upload can start after zipping, on the thread that delivers the worker's events.
	 */
	private class PublishWaiter implements PropertyChangeListener {

		private File file;
		private String urlString;
		private UserCredentials userCredentials;

		public PublishWaiter(File file, String urlString,
				UserCredentials userCredentials) {
			this.file = file;
			this.urlString = urlString;
			this.userCredentials = userCredentials;
		}

		@Override
		public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
			// SwingWorker fires a "state" event for each lifecycle change and reports progress
			// under other property names, so this filter reacts only to lifecycle changes.
			if (propertyChangeEvent.getPropertyName().equals("state")) {
				System.out.println(propertyChangeEvent.getNewValue().toString());
				// Publishing starts only when the zipping worker reaches DONE, after its
				// background work has ended. Events before that are printed and otherwise ignored.
				if (propertyChangeEvent.getNewValue().equals(
						SwingWorker.StateValue.DONE)) {
					SwingWorker<?, ?> worker = (SwingWorker<?, ?>) propertyChangeEvent
							.getSource();
					if (worker.isCancelled()) {
						return;
					}
					try {
						worker.get();
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					} catch (ExecutionException e) {
						e.printStackTrace();
						return;
					}
					System.out.println("Publishing " + file.getAbsolutePath());
					try {
						// This goes through the static entry point so the Publisher also gets
						// every BundleListener. propertyChange cannot throw checked exceptions, so
						// a publish failure is printed here and never reaches the caller of
						// saveAndPublishWorkflow.
						BundleManager.publishWorkflow(file, urlString, userCredentials);
					} catch (TELNOVELDesktopIOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
