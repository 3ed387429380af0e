package org.telnovel.desktop.data.util;

/**
 * Base64 text for HTTP Basic authentication and for the encoded messages a repository returns.
 */
public class Base64
{
	public static String encode(byte[] bytes)
	{
		// Standard alphabet with '=' padding and no line breaks.
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * Characters outside the Base64 alphabet, such as spaces or line breaks, are skipped.
	 */
	public static byte[] decode(String text)
	{
		// Null gives an empty array rather than an exception.
		if (text == null) return new byte[0];
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}
