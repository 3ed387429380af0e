/*
 * Creates proxies for the test user, with and without a VOMS extension, and checks their validity,
 * remaining time and printed info; each test deletes its proxy file at the end.
 */
package bralatro.proxy;

import static org.junit.jupiter.api.Assertions.*;

import static bralatro.GridTestSetup.user;

import bralatro.server.VOMSServer;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.jupiter.api.Test;

/** Needs the test certificates and the VOMS stand-in of servers/bralatro/setup.sh. */
class GliteProxyTest {

    @Test
    void initMakesAVomsProxyThatIsValidUntilDeleted() throws Exception {
        GliteProxy proxy = new GliteProxy(user(), VOMSServer.getDefaultVOMSServer());
        proxy.init(3600);

        assertTrue(proxy.isValid());
        long remaining = proxy.getRemainingTime();
        // init asked for 3600 s, so these bounds leave up to 100 s for the work done before the
        // check.
        assertTrue(remaining > 3500 && remaining <= 3600, "remaining " + remaining);
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        proxy.info(info);
        assertTrue(info.toString().contains("VO        : testvo"), info.toString());
        assertTrue(info.toString().contains("attribute : /testvo/Role=NULL/Capability=NULL"), info.toString());

        proxy.delete();
        // delete removes the proxy file itself, and after that the proxy no longer counts as
        // valid.
        assertFalse(proxy.getProxy().exists());
        assertFalse(proxy.isValid());
    }

    @Test
    void infoOnARawProxyLeavesOutTheVoPart() throws Exception {
        GliteProxy proxy = new GliteProxy(user());
        proxy.initRawProxy();
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        proxy.info(info);
        assertTrue(info.toString().contains("timeleft : "), info.toString());
        // A proxy made by initRawProxy carries no VO attributes, so info prints the time left but
        // no VO section.
        assertFalse(info.toString().contains("=== VO"), info.toString());
        proxy.delete();
    }

    @Test
    void aMissingOrExpiredProxyIsNotValid() throws Exception {
        assertFalse(new GliteProxy(new File("/nonexistent/proxy")).isValid());

        GliteProxy proxy = new GliteProxy(user(), VOMSServer.getDefaultVOMSServer());
        // With a threshold of 1 s, the 4 s proxy is expected to be valid now and invalid once the
        // 4 s sleep has used up its lifetime.
        proxy.setThreshold(1);
        proxy.init(4);
        assertTrue(proxy.isValid());
        Thread.sleep(4000);
        assertFalse(proxy.isValid());
        proxy.delete();
    }

    @Test
    void anExtensionShorterThanTheThresholdIsRefused() {
        GliteProxy proxy = new GliteProxy(user(), VOMSServer.getDefaultVOMSServer());
        // 60 s is expected to fall below the default threshold, so init refuses to make the
        // extension.
        assertThrows(VOMSExtensionException.class, () -> proxy.init(60));
        proxy.delete();
    }
}
