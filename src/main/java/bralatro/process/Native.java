package bralatro.process;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * This class allows to execute an external process
 *
 */
public class Native {

    /**
     * Calls a binary from the user path. The standard output and error are
     * not saved to files.
     * For example: <code>ls</code>
     *
     * @param executable the binary name from the user path
     * @return The object which provides access to the system process results
     * @throws java.io.IOException
     * @throws bralatro.process.NativeException
     */
    public static NativeResult call(String executable) throws IOException, NativeException{
        String output = null;
        String error = null;
        // With both names null, nothing is copied to files, and the result carries null output and
        // error files.
        return call(executable, output, error);
    }

    /**
     * Calls a binary from the user path with a specific list of arguments. The
     * standard output and error are not saved to files.
     * For example: <code>java</code> with arguments <code>-version</code>
     *
     * @param executable the binary name from the user path
     * @param arguments the binary options, such as "–h" or "--help"
     * @return The object which provides access to the system process results
     * @throws java.io.IOException
     * @throws bralatro.process.NativeException
     */
    public static NativeResult call(String executable, List<String> arguments)
            throws IOException, NativeException {
        String output = null;
        String error = null;
        // Every shorter overload fills the missing parameters with null and delegates, ending in
        // the full call with cleanEnvironment false.
        return call(executable, arguments, output, error);
    }

    /**
     * Calls a binary from the user path with a specific environment. The
     * standard output and error are not saved to files.
     *
     * @param executable the binary name from the user path
     * @param environment
     * @return The object which provides access to the system process results
     * @throws java.io.IOException
     * @throws bralatro.process.NativeException
     */
    public static NativeResult call(String executable, Map<String, String> environment)
            throws IOException, NativeException {
        String output = null;
        String error = null;
        return call(executable, environment, output, error);
    }
    
    /**
     * Calls a binary from the user path with a specific execution directory.
     * The standard output and error are not saved to files.
     * 
     * @param executable the binary name from the user path
     * @param directory
     * @return The object which provides access to the system process results
     * @throws java.io.IOException
     * @throws bralatro.process.NativeException
     */
    public static NativeResult call(String executable, File directory)
            throws IOException, NativeException {
        String output = null;
        String error = null;
        return call(executable, directory, output, error);
    }

    /**
     * Calls a binary from the user path with a specific list of arguments and
     * a specific environment. The standard output and error are not saved to
     * files.
     *
     * @param executable the binary name from the user path
     * @param arguments the binary options, such as "–h" or "--help"
     * @param environment
     * @return The object which provides access to the system process results
     * @throws java.io.IOException
     * @throws bralatro.process.NativeException
     */
    public static NativeResult call(String executable, List<String> arguments,
                               Map<String, String> environment)
            throws IOException, NativeException {
        String output = null;
        String error = null;
        return call(executable, arguments, environment, output, error);
    }

    /**
     * Calls a binary from the user path with a specific list of arguments and
     * a specific execution directory. The standard output and error are not
     * saved to files.
     *
     * @param executable the binary name from the user path
     * @param arguments the binary options, such as "–h" or "--help"
     * @param directory
     * @return The object which provides access to the system process results
     * @throws java.io.IOException
     * @throws bralatro.process.NativeException
     */
    public static NativeResult call(String executable, List<String> arguments,
                                    File directory)
            throws IOException, NativeException {
        String output = null;
        String error = null;
        return call(executable, arguments, directory, output, error);
    }

    /**
     * Calls a binary from the user path with a specific environment and a
     * specific execution directory. The standard output and error are not
     * saved to files.
     *
     * 
     * @param executable the binary name from the user path
     * @param environment
     * @param directory
     * @return The object which provides access to the system process results
     * @throws java.io.IOException
     * @throws bralatro.process.NativeException
     */
    public static NativeResult call(String executable, Map<String, String> environment,
                                    File directory)
            throws IOException, NativeException {
        String output = null;
        String error = null;
        return call(executable, environment, directory, output, error);
    }

