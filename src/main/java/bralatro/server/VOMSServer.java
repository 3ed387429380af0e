/*
 * Holds the DN, name, port and host of one VOMS server in mutable fields. The no-argument
 * constructor and getDefaultVOMSServer fill them from BralatroDefaultValues, and the four-argument
 * constructor fills them from its arguments. equals and hashCode use the same four fields, so an
 * instance keeps working as a hash key only while those fields stay unchanged.
 */
package bralatro.server;

import bralatro.configuration.BralatroDefaultValues;

/**
 * Describes one VOMS server by distinguished name, name, port and host; the no-argument
 * constructor takes every field from BralatroDefaultValues.
 */
public class VOMSServer {

	private String DN;
	private String name;
	private int port;
	private String host;
	
	/**
	 * The defaults are passed in the four-argument constructor's order: DN, name, port, host.
	 */
	public VOMSServer(){
		this(
			BralatroDefaultValues.getDefaultVOMSServerDistinguisedName(),
			BralatroDefaultValues.getDefaultVOMSServerName(),
			BralatroDefaultValues.getDefaultVOMSServerPort(),
			BralatroDefaultValues.getDefaultVOMSServerHost()
   );
	}
	
	public VOMSServer(String DN, String nome, int porta, String host){
		this.DN=DN;
		this.name=nome;
		this.port=porta;
		this.host=host;
	}
	
	public String getDN(){
		return this.DN;
	}
	
	public String getName(){
		return this.name;
	}
	
	public int getPort(){
		return this.port;
	}
	
	public String getHost(){
		return this.host;
	}
	
	public void setDN(String DN){
		this.DN=DN;
	}
	
	public void setName(String name){
		this.name=name;
	}
	
	public void setPort(int porta){
		this.port=porta;
	}
	
	public void setHost(String host){
		this.host=host;
	}
	
	@Override
  public String toString() {
    // Prints the name, then host:port:DN; for example name voms, host h, port 15000 and DN /O=x
    // give voms h:15000:/O=x.
    return  this.getName() + " " + this.getHost() + ":" + this.getPort() + ":" + this.getDN();
  }
	
	@Override
  public boolean equals(Object object) {

    // Compares DN, name, port and host in that order and stops at the first mismatch. A null field
    // on either side makes the result false, so two servers with the same null field are unequal,
    // and any argument that is not a VOMSServer, null included, is unequal.
    boolean equals = true;
    if (object instanceof VOMSServer) {
      VOMSServer server = (VOMSServer) object;
      if (this.DN != null && server.DN != null) {
        equals = equals && this.DN.equals(server.DN);
      } else {
        equals = false;
      }
      if (equals) {
        if (this.name != null && server.name != null) {
          equals = equals && this.name.equals(server.name);
        } else {
          equals = false;
        }
        if (equals) {
          equals = equals && this.port == server.port;
          if(equals){
            if (this.host != null && server.host != null) {
              equals = equals && this.host.equals(server.host);
            } else {
              equals = false;
            }
          }
        }
      }
    } else {
      equals = false;
    }
    return equals;
	}
	
	@Override
  public int hashCode() {

    int hash = 7;
    // Each field is folded in with factor 59, starting from 7; a null string counts as 0.
    hash = 59 * hash + (this.DN != null ? this.DN.hashCode() : 0);
    hash = 59 * hash + (this.name != null ? this.name.hashCode() : 0);
    hash = 59 * hash + this.port;
    hash = 59 * hash + (this.host != null ? this.host.hashCode() : 0);
    return hash;
  }

  public static VOMSServer getDefaultVOMSServer(){
    return new VOMSServer();
  }

}
