package bralatro;

import java.lang.reflect.Field;

import org.globus.gsi.gssapi.GlobusGSSContextImpl;

/**
 * jglobus 2.1.0 (MyProxy and GridFTP clients) offers TLSv1 only, which neither Java 17 nor the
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

    public static void useTls12() {
        // the work is done once, when the class is loaded
    }
}
