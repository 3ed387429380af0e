/*
 * Wires a child process to two temporary files and runs it. The constructor creates both files,
 * registers a FileConsumer on each as the output and error sinks, and switches the starter to
 * asynchronous mode. run hands the task built from the command words to a new ProcessExecutor and
 * then shuts that executor down, and the finished callback keeps the exit code.
 */
package fr.callalin.i3s.util.command;

import fr.callalin.i3s.util.command.process.FileConsumer;
import fr.callalin.i3s.util.command.process.ProcessException;
import fr.callalin.i3s.util.command.process.ProcessExecutor;
import fr.callalin.i3s.util.command.process.ProcessStarter;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a list of command words as a process, writing its standard output and error to newly
 * created temporary files.
 */
public class Command extends ProcessStarter {

    private File error;
    /**
     * Initialised at declaration, so it already exists when the constructor body passes it to its
     * FileConsumer.
     */
    private File output = tempFile(".out");
    private File sandbox;
    private int status;
    private List<String> command;


    public Command() {
        this.error = tempFile(".err");
        this.command = new ArrayList<String>();
        setAsynchronous(true);
        setOutput(new FileConsumer(output));
        setError(new FileConsumer(error));

    }

    public Command( List<String> command) {
        // Delegates so the temporary files and consumers are set up; the caller's list then
        // replaces the empty one by reference, not by copy.
        this();
        this.command = command;
    }

    public int run() throws IOException, InterruptedException, ProcessException {
        ProcessExecutor exec = new ProcessExecutor();

        exec.execute(getProcessTask(command));
        exec.shutdownNow();

        return 0;
    }

    public File getOutput() {
        return output;
    }

    public File getError() {
        return error;
    }

    @Override
    protected void finished(int returnCode) throws ProcessException {
        // Keeps the exit code reported by ProcessStarter once the process ends.
        status = returnCode;
    }

    @Override
    protected void finished(Exception exception) throws ProcessException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Creates the file in the default temporary directory with the prefix "std"; the IOException
     * is wrapped so this can run in a field initialiser.
     */
    private static File tempFile(String suffix) {
        try {
            return Files.createTempFile("std", suffix).toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
