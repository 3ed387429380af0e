/*
 * Static helpers move arrays of CORBA Any values between portable streams and Any containers.
 * insert and extract go through read and write, which must mirror each other, and through the
 * cached type code.
 */
package diet.corba;

/**
 * Marshals the SeqAny sequence: its length as a long, then each element in order.
 */
abstract public class SeqAnyHelper
{
  private static String  _id = "IDL:SeqAny:1.0";

  public static void insert (org.omg.CORBA.Any a, org.omg.CORBA.Any[] that)
  {
    // insert encodes the array into a scratch output stream, stamps the Any with this sequence
    // type, then has the Any load the encoded bytes as its value.
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static org.omg.CORBA.Any[] extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // Built once under the class lock: the primitive any type, wrapped in an unbounded sequence
      // (bound 0), then aliased under the repository id.
      __typeCode = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_any);
      __typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, __typeCode);
      __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (diet.corba.SeqAnyHelper.id (), "SeqAny", __typeCode);
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static org.omg.CORBA.Any[] read (org.omg.CORBA.portable.InputStream istream)
  {
    org.omg.CORBA.Any value[] = null;
    // The announced length sizes the array, so zero yields an empty array and a negative length
    // throws NegativeArraySizeException.
    int _len0 = istream.read_long ();
    value = new org.omg.CORBA.Any[_len0];
    for (int _o1 = 0;_o1 < value.length; ++_o1)
      value[_o1] = istream.read_any ();
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, org.omg.CORBA.Any[] value)
  {
    ostream.write_long (value.length);
    for (int _i0 = 0;_i0 < value.length; ++_i0)
      ostream.write_any (value[_i0]);
  }

}
