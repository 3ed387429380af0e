package fr.callalin.i3s.moteur2.plugins;

import fr.callalin.i3s.moteur2.services.WebServiceDescription;

import java.util.List;

/**
 * A plugin listing the web services of a repository.
 */
public interface RepositoryInterface {

	/**
	 * Thrown by refresh and getServices; it carries only a message.
	 */
	class ConnectionException extends Exception {
		public ConnectionException(String message) {
			super(message);
		}
	}

	void refresh() throws ConnectionException;

	List<WebServiceDescription> getServices() throws ConnectionException;
}
