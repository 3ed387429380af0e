package bralatro.transfer;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * URI helpers shared by the file system implementations.
 */
public class FileSystemUtil {

  private static final String SEPARATOR = "/";
  private static final String EMPTY = "";

  
  public static URI getFileAddressOnDirectory(URI file, URI directory) throws URISyntaxException {

    //getting the file only with its name without containing directory
    String source = file.toString();
    String filename = source.substring(source.lastIndexOf(SEPARATOR) + 1);

    //getting directory and adding file to
    String path = directory.getPath();
    // Adds a separator only when the directory path lacks one, so "/d/" and "/d" both give
    // "/d/x.dat".
    path = path + (path.endsWith(SEPARATOR) ? EMPTY : SEPARATOR) + filename;
    URI destination = new URI(directory.getScheme(), null, directory.getHost(), directory.getPort(), path, null, null);
    
    return destination;
  }
}
