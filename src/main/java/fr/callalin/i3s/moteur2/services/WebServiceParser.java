package fr.callalin.i3s.moteur2.services;

import fr.callalin.i3s.moteur2.processor.InputPort;
import fr.callalin.i3s.moteur2.processor.OutputPort;
import fr.callalin.i3s.moteur2.processor.Processor;

import java.net.URI;
import java.util.HashMap;
import java.util.List;

import javax.wsdl.WSDLException;

import jigsaw.ws.Element;
import jigsaw.ws.parser.WSDLParser;

/**
 * Un ensemble de wrappers au-dessus de Grappa pour appeler les mêmes 
 * fonctions directement avec une URI. Garde une table des dialogues déjà
 * créés (pour offrir l'introspection sur plusieurs services en même temps;
 * appeler Grappa à chaque fois nécessite de se reconnecter au service).
 * <URI, WSDLParser> 
 */
public class WebServiceParser {
	// pour garder en cache les services déjà consultés et les operations correspondantes
	private static HashMap<URI, WSDLParser> parsers=null;
	private static HashMap<URI, List<String>> operations;
	
	/** Obtenir un WSDLParser sur un service, identifié par son URI
	 * @param wsdl l'URI du service
	 * @return le WSDLParser permettant l'interrogation du service, ou l'interface du service. */
	public static WSDLParser getParser(URI wsdl) throws WSDLException {
		// Both caches are created together, so operations is non-null whenever parsers is.
		if (parsers == null) {
			parsers = new HashMap<URI, WSDLParser>();
			operations = new HashMap<URI, List<String>>();
		}
		// look before into the cache of already discovered interfaces
		WSDLParser alreadyParsed = parsers.get(wsdl);
		// A failed parse throws before anything is cached, so the next call retries it.
		if (alreadyParsed == null) {
			alreadyParsed = new WSDLParser(wsdl);
			parsers.put(wsdl, alreadyParsed);
			// Operations are captured once, at the first parse, and never refreshed afterwards.
			operations.put(wsdl, alreadyParsed.getOperations());
		}
		return alreadyParsed;
	}
	/** Obtenir le document XML décrivant une opération d'appel à un service.
	 * @param wsdl L'URI WSDL du service examiné
	 * @param operation Le nom d'une opération publiée par ce service
	 * @return Un arbre XML d'éléments découverts récursivement, du style 
	 *   "inputs" -> "int1" -> "int" ; "int1" -> "int2" -> "int"
	 *   NB: ne montre que l'opération demandée (au lieu de proposer toutes les
	 *   opérations possibles dans une structure enveloppante). */
	public static Element getRequestSequence(URI wsdl, String operation) throws WSDLException {
		WSDLParser alreadyParsed = getParser(wsdl);
		return alreadyParsed.getRequestSequence(operation);
	}
	/** Extraire les paramètres d'entrée d'un service, avec mise en cache
	 * des interfaces déjà examinées lors d'une utilisation précédente.
	 * @param service le service Web pour lequel on déclenche l'introspection
	 * @param operation le nom de l'opération appelée sur ce service quand il
	 *   est invoqué
	 * @return l'arbre d'éléments */
	public static Element getRequestSequence(WebServiceDescription service, String operation) throws WSDLException {
		WSDLParser alreadyParsed = getParser(service.getWSDL());
		return alreadyParsed.getRequestSequence(operation);
	}

	/** Obtenir le document XML décrivant le résultat de service.
	 * @param wsdl L'URI WSDL du service examiné
	 * @param operation Le nom d'une opération publiée par ce service
	 * @return Un arbre XML d'éléments découverts récursivement, du style 
	 *   "outputs" -> "out1" -> "out" ; "out1" -> "out2" -> "out"
	 *   NB: ne montre que l'opération demandée (au lieu de proposer toutes les
	 *   opérations possibles dans une structure enveloppante). */
	public static Element getResponseSequence(URI wsdl, String operation) throws WSDLException {
		WSDLParser alreadyParsed = getParser(wsdl);
		return alreadyParsed.getResponseSequence(operation);
	}
	/** Extraire les paramètres de sortie d'un service, avec mise en cache
	 * des interfaces déjà examinées lors d'une utilisation précédente.
	 * @param service le service Web pour lequel on déclenche l'introspection
	 * @param operation le nom de l'opération appelée sur ce service quand il
	 *   est invoqué
	 * @return l'arbre d'éléments */
	public static Element getResponseSequence(WebServiceDescription service, String operation) throws WSDLException {
		WSDLParser alreadyParsed = getParser(service.getWSDL());
		return alreadyParsed.getResponseSequence(operation);
	}
	
