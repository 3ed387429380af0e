/*
 * Stand-in for the gLite VOMS API's VOMSAttribute (not served by any registry): the attributes of
 * one VOMS attribute certificate, read through org.italiangrid:voms-api-java.
 */
package org.glite.voms;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class VOMSAttribute {

    private final org.italiangrid.voms.VOMSAttribute attribute;

    VOMSAttribute(org.italiangrid.voms.VOMSAttribute attribute) {
        this.attribute = attribute;
    }

    /**
     * End of the attribute certificate's validity; ParseException when the certificate carries no
     * readable date.
     */
    public Date getNotAfter() throws ParseException {
        Date notAfter = attribute.getNotAfter();
        if (notAfter == null) {
            throw new ParseException("Attribute certificate without an end of validity", 0);
        }
        return notAfter;
    }

    public String getVO() {
        return attribute.getVO();
    }

    /**
     * Distinguished name of the VOMS server that signed the attribute certificate.
     */
    public String getIssuerX509() {
        return attribute.getIssuer().getName();
    }

    /**
     * Fully qualified attribute names, e.g. "/testvo/Role=NULL/Capability=NULL".
     */
    public List<String> getFullyQualifiedAttributes() {
        return attribute.getFQANs();
    }
}
