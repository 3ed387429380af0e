package fr.evverex.creatis.shiwapool.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Keeps the last known status of each workflow instance in a properties file (id=status).
 */
public class StatusHelpers {

    /**
     * Creates the status file and its folder if they are missing.
     */
    public static void createStatusFile(File file) throws IOException {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Returns false without error when the file already exists, so repeated calls leave it as
        // it is.
        file.createNewFile();
    }

    public static synchronized void updateStatus(String id, String status, File file) throws IOException {
        // The file must already exist, or load throws FileNotFoundException. createStatusFile
        // makes it.
        Properties statuses = load(file);
        statuses.setProperty(id, status);
        // The whole file is rewritten under the class lock, so two updates in this JVM cannot drop
        // each other's entry.
        OutputStream out = new FileOutputStream(file);
        try {
            statuses.store(out, "Status of the workflow instances");
        } finally {
            out.close();
        }
    }

    /**
     * Returns the status of the instance, or null for an unknown id.
     */
    public static synchronized String ReadStatus(String id, File file) throws IOException {
        return load(file).getProperty(id);
    }

    private static Properties load(File file) throws IOException {
        Properties statuses = new Properties();
        InputStream in = new FileInputStream(file);
        try {
            statuses.load(in);
        } finally {
            in.close();
        }
        return statuses;
    }
}
