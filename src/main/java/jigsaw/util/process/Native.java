/*
 * Runs an external command and captures its output. `ProcessBuilder` is given the arguments, an
 * optional replacement or extended environment, and a working directory. Stdout and stderr are
 * copied line by line into two files named by the caller, while the child runs. The call then
 * waits for the process to end and returns its exit status together with the directory and both
 * files. Every overload fills in defaults and delegates to the seven-parameter `call`, where all
 * the work happens.
 */
package jigsaw.util.process;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class Native {
    public static NativeResult call(String command, String out, String err) throws IOException, NativeException {
        return call(command, new ArrayList<String>(),out, err);
    }

    public static NativeResult call(String command, List<String> arguments, String out, String err)
            throws IOException, NativeException {
        return call(command, arguments, new HashMap<String, String>(), out, err);
    }

    public static NativeResult call(String command, Map<String, String> environment, String out, String err)
            throws IOException, NativeException {
        return call(command, environment, null, out, err);
    }

    public static NativeResult call(String command, File directory, String out, String err)
            throws IOException, NativeException {
        return call(command, new HashMap<String, String>(), directory, out, err);
    }

    public static NativeResult call(String command, List<String> arguments, Map<String, String> environment,
            String out, String err) throws IOException, NativeException {
        return call(command, arguments, environment, null, out, err, false);
    }

    public static NativeResult call(String command, List<String> arguments, Map<String, String> environment,
            String out, String err, boolean clean) throws IOException, NativeException {
        return call(command, arguments, environment, null, out, err, clean);
    }

    public static NativeResult call(String command, List<String> arguments, File directory, String out, String err)
            throws IOException, NativeException {
        return call(command, arguments, null, directory, out, err, false);
    }

    public static NativeResult call(String command, Map<String, String> environment, File directory, String out,
            String err) throws IOException, NativeException {
        return call(command, null, environment, directory, out, err, false);
    }

    public static NativeResult call(String command, List<String> arguments, Map<String, String> environment,
            File directory, String out, String err) throws IOException, NativeException {
        return call(command, arguments, environment, directory, out, err, false);
    }

    /**
     * Stdout is read on the calling thread and stderr on a helper thread. Both files are closed
     * before the method waits for the exit status.
     */
    public static NativeResult call(String command, List<String> arguments, Map<String, String> environment,
            File directory, String out, String err, boolean clean) throws IOException, NativeException {
        Process process = null;
        
        List<String> command_arguments = new ArrayList<String>();
        command_arguments.add(command);
        // A null or empty argument list runs the bare command.
        if (arguments != null && !arguments.isEmpty()) {
            command_arguments.addAll(arguments);
        }
        
        ProcessBuilder builder = new ProcessBuilder(command_arguments);
        builder.redirectErrorStream(false);
        
        // When `clean` is set, the inherited environment is emptied before the caller's entries
        // are added, so the child sees only those entries.
        if (clean) {
            builder.environment().clear();
        }
        
        // Caller entries replace inherited variables of the same name.
        Map<String, String> _environment = builder.environment();
        if (environment != null) {
            for (Iterator<String> iterator = environment.keySet().iterator(); iterator.hasNext();) {
                String key = iterator.next();
                _environment.put(key, environment.get(key));
            }
        }
        
        File output = null;
        File error = null;
        
        // The directory serves both as the child's working directory and as the home of the two
        // capture files. With no directory, the child keeps the JVM's working directory, while the
        // files go to `java.io.tmpdir`, which is also returned as the sandbox.
        if (directory != null) {
            if (!directory.exists()) {
                try {
                    directory.mkdirs();
                } catch (SecurityException ex) {
                    throw new NativeException("Sandbox directory does not exist and cannot be created", ex);
                }
            }
            builder.directory(directory);
            // `out` and `err` are names resolved relative to the chosen directory.
            output = new File(directory, out);
            error = new File(directory, err);
        } else {
            directory = new File(System.getProperty("java.io.tmpdir"));
            output = new File(directory, out);
            error = new File(directory, err);
        }
        
        try {
            process = builder.start();
        } catch (SecurityException ex) {
            throw new NativeException("Creation of subprocess is not allowed", ex);
        }
        
        // Lines are decoded with the platform default charset and written back with the platform
        // line separator, so original line endings are not kept.
        BufferedReader sout
                = new BufferedReader(new InputStreamReader(new BufferedInputStream(process.getInputStream())));
        BufferedReader serr
                = new BufferedReader(new InputStreamReader(new BufferedInputStream(process.getErrorStream())));
        
        BufferedWriter outo = null;
        // Both capture files are created or truncated before the child's output is read.
        BufferedWriter errr = new BufferedWriter(new FileWriter(error));
        int status = -1;
        String line = null;
        
        outo = new BufferedWriter(new FileWriter(output));
        
        // stderr is drained on its own thread while stdout is read, so a child that fills the
        // stderr pipe first does not block both sides.
        FutureTask<Void> errCopy = new FutureTask<Void>(() -> {
            String errLine = null;
            while ((errLine = serr.readLine()) != null) {
                errr.write(errLine);
                errr.newLine();
            }
            return null;
        });
        new Thread(errCopy).start();
        // This loop ends only when the child closes its stdout, usually at exit.
        while ((line = sout.readLine()) != null) {
            outo.write(line);
            outo.newLine();
        }
        
        try {
            // `get` waits for the stderr copy to finish and makes its writes visible to this
            // thread before `errr` is closed. A failure in the copier is rethrown as an
            // `IOException` carrying its cause.
            errCopy.get();
        } catch (ExecutionException ex) {
            throw new IOException(ex.getCause());
        } catch (InterruptedException ex) {
            throw new NativeException("The execution was interrupted ", ex);
        }
        
        if (outo != null) {
            outo.flush();
            outo.close();
        }
        if (errr != null) {
            errr.flush();
            errr.close();
        }
        
        // By this point both streams are at end of input, so `waitFor` only collects the exit
        // code, which replaces the initial -1.
        try {
            status = process.waitFor();
        } catch (InterruptedException ex) {
            throw new NativeException("The execution was interrupted ", ex);
        }
        
        return new NativeResult(status, directory, output, error);
    }
}
