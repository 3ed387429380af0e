package org.telnovel.desktop.data.util.exception;

import java.io.IOException;

/**
 * An I/O failure while reading, writing or transferring a bundle, with the name of the file or
 * resource concerned.
 */
public class TELNOVELDesktopIOException extends IOException
{
	/**
	 * May be empty when no single file is concerned.
	 */
	private String filename;

	public TELNOVELDesktopIOException(Throwable cause, String msg, String filename)
	{
		super(msg, cause);
		this.filename = filename;
	}

	public TELNOVELDesktopIOException(String msg, String filename)
	{
		// There is no cause, so getCause returns null.
		this(null, msg, filename);
	}

	public String getFilename()
	{
		return filename;
	}
}
