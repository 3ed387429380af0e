/*
 * Data record for a request: an int request id, a problem description, a scheduler carried as a
 * string and an int max_srv. All are null or zero until set.
 */
package diet.corba;

public final class corba_request_t implements org.omg.CORBA.portable.IDLEntity {
    public int reqID = (int) 0;
    public corba_pb_desc_t pb = null;
    public String serialized_scheduler = null;
    public int max_srv = (int) 0;

    public corba_request_t() {
    }

    public corba_request_t(int _reqID, corba_pb_desc_t _pb, String _serialized_scheduler, int _max_srv) {
        reqID = _reqID;
        pb = _pb;
        serialized_scheduler = _serialized_scheduler;
        max_srv = _max_srv;
    } // ctor
} // class corba_request_t
