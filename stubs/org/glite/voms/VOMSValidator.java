/*
 * Stand-in for the gLite VOMS API's VOMSValidator (not served by any registry): finds the VOMS
 * attribute certificates in a certificate chain with org.italiangrid:voms-api-java's parser.
 */
package org.glite.voms;

import java.security.cert.X509Certificate;
import java.util.Vector;

import org.italiangrid.voms.ac.impl.DefaultVOMSACParser;

public class VOMSValidator {

    /**
     * Parses the VOMS extensions of the chain without checking their signatures; the result is
     * empty when the chain has none.
     */
    public static Vector<VOMSAttribute> parse(X509Certificate[] chain) {
        Vector<VOMSAttribute> attributes = new Vector<VOMSAttribute>();
        for (org.italiangrid.voms.VOMSAttribute attribute : new DefaultVOMSACParser().parse(chain)) {
            attributes.add(new VOMSAttribute(attribute));
        }
        return attributes;
    }
}
