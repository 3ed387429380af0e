package org.telnovel.desktop.data.util.properties;

/**
 * A remote repository: its URI (ending in "/"), the login used there, and whether it is a
 * TELNOVEL servlet (which offers groups, workflows and signature validation).
 */
public class TELNOVELRepository
{
	private String name;
	private String uri;
	private UserCredentials userCredentials;
	private boolean telnovelServlet;

	/**
	 * Every field is set only here; there are no setters. The uri is stored as given.
	 */
	public TELNOVELRepository(String name, String uri, UserCredentials userCredentials, boolean telnovelServlet)
	{
		this.name = name;
		this.uri = uri;
		this.userCredentials = userCredentials;
		this.telnovelServlet = telnovelServlet;
	}

	public String getUri()
	{
		return uri;
	}

	public UserCredentials getUserCredentials()
	{
		return userCredentials;
	}

	public boolean isTelnovelServlet()
	{
		return telnovelServlet;
	}

	@Override
	public String toString()
	{
		// Shown in lists as "name (uri)".
		return name + " (" + uri + ")";
	}
}
