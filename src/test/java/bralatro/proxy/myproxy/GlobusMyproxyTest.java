/*
 * Stores the test user's credential on the MyProxy server under a fresh login, gets VOMS proxies
 * from it with only that login and password, and destroys the stored credential afterwards.
 */
package bralatro.proxy.myproxy;

import static org.junit.jupiter.api.Assertions.*;

import bralatro.GridTestSetup;
import bralatro.access.GridUserCredentials;
import bralatro.proxy.ProxyInitializationException;
import bralatro.server.MyproxyServer;
import bralatro.server.VOMSServer;

import org.globus.myproxy.MyProxyException;
import org.junit.jupiter.api.Test;

/** Needs the test certificates, myproxy-server and the VOMS stand-in of servers/bralatro/setup.sh. */
class GlobusMyproxyTest {

    /**
     * The owner's credentials: the test user's certificate and key, plus the login and password
     * that the stored credential is kept under.
     */
    static GridUserCredentials owner(String login) {
        GridUserCredentials credentials = GridTestSetup.user();
        credentials.setLogin(login);
        credentials.setPassword("bralatro-secret");
        return credentials;
    }

    /**
     * Credentials holding only a login, a password and the VO, so the proxy has to come from the
     * MyProxy server.
     */
    static GlobusMyproxy retriever(String login, String password) {
        return new GlobusMyproxy(new GridUserCredentials(login, password, "testvo"),
                MyproxyServer.getDefaultMyproxyServer(), VOMSServer.getDefaultVOMSServer());
    }

    @Test
    void storedCredentialGivesVomsProxiesUntilDestroyed() throws Exception {
        // nanoTime gives each run its own login, so entries left by earlier runs do not interfere.
        String login = "store" + System.nanoTime();
        new GlobusMyproxy(owner(login)).store();

        GlobusMyproxy myproxy = retriever(login, "bralatro-secret");
        myproxy.init(3600);
        assertTrue(myproxy.isValid());
        assertTrue(myproxy.getRawProxyRemainingTime() > 3000);
        myproxy.delete();

        new GlobusMyproxy(owner(login)).destroy();
        // Once the credential is destroyed, logon with the same login and password is expected to
        // fail.
        assertThrows(ProxyInitializationException.class, () -> retriever(login, "bralatro-secret").logon());
    }

    @Test
    void aWrongPasswordGivesTheMyproxyFailure() throws Exception {
        String login = "wrong" + System.nanoTime();
        new GlobusMyproxy(owner(login)).store();

        ProxyInitializationException failure =
                assertThrows(ProxyInitializationException.class, () -> retriever(login, "not-the-password").logon());
        // The MyProxy library's exception is kept as the cause.
        assertInstanceOf(MyProxyException.class, failure.getCause());
        new GlobusMyproxy(owner(login)).destroy();
    }
}
