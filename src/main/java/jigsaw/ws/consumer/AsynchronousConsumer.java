package jigsaw.ws.consumer;

import java.net.URI;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.wsdl.WSDLException;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.Dispatch;
import javax.xml.ws.WebServiceException;

import jigsaw.ws.Element;
import jigsaw.ws.Header;

/**
 * One handler is kept per consumer; a new invoke replaces it with a fresh one, keeping its timeout,
 * once the previous call is done.
 */
public class AsynchronousConsumer extends Consumer {

    private CallbackHandler handler;

    public AsynchronousConsumer(URI uri) throws WSDLException {
        super(uri);
    }

    public AsynchronousConsumer(URI uri, CallbackHandler handler) throws WSDLException {
        super(uri);
        this.handler = handler;
    }

    public AsynchronousConsumer(URI uri, QName service) throws WSDLException {
        super(uri, service);
    }

    public AsynchronousConsumer(URI uri, QName service, CallbackHandler handler) throws WSDLException {
        super(uri, service);
        this.handler = handler;
    }

    public AsynchronousConsumer(URI uri, QName service, String port) throws WSDLException {
        super(uri, service, port);
    }

    public AsynchronousConsumer(URI uri, QName service, String port, CallbackHandler handler) throws WSDLException {
        super(uri, service, port);
        this.handler = handler;
    }

    public CallbackHandler getCallbackHandler()
    {
    	return handler;
    }
    
    /**
     * Invokes the operation asynchronously without arguments.
     * @param operation the name of the operation.
     * @throws SOAPException on SOAP exception to be thrown.
     * @throws WebServiceException on web service exception to be thrown.
     */
    public void invoke(String operation) throws SOAPException, WebServiceException {
        invoke(operation, null);
    }

    /**
     * Invokes the operation asynchronously with arguments.
     * @param operation the name of the operation.
     * @param values the values of the parameters (may be null).
     * @throws SOAPException on SOAP exception to be thrown.
     * @throws WebServiceException on web service exception to be thrown.
     */
    public void invoke(String operation, Element values) throws SOAPException, WebServiceException {
        invoke(operation, values, null);
    }

    /**
     * Invokes the operation asynchronously with arguments and headers.
     * @param operation the name of the operation.
     * @param values the values of the parameters (may be null).
     * @param headers the values of the headers (may be null).
     * @throws SOAPException on SOAP exception to be thrown.
     * @throws WebServiceException on web service exception to be thrown.
     */
    public void invoke(String operation, Element values, List<Header> headers) throws SOAPException, WebServiceException {
        Dispatch<SOAPMessage> dispatch = prepareDispatch(operation);
        SOAPMessage request = prepareRequest(operation, values, headers);
        // starts the invocation without blocking
        if (handler == null || handler.isDone()) {
            long timeout = handler == null ? CallbackHandler.DEFAULT_TIMEOUT : handler.getTimeout();
            handler = new CallbackHandler();
            handler.setTimeout(timeout);
        }
        dispatch.invokeAsync(request, handler);
    }

    /**
     * Tests if the execution is done.
     * @return true if the execution is done, false otherwise.
     */
    public boolean isDone() {
        // Before any invoke with a default handler, this reports false instead of failing.
        return handler == null ? false : handler.isDone();
    }

    /**
     * Returns the value of the asynchronous invocation result.
     * @param operation the name of the operation.
     * @return the value of the result (may be empty).
     * @throws ExecutionException if the computation threw an exception.
     */
    public Element getResponse(String operation) throws ExecutionException, SOAPException {
        Element sequence = getResponseSequence(operation);
        // getMessage blocks until the handler is signalled, so the failure check below only runs
        // once the call has finished.
        SOAPMessage message = handler.getMessage();        
        if (handler.isFailed())
            throw new SOAPException("WS operation execution failed", handler.getFailure());
        // The expected output sequence from the WSDL drives unmarshalling of the received message.
        return Serializer.unmarshallMessage(sequence, message);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Element dispatch(String operation, Element values, List<Header> headers) throws SOAPException, WebServiceException {
        // This dispatch blocks until the response arrives, so it behaves synchronously despite
        // using invokeAsync.
        invoke(operation, values, headers);
        Element response = null;
        try {
            response = getResponse(operation);
        } catch (ExecutionException ex) {
            throw new SOAPException("WS exception failure", ex);
        }
        return response;
    }   
}
