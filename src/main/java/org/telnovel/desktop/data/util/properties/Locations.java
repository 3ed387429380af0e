package org.telnovel.desktop.data.util.properties;

import java.io.File;
import java.io.IOException;

/**
 * Where temporary and debug files go: the folder set as "temp_folder_uri" in the desktop
 * settings, else the default temporary location.
 */
public class Locations
{
	public static String getDefaultTempLocation()
	{
		// The system temporary folder plus "telnovel". It is not created here.
		return new File(System.getProperty("java.io.tmpdir"), "telnovel").getAbsolutePath();
	}

	private static File getTempFolder()
	{
		String location = DesktopProperties.getProperty("temp_folder_uri");
		// An unset or empty temp_folder_uri falls back to the default. The value is used as a
		// plain file path.
		File folder = new File(location != null && location.length() > 0 ? location : getDefaultTempLocation());
		folder.mkdirs();
		return folder;
	}

	/**
	 * A new file named title + random part + extension, for example "validation-123.rdf".
	 */
	public static File getDebugFile(String title, String extension, boolean deleteOnExit) throws IOException
	{
		// File.createTempFile needs a title of at least three characters and gives ".tmp" for a
		// null extension. The file already exists, empty, when this returns.
		File file = File.createTempFile(title, extension, getTempFolder());
		if (deleteOnExit) file.deleteOnExit();
		return file;
	}

	/**
	 * The file of the given name in the temporary folder.
	 */
	public static File getTempFile(String name, boolean deleteOnExit)
	{
		// getName keeps only the last part of the name, so "a/b.txt" becomes "b.txt" directly in
		// the temporary folder. The file itself is not created.
		File file = new File(getTempFolder(), new File(name).getName());
		if (deleteOnExit) file.deleteOnExit();
		return file;
	}
}
