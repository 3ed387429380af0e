package bralatro;

import bralatro.access.GridUserCredentials;

import java.io.File;

import bralatro.proxy.ProxyConfiguration;

/**
 * The test user of servers/bralatro/setup.sh. The grid libraries are configured as at a program's start
 * (ProxyConfiguration).
 */
public final class GridTestSetup {

    static {
        // Runs once, when the class is first used, so every test sees the same configuration
        // before it builds credentials.
        ProxyConfiguration.initConfiguration();
    }

    private GridTestSetup() {
    }

    /** The test user's certificate and unencrypted key, for VO testvo. */
    public static GridUserCredentials user() {
        // A new object on each call, so a test's setLogin or setPassword does not carry over to
        // other tests.
        return new GridUserCredentials(new File("/etc/grid-security/bralatro/usercert.pem"),
                new File("/etc/grid-security/bralatro/userkey.pem"), "", "testvo");
    }
}
