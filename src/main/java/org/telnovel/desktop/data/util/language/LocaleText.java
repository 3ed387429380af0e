package org.telnovel.desktop.data.util.language;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

import org.telnovel.desktop.data.util.properties.DesktopProperties;

/**
 * The GUI labels in the chosen language, read from language/&lt;code&gt;.properties on the
 * classpath (UTF-8). The choice is kept in the desktop settings as "language" and takes effect on
 * the next start.
 */
public class LocaleText
{
	private static final String[] LANGUAGES = { "en", "fr" };
	private static final String DEFAULT_LANGUAGE = "en";

	private static String language;
	private static Properties labels;

	private static synchronized String getLanguage()
	{
		// Read from the settings once. A stored code outside LANGUAGES is still used, and its
		// missing file leaves every key showing as itself.
		if (language == null)
		{
			String stored = DesktopProperties.getProperty("language");
			language = stored != null ? stored : DEFAULT_LANGUAGE;
		}
		return language;
	}

	private static synchronized Properties getLabels()
	{
		// Loaded once. A later setLocale does not reload them.
		if (labels == null)
		{
			labels = new Properties();
			InputStream in = LocaleText.class.getClassLoader().getResourceAsStream("language/" + getLanguage() + ".properties");
			if (in != null)
			{
				// The reader is explicitly UTF-8 because Properties.load(InputStream) reads
				// ISO-8859-1.
				try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8))
				{
					labels.load(reader);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return labels;
	}

	/**
	 * The label for the key in the current language; the key itself when there is none.
	 */
	public static String getLocaleText(String key)
	{
		return getLabels().getProperty(key, key);
	}

	/**
	 * The languages offered, each named in itself, for example "English", "français".
	 */
	public static String[] getAvailableLanguages()
	{
		String[] names = new String[LANGUAGES.length];
		for (int i = 0; i < LANGUAGES.length; i++)
		{
			Locale locale = new Locale(LANGUAGES[i]);
			// Each name is in its own language, so a user can find it whatever the current
			// language is.
			names[i] = locale.getDisplayLanguage(locale);
		}
		return names;
	}

	/**
	 * Takes a name from getAvailableLanguages or a language code. Returns true when the language
	 * changed; the labels already loaded stay until the next start.
	 */
	public static synchronized boolean setLocale(Object selection)
	{
		if (selection == null) return false;
		String[] names = getAvailableLanguages();
		for (int i = 0; i < LANGUAGES.length; i++)
		{
			if (names[i].equalsIgnoreCase(selection.toString()) || LANGUAGES[i].equalsIgnoreCase(selection.toString()))
			{
				// This compares before overwriting. The change stays in memory until
				// updateLanguageSettings.
				boolean changed = !LANGUAGES[i].equals(getLanguage());
				language = LANGUAGES[i];
				return changed;
			}
		}
		return false;
	}

	/**
	 * Stores the chosen language in the desktop settings.
	 */
	public static void updateLanguageSettings() throws IOException
	{
		DesktopProperties.setProperty("language", getLanguage());
	}
}