    /**
     * Calls a binary from the user path with a specific standard output
     * filename. The standard error should be put to the same file as the
     * standard output.
     * For example: <code>globus-url-copy</code> with output
     * <strong>gsiftp_copy_output.txt</strong>
     *
     * @param executable the binary name from the user path
     * @param output name of the system process standard output file
     * @return The object which provides access to the system process results
     * @throws java.io.IOException
     * @throws bralatro.process.NativeException
     */
    public static NativeResult call(String executable, String output)
            throws IOException, NativeException {
        // Passing a null error name merges standard error into the output file.
        return call(executable, output, null);
    }

    /**
     * Calls a binary from the user path with a specific standard output and
     * error files names.
     * For example: <code>globus-url-copy</code> with output
     * <strong>gsiftp_copy_output.txt</strong> and error
     * <strong>gsiftp_copy_error.txt</strong>
     *
     * @param executable the binary name from the user path
     * @param output name of the system process standard output file
     * @param error name of the system process standard error file
     * @return The object which provides access to the system process results
     * @throws java.io.IOException
     * @throws bralatro.process.NativeException
     */
    public static NativeResult call(String executable, String output, String error)
            throws IOException, NativeException {
        List<String> arguments = null;
        return call(executable, arguments, output, error);
    }

    /**
     * Calls a binary from the user path with a specific list of arguments and
     * a specific standard output filename. The standard error should be put to
     * the same file as the standard output.
     *
     * @param executable the binary name from the user path
     * @param arguments the binary options, such as "–h" or "--help"
     * @param output name of the system process standard output file
     * @return The object which provides access to the system process results
     * @throws java.io.IOException
     * @throws bralatro.process.NativeException
     */
    public static NativeResult call(String executable, List<String> arguments,
                                    String output)
            throws IOException, NativeException {
        return call(executable, arguments, output, null);
    }

    /**
     * Calls a binary from the user path with a specific list of arguments and
     * specific standard output and error files names.
     * For example: <code>globus-url-copy</code> with arguments a source URL and
     * a destination URL, output <strong>gsiftp_copy_output.txt</strong> and
     * error <strong>gsiftp_copy_error.txt</strong>
     *
     * @param executable the binary name from the user path
     * @param arguments (for instance, -h or -help)
     * @param output name of the system process standard output file
     * @param error name of the system process standard error file
     * @return The object which provides access to the system process results
     * @throws java.io.IOException
     * @throws bralatro.process.NativeException
     */
    public static NativeResult call(String executable, List<String> arguments,
                               String output, String error)
            throws IOException, NativeException {
        Map<String, String> environment = null;
        return call(executable, arguments, environment, output, error);
    }

    /**
     * Calls a binary from the user path with a specific environment and a
     * specific standard output filename. The standard error should be put to
     * the same file as the standard output.
     *
     * @param executable the binary name from the user path
     * @param environment
     * @param output name of the system process standard output file
     * @return The object which provides access to the system process results
     * @throws java.io.IOException
     * @throws bralatro.process.NativeException
     */
    public static NativeResult call(String executable,
                               Map<String, String> environment,
                               String output)
            throws IOException, NativeException {
        return call(executable, environment, output, null);
    }

    /**
     * Calls a binary from the user path with a specific environment and a
     * specific standard output and error files names.
     *
     * @param executable
     * @param environment
     * @param output
     * @param error
     * @return The object which provides access to the system process results
     * @throws java.io.IOException
     * @throws bralatro.process.NativeException
     */
    public static NativeResult call(String executable,
                               Map<String, String> environment,
                               String output, String error)
            throws IOException, NativeException {
        List<String> arguments = null;
        return call(executable, arguments, environment, output, error);
    }

