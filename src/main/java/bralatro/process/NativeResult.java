/*
 * Holds the outcome of a process run by Native.call: the exit code, the working directory, and the
 * files that standard output and standard error were copied into. The file fields are null when no
 * output or error name was passed to the call, and the AsString getters then return null instead
 * of reading. asString reads a whole file line by line into one string.
 */
package bralatro.process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * This class provides information about result of System Process Launcher
 */
public class NativeResult {

    private File error;
    private File output;
    private File directory;
    private int code;

    /**
     * Arguments come in the order exit code, working directory, output file, error file, matching
     * how Native.call builds the result.
     */
    public NativeResult(int status, File sandbox, File output, File error) {
        this.error = error;
        this.directory = sandbox;
        this.output = output;
        this.code = status;
    }

    public File getError() {
        return error;
    }

    public void setError(File error) {
        this.error = error;
    }

    public File getDirectory() {
        return directory;
    }

    public void setDirectory(File directory) {
        this.directory = directory;
    }

    public File getOutput() {
        return output;
    }

    public void setOutput(File output) {
        this.output = output;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Reads the file on each call, so the returned text reflects its contents at that moment.
     */
    public String getOutputAsString() throws IOException {
        return (this.output != null) ? asString(this.output) : null;
    }
    
    public String getErrorAsString() throws IOException {
        return (this.error != null) ? asString(this.error) : null;
    }

    /**
     * Returns the file content as String. The file should exist.
     * Lines end with the system line separator.
     * 
     * @param file the file to convert to String
     * @return the file content as String
     * @throws java.io.IOException
     */
    public static String asString(File file) throws IOException {

        StringBuilder buffer = new StringBuilder();
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;

        try {

            String newLine = System.getProperty("line.separator");
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);

            String line = null;
            // Every line, the last included, gets the separator: a file holding a and b on two
            // lines yields a, separator, b, separator.
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line).append(newLine);
            }

        } catch (FileNotFoundException ex) {
            // Both failures are rethrown as IOException whose message carries the canonical path,
            // keeping the original exception as the cause.
            throw new IOException("The file " + file.getCanonicalPath() + " does not exist!", ex);
        } catch (IOException ex) {
            throw new IOException("The file " + file.getCanonicalPath() + " cannot be read!", ex);
        } finally {
            if (fileReader != null) {
                fileReader.close();
            } else if (bufferedReader != null) {
                bufferedReader.close();
            }
        }

        return buffer.toString();
    }
}
