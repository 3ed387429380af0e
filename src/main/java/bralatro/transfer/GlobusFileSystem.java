package bralatro.transfer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.globus.io.urlcopy.UrlCopy;
import org.globus.io.urlcopy.UrlCopyException;
import org.globus.util.GlobusURL;
import org.gridforum.jgss.ExtendedGSSManager;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;

/**
 * File system backed by GridFTP third-party copy; only the single-file copy operations are
 * implemented.
 */
public class GlobusFileSystem implements FileSystem {

  private File proxy;

  public GlobusFileSystem(File proxy) {
    this.proxy = proxy;
  }

  public File getProxy() {
    return proxy;
  }

  public void setProxy(File proxy) {
    this.proxy = proxy;
  }

  @Override
  public void copy(URI source, URI destination) throws FileSystemException {

    GSSCredential credentials = null;
    GlobusURL _source = null;
    GlobusURL _destination = null;

    //getting GSSCredential
    try {
      credentials = getCredential(this.proxy);
    } catch (GSSException ex) {
      throw new FileSystemException("Error during credential initialization", ex);
    }

    //fixing URIs
    try {
      String fixedSource = fixURIPath(source).toString();
      String fixedDestination = fixURIPath(destination).toString();

      _source = new GlobusURL(fixedSource);
      _destination = new GlobusURL(fixedDestination);

    } catch (URISyntaxException ex) {
      throw new FileSystemException("Error during location address initialization", ex);
    } catch (MalformedURLException ex) {
      throw new FileSystemException("Error during URL address initialization", ex);
    }

    //url copying
    GlobusFileSystemListener listener = new GlobusFileSystemListener();
    UrlCopy client = new UrlCopy();
    // Third-party copy makes the two servers move the data directly rather than through this
    // process.
    client.setUseThirdPartyCopy(true);
    client.setCredentials(credentials);
    client.addUrlCopyListener(listener);
    try {
      client.setSourceUrl(_source);
      client.setDestinationUrl(_destination);
      client.copy();
      // copy() returns once the transfer is over without telling the listeners (only run() does),
      // so the end is reported here; a failed copy has thrown UrlCopyException instead.
      listener.transferCompleted();
      listener.waitFor();
    } catch (InterruptedException ex) {
      throw new FileSystemException("Interruption during copy", ex);
    } catch (UrlCopyException ex) {
      throw new FileSystemException(ex);
    }

    //checking if copy succeed or not (listener related)
    if (listener.getStatus() != GlobusFileSystemListener.TRANSFER_DONE) {
      throw new FileSystemException("Error fail", listener.getException());
    }

    //dispose credentials
    try {
      credentials.dispose();
    } catch (GSSException ex) {
      //Nothing to do
    }
  }

  /**
   * Copies each source into the destination directory under its own file name; stops at the first
   * failed copy, leaving earlier copies in place.
   */
  public void copy(List<URI> sources, URI destination) throws FileSystemException {
    for (URI source : sources) {
      URI _destination = null;
      String filename = getNameFrom(source);
      // Always appends "/", so a destination path ending in "/" yields a doubled separator.
      String path = destination.getPath() + "/" + filename;
      try {
        _destination = new URI(destination.getScheme(), null, destination.getHost(), destination.getPort(), path, null, null);
      } catch (URISyntaxException ex) {
        throw new FileSystemException("Error during destination address initialization", ex);
      }
      copy(source, _destination);
    }

  }

  @Override
  public void copyTo(URI source, URI destination) throws FileSystemException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void copyDirectory(URI source, URI destination) throws FileSystemException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void copyDirectoryTo(URI source, URI destination) throws FileSystemException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public boolean exists(URI file) throws FileSystemException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public long getModificationTime(URI file) throws FileSystemException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Returns the text after the last "/" of the path, for example "x.dat" for "/a/b/x.dat"; empty
   * when the path ends in "/".
   */
  public static String getNameFrom(URI uri) {
    return uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1, uri.getPath().length());
  }

  /**
   * uri.getHost() returns null when there is no explicit host provided in the uri.
   * But the globus x509 implementation needs a null-safe string.
   * If uri.getHost() returns null this method returns an uri with an empty string to avoid NPE.
   */
  static URI fixURIPath(URI uri) throws URISyntaxException {
    // The path is always prefixed with "/", so "/a" becomes "//a".
    return new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost() == null ? "" : uri.getHost(),
            uri.getPort(), "/" + uri.getPath(), uri.getQuery(), uri.getFragment());
  }
  
  /** 
   * Reads the proxy file and builds a GSS credential from its contents.
   * 
   * @param proxy the proxy file
   * @return the credential
   * @throws GSSException
   */
  static GSSCredential getCredential(File proxy) throws GSSException {    
    
    // Reads the whole proxy file in one call, sized by its length at this moment.
    byte [] data = new byte[(int) proxy.length()];
    try {
      FileInputStream inputStream = new FileInputStream(proxy);
      inputStream.read(data);
      inputStream.close();
    } catch (FileNotFoundException ex) {
      throw new GSSException(11, 16,
              "File proxy does not exist: " + ex.getMessage());
    } catch (IOException ex) {
      throw new GSSException(11, 13,
              "Error reading the proxy: " + ex.getMessage());
    }    

    // INITIATE_AND_ACCEPT (the copy starts the GridFTP sessions with it) with the default lifetime and the default (GSI) mechanism, built from the raw
    // bytes read above.
    ExtendedGSSManager manager = (ExtendedGSSManager) ExtendedGSSManager.getInstance();
    GSSCredential credentials = manager.createCredential(data,
            0,
            GSSCredential.DEFAULT_LIFETIME,
            null, // use default mechanism - GSI
            GSSCredential.INITIATE_AND_ACCEPT);

    return credentials;
  }
}
