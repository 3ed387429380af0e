/*
 * Stand-in for the VL-e toolkit's GlobalConfig (not served by any registry): the process-wide
 * settings of the stand-in file system.
 */
package nl.uva.vlet;

import java.util.Properties;

public class GlobalConfig {

    private static final Properties properties = new Properties();
    private static boolean service;
    private static boolean initURLStreamFactory;
    private static boolean persistantUserConfiguration;

    public static void setSystemProperty(String name, String value) {
        properties.setProperty(name, value);
    }

    public static void setIsService(boolean value) {
        service = value;
    }

    public static void setInitURLStreamFactory(boolean value) {
        initURLStreamFactory = value;
    }

    public static void setUsePersistantUserConfiguration(boolean value) {
        persistantUserConfiguration = value;
    }
}
