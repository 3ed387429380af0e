/*
 * Static helpers that read JVM system properties and environment variables (home directory, class
 * path, temporary directory, operating system name) and build identifier strings from text; no
 * state is kept, so the methods can be called in any order.
 */
package jigsaw.information;

import java.io.File;
import java.util.Calendar;
import java.util.UUID;

public class SystemInformant {

    public static String getUniqueID()
    {
        // The current time in milliseconds, a hyphen, then a random UUID; the UUID part keeps two
        // ids made in the same millisecond apart.
        return String.valueOf(Calendar.getInstance().getTimeInMillis()) + "-" + UUID.randomUUID().toString();
    }
    
    public static String getUserHomePath() {
        // The HOME environment variable is used only when the user.home property is unset; it is
        // read on every call, even when not needed.
        return System.getProperty("user.home", System.getenv("HOME"));
    }
    
    public static File getUserHome() {
        String homePath = getUserHomePath();
        return new File(homePath);
    }
    
    public static String getDynamicLinkerName() {
        String result = null;

        // Matching is by substring on the lowercased name; a name containing none of the three
        // words leaves the result null.
        String operativeSystem = System.getProperty("os.name").toLowerCase();

        if (operativeSystem.indexOf("windows") > -1) {
            result = "PATH";
        } else if (operativeSystem.indexOf("linux") > -1) {
            result = "LD_LIBRARY_PATH";
        } else if (operativeSystem.indexOf("mac") > -1) {
            result = "DYLD_LIBRARY_PATH";
        }

        return result;
    }

    public static String getJavaClassPath() {
        return System.getProperty("java.class.path");
    }

    public static String getTemporalDirectoryPath() {
        return System.getProperty("java.io.tmpdir");
    }

    public static File getTemporalDirectory() {
        String tempPath = getTemporalDirectoryPath();
        return new File(tempPath);
    }

    /**
     * Replaces whitespace by underscores and removes non-word characters
     *
     * @param string String
     * @return String
     */
    public static String toJavaIdentifier(String string) {

        // Traced: "my file-1" becomes "my_file-1" after the whitespace step, then "my_file1" once
        // "-" is removed; a string with nothing to change comes back as given.
        String result = string;

        // substitute spaces by underline
        String validated = string.replaceAll("\\s", "_");

        // remove non word character
        validated = validated.replaceAll("\\W", "");

        // return result
        if (!validated.equals(string)) {
            result = validated;
        }

        return result;
    }

    public static String toSystemIdentifier(String string) {
        StringBuilder result = new StringBuilder();

        // Unlike toJavaIdentifier, whitespace is dropped rather than turned into "_", so "my
        // file-1" gives "myfile1"; characters such as "$" that Java identifiers accept are kept.
        for (char character : string.toCharArray()) {
            if (Character.isJavaIdentifierPart(character)) {
                result.append(character);
            }
        }

        return result.toString();
    }
}
