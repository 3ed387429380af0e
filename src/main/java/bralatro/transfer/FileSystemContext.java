/*
 * Abstract holder, visible to subclasses, for the virtual organization, storage element list,
 * proxy file and host URI a file-system back end works with. Every accessor is final except
 * setHost, which subclasses may override; it declares ContextException but here only stores the
 * value.
 */
package bralatro.transfer;

import java.io.File;
import java.net.URI;
import java.util.List;

public abstract class FileSystemContext {

  protected String virtualOrganization;
  protected List<String> storageElements;
  protected File proxy;
  protected URI host;

  public final File getProxy() {
    return proxy;
  }

  public final void setProxy(File proxy){
    this.proxy = proxy;
  }

  public final List<String> getStorageElements() {
    return storageElements;
  }

  public final void setStorageElements(List<String> storageElements) {
    this.storageElements = storageElements;
  }

  public final String getVirtualOrganization() {
    return virtualOrganization;
  }

  public final void setVirtualOrganization(String virtualOrganization) {
    this.virtualOrganization = virtualOrganization;
  }

  public final URI getHost(){
    return host;
  }

  public void setHost(URI host) throws ContextException{
    this.host = host;
  }



}
