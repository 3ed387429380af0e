package bralatro;

import bralatro.access.GridUserCredentials;

import java.io.File;
import java.lang.reflect.Field;

import org.globus.gsi.gssapi.GlobusGSSContextImpl;

/**
 * The test user of servers/bralatro/setup.sh. Also: jglobus 2.1.0 (MyProxy and GridFTP clients) offers TLSv1 only, which neither Java 17 nor the
 * servers' OpenSSL accept any more; its protocol list is raised to TLSv1.2 for the tests.
 */
public final class GridTestSetup {

    static {
        try {
            Field field = GlobusGSSContextImpl.class.getDeclaredField("ENABLED_PROTOCOLS");
            field.setAccessible(true);
            java.util.Arrays.fill((String[]) field.get(null), "TLSv1.2");
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private GridTestSetup() {
    }

    /** The test user's certificate and unencrypted key, for VO testvo. */
    public static GridUserCredentials user() {
        return new GridUserCredentials(new File("/etc/grid-security/bralatro/usercert.pem"),
                new File("/etc/grid-security/bralatro/userkey.pem"), "", "testvo");
    }
}
