package fr.callalin.i3s.moteur2.log;

import java.io.PrintStream;

/**
 * Engine log: messages at or below the log level are printed on the standard output, warnings
 * and errors on the error output.
 */
public class Log {
	private int level;
	private PrintStream out = System.out;
	private PrintStream err = System.err;

	public Log() {
		// Default level 1 prints only messages of level 1 or lower.
		this(1);
	}

	public Log(int level) {
		this.level = level;
	}

	public int getLogLevel() {
		return level;
	}

	public void print(String message) {
		print(1, message);
	}

	/**
	 * A message prints only when its level is at most the log level.
	 */
	public synchronized void print(int level, String message) {
		if (level <= this.level)
			out.println(message);
	}

	public synchronized void print(Throwable e) {
		err.println(e.toString());
		// Stack traces are printed from level 5 up.
		if (level >= 5)
			e.printStackTrace(err);
	}

	public synchronized void warning(String message) {
		err.println("Warning: " + message);
	}

	public synchronized void warning(String message, Throwable e) {
		err.println("Warning: " + message + ": " + e);
	}

	/**
	 * Reports a fatal error and stops the program.
	 */
	public void exit(String message) {
		// Only the printing holds the lock. System.exit runs outside it, so shutdown hooks that
		// log through this object are not blocked.
		synchronized (this) {
			err.println("Error: " + message);
		}
		System.exit(1);
	}

	public void exit(Throwable e) {
		synchronized (this) {
			err.println("Error: " + e);
			e.printStackTrace(err);
		}
		System.exit(1);
	}
}
