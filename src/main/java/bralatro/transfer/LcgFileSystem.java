/*
 * Moves files between local paths and LFC logical file names by running lcg-* and lfc-* commands
 * through Native.call, each with X509_USER_PROXY set to the proxy file's canonical path. copy
 * picks the direction from the source scheme. Downloads first check the source with exists.
 * Uploads first clear an existing destination through deleteFile, register the file on the first
 * storage element, confirm its size with getSize, then replicate to the remaining elements in
 * parallel ReplicatorThreads. copyTo, copyDirectory and copyDirectoryTo build destination names
 * and then reduce to copy, and every command shares the proxy, VO and storage element list set at
 * construction.
 */
package bralatro.transfer;

import bralatro.process.Native;
import bralatro.process.NativeResult;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class LcgFileSystem implements FileSystem {

  private static final Logger log = Logger.getLogger(LcgFileSystem.class);
  /**
   * Only the canonical path of this file is used, exported to each command as X509_USER_PROXY;
   * resolving that path can throw IOException.
   */
  private File proxy;
  private String virtualOrganization;
  /**
   * Index 0 is the storage element passed to lcg-cr with -d, and each later index gets a replica;
   * a null or empty list means no -d option and no replication.
   */
  private List<String> storageElementsForReplicas;

  public LcgFileSystem(File proxy, String virtualOrganization, final List<String> storageElementsForReplicas) {
    this.proxy = proxy;
    this.virtualOrganization = virtualOrganization;
    this.storageElementsForReplicas = storageElementsForReplicas;
  }

  @Override
  public void copy(URI source, URI destination) throws FileSystemException {

    // A scheme of lfn, in any letter case, means a download from the catalogue, and any other
    // scheme means a local upload source; a URI with no scheme throws NullPointerException here.
    boolean useCp = source.getScheme().equalsIgnoreCase("lfn");
    Map<String, String> environment = new HashMap<String, String>();
    String stdoutFilename = "lcg.out";
    String stderrFilename = "lcg.err";

    // IOException from the canonical path or from a command call is logged and rethrown as
    // FileSystemException at the end of this block.
    try {

      environment.put("X509_USER_PROXY", proxy.getCanonicalPath());

      // copy data from lfn to local
      if (useCp) {
        // exists passes only the path to lfc-ls, so a failed check and a missing file both give
        // false and stop the download.
        boolean exists = exists(source);
        if (!exists) {
          throw new FileSystemException("Source file does not exist or it is not a file");
        }        
        List<String> arguments = getArgumentsLcgCommand(virtualOrganization);
        arguments.add(removeLFCHost(source).toString());
        arguments.add(destination.toString());
        NativeResult result = Native.call("lcg-cp", arguments, environment, stdoutFilename, stderrFilename);
        // Output and error go to lcg.out and lcg.err, which are deleted after the result is read
        // in both outcomes; a failure is reported with the command's error text.
        if (result.getCode() != 0) {
          String failure = result.getErrorAsString();
          log.error("Failed downloading file: " + failure);
          result.getOutput().delete();
          result.getError().delete();
          throw new FileSystemException(failure);
        } else {
          log.info("File successfully downloaded to " + destination.toString());
        }        
        result.getOutput().delete();
        result.getError().delete();
        // check size
        long destinationFileSize = new File(destination.getPath()).length();
        // File.length returns 0 both for an empty file and for a missing one, so either case fails
        // the download even after the command exited with 0.
        if (destinationFileSize == 0) {
          throw new FileSystemException("Cannot determine file size or file is empty!");
        }
      } else {
        // copy data from local to lfn
        // check source
        File _source = new File(source.getPath());
        // Only the local path is checked here, but lcg-cr later receives the full source URI
        // string.
        if (!_source.exists()) {
          throw new FileSystemException("Source file does not exist or it is not a file");
        }        
        // Starts true so that a destination that does not exist skips deletion and goes straight
        // to upload; only a failed deleteFile stops the copy.
        boolean deleted = true;
        // if the file exists we try to delete it
        if (exists(destination)) {
          deleted = deleteFile(destination);
        }
        if (!deleted) {
          throw new FileSystemException("Unable to delete existing destination file " + destination.toString());
        }
        // if the file has been deleted OR it did not exist, then we upload
        // it
        if (deleted) {
          List<String> arguments = getArgumentsLcgCommand(virtualOrganization);
          // The lcg-cr arguments end up as the common options, an optional -d with the first
          // storage element, -l with the host-less LFN, then the source URI.
          if (storageElementsForReplicas != null && storageElementsForReplicas.size() > 0) {
            arguments.add("-d");
            arguments.add(storageElementsForReplicas.get(0));
          }
          arguments.add("-l");
          arguments.add(removeLFCHost(destination).toString());
          arguments.add(source.toString());
          NativeResult result = Native.call("lcg-cr", arguments, environment, stdoutFilename, stderrFilename);
          if (result.getCode() != 0) {
            String failure = result.getOutputAsString();
            log.error("Failed uploading file: " + failure);
            result.getOutput().delete();
            result.getError().delete();
            throw new FileSystemException(failure);
          }
          result.getOutput().delete();
          result.getError().delete();
          // check file size
          long uploadedFileSize = getSize(destination);
          if (uploadedFileSize <= 0) {
            throw new FileSystemException("Cannot determine file size or file is empty!");
          }
          log.info("File successfully uploaded to " + destination.toString());
          // replicas upload
          if (storageElementsForReplicas != null && storageElementsForReplicas.size() > 1) {
            int replicas = storageElementsForReplicas.size();
            List<ReplicatorThread> replicators = new ArrayList<ReplicatorThread>();

            for (int index = 1; index < replicas; index++) {
              String se = storageElementsForReplicas.get(index);
              ReplicatorThread replicator = new ReplicatorThread(removeLFCHost(destination), se, this.virtualOrganization);
              replicators.add(replicator);
              replicator.start();
            }
            // All threads are joined before copy returns, and an interrupt while joining moves on
            // to the next thread. Replica failures are only logged, so copy still completes
            // normally.
            for (ReplicatorThread replicator : replicators) {
              try {
                replicator.join();
              } catch (InterruptedException ex) {/* nothing to do */}
            }
          }
        }
      }
    } catch (IOException ex) {
      log.error(ex);
      throw new FileSystemException(ex);
    }
  }

  @Override
  public void copyTo(URI source, URI destination) throws FileSystemException {
    URI _destination = null;
    try {
      // The destination is treated as a directory: the text after the last slash of the source is
      // appended to its path. For example, file:/tmp/a.dat with lfn:/grid/vo/dir becomes
      // lfn:/grid/vo/dir/a.dat, with scheme, host and port taken from the destination.
      _destination = FileSystemUtil.getFileAddressOnDirectory(source, destination);
    } catch (URISyntaxException ex) {
      throw new FileSystemException("Destination file cannot be determined", ex);
    }
    copy(source, _destination);
  }

  @Override
  public void copyDirectory(URI source, URI destination) throws FileSystemException {
    // The source is listed before the destination is prepared, so a listing failure throws before
    // anything is created.
    List<URI> files = listFilesAndFolders(source);
    boolean exist = true;
    // creating destination directory
    if(destination.getScheme().equalsIgnoreCase("lfn")) {      
      if(!exists(destination)) {
        // If the remote folder cannot be created, nothing is copied and an error is raised.
        exist = createRemoteFolder(destination);        
      }
    } else {
      File dest_directory = new File(destination.getPath());
      if (!dest_directory.exists()) {
        dest_directory.mkdir();
        dest_directory.setWritable(true, false);
      }
    }
    // exist stays true for local destinations and for lfn folders that already existed.
    if(!exist) {
      throw new FileSystemException("Unable to create remote folder '" + destination.toString() + "'");
    }
    if(exist) {
      // Each listed entry is copied into the destination through copyTo, so it keeps its own name
      // there.
      for (URI file : files) {
        copyTo(file,destination);
      }      
    }   
  }

  @Override
  public void copyDirectoryTo(URI source, URI destination) throws FileSystemException {
    URI _destination = null;
    try {
      // Unlike copyDirectory, the source folder's own name is added under the destination; for
      // example lfn:/grid/vo/data into file:/tmp/out fills file:/tmp/out/data.
      _destination = FileSystemUtil.getFileAddressOnDirectory(source, destination);
    } catch (URISyntaxException ex) {
      throw new FileSystemException("Destination file cannot be determined", ex);
    }
    copyDirectory(source, _destination);
  }

  @Override
  public boolean exists(URI file) throws FileSystemException {
    // Only the path reaches lfc-ls, with no VO option. Any non-zero exit counts as absent, and an
    // IOException is logged and also read as absent.
    List<String> arguments = new ArrayList<String>();
    arguments.add(file.getPath());
    Map<String, String> environment = new HashMap<String, String>();
    try {
      environment.put("X509_USER_PROXY", proxy.getCanonicalPath());
      NativeResult result = Native.call("lfc-ls", arguments, environment);
      return (result.getCode() != 0 ? false : true);
    } catch (IOException ex) {
      log.warn("Unable to verify data existence file " + file.toString() + ": " + ex.getMessage());
      return false;
    }
  }

  @Override
  public long getModificationTime(URI file) throws FileSystemException {
    Date modifTime = null;
    // MMM parses the abbreviated month names of the default locale.
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MMM/dd HH:mm");

    List<String> arguments = new ArrayList<String>();
    arguments.add("-ld");
    arguments.add(file.getPath());

    Map<String, String> environment = new HashMap<String, String>();
    String stdoutFilename = "lcg.out";
    String stderrFilename = "lcg.err";

    try {
      environment.put("X509_USER_PROXY", proxy.getCanonicalPath());
      NativeResult result = Native.call("lfc-ls", arguments, environment, stdoutFilename, stderrFilename);
      if (result.getCode() != 0) {
        log.error("Unable to get modification date for '" + file.toString() + "': " + result.getOutputAsString());
        result.getOutput().delete();
        result.getError().delete();
        throw new FileSystemException(result.getErrorAsString());
      }
      // The -ld listing is split on whitespace; tokens 5 and 6 are read as month and day, and
      // token 7 as either a time or a year.
      String[] line = result.getOutputAsString().split("\\s+");
      // A time such as 10:22 gets the current year put in front, giving the yyyy/MMM/dd HH:mm
      // form; a year in token 7 is parsed with time 00:00.
      if (line[7].contains(":")) {
        modifTime = formatter.parse(Calendar.getInstance().get(Calendar.YEAR) + "/" + line[5] + "/" + line[6] + " " + line[7]);
      } else {
        modifTime = formatter.parse(line[7] + "/" + line[5] + "/" + line[6] + " 00:00");
      }
      result.getOutput().delete();
      result.getError().delete();
    } catch (IOException ex) {
      throw new FileSystemException("Unable to get modification date for '" + file.toString() + "': " + ex.getMessage());
    } catch (ParseException ex) {
      throw new FileSystemException("Unable to get modification date for '" + file.toString() + "': " + ex.getMessage());
    }
    // Milliseconds since the epoch, with the parsed text read in the formatter's default time
    // zone.
    return modifTime.getTime();
  }

  /**
   * Creates remote folder
   *
   * @param path the folder to create
   * @return true if the folder has been created, false otherwise.
   */
  private boolean createRemoteFolder(URI path) {
    List<String> arguments = new ArrayList<String>();
    // -p makes lfc-mkdir create missing parent folders too; true means exit code 0, and an
    // IOException gives false.
    arguments.add("-p");
    arguments.add(path.getPath());
    Map<String, String> environment = new HashMap<String, String>();
    
    try {
      environment.put("X509_USER_PROXY", proxy.getCanonicalPath());
      NativeResult result = Native.call("lfc-mkdir", arguments, environment);
      return (result.getCode() == 0);
    } catch (IOException ex) {
      log.error("Unable to create folder '" + path + "': " + ex.getMessage());
      return false;
    }

  }

  /**
   * Deletes the lfn file
   *
   * @param file the lfn to delete
   * @return returns true if the file has been deleted or false otherwise
   */
  private boolean deleteFile(URI file) {
    // lcg-del -a is tried first, and only if it fails is each replica unregistered one by one.
    boolean deleted = highLevelDelete(file);
    if (!deleted) {
      deleted = lowLevelDelete(file);
    }
    return deleted;
  }

  /**
   * Deletes lfn file using Glite's lcg-del command
   *
   * @param file the lfn to delete
   * @return returns true if the file has been deleted or false otherwise
   */
  private boolean highLevelDelete(URI file) {
    List<String> arguments = new ArrayList<String>();
    arguments.add("-a");
    arguments.add(removeLFCHost(file).toString());
    Map<String, String> environment = new HashMap<String, String>();

    try {
      environment.put("X509_USER_PROXY", proxy.getCanonicalPath());
      // lcg-del receives -a and the host-less LFN; any non-zero exit or IOException gives false.
      NativeResult result = Native.call("lcg-del", arguments, environment);
      return (result.getCode() == 0);
    } catch (IOException ex) {
      return false;
    }
  }

  /**
   * Deletes lfn file low level by querying the lfc replicas and deleting every one of those
   *
   * @param file the lfn to delete
   * @return false if the lfn cannot be deleted, and true otherwise
   */
  private boolean lowLevelDelete(URI file) {

    Map<String, String> environment = new HashMap<String, String>();
    NativeResult result = null;

    List<String> arguments = new ArrayList<String>();
    arguments.add(removeLFCHost(file).toString());
    String stdoutFilename = "lcg.out";
    String stderrFilename = "lcg.err";

    try {
      environment.put("X509_USER_PROXY", proxy.getCanonicalPath());
      // gets guid
      result = Native.call("lcg-lg", arguments, environment, stdoutFilename, stderrFilename);

      if (result.getCode() != 0) {
        result.getOutput().delete();
        result.getError().delete();
        return false;
      }
      // the guid is the first line of the output
      String guid = result.getOutputAsString().split("\\n")[0];

      result = Native.call("lcg-lr", arguments, environment, stdoutFilename, stderrFilename);
      if (result.getCode() != 0) {
        result.getOutput().delete();
        result.getError().delete();
        return false;
      }

      // One replica per output line; two lines give two lcg-uf calls, each with -v, the GUID and
      // that line.
      String[] surls = result.getOutputAsString().split("\\n");

      for (int i = 0; i < surls.length; i++) {
        arguments.clear();
        arguments.add("-v");
        arguments.add(guid);
        arguments.add(surls[i]);
        result = Native.call("lcg-uf", arguments, environment, stdoutFilename, stderrFilename);

        // The first failing replica ends the loop and returns false, so later replicas are not
        // processed.
        if (result.getCode() != 0) {
          log.warn("Unable to delete replica of file '" + file.toString() + "' on se " + surls[i] + ": " + result.getErrorAsString());
          result.getOutput().delete();
          result.getError().delete();
          return false;
        }
      }
    } catch (IOException ex) {
      log.warn("Unable to delete old version of file " + file.toString() + ":" + ex.getMessage());
      if (result != null) {
        result.getOutput().delete();
        result.getError().delete();
      }
      return false;
    }
    result.getOutput().delete();
    result.getError().delete();
    return true;
  }

  /**
   * Lists all the files and folders at a given Uri
   *
   * @param uri the Uri to get the files and folders from
   *
   * @return a list of URIs of the files and folders
   */
  private List<URI> listFilesAndFolders(URI uri) throws FileSystemException {

    List<URI> listUris = new ArrayList<URI>();
    List<String> arguments = new ArrayList<String>();
    arguments.add(uri.getPath());
    Map<String, String> environment = new HashMap<String, String>();
    String stdoutFilename = "lcg.out";
    String stderrFilename = "lcg.err";

    try {
      environment.put("X509_USER_PROXY", proxy.getCanonicalPath());
      NativeResult result = Native.call("lfc-ls", arguments, environment, stdoutFilename, stderrFilename);

      if (result.getCode() != 0) {
        log.error("Unable to list folder '" + uri.toString() + "': " + result.getOutputAsString());
        throw new FileSystemException(result.getErrorAsString());
      }
      // Each output line is one entry name, joined to the folder URI with File.separator. For
      // example, lfn:/grid/vo/dir with entries a and b yields lfn:/grid/vo/dir/a and
      // lfn:/grid/vo/dir/b on systems where the separator is a slash.
      String[] lines = result.getOutputAsString().split("\\n");
      for (int i = 0; i < lines.length; i++) {
        String sub_uri = uri.toString();
        sub_uri = sub_uri + (uri.toString().endsWith(File.separator) ? "" : File.separator) + lines[i];
        listUris.add(URI.create(sub_uri));
      }
      result.getOutput().delete();
      result.getError().delete();
    } catch (IOException ex) {
      throw new FileSystemException("Unable to list folder '" + uri.toString() + "': " + ex.getMessage());
    }

    return listUris;
  }

  /**
   * @param vo the virtual organization
   * @return a list of strings with the parameters to pass to the lcg-* and
   * lfc-* commands.
   */
  private static List<String> getArgumentsLcgCommand(String vo) {
    // A new list is built on every call because callers append their own arguments to it.
    List<String> arguments = new ArrayList<String>();
    arguments.add("-v");
    arguments.add("--connect-timeout");
    arguments.add("10");
    arguments.add("--sendreceive-timeout");
    arguments.add("900");
    arguments.add("--bdii-timeout");
    arguments.add("10");
    arguments.add("--srm-timeout");
    arguments.add("30");
    arguments.add("--vo");
    arguments.add(vo);
    return arguments;
  }

  /**
   * Gets the file's size using the lfc-ls -l command
   *
   * @param file the logical file name
   * @return returns a long with the size of the file, or -1 on failure
   */
  private long getSize(URI file) {

    List<String> arguments = new ArrayList<String>();
    arguments.add("-l");
    arguments.add(file.getPath());

    Map<String, String> environment = new HashMap<String, String>();
    String stdoutFilename = "lcg.out";
    String stderrFilename = "lcg.err";

    try {
      environment.put("X509_USER_PROXY", proxy.getCanonicalPath());
      NativeResult result = Native.call("lfc-ls", arguments, environment, stdoutFilename, stderrFilename);
      if (result.getCode() != 0) {
        log.error("Unable to get modification date for '" + file.toString() + "': " + result.getOutputAsString());
        result.getOutput().delete();
        result.getError().delete();
        return -1;
      }
      String[] line = result.getOutputAsString().split("\\s+");
      // The lfc-ls -l output is split on whitespace, and the fifth token is parsed as the size.
      long fileSize = Long.parseLong(line[4]);
      result.getOutput().delete();
      result.getError().delete();
      return fileSize;
    } catch (IOException ex) {
      return -1;
    }
  }

  private static URI removeLFCHost(URI uri) {
    // Authority, query and fragment are dropped and a missing scheme becomes lfn, so
    // //host/grid/vo/a.dat becomes lfn:/grid/vo/a.dat.
    String scheme = uri.getScheme() == null ? "lfn" : uri.getScheme();
    return URI.create(scheme + ":" + uri.getPath());
  }

  /**
   * An inner class, so run reads the enclosing instance's proxy when it executes; each thread runs
   * one lcg-rep of the LFN to one storage element.
   */
  private class ReplicatorThread extends Thread {

    private URI lfn;
    private String se;
    private String vo;

    ReplicatorThread(URI lfn, String se, String vo) {
      this.lfn = lfn;
      this.se = se;
      this.vo = vo;
    }

    @Override
    public void run() {
      try {
        List<String> arguments = getArgumentsLcgCommand(vo);
        arguments.add("-d");
        arguments.add(se);
        arguments.add(lfn.toString());
        Map<String, String> environment = new HashMap<String, String>();
        environment.put("X509_USER_PROXY", proxy.getCanonicalPath());
        // The outcome is only logged; copy joins the thread but reads no status from it.
        NativeResult result = Native.call("lcg-rep", arguments, environment);
        if (result.getCode() == 0) {
          log.info("File successfully replicated to " + lfn.toString());
        } else {
          String failure = result.getOutputAsString();
          log.warn("Unable to replicate to " + se + ": " + failure);
        }
      } catch (IOException ex) {
        log.warn("Unable to replicate to " + se + ": " + ex.getMessage());
      }
    }
  }
}
