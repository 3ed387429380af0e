/*
 * Marshals corba_profile_desc_t to and from CORBA streams and Any values, and builds its cached
 * TypeCode. write sends path, the three ints, the param_desc array and the aggregator in that
 * order. read consumes them in the same order, and type() lists its six members in it too. Unlike
 * corba_pb_desc_tHelper, param_desc has no alias type here: its length and elements are handled
 * inline, each element through corba_arg_desc_tHelper.
 */
package diet.corba;

public abstract class corba_profile_desc_tHelper {
    private static String _id = "IDL:corba_profile_desc_t/corba_profile_desc_t:1.0";

    /**
     * Encodes the struct into a scratch stream, sets the Any's TypeCode and reads the encoded
     * bytes back into the Any.
     */
    public static void insert(org.omg.CORBA.Any a, corba_profile_desc_t that) {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
        a.type(type());
        write(out, that);
        a.read_value(out.create_input_stream(), type());
    }

    public static corba_profile_desc_t extract(org.omg.CORBA.Any a) {
        return read(a.create_input_stream());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    private static boolean __active = false;

    public static synchronized org.omg.CORBA.TypeCode type() {
        if (__typeCode == null) {
            synchronized (org.omg.CORBA.TypeCode.class) {
                if (__typeCode == null) {
                    // Guard for recursive re-entry during the build: a nested call gets a
                    // recursive TypeCode for this id rather than starting a second build.
                    if (__active) {
                        return org.omg.CORBA.ORB.init().create_recursive_tc(_id);
                    }
                    __active = true;
                    org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember[6];
                    org.omg.CORBA.TypeCode _tcOf_members0 = null;
                    _tcOf_members0 = org.omg.CORBA.ORB.init().create_string_tc(0);
                    _members0[0] = new org.omg.CORBA.StructMember("path", _tcOf_members0, null);
                    _tcOf_members0 = org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_long);
                    _members0[1] = new org.omg.CORBA.StructMember("last_in", _tcOf_members0, null);
                    _tcOf_members0 = org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_long);
                    _members0[2] = new org.omg.CORBA.StructMember("last_inout", _tcOf_members0, null);
                    _tcOf_members0 = org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_long);
                    _members0[3] = new org.omg.CORBA.StructMember("last_out", _tcOf_members0, null);
                    _tcOf_members0 = corba_arg_desc_tHelper.type();
                    // Plain unbounded sequence of argument descriptors, with no alias wrapped
                    // around it.
                    _tcOf_members0 = org.omg.CORBA.ORB.init().create_sequence_tc(0, _tcOf_members0);
                    _members0[4] = new org.omg.CORBA.StructMember("param_desc", _tcOf_members0, null);
                    _tcOf_members0 = corba_aggregator_desc_tHelper.type();
                    _members0[5] = new org.omg.CORBA.StructMember("aggregator", _tcOf_members0, null);
                    __typeCode = org.omg.CORBA.ORB.init().create_struct_tc(corba_profile_desc_tHelper.id(), "corba_profile_desc_t", _members0);
                    __active = false;
                }
            }
        }
        return __typeCode;
    }

    public static String id() {
        return _id;
    }

    public static corba_profile_desc_t read(org.omg.CORBA.portable.InputStream istream) {
        corba_profile_desc_t value = new corba_profile_desc_t();
        value.path = istream.read_string();
        value.last_in = istream.read_long();
        value.last_inout = istream.read_long();
        value.last_out = istream.read_long();
        {
            // The element count comes first as a signed 32-bit int; a negative count makes the
            // array allocation throw NegativeArraySizeException.
            int _len0 = istream.read_long();
            value.param_desc = new corba_arg_desc_t[_len0];
            for (int _o1 = 0; _o1 < value.param_desc.length; ++_o1) {
                value.param_desc[_o1] = corba_arg_desc_tHelper.read(istream);
            }
        }
        // The aggregator follows the last array element, so the loop must consume exactly the
        // counted elements before it.
        value.aggregator = corba_aggregator_desc_tHelper.read(istream);
        return value;
    }

    public static void write(org.omg.CORBA.portable.OutputStream ostream, corba_profile_desc_t value) {
        ostream.write_string(value.path);
        ostream.write_long(value.last_in);
        ostream.write_long(value.last_inout);
        ostream.write_long(value.last_out);
        // Length prefix first, e.g. 2 for two arguments, then each argument in index order; a null
        // param_desc throws NullPointerException here.
        ostream.write_long(value.param_desc.length);
        for (int _i0 = 0; _i0 < value.param_desc.length; ++_i0) {
            corba_arg_desc_tHelper.write(ostream, value.param_desc[_i0]);
        }
        corba_aggregator_desc_tHelper.write(ostream, value.aggregator);
    }
}
