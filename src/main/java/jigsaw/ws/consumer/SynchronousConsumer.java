package jigsaw.ws.consumer;

import java.net.URI;
import java.util.List;

import javax.wsdl.WSDLException;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.Dispatch;
import javax.xml.ws.WebServiceException;

import jigsaw.ws.Element;
import jigsaw.ws.Header;

/**
 * A WSDL client with SOAP service. Supports only a Request/Response message
 * exchange pattern.
 */
public class SynchronousConsumer extends Consumer {

    /**
     * Create a new instance of the consumer.
     * 
     * @param wsdlURI
     *            the URI to WSDL, could be online or offline (file://)
     * @throws WSDLException
     *             if a parsing error occurs
     */
    public SynchronousConsumer(URI wsdlURI) throws WSDLException {
        super(wsdlURI);
    }

    /**
     * Creates a new instance of the consumer.
     * 
     * @param wsdlURI
     *            the URI to WSDL, could be online or offline (file://)
     * @param service
     *            the name of a service to use from WSDL
     * @throws WSDLException
     *             if a parsing error occurs
     */
    public SynchronousConsumer(URI wsdlURI, QName service) throws WSDLException {
        super(wsdlURI, service);
    }

    /**
     * Creates a new instance of the consumer.
     * 
     * @param wsdlURI
     *            the URI to WSDL, could be online or offline (file://)
     * @param service
     *            the name of a service to use from WSDL
     * @param port
     *            the name of a port to use from WSDL
     * @throws WSDLException
     *             if a parsing error occurs
     */
    public SynchronousConsumer(URI wsdlURI, QName service, String port) throws WSDLException {
        super(wsdlURI, service, port);
    }

    /**
     * Create a SOAP dispatch, set the input data into the request message and
     * perform an <tt>operation</tt>. After that receive a response message
     * (output) and return a value as a instance of {@link jigsaw.ws.Element}.
     * Or could dispatch a fault - an instance of {@link WebServiceException}.
     * 
     * @param operation
     *            the name of a WSDL operation to perform
     * @param values
     *            the input data of the request message
     * @param headers
     *            a header element to set into the output message
     * @return a response as a instance of {@link jigsaw.ws.Element}, could be
     *         <tt>null</tt>
     * @throws SOAPException
     * @throws WebServiceException
     */
    @Override
    public Element dispatch(String operation, Element values,
            List<Header> headers) throws SOAPException, WebServiceException {
        // The dispatch and request are built from the same operation name, and the expected
        // response sequence from getResponseSequence drives how repeated response elements are
        // grouped.
        Dispatch<SOAPMessage> dispatch = prepareDispatch(operation);
        SOAPMessage request = prepareRequest(operation, values, headers);
        // Blocks until the response arrives; a SOAP fault surfaces as a WebServiceException rather
        // than a returned message.
        SOAPMessage response = dispatch.invoke(request);
        Element sequence = getResponseSequence(operation);
        // Returns null when the response body carries no items.
        return Serializer.unmarshallMessage(sequence, response);
    }
}
