/*
 * Pairs a corba_server_t with a corba_estimation_t; the default constructor leaves both references
 * null.
 */
package diet.corba;

public final class corba_server_estimation_t implements org.omg.CORBA.portable.IDLEntity {
    public corba_server_t loc = null;
    public corba_estimation_t estim = null;

    public corba_server_estimation_t() {
    }

    public corba_server_estimation_t(corba_server_t _loc, corba_estimation_t _estim) {
        loc = _loc;
        estim = _estim;
    } // ctor
} // class corba_server_estimation_t
