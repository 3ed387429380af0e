package jigsaw.ws.consumer;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.List;

import javax.wsdl.WSDLException;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.Dispatch;
import javax.xml.ws.WebServiceException;

import jigsaw.ws.Element;
import jigsaw.ws.Header;
import jigsaw.ws.parser.WSDLParser;

/**
 * Implements a SOAP Operation invocation through a JAX-WS Dispatch object.
 * 
 */
public abstract class Consumer {

    /**
     * The URI that leads to the WSDL file.
     */
    protected URI uri;
    /**
     * The QName of the WS service.
     */
    protected QName service;
    /**
     * The name of the port of the WS service.
     */
    protected String port;
    private WSDLParser parser;

    /**
     * {@link Consumer} basiv constructor that creates a consumer from the URI
     * of its WSDL file.
     * The service and port are those given by the WSDL parser.
     * @param uri the URI of the WSDL file.
     * @throws WSDLException on WSDL exception thrown.
     */
    public Consumer(URI uri) throws WSDLException    {
        // Parsers come from a cache keyed by the WSDL URI, so consumers for the same URI share one
        // parser.
        this.parser = WSDLParserCacheManager.getWSDLParser(uri);
        this.uri = uri;
        service = parser.getService();
        port = parser.getPort();
    }

    /**
     * {@link Consumer} constructor that creates a consumer from the URI
     * of its WSDL file and knowing the service.
     * The port is the one given by the WSDL parser.
     * @param uri the URI of the WSDL file.
     * @param service the QName of the WS service to use.
     * @throws WSDLException on WSDL exception thrown.
     */
    public Consumer(URI uri, QName service) throws WSDLException {
        this.parser = WSDLParserCacheManager.getWSDLParser(uri);
        this.uri = uri;
        this.service = service;
        port = parser.getPort();
    }

    /**
     * {@link Consumer} complete constructor that creates a consumer from the URI
     * of its WSDL file and knowing the service and port.
     * @param uri the URI of the WSDL file
     * @param service the QName of the WS service to use.
     * @param port the label of the port.
     * @throws WSDLException on WSDL exception thrown.
     */
    public Consumer(URI uri, QName service, String port) throws WSDLException {
        this.parser = WSDLParserCacheManager.getWSDLParser(uri);
        this.uri = uri;
        this.service = service;
        this.port = port;
    }

    /**
     * Invokes a web service operation.
     * @param operation the name of the operation to be called.
     * @return the result of the dispatch to the op operation (may be empty).
     * @throws SOAPException on SOAP exception thrown.
     * @throws WebServiceException on web service exception thrown.
     */
    public final Element dispatch(String operation) throws SOAPException, WebServiceException {
        return dispatch(operation, null);
    }

    /**
     * Invokes a web service operation.
     * @param operation the name of the operation to be called.
     * @param values the values of the operations parameters (may be null).
     * @return the result of the dispatch to the op operation (may be empty).
     * @throws SOAPException on SOAP exception thrown.
     * @throws WebServiceException on web service exception thrown.
     */
    public final Element dispatch(String operation, Element values) throws SOAPException, WebServiceException {
        return dispatch(operation, values, null);
    }

    /**
     * Invokes a web service operation.
     * @param operation the name of the operation to be called.
     * @param values the values of the operations parameters (may be null).
     * @param headers the conditions to be respected (may be null).
     * @return the result of the dispatch to the op operation (may be empty).
     * @throws SOAPException on SOAP exception thrown.
     * @throws WebServiceException on web service exception thrown.
     */
    public abstract Element dispatch(String operation, Element values, List<Header> headers) throws SOAPException, WebServiceException;

    /**
     * Creates the dispatch object that makes the marshalling and the unmarshalling possible for the
     * input and output elements of a given operation.
     * @param operation the name of the operation to be called.
     * @return the dispatch object.
     * @throws WebServiceException on web service exception thrown.
     */
    protected Dispatch<SOAPMessage> prepareDispatch(String operation) throws WebServiceException {
        URL url = null;
        try {
            // The endpoint address is taken from the parser's base URI, not from the WSDL URI
            // given to the constructor.
            url = parser.getBaseURI().toURL();
        } catch (MalformedURLException ex) {
            throw new WebServiceException(ex.getMessage(), ex);
        }
        QName portType = parser.getPortType(service, port);        
        // prepares the dispatch
        return Serializer.createDispatch(url, service, port, portType, operation);
    }

    /**
     * Fills the soapBody of a SOAP message corresponding to the call to the operation.
     * @param operation the name of the operation to be called.
     * @param values the values of the operations parameters (may be null).
     * @param headers the conditions to be respected (may be null).
     * @return the message of the request body to be sent.
     * @throws SOAPException on SOAP exception thrown.
     */
    protected SOAPMessage prepareRequest(String operation, Element values, List<Header> headers) throws SOAPException {
        // The prefix is the first three characters of the operation name, or the whole name when it
        // is shorter than three characters; for example "getQuote" gets
        // prefix "get".
        QName operationQName = new QName(service.getNamespaceURI(), operation, operation.substring(0, Math.min(3, operation.length())));
        return Serializer.marshallMessage(operationQName, values, headers);
    }    
    
    /**
     * Provides the list of the output part of an operation.
     * @param operation the operation to be studied.
     * @return the list of the output part elements of the operation.
     */
    public Element getResponseSequence(String operation) {
        return parser.getResponseSequence(operation);
    }
}
