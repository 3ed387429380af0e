/*
 * Converts corba_response_t values to and from CORBA streams and Any values, and builds the
 * struct's TypeCode once. write and read handle the three fields in the same fixed order, with the
 * servers sequence handed to SeqServerEstimation_tHelper. insert and extract wrap those two around
 * an Any. type() caches the TypeCode in a static field, and insert uses it, as can any helper that
 * embeds this struct.
 */
package diet.corba;

/**
 * Marshals corba_response_t field by field, in this order: reqID (ulong), myID (ulong), servers (SeqServerEstimation_t).
 */
abstract public class corba_response_tHelper
{
  /**
   * Repository id, used as the struct TypeCode's id and as the id of the recursive placeholder
   * that a re-entrant type() call returns.
   */
  private static String  _id = "IDL:corba_response_t/corba_response_t:1.0";

  public static void insert (org.omg.CORBA.Any a, diet.corba.corba_response_t that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static diet.corba.corba_response_t extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * True only while type() is building the TypeCode. A re-entrant call on the same thread during
   * that build gets a recursive TypeCode for _id instead of starting the build again without end.
   */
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
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [3];
          org.omg.CORBA.TypeCode _tcOf_members0 = null;
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_ulong);
          _members0[0] = new org.omg.CORBA.StructMember (
            "reqID",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_ulong);
          _members0[1] = new org.omg.CORBA.StructMember (
            "myID",
            _tcOf_members0,
            null);
          _tcOf_members0 = diet.corba.corba_server_estimation_tHelper.type ();
          // Bound 0 makes the sequence unbounded. The alias then gives it the
          // SeqServerEstimation_t name and repository id.
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_sequence_tc (0, _tcOf_members0);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_alias_tc (diet.corba.SeqServerEstimation_tHelper.id (), "SeqServerEstimation_t", _tcOf_members0);
          _members0[2] = new org.omg.CORBA.StructMember (
            "servers",
            _tcOf_members0,
            null);
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (diet.corba.corba_response_tHelper.id (), "corba_response_t", _members0);
          // Cleared only after __typeCode is set, so every later call returns the cached value.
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

  public static diet.corba.corba_response_t read (org.omg.CORBA.portable.InputStream istream)
  {
    diet.corba.corba_response_t value = new diet.corba.corba_response_t ();
    value.reqID = istream.read_ulong ();
    value.myID = istream.read_ulong ();
    value.servers = diet.corba.SeqServerEstimation_tHelper.read (istream);
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, diet.corba.corba_response_t value)
  {
    ostream.write_ulong (value.reqID);
    ostream.write_ulong (value.myID);
    // The stream carries no field names, so read must take the fields back in exactly this order.
    diet.corba.SeqServerEstimation_tHelper.write (ostream, value.servers);
  }

}
