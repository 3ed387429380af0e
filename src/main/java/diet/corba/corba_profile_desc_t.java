/*
 * Data record for a profile description: a path, three ints, an array of argument descriptors and
 * one aggregator descriptor. corba_profile_desc_tHelper reads and writes these six fields in this
 * declared order, so an added field needs matching changes there.
 */
package diet.corba;

public final class corba_profile_desc_t implements org.omg.CORBA.portable.IDLEntity {
    public String path = null;
    public int last_in = (int) 0;
    public int last_inout = (int) 0;
    public int last_out = (int) 0;
    public corba_arg_desc_t param_desc[] = null;
    public corba_aggregator_desc_t aggregator = null;

    public corba_profile_desc_t() {
    }

    public corba_profile_desc_t(String _path, int _last_in, int _last_inout, int _last_out, corba_arg_desc_t[] _param_desc,
            corba_aggregator_desc_t _aggregator) {
        path = _path;
        last_in = _last_in;
        last_inout = _last_inout;
        last_out = _last_out;
        param_desc = _param_desc;
        aggregator = _aggregator;
    } // ctor
} // class corba_profile_desc_t
