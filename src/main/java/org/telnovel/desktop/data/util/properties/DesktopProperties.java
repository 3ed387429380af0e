package org.telnovel.desktop.data.util.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The desktop settings, kept in desktop.properties in the folder ".telnovel" under the user's
 * home. Repositories are stored as repository.N.name, .uri, .username, .password and .servlet,
 * numbered from 1.
 */
public class DesktopProperties
{
	public static final String FILE_NAME = "desktop.properties";

	private static Properties properties;

	/**
	 * The folder holding the settings and the local concepts file.
	 */
	public static File getSettingsFolder()
	{
		File folder = new File(System.getProperty("user.home"), ".telnovel");
		folder.mkdirs();
		return folder;
	}

	private static synchronized Properties getProperties()
	{
		if (properties == null)
		{
			properties = new Properties();
			File file = new File(getSettingsFolder(), FILE_NAME);
			if (file.exists())
			{
				try (InputStream in = new FileInputStream(file))
				{
					properties.load(in);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return properties;
	}

	public static String getProperty(String key)
	{
		return getProperties().getProperty(key);
	}

	/**
	 * Sets the value, or removes the key when the value is null, and writes the settings file at once.
	 */
	public static synchronized void setProperty(String key, String value)
	{
		if (value == null)
		{
			getProperties().remove(key);
		}
		else
		{
			getProperties().setProperty(key, value);
		}
		try (OutputStream out = new FileOutputStream(new File(getSettingsFolder(), FILE_NAME)))
		{
			getProperties().store(out, "TELNOVEL Desktop settings");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static List<TELNOVELRepository> getRepositories()
	{
		List<TELNOVELRepository> repositories = new ArrayList<TELNOVELRepository>();
		for (int i = 1; getProperty("repository." + i + ".uri") != null; i++)
		{
			String prefix = "repository." + i + ".";
			String name = getProperty(prefix + "name");
			UserCredentials credentials = new UserCredentials(getProperty(prefix + "username"), getProperty(prefix + "password"));
			repositories.add(new TELNOVELRepository(name != null ? name : "Repository " + i, getProperty(prefix + "uri"),
					credentials, Boolean.parseBoolean(getProperty(prefix + "servlet"))));
		}
		return repositories;
	}
}
