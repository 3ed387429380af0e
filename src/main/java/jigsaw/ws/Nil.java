/*
 * Three-valued nil flag; every new Element starts at UNDEFINED.
 */
package jigsaw.ws;

public enum Nil {

	FALSE,
	TRUE,
	UNDEFINED
}
