package jigsaw.execution;

import bralatro.process.Native;
import bralatro.process.NativeException;
import bralatro.process.NativeResult;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jigsaw.exception.JigsawException;
import jigsaw.information.BundleInformant;
import jigsaw.information.JigsawInformant;
import jigsaw.transfer.FileSystem;
import jigsaw.transfer.JigsawFileSystemType;
import jigsaw.transfer.LocalFileSystem;
import jigsaw.util.io.FileType;

/**
 * Runs the command on this machine, synchronously, in the local sandbox the Activity prepared:
 * the sources are copied into it, the command runs there with the profile's system environment,
 * and every file it holds afterwards is a result. The infrastructure and job are the configured
 * local profile (jigsaw.profile.infrastructure and jigsaw.profile.job).
 */
public class LocalExecutor extends Executor {

  private Result result;

  private File console;

  public LocalExecutor() {
    // The defaults are the configured local profile. The setters can still replace them before
    // submit.
    setInfrastructure(BundleInformant.getInfrastructureType(BundleInformant.getDefaultInfrastructureName()));
    setJob(BundleInformant.getJobType(BundleInformant.getDefaultJobName()));
  }

  /**
   * @param command the profile target, looked up first in the binaries directory, else on the path
   * @param input the directory of the unpacked binaries (may be null)
   * @param output the sandbox directory
   */
  @Override
  public void submit(String command, URI input, URI output) throws JigsawException {
    // The output must be a file: URI, because File(URI) throws IllegalArgumentException for any
    // other kind.
    File sandbox = new File(output);
    FileSystem fileSystem = new LocalFileSystem();
    // Sources are staged in the order they were added. A directory source is copied as a
    // subdirectory of the sandbox under its own name.
    for (Map.Entry<URI, FileType> source : getApplicationContainer().getSources().entrySet()) {
      if (source.getValue() == FileType.DIRECTORY) {
        fileSystem.copyDirectoryTo(source.getKey(), output);
      } else {
        fileSystem.copyTo(source.getKey(), output);
      }
    }
    String executable = command;
    // A command found as a regular file under input runs by its absolute path. Otherwise the bare
    // name is passed on unchanged.
    File binary = input == null ? null : new File(new File(input), command);
    if (binary != null && binary.isFile()) {
      // Unpacked archives do not keep the execution permission.
      binary.setExecutable(true);
      executable = binary.getAbsolutePath();
    }
    NativeResult nativeResult;
    // Both failure kinds are wrapped with the same message, so callers only handle
    // JigsawException.
    try {
      nativeResult = Native.call(executable, getApplicationContainer().getParameters(),
          getImplementationContainer().getConfiguration(), sandbox,
          JigsawInformant.getOutputFilename(), JigsawInformant.getErrorFilename());
    } catch (IOException ex) {
      throw new JigsawException("The command " + executable + " cannot be run", ex);
    } catch (NativeException ex) {
      throw new JigsawException("The command " + executable + " cannot be run", ex);
    }
    console = nativeResult.getOutput();
    List<URI> results = new ArrayList<URI>();
    // Only the top-level entries of the sandbox become results, so a directory counts as one
    // result. listFiles gives null if the sandbox is not a readable directory, and the list is
    // then empty.
    File[] files = sandbox.listFiles();
    if (files != null) {
      for (File file : files) {
        results.add(file.toURI());
      }
    }
    // The result is set last, so isDone becomes true only after a submit that got this far. A
    // failed submit leaves the previous result in place.
    result = new Result(nativeResult.getCode(), nativeResult.getOutput().toURI(),
        nativeResult.getError().toURI(), results);
  }

  @Override
  public boolean isDone() {
    return result != null;
  }

  @Override
  public Result getResult() {
    return result;
  }

  @Override
  public boolean isAsynchronous() {
    return false;
  }

  @Override
  public JigsawFileSystemType getFileSystemType() {
    return JigsawFileSystemType.LOCAL;
  }

  @Override
  public File getConsoleOutput() {
    return console;
  }
}
