/*
 * Converts corba_request_t between Java and CORBA streams or Any values. Its members are reqID,
 * the nested pb descriptor via corba_pb_desc_tHelper, the serialized_scheduler string, and
 * max_srv. type() builds the struct TypeCode from two unsigned longs, an unbounded string and
 * corba_pb_desc_tHelper's TypeCode, and caches it. read and write walk the four members in the
 * same order.
 */
package diet.corba;

/**
 * Marshals corba_request_t field by field, in this order: reqID (ulong), pb (corba_pb_desc_t), serialized_scheduler (string), max_srv (ulong).
 */
abstract public class corba_request_tHelper
{
  private static String  _id = "IDL:corba_request_t/corba_request_t:1.0";

  public static void insert (org.omg.CORBA.Any a, diet.corba.corba_request_t that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static diet.corba.corba_request_t extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  private static boolean __active = false;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      synchronized (org.omg.CORBA.TypeCode.class)
      {
        if (__typeCode == null)
        {
          if (__active)
          {
            return org.omg.CORBA.ORB.init().create_recursive_tc ( _id );
          }
          __active = true;
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [4];
          org.omg.CORBA.TypeCode _tcOf_members0 = null;
          // tk_ulong maps to a Java int, so unsigned values above 2147483647 appear negative in
          // Java; for example 4294967295 is read back as -1.
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_ulong);
          _members0[0] = new org.omg.CORBA.StructMember (
            "reqID",
            _tcOf_members0,
            null);
          _tcOf_members0 = diet.corba.corba_pb_desc_tHelper.type ();
          _members0[1] = new org.omg.CORBA.StructMember (
            "pb",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[2] = new org.omg.CORBA.StructMember (
            "serialized_scheduler",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_ulong);
          _members0[3] = new org.omg.CORBA.StructMember (
            "max_srv",
            _tcOf_members0,
            null);
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (diet.corba.corba_request_tHelper.id (), "corba_request_t", _members0);
          __active = false;
        }
      }
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static diet.corba.corba_request_t read (org.omg.CORBA.portable.InputStream istream)
  {
    diet.corba.corba_request_t value = new diet.corba.corba_request_t ();
    value.reqID = istream.read_ulong ();
    // pb is decoded by its own helper between reqID and the string, so pb's encoded size decides
    // where serialized_scheduler starts.
    value.pb = diet.corba.corba_pb_desc_tHelper.read (istream);
    value.serialized_scheduler = istream.read_string ();
    value.max_srv = istream.read_ulong ();
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, diet.corba.corba_request_t value)
  {
    // reqID is written as the raw 32 bits of the int, so -1 in Java goes out as the unsigned value
    // 4294967295.
    ostream.write_ulong (value.reqID);
    diet.corba.corba_pb_desc_tHelper.write (ostream, value.pb);
    ostream.write_string (value.serialized_scheduler);
    // max_srv follows the string, so it starts at the next 4-byte boundary after the string's last
    // byte.
    ostream.write_ulong (value.max_srv);
  }

}
