/*
 * Static helpers move corba_profile_desc_t arrays, the service lists that subscriptions carry,
 * between portable streams and Any containers. Elements go through corba_profile_desc_tHelper one
 * at a time.
 */
package diet.corba;

/**
 * Marshals the SeqCorbaProfileDesc_t sequence: its length as a long, then each element in order.
 */
abstract public class SeqCorbaProfileDesc_tHelper
{
  private static String  _id = "IDL:SeqCorbaProfileDesc_t:1.0";

  public static void insert (org.omg.CORBA.Any a, diet.corba.corba_profile_desc_t[] that)
  {
    // insert encodes the array into a scratch stream, tags the Any with this sequence type, and
    // has the Any load those bytes as its value.
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static diet.corba.corba_profile_desc_t[] extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // Starts from corba_profile_desc_tHelper's type code, so that helper's code is built first.
      // The result is an unbounded sequence aliased under the repository id, cached after the
      // first call.
      __typeCode = diet.corba.corba_profile_desc_tHelper.type ();
      __typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, __typeCode);
      __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (diet.corba.SeqCorbaProfileDesc_tHelper.id (), "SeqCorbaProfileDesc_t", __typeCode);
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static diet.corba.corba_profile_desc_t[] read (org.omg.CORBA.portable.InputStream istream)
  {
    diet.corba.corba_profile_desc_t value[] = null;
    // The decoded length fixes the array size; zero yields an empty list of services. A negative
    // value throws NegativeArraySizeException.
    int _len0 = istream.read_long ();
    value = new diet.corba.corba_profile_desc_t[_len0];
    for (int _o1 = 0;_o1 < value.length; ++_o1)
      value[_o1] = diet.corba.corba_profile_desc_tHelper.read (istream);
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, diet.corba.corba_profile_desc_t[] value)
  {
    ostream.write_long (value.length);
    for (int _i0 = 0;_i0 < value.length; ++_i0)
      diet.corba.corba_profile_desc_tHelper.write (ostream, value[_i0]);
  }

}
