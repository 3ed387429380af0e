/*
 * Static helpers move double arrays between portable streams and Any containers. The read and
 * write pair share one layout and use bulk array calls rather than per-element loops.
 */
package diet.corba;

/**
 * Marshals the SeqDouble sequence: its length as a long, then each element in order.
 */
abstract public class SeqDoubleHelper
{
  private static String  _id = "IDL:SeqDouble:1.0";

  public static void insert (org.omg.CORBA.Any a, double[] that)
  {
    // insert encodes into a scratch stream, stamps the Any with this sequence type, and loads the
    // encoded bytes into the Any.
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static double[] extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // Built once under the class lock: primitive double, an unbounded sequence of it (bound 0),
      // then an alias with the repository id.
      __typeCode = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
      __typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, __typeCode);
      __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (diet.corba.SeqDoubleHelper.id (), "SeqDouble", __typeCode);
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static double[] read (org.omg.CORBA.portable.InputStream istream)
  {
    double value[] = null;
    int _len0 = istream.read_long ();
    value = new double[_len0];
    // All announced doubles are read in one bulk call. A negative length throws
    // NegativeArraySizeException at allocation.
    istream.read_double_array (value, 0, _len0);
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, double[] value)
  {
    ostream.write_long (value.length);
    ostream.write_double_array (value, 0, value.length);
  }

}
