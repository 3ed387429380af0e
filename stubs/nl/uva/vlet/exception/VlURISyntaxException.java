/*
 * Stand-in for the VL-e toolkit's VlURISyntaxException (not served by any registry): a location
 * that is no valid URI.
 */
package nl.uva.vlet.exception;

public class VlURISyntaxException extends VlException {

    public VlURISyntaxException(String message, Throwable cause) {
        super(message, cause);
    }
}
