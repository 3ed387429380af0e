package fr.callalin.i3s.moteur2.services;

import java.util.ArrayList;

/** 
 * An alternate implementation of the DefaultRepository, a repository anchor
 * designed to store locally cached web service descriptions instead of 
 * performing a HTML search of names.
*/
public class LocalRepository extends DefaultRepository {
	/**
	 * The list exists from the start, so getServices returns it without calling refresh, which
	 * would need a server this instance lacks.
	 */
	public LocalRepository() {
		super();
		services = new ArrayList<WebServiceDescription>();
	}
	public void addService(WebServiceDescription service) {
		services.add(service);
	}
	public void removeService(WebServiceDescription service) {
		services.remove(service);
	}
	public String toString() { return "<custom services list>"; }
}