	/**
	 * Extraire les nom des opérations qui peuvent être appelées sur un service,
	 * en mettant à jour la liste des services en cache si nécessaire.
	 */
	public static List<String> getOperations(URI wsdl) throws WSDLException {
		// Called only for its side effect of filling the operations cache.
		getParser(wsdl);
		return operations.get(wsdl);
	}
	/**
	 * Extraire les nom des opérations qui peuvent être appelées sur un service,
	 * en mettant à jour la liste des services en cache si nécessaire.
	 */
	public static List<String> getOperations(WebServiceDescription ws) throws WSDLException {
		return getOperations(ws.getWSDL());
	}
	/**
	 * Never triggers a parse. Returns null when no WSDL has been parsed yet, or this one hasn't.
	 */
	public static List<String> getCachedOperations(WebServiceDescription ws) {
		if (operations == null) return null;
		return operations.get(ws.getWSDL());
	}

	/**
	 * Détecter le type d'un noeud d'un document XML décrivant une opération
	 * WSDL, comme récupéré auprès d'un WSDLParser. Il y a autant de types
	 * d'éléments que de types simples dans une opération Web Service.
	 * @param el l'élément accepté à l'entrée ou produit à la sortie d'un service
	 * @return une Class Java donnant une implémentation de ce type.
	 */
	public static Class getType(jigsaw.ws.Element el) {
		// Maps XSD simple-type local names; any other type, complex ones included, falls back to
		// String.
		Class type=null;
		String typename = el.getType().getLocalPart();
	    if (typename.equals("string")) type = String.class;
	    else if (typename.equals("int")) type = Integer.class;
	    else if (typename.equals("double")) type = Double.class;
	    else if (typename.equals("anyURI")) type = URI.class;
	    else {
	    	type = String.class;
	    }
	    return type;
	}
	/**
	 * Créer des entrées à partir d'éléments de description de schema d'entrées
	 * @param p le processeur sur lequel on place les ports
	 * @param el l'arbre des éléments d'entrée à maper
	 */
	public static void createInputs(Processor p, jigsaw.ws.Element el) {
	    // The root element never becomes a port; only its leaf descendants do. A null tree adds
	    // nothing.
	    if (el == null) return;
		if (el.hasChildren()) 
		  for (jigsaw.ws.Element e: el.getChildren()) recursiveCreateInputs(p, e);		
	}
	/** Descente récursive pour créer les feuilles des entrées à créer */
	private static void recursiveCreateInputs(Processor p, jigsaw.ws.Element el) {
		if (el.hasChildren()) 
			  for (jigsaw.ws.Element e: el.getChildren()) recursiveCreateInputs(p, e);
		else {
			// Unnamed leaves are skipped. An existing port with the same name is kept, so the
			// first leaf wins.
			if (el.getName()==null) return;
			if (p.getInputPort(el.getName()) == null) {
				// The element's dimension is narrowed to int.
				p.addInputPort(new InputPort(el.getName(), 
										     p.getWorkflow(), 
										     (int) el.getDimension(), 
										     getType(el)));
			}
		}
	}
	/**
	 * Créer des sorties à partir d'éléments de description de schema de sortie
	 * @param p le processeur sur lequel on place les ports
	 * @param el l'arbre des éléments de sortie à maper
	 */
	public static void createOutputs(fr.callalin.i3s.moteur2.processor.Processor p, jigsaw.ws.Element el) {
		// Unlike createInputs, el must be non-null, and a root that is itself a leaf becomes an
		// output port.
		if (el.hasChildren()) 
			  for (jigsaw.ws.Element e: el.getChildren()) createOutputs(p, e);
			else {
				if (el.getName()==null) return;
				if (p.getOutputPort(el.getName()) == null) {
					p.addOutputPort(new OutputPort(el.getName(), 
												   p.getWorkflow(), 
												   (int) el.getDimension(),
												   getType(el)));
			   }
		 }	
	}
}