    /**
     * Calls a binary from the user path with a specific execution directory
     * and a specific standard output filename. The standard error should be
     * put to the same file as the standard output.
     *
     * @param executable the binary name from the user path
     * @param directory
     * @param output name of the system process standard output file
     * @return The object which provides access to the system process results
     * @throws java.io.IOException
     * @throws bralatro.process.NativeException
     */
    public static NativeResult call(String executable, File directory, String output)
            throws IOException, NativeException {
        return call(executable, directory, output, null);
    }

    /**
     * Calls a binary from the user path with a specific execution directory
     * and specific standard output and error files names.
     *
     * @param executable the binary name from the user path
     * @param directory
     * @param output name of the system process standard output file
     * @param error name of the system process standard error file
     * @return The object which provides access to the system process results
     * @throws java.io.IOException
     * @throws bralatro.process.NativeException
     */
    public static NativeResult call(String executable, File directory, String output,
                               String error)
            throws IOException, NativeException {
        List<String> arguments = null;
        return call(executable, arguments, directory, output, error);
    }

    /**
     * Calls a binary from the user path with a specific list of arguments, a
     * specific environment, and a specific standard output filename. The
     * standard error should be put to the same file as the standard output.
     *
     * @param executable the binary name from the user path
     * @param arguments (for instance, -h or -help)
     * @param environment
     * @param output name of the system process standard output file
     * @return The object which provides access to the system process results
     * @throws java.io.IOException
     * @throws bralatro.process.NativeException
     */
    public static NativeResult call(String executable, List<String> arguments,
                               Map<String, String> environment,
                               String output)
            throws IOException, NativeException {
        return call(executable, arguments, environment, output, null);
    }

    /**
     * Calls a binary from the user path with a specific list of arguments, a
     * specific environment, and a specific standard output and error files
     * names.
     * 
     * @param executable the binary name from the user path
     * @param arguments (for instance, -h or -help)
     * @param environment
     * @param output name of the system process standard output file
     * @param error name of the system process standard error file
     * @return The object which provides access to the system process results
     * @throws java.io.IOException
     * @throws bralatro.process.NativeException
     */
    public static NativeResult call(String executable, List<String> arguments,
                               Map<String, String> environment,
                               String output, String error)
            throws IOException, NativeException {
        File directory = null;
        return call(executable, arguments, environment, directory, output, error);
    }


    /**
     * Calls a binary from the user path with a specific list of arguments, a
     * specific execution directory, and a specific standard output filename.
     * The standard error should be put to the same file as the standard output.
     *
     * @param executable the binary name from the user path
     * @param arguments (for instance, -h or -help)
     * @param directory
     * @param output name of the system process standard output file
     * @return The object which provides access to the system process results
     * @throws java.io.IOException
     * @throws bralatro.process.NativeException
     */
    public static NativeResult call(String executable, List<String> arguments,
                               File directory, String output)
            throws IOException, NativeException {
        return call(executable, arguments, directory, output, null);
    }

    /**
     * Calls a binary from the user path with a specific list of arguments, a
     * specific execution directory, and a specific standard output and error
     * files names.
     *
     * @param executable the binary name from the user path
     * @param arguments (for instance, -h or -help)
     * @param directory
     * @param output name of the system process standard output file
     * @param error name of the system process standard error file
     * @return The object which provides access to the system process results
     * @throws java.io.IOException
     * @throws bralatro.process.NativeException
     */
    public static NativeResult call(String executable, List<String> arguments,
                               File directory, String output, String error)
            throws IOException, NativeException {
        Map<String, String> environment = null;
        return call(executable, arguments, environment, directory, output, error);
    }

    /**
     * Calls a binary from the user path with a specific environment, a
     * specific execution directory, a specific standard output filename. The
     * standard error should be put to the same file as the standard output.
     *
     * @param executable the binary name from the user path
     * @param environment
     * @param directory
     * @param output name of the system process standard output file
     * @return The object which provides access to the system process results
     * @throws java.io.IOException
     * @throws bralatro.process.NativeException
     */
    public static NativeResult call(String executable,
                               Map<String, String> environment,
                               File directory, String output)
            throws IOException, NativeException {
        return call(executable, environment, directory, output, null);
    }

