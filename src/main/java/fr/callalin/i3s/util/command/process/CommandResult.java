/*
 * Holds a process's exit status together with its sandbox, output and error files; every field has
 * a getter and a setter.
 */
package fr.callalin.i3s.util.command.process;

import java.io.File;

public class CommandResult {
	private File error;
	private File output;
	private File sandbox;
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

	/**
	 * The argument order (status, sandbox, output, error) differs from the field order.
	 */
	public CommandResult(int status, File sandbox, File output, File error) {
		this.error = error;
		this.sandbox = sandbox;
		this.output = output;
		this.status = status;
	}
}
