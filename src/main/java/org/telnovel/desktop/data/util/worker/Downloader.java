/*
 * Fetches a bundle zip over HTTP in a background worker and reports through property-change
 * events. The run announces the URL, sends a GET with a Basic Authorization header, stops with a
 * logged error on a 4xx or 5xx status, and otherwise copies the body into a new temporary file
 * that is deleted on exit. Listeners then receive that file with DOWNLOAD_COMPLETE.
 */
package org.telnovel.desktop.data.util.worker;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.SwingWorker;

import org.telnovel.desktop.data.util.Base64;
import org.telnovel.desktop.data.util.BundleManager;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.properties.Locations;
import org.telnovel.desktop.data.util.properties.UserCredentials;

/**
 * Downloads a bundle zip (HTTP GET, Basic authentication) into a temporary file in the
 * background, then announces DOWNLOAD_COMPLETE with that file.
 */
public class Downloader extends SwingWorker<File, Void>
{
	/**
	 * Address of the zip to fetch; any string URL accepts.
	 */
	private String urlString;
	private UserCredentials userCredentials;

	public Downloader(String urlString, UserCredentials userCredentials)
	{
		this.urlString = urlString;
		this.userCredentials = userCredentials;
	}

	@Override
	protected File doInBackground() throws Exception
	{
		firePropertyChange(BundleManager.TEXT_CHANGE, null, "Downloading " + urlString);
		URLConnection connection = new URL(urlString).openConnection();
		// The header value is "user:password" base64-encoded after "Basic ", and it must be set
		// before the connection is opened by the status check.
		String auth = userCredentials.getUsername() + ":" + userCredentials.getPassword();
		connection.setRequestProperty("Authorization", "Basic " + Base64.encode(auth.getBytes()));
		// Only HTTP connections are checked; getResponseCode sends the request, so a status of 400
		// or above is caught before any file is created.
		if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() >= 400)
		{
			int code = ((HttpURLConnection) connection).getResponseCode();
			firePropertyChange(BundleManager.ADD_LOG, null, "Download failed (" + code + ")");
			throw new TELNOVELDesktopIOException("Download failed (" + code + ")", urlString);
		}
		// The temporary file is created only after the status check passes, so a failed download
		// leaves no file behind.
		File file = Locations.getDebugFile("bundle-", ".zip", true);
		try (InputStream in = connection.getInputStream())
		{
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		firePropertyChange(BundleManager.DOWNLOAD_COMPLETE, null, file);
		return file;
	}
}
