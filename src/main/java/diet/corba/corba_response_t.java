/*
 * Data record pairing two int ids with an array of server estimations; the default constructor
 * leaves servers null.
 */
package diet.corba;

public final class corba_response_t implements org.omg.CORBA.portable.IDLEntity {
    public int reqID = (int) 0;
    public int myID = (int) 0;
    public corba_server_estimation_t servers[] = null;

    public corba_response_t() {
    }

    public corba_response_t(int _reqID, int _myID, corba_server_estimation_t[] _servers) {
        reqID = _reqID;
        myID = _myID;
        servers = _servers;
    } // ctor
} // class corba_response_t
