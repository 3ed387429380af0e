/*
 * Record of a SeD object reference, a host name string and an int port, left null or zero by the
 * default constructor.
 */
package diet.corba;

public final class corba_server_t implements org.omg.CORBA.portable.IDLEntity {
    public SeD ior = null;
    public String hostName = null;
    public int port = (int) 0;

    public corba_server_t() {
    }

    public corba_server_t(SeD _ior, String _hostName, int _port) {
        ior = _ior;
        hostName = _hostName;
        port = _port;
    } // ctor
} // class corba_server_t
