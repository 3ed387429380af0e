/*
 * SAX exception that also records whether the document had been recognised as Scufl when the error
 * arose.
 */
package fr.callalin.i3s.moteur2.io;

import org.xml.sax.SAXException;

public class ScuflParseException extends SAXException {

	private boolean scuflformat;

	public ScuflParseException(boolean format, String err) {
		super(err);
		scuflformat = format;
	}

	public boolean isScuflFormat() {
		return scuflformat;
	}
}
