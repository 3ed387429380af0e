/*
 * Sends a bundle zip to a repository as a background worker. The run sets up a one-step progress
 * bar, posts the file with Basic authentication and an application/zip type, and marks the step
 * done once the body is written. It then reads the response as UTF-8 text. A status of 400 or more
 * logs that text and throws. Any other status logs the text and hands it on with PUBLISH_COMPLETE.
 */
package org.telnovel.desktop.data.util.worker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.swing.SwingWorker;

import org.telnovel.desktop.data.util.Base64;
import org.telnovel.desktop.data.util.BundleManager;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.properties.UserCredentials;

/**
 * Uploads a bundle zip to a repository URL (HTTP POST, Basic authentication) in the background.
 * The repository's answer is logged (ADD_LOG) and handed on with PUBLISH_COMPLETE.
 */
public class Publisher extends SwingWorker<String, Void>
{
	private File file;
	private String urlString;
	private UserCredentials userCredentials;

	public Publisher(File file, String urlString, UserCredentials userCredentials)
	{
		this.file = file;
		this.urlString = urlString;
		this.userCredentials = userCredentials;
	}

	@Override
	protected String doInBackground() throws Exception
	{
		// A maximum of 1 pairs with the single FILE_INCREMENT of 1 below, so the bar reads full
		// once the upload is written.
		firePropertyChange(BundleManager.INIT_PROGRESS, null, 1);
		firePropertyChange(BundleManager.TEXT_CHANGE, null, "Publishing " + file.getName());

		// Headers, method and output mode must all be set before getOutputStream opens the
		// connection, or they can no longer be changed.
		HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
		String auth = userCredentials.getUsername() + ":" + userCredentials.getPassword();
		connection.setRequestProperty("Authorization", "Basic " + Base64.encode(auth.getBytes()));
		connection.setRequestProperty("Content-Type", "application/zip");
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream())
		{
			Files.copy(file.toPath(), out);
		}
		firePropertyChange(BundleManager.FILE_INCREMENT, null, 1);

		// Asking for the status sends the request and waits for the response, so it comes only
		// after the body stream is closed.
		int code = connection.getResponseCode();
		// Error responses carry their body on the error stream, which may be null; in that case
		// the answer becomes an empty string.
		InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
		String answer = in == null ? "" : read(in);
		if (code >= 400)
		{
			firePropertyChange(BundleManager.ADD_LOG, null, "Publish failed (" + code + "): " + answer);
			throw new TELNOVELDesktopIOException("Publish failed (" + code + ")", file.getName());
		}
		firePropertyChange(BundleManager.ADD_LOG, null, answer);
		firePropertyChange(BundleManager.PUBLISH_COMPLETE, null, answer);
		return answer;
	}

	/**
	 * Reads the whole stream into memory, closes it, and decodes the bytes as UTF-8.
	 */
	private static String read(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		in.close();
		return out.toString("UTF-8");
	}
}
