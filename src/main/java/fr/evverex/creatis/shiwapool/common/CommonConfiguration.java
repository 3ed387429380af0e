/*
 * Typed getters over a shared Apache Commons Configuration, which a subclass has to assign to the
 * protected field before any getter runs, plus static lookups of the home and working directories.
 */
package fr.evverex.creatis.shiwapool.common;

import java.io.File;

import org.apache.commons.configuration.Configuration;

public class CommonConfiguration {

    protected Configuration configuration;

    public String getBroadcast() {
        return configuration.getString("broadcast");
    }

    public final File getBundleRepository() {
        String home = getHomePath();
        // Resolved under the home directory and created on first use if it does not exist.
        return getStringAsFile("bundle.repository", home, true);
    }

    public final String getClientName() {
        return configuration.getString("client.name");
    }

    public final String getClientPassword() {
        return configuration.getString("client.password");
    }

    public final String getPoolName() {
        return configuration.getString("pool.name");
    }

    public final String getServerHost() {
        return configuration.getString("server.host");
    }

    public final int getServerPort() {
        return configuration.getInt("server.port");
    }

    protected File getStringAsFile(String property,
            String baseDirectoryPath,
            boolean isDirectory) {

        String filename = configuration.getString(property);

        File file = new File(baseDirectoryPath, filename);

        // Only directories are created, along with any missing parents; a plain file path is
        // returned as is.
        if (isDirectory && !file.exists()) {
            file.mkdirs();
        }

        return file;
    }

    /**
     * Retrieves the HOME path, falling back to the HOME environment variable.
     */
    public static String getHomePath() {
        // The environment value is only a default, used when the user.home system property is
        // unset.
        return System.getProperty("user.home", System.getenv("HOME"));
    }

    /**
     * Retrieves the current working directory, falling back to the PWD
     * environment variable.
     */
    public static String getWorkingDirectoryPath() {
        return System.getProperty("user.dir", System.getenv("PWD"));
    }
}
