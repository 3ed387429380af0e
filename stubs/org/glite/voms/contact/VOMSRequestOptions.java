/*
 * Stand-in for the gLite VOMS API's VOMSRequestOptions (not served by any registry): one attribute
 * certificate request, by VO name and lifetime in seconds.
 */
package org.glite.voms.contact;

public class VOMSRequestOptions {

    String voName;
    int lifetime;

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    public void setVoName(String voName) {
        this.voName = voName;
    }
}