    /**
     * Calls a binary from the user path with a specific environment, a
     * specific execution directory, a specific standard output and error files
     * names.
     *
     * @param executable the binary name from the user path
     * @param environment
     * @param directory
     * @param output name of the system process standard output file
     * @param error name of the system process standard error file
     * @return The object which provides access to the system process results
     * @throws java.io.IOException
     * @throws bralatro.process.NativeException
     */
    public static NativeResult call(String executable,
                               Map<String, String> environment,
                               File directory, String output, String error)
            throws IOException, NativeException {
        List<String> arguments = null;
        return call(executable, arguments, environment, directory, output, error);
    }

    /**
     * Calls a binary from the user path with a specific list of arguments, a
     * specific environment, a specific execution directory, a specific standard
     * output filename. The standard error should be put to the same file as
     * the standard output.
     *
     * @param executable the binary name from the user path
     * @param arguments (for instance, -h or -help)
     * @param environment
     * @param directory
     * @param output name of the system process standard output file
     * @return The object which provides access to the system process results
     * @throws java.io.IOException
     * @throws bralatro.process.NativeException
     */
    public static NativeResult call(String executable, List<String> arguments,
                               Map<String, String> environment,
                               File directory, String output)
            throws IOException, NativeException {
        return call(executable, arguments, environment, directory, output, null);
    }

    /**
     * Calls a binary from the user path with a specific list of arguments, a
     * specific environment, a specific execution directory, a specific
     * standard output and error files names.
     *
     * @param executable the binary name from the user path
     * @param arguments (for instance, -h or -help)
     * @param environment
     * @param directory
     * @param output name of the system process standard output file
     * @param error name of the system process standard error file
     * @return The object which provides access to the system process results
     * @throws java.io.IOException
     * @throws bralatro.process.NativeException
     */
    public static NativeResult call(String executable, List<String> arguments,
                               Map<String, String> environment,
                               File directory,
                               String output, String error)
            throws IOException, NativeException {
        // The child inherits the current process environment, with the given entries added on top.
        return call(executable, arguments, environment, directory, output, error, false);
    }

