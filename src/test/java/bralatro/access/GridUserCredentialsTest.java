/*
 * Checks that readDN gives the certificate subject in comma form and null for a missing file,
 * while getDistinguishedName gives the same subject in slash form with the parts reversed.
 */
package bralatro.access;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;

/** Needs the test user certificate of servers/bralatro/setup.sh. */
class GridUserCredentialsTest {

    @Test
    void readsTheCertificateSubjectAndKeepsItInSlashForm() {
        File certificate = new File("/etc/grid-security/bralatro/usercert.pem");
        assertEquals("CN=Bralatro User,O=Bralatro Test", GridUserCredentials.readDN(certificate));
        assertEquals("/O=Bralatro Test/CN=Bralatro User",
                new GridUserCredentials(certificate, "testvo").getDistinguishedName());
        // A missing file gives null rather than an exception.
        assertNull(GridUserCredentials.readDN(new File("/nonexistent/usercert.pem")));
    }
}
