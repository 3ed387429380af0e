/*
 * Stand-in for the gLite VOMS API's VOMSException (not served by any registry): unchecked failure
 * to load credentials or to obtain a VOMS attribute certificate.
 */
package org.glite.voms.contact;

public class VOMSException extends RuntimeException {

    public VOMSException(String message) {
        super(message);
    }

    public VOMSException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