    /**
     * Calls a binary from the user path with a specific list of arguments, a
     * specific environment, a specific execution directory, a specific
     * standard output and error files names.
     *
     * @param command the binary name from the user path
     * @param arguments (for instance, -h or -help)
     * @param environment
     * @param directory
     * @param output name of the system process standard output file
     * @param error name of the system process standard error file
     * @param cleanEnvironment clear if true the execution environment
     * @return The object which provides access to the system process results
     * @throws java.io.IOException
     * @throws bralatro.process.NativeException
     */
    public static NativeResult call(String command, List<String> arguments,
                               Map<String, String> environment,
                               File directory,
                               String output, String error, boolean cleanEnvironment)
            throws IOException, NativeException {

        // Wrapped so the caller sees the unchecked NativeException rather than a bare
        // NullPointerException.
        if (command == null) {
            NullPointerException ex = new NullPointerException("command is not set!");
            throw new NativeException(ex);
        }
        
        // The command comes first and each argument is a separate argv entry. No shell parses
        // them, so quoting and wildcards are passed literally.
        List<String> commandList = new ArrayList<String>();
        commandList.add(command);
        if (arguments != null && !arguments.isEmpty()) {
            commandList.addAll(arguments);
        }

        ProcessBuilder builder = new ProcessBuilder(commandList);

        // The builder's environment starts as a copy of this process's environment. Clearing it
        // leaves the child with only the supplied map.
        Map<String, String> processEnvironment = builder.environment();
        // clear current process environment
        if (cleanEnvironment) {
            processEnvironment.clear();
        }

        // sets specific environment
        if (environment != null && !environment.isEmpty()) {
            // Supplied entries override inherited variables of the same name.
            processEnvironment.putAll(environment);
        }
        
        // Safe check for directory
        if (directory == null) {
            // The working directory defaults to java.io.tmpdir, so relative output and error names
            // are created there.
            String tmpdir = System.getProperty("java.io.tmpdir");
            if (tmpdir != null) {
                directory = new File(tmpdir);
            }
        }
        // Redirect error stream if necessary
        builder.redirectErrorStream((error == null));
        // Without an output name nothing reads the child's output, so it is discarded rather
        // than left to fill the pipe.
        if (output == null) {
            builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
            builder.redirectError(ProcessBuilder.Redirect.DISCARD);
        }
        // sets working directory
        builder.directory(directory);

        // By this point, a null error name has merged standard error into standard output. The
        // working directory is created before start because the child is launched inside it.
        if (!directory.exists()) {
            try {
                directory.mkdirs();
            } catch (SecurityException ex) {
                throw new NativeException(ex);
            }
        }
        
        // Placeholder only; it is always replaced by waitFor before the result is built.
        int exitCode = -1;
        Process process = null;
        try {
            // An IOException from start, such as an executable not found on the path, propagates
            // unchanged. Security and null failures are wrapped instead.
            process = builder.start();
        } catch (SecurityException ex) {
            throw new NativeException(ex);
        } catch (NullPointerException ex) {
            throw new NativeException(ex);
        }
        // Redirect output 
        File outputFile = null;
        File errorFile = null;

        if (output != null) {

            // Resolved against the working directory. FileWriter truncates any existing file of
            // that name.
            outputFile = new File(directory, output);

            BufferedReader outReader =
                    new BufferedReader(new InputStreamReader(new BufferedInputStream(process.getInputStream())));
            BufferedWriter outWriter =
                    new BufferedWriter(new FileWriter(outputFile));
            
            FutureTask<Void> errCopy = null;
            // A separate error file is written only when both names are given; otherwise standard
            // error was merged into the output file.
            if (error != null) {
                errorFile = new File(directory, error);
                BufferedReader errReader =
                    new BufferedReader(new InputStreamReader(new BufferedInputStream(process.getErrorStream())));
                BufferedWriter errWriter = new BufferedWriter(new FileWriter(errorFile));
                // Standard error is copied on its own thread while standard output is read, so a
                // child that fills the error pipe first does not block both sides.
                errCopy = new FutureTask<Void>(() -> {
                    String line = null;
                    while ((line = errReader.readLine()) != null) {
                        errWriter.write(line);
                        errWriter.newLine();
                    }
                    errWriter.flush();
                    if (errWriter != null) {
                        errWriter.close();
                    } else if (errReader != null) {
                        errReader.close();
                    }
                    return null;
                });
                new Thread(errCopy).start();
            }


            String line = null;
            // readLine strips line terminators, and newLine writes the platform separator, so line
            // endings are normalised.
            while ((line = outReader.readLine()) != null) {
                outWriter.write(line);
                outWriter.newLine();
            }
            outWriter.flush();
            if (outWriter != null) {
                outWriter.close();
            } else if (outReader != null) {
                outReader.close();
            }

            if (error != null) {
                // Waits until standard error is copied too.
                try {
                    errCopy.get();
                } catch (InterruptedException ex) {
                    throw new NativeException(ex);
                } catch (ExecutionException ex) {
                    throw new IOException(ex.getCause());
                }
            }
        }

        try {
            // Waits after the streams have been copied. Interruption is rethrown as
            // NativeException.
            exitCode = process.waitFor();
        } catch (InterruptedException ex) {
            throw new NativeException(ex);
        }

        // The output and error files stay null when no file was written for them.
        NativeResult result =
                new NativeResult(exitCode, directory, outputFile, errorFile);

        return result;
    }
}
