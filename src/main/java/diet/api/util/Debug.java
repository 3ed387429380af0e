package diet.api.util;

/**
 * Error reports of the DIET classes. They are printed on the standard error and the caller goes
 * on; the value given with a message is only shown with it.
 */
public class Debug {

	/**
	 * Nothing is thrown and the process goes on, so each caller must return its own error code
	 * afterwards.
	 */
	public static void error(String message, int value) {
		System.err.println("DIET ERROR: " + message + " (" + value + ")");
	}

	public static void srvtError(String message) {
		System.err.println("DIET SERVICE TABLE ERROR: " + message);
	}

	public static void internalError(String message, int value) {
		System.err.println("DIET INTERNAL ERROR: " + message + " (" + value + ")");
	}
}
