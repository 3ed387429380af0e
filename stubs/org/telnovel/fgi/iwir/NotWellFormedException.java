/*
 * Stand-in for the IWIR library (org.telnovel.fgi.iwir), which no registry serves: thrown when a
 * document fails its checks before it is written.
 */
package org.telnovel.fgi.iwir;

public class NotWellFormedException extends Exception {

	private static final long serialVersionUID = 1L;

	public NotWellFormedException(String message) {
		super(message);
	}
}
