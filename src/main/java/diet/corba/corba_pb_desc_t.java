/*
 * Plain data record for a problem description: a path string, three ints and an array of parameter
 * descriptors, all null or zero after the default constructor.
 */
package diet.corba;

public final class corba_pb_desc_t implements org.omg.CORBA.portable.IDLEntity {
    public String path = null;
    public int last_in = (int) 0;
    public int last_inout = (int) 0;
    public int last_out = (int) 0;
    public corba_data_desc_t param_desc[] = null;

    public corba_pb_desc_t() {
    }

    public corba_pb_desc_t(String _path, int _last_in, int _last_inout, int _last_out, corba_data_desc_t[] _param_desc) {
        path = _path;
        last_in = _last_in;
        last_inout = _last_inout;
        last_out = _last_out;
        param_desc = _param_desc;
    } // ctor
} // class corba_pb_desc_t
