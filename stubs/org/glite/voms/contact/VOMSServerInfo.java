/*
 * Stand-in for the gLite VOMS API's VOMSServerInfo (not served by any registry): where a VO's
 * VOMS server listens and the distinguished name it must present.
 */
package org.glite.voms.contact;

public class VOMSServerInfo {

    String hostName;
    int port;
    String hostDn;
    String voName;
    String alias;

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setHostDn(String hostDn) {
        this.hostDn = hostDn;
    }

    public void setVoName(String voName) {
        this.voName = voName;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
