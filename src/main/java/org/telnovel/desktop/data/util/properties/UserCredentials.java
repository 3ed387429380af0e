package org.telnovel.desktop.data.util.properties;

/**
 * Login and password for a repository, sent with HTTP Basic authentication.
 */
public class UserCredentials extends bralatro.access.UserCredentials
{
	public UserCredentials(String username, String password)
	{
		super(username, password);
	}

	/**
	 * The same value as getLogin, under the name used in this package.
	 */
	public String getUsername()
	{
		return getLogin();
	}
}
