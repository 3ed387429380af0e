/*
 * Converts corba_profile_t between its Java form and CORBA streams or Any values, and builds its
 * TypeCode once. The wire order is last_in, last_inout, last_out, the parameters sequence via
 * SeqCorbaData_tHelper, dietReqID, then estim via corba_estimation_tHelper. read, write and the
 * member list in type() all follow that order. No path string is sent, unlike the two descriptor
 * records.
 */
package diet.corba;

public abstract class corba_profile_tHelper {
    private static String _id = "IDL:corba_profile_t/corba_profile_t:1.0";

    /**
     * Writes the value into a scratch stream, tags the Any with this TypeCode and has the Any read
     * the bytes back.
     */
    public static void insert(org.omg.CORBA.Any a, corba_profile_t that) {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
        a.type(type());
        write(out, that);
        a.read_value(out.create_input_stream(), type());
    }

    public static corba_profile_t extract(org.omg.CORBA.Any a) {
        return read(a.create_input_stream());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    private static boolean __active = false;

    public static synchronized org.omg.CORBA.TypeCode type() {
        if (__typeCode == null) {
            synchronized (org.omg.CORBA.TypeCode.class) {
                if (__typeCode == null) {
                    // Set only while the build is in progress; a nested call for the same struct
                    // gets a recursive TypeCode keyed by _id.
                    if (__active) {
                        return org.omg.CORBA.ORB.init().create_recursive_tc(_id);
                    }
                    __active = true;
                    org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember[6];
                    org.omg.CORBA.TypeCode _tcOf_members0 = null;
                    _tcOf_members0 = org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_long);
                    _members0[0] = new org.omg.CORBA.StructMember("last_in", _tcOf_members0, null);
                    _tcOf_members0 = org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_long);
                    _members0[1] = new org.omg.CORBA.StructMember("last_inout", _tcOf_members0, null);
                    _tcOf_members0 = org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_long);
                    _members0[2] = new org.omg.CORBA.StructMember("last_out", _tcOf_members0, null);
                    _tcOf_members0 = corba_data_tHelper.type();
                    _tcOf_members0 = org.omg.CORBA.ORB.init().create_sequence_tc(0, _tcOf_members0);
                    // parameters is typed as the SeqCorbaData_t alias over an unbounded sequence
                    // of corba_data_t.
                    _tcOf_members0 = org.omg.CORBA.ORB.init().create_alias_tc(SeqCorbaData_tHelper.id(), "SeqCorbaData_t", _tcOf_members0);
                    _members0[3] = new org.omg.CORBA.StructMember("parameters", _tcOf_members0, null);
                    // dietReqID is declared unsigned but held in a Java int, so ids above
                    // 2147483647 read back as negative numbers, e.g. 4294967295 becomes -1.
                    _tcOf_members0 = org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_ulong);
                    _members0[4] = new org.omg.CORBA.StructMember("dietReqID", _tcOf_members0, null);
                    _tcOf_members0 = corba_estimation_tHelper.type();
                    _members0[5] = new org.omg.CORBA.StructMember("estim", _tcOf_members0, null);
                    __typeCode = org.omg.CORBA.ORB.init().create_struct_tc(corba_profile_tHelper.id(), "corba_profile_t", _members0);
                    __active = false;
                }
            }
        }
        return __typeCode;
    }

    public static String id() {
        return _id;
    }

    /**
     * Allocates a new record and fills each field in wire order.
     */
    public static corba_profile_t read(org.omg.CORBA.portable.InputStream istream) {
        corba_profile_t value = new corba_profile_t();
        value.last_in = istream.read_long();
        value.last_inout = istream.read_long();
        value.last_out = istream.read_long();
        value.parameters = SeqCorbaData_tHelper.read(istream);
        value.dietReqID = istream.read_ulong();
        value.estim = corba_estimation_tHelper.read(istream);
        return value;
    }

    /**
     * Writes in the same field order read expects; dietReqID goes out as its 32 bits unchanged.
     */
    public static void write(org.omg.CORBA.portable.OutputStream ostream, corba_profile_t value) {
        ostream.write_long(value.last_in);
        ostream.write_long(value.last_inout);
        ostream.write_long(value.last_out);
        SeqCorbaData_tHelper.write(ostream, value.parameters);
        ostream.write_ulong(value.dietReqID);
        corba_estimation_tHelper.write(ostream, value.estim);
    }
}
