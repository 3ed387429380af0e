/*
 * Converts corba_pb_desc_t to and from CORBA streams and Any values, and builds its TypeCode once.
 * write sends path, last_in, last_inout, last_out, then param_desc through
 * SeqCorbaDataDesc_tHelper. read consumes the fields in that same order, and type() declares its
 * five members in it too, so the three must change together. insert and extract go through write
 * and read, and type() caches its result in a static field after the first build.
 */
package diet.corba;

public abstract class corba_pb_desc_tHelper {
    private static String _id = "IDL:corba_pb_desc_t/corba_pb_desc_t:1.0";

    /**
     * Marshals the value into a scratch stream taken from the Any, sets the Any's TypeCode, then
     * has the Any read those bytes back under this struct's TypeCode.
     */
    public static void insert(org.omg.CORBA.Any a, corba_pb_desc_t that) {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
        a.type(type());
        write(out, that);
        a.read_value(out.create_input_stream(), type());
    }

    /**
     * Decodes whatever the Any holds as this struct; its TypeCode is not compared first.
     */
    public static corba_pb_desc_t extract(org.omg.CORBA.Any a) {
        return read(a.create_input_stream());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    private static boolean __active = false;

    public static synchronized org.omg.CORBA.TypeCode type() {
        if (__typeCode == null) {
            synchronized (org.omg.CORBA.TypeCode.class) {
                if (__typeCode == null) {
                    // Re-entry while the TypeCode is still being built, as a recursive member type
                    // would cause, gets a recursive reference by repository id instead of looping.
                    if (__active) {
                        return org.omg.CORBA.ORB.init().create_recursive_tc(_id);
                    }
                    __active = true;
                    org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember[5];
                    org.omg.CORBA.TypeCode _tcOf_members0 = null;
                    // Bound 0 makes the string member unbounded.
                    _tcOf_members0 = org.omg.CORBA.ORB.init().create_string_tc(0);
                    _members0[0] = new org.omg.CORBA.StructMember("path", _tcOf_members0, null);
                    _tcOf_members0 = org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_long);
                    _members0[1] = new org.omg.CORBA.StructMember("last_in", _tcOf_members0, null);
                    _tcOf_members0 = org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_long);
                    _members0[2] = new org.omg.CORBA.StructMember("last_inout", _tcOf_members0, null);
                    _tcOf_members0 = org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_long);
                    _members0[3] = new org.omg.CORBA.StructMember("last_out", _tcOf_members0, null);
                    _tcOf_members0 = corba_data_desc_tHelper.type();
                    // param_desc is an unbounded sequence, wrapped below in the SeqCorbaDataDesc_t
                    // alias.
                    _tcOf_members0 = org.omg.CORBA.ORB.init().create_sequence_tc(0, _tcOf_members0);
                    _tcOf_members0 = org.omg.CORBA.ORB.init().create_alias_tc(SeqCorbaDataDesc_tHelper.id(), "SeqCorbaDataDesc_t", _tcOf_members0);
                    _members0[4] = new org.omg.CORBA.StructMember("param_desc", _tcOf_members0, null);
                    __typeCode = org.omg.CORBA.ORB.init().create_struct_tc(corba_pb_desc_tHelper.id(), "corba_pb_desc_t", _members0);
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
     * Builds a fresh object and fills it field by field in the order write uses.
     */
    public static corba_pb_desc_t read(org.omg.CORBA.portable.InputStream istream) {
        corba_pb_desc_t value = new corba_pb_desc_t();
        value.path = istream.read_string();
        value.last_in = istream.read_long();
        value.last_inout = istream.read_long();
        value.last_out = istream.read_long();
        value.param_desc = SeqCorbaDataDesc_tHelper.read(istream);
        return value;
    }

    public static void write(org.omg.CORBA.portable.OutputStream ostream, corba_pb_desc_t value) {
        ostream.write_string(value.path);
        ostream.write_long(value.last_in);
        ostream.write_long(value.last_inout);
        ostream.write_long(value.last_out);
        SeqCorbaDataDesc_tHelper.write(ostream, value.param_desc);
    }
}
