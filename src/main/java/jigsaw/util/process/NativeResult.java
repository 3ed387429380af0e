/*
 * Mutable holder for the outcome of one `Native.call`: the exit status, the directory used, and
 * the files holding captured stdout and stderr.
 */
package jigsaw.util.process;

import java.io.File;

public class NativeResult {
    private File error;
    private File output;
    /**
     * The directory the capture files were written to; when the caller gave none, this is
     * `java.io.tmpdir`.
     */
    private File sandbox;
    /**
     * The child's exit code as returned by `Process.waitFor`.
     */
    private int status;
    
    public File getError() {
        return error;
    }
    
    public void setError(File error) {
        this.error = error;
    }
    
    public File getSandbox() {
        return sandbox;
    }
    
    public void setSandbox(File sandbox) {
        this.sandbox = sandbox;
    }
    
    public File getOutput() {
        return output;
    }
    
    public void setOutput(File output) {
        this.output = output;
    }
    
    public int getStatus() {
        return status;
    }
    
    public void setStatus(int status) {
        this.status = status;
    }
    
    public NativeResult(int status, File sandbox, File output, File error) {
        this.error = error;
        this.sandbox = sandbox;
        this.output = output;
        this.status = status;
    }
}
