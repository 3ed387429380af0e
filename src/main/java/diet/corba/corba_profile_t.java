/*
 * Data record for a call profile: three ints, an array of parameter data, a request id and an
 * estimation. corba_profile_tHelper marshals dietReqID as an unsigned 32-bit value, although it is
 * held here in a signed int.
 */
package diet.corba;

public final class corba_profile_t implements org.omg.CORBA.portable.IDLEntity {
    public int last_in = (int) 0;
    public int last_inout = (int) 0;
    public int last_out = (int) 0;
    public corba_data_t parameters[] = null;
    public int dietReqID = (int) 0;
    public corba_estimation_t estim = null;

    public corba_profile_t() {
    }

    public corba_profile_t(int _last_in, int _last_inout, int _last_out, corba_data_t[] _parameters, int _dietReqID, corba_estimation_t _estim) {
        last_in = _last_in;
        last_inout = _last_inout;
        last_out = _last_out;
        parameters = _parameters;
        dietReqID = _dietReqID;
        estim = _estim;
    } // ctor
} // class corba_profile_t
