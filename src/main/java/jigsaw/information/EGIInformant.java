/*
 * Derives grid file-catalogue locations and naming settings from the shared Jigsaw configuration,
 * each getter falling back to a built-in default where one is given. The two base-point methods
 * join the LFC home with a deployment or storage point name and wrap the path in an lfn URI on the
 * default LFC server host and port.
 */
package jigsaw.information;

import bralatro.configuration.BralatroDefaultValues;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import jigsaw.configuration.JigsawConfiguration;

import org.apache.commons.configuration.Configuration;

public class EGIInformant {

  private static Configuration config = JigsawConfiguration.getConfiguration();

  static final String DOT = ".";

  public static URI getEGIBaseDeploymentPoint() {
    URI deploymentPoint = null;
    String path = getLfcHome();
    // Adds a slash only when the home lacks one, so the defaults give
    // /grid/biomed/jigsaw/services/ for deployment.
    path += (path.endsWith("/")) ? "" : "/";
    path += getEGIDeploymentPointName() + "/";
    // A URISyntaxException is swallowed, so the method then returns null.
    try {
      deploymentPoint =
          new URI("lfn", null, BralatroDefaultValues.getDefaultLfcServerHost(),
              BralatroDefaultValues.getDefaultLfcServerPort(), path, null, null);
    } catch (URISyntaxException ex) {}
    return deploymentPoint;
  }

  public static URI getEGIBaseStoragePoint() {
    URI storagePoint = null;
    String path = getLfcHome();
    path += (path.endsWith("/")) ? "" : "/";
    path += getEGIStoragePointName() + "/";
    try {
      storagePoint =
          new URI("lfn", null, BralatroDefaultValues.getDefaultLfcServerHost(),
              BralatroDefaultValues.getDefaultLfcServerPort(), path, null, null);
    } catch (URISyntaxException ex) {}
    return storagePoint;
  }

  public static String getEGIStoragePointName() {
    return config.getString("jigsaw.egi.sgring.storage.point.name", "data");
  }

  public static String getEGIServiceExtension() {
    String extension = config.getString("jigsaw.egi.string.service.extension", "tar.gz");
    // The configured extension carries no leading dot; the default yields .tar.gz.
    return DOT.concat(extension);
  }

  public static String getEGIDeploymentPointName() {
    return config.getString("jigsaw.egi.string.deployment.point.name", "services");
  }

  public static String getLfcHome() {
    return config.getString("jigsaw.egi.string.lfc.home", "/grid/biomed/jigsaw");
  }

  @SuppressWarnings("unchecked")
  public static List<String> getStorageElements() {
    List<Object> list = config.getList("jigsaw.egi.string.list.se");
    List<String> strings = new ArrayList<String>();
    for (Object item : list) {
      // Each list entry is cast to String, so a non-string entry raises ClassCastException.
      strings.add((String) item);
    }
    return strings;
  }

  public static boolean isAPITransfer() {
    return config.getBoolean("jigsaw.transfer.boolean.vlet.api");
  }

}
