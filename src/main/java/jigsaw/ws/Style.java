package jigsaw.ws;

/**
 * Defines the SOAP operation invocation style.
 */
public enum Style {

	/**
	 * UNDEFINED is the default given to every new Element until a style is set.
	 */
	UNDEFINED,
	/**
	 * RPC-literal style.
	 * Parameters are not wrapped in their own element and are cccording to the encoding decclared in the WSDL description.
	 */
	BARE,
	/**
	 * Document-literal style.
	 * Parameters are wrapped in their own element according to the encoding declared in the WSDL description.
	 */
	WRAPPED} 
	
/*
 * 	Other styles:
 * 
RPC-bare
The message contains a sequence of parts. Each one is a named element (message-name + part-name), with the type of the part written as serialized object.

Document-bare
The messages contains only one part with arbitrary content.

Document-wrapped or simply document
The messages contain only one part. The part is an element or a complexType. The name of the XML element is executed on the wsdl:operation and the type is a XML Schema type definition.

RPC-wrapped
This combination does not exist.
 */
