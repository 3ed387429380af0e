/*
 * Static helpers move corba_data_loc_t arrays between portable streams and Any containers. The
 * encoding of each element is delegated to corba_data_loc_tHelper, so this layout follows it.
 */
package diet.corba;

/**
 * Marshals the SeqDataLoc_t sequence: its length as a long, then each element in order.
 */
abstract public class SeqDataLoc_tHelper
{
  private static String  _id = "IDL:SeqDataLoc_t:1.0";

  public static void insert (org.omg.CORBA.Any a, diet.corba.corba_data_loc_t[] that)
  {
    // insert encodes into a scratch output stream, sets the Any's type code, then lets the Any
    // read the encoded value back.
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static diet.corba.corba_data_loc_t[] extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // Built once under the class lock from corba_data_loc_tHelper's type code: an unbounded
      // sequence (bound 0), then an alias bearing the repository id.
      __typeCode = diet.corba.corba_data_loc_tHelper.type ();
      __typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, __typeCode);
      __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (diet.corba.SeqDataLoc_tHelper.id (), "SeqDataLoc_t", __typeCode);
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static diet.corba.corba_data_loc_t[] read (org.omg.CORBA.portable.InputStream istream)
  {
    diet.corba.corba_data_loc_t value[] = null;
    // The length prefix sizes the array, so zero gives an empty array. Each element is then
    // decoded in the order written.
    int _len0 = istream.read_long ();
    value = new diet.corba.corba_data_loc_t[_len0];
    for (int _o1 = 0;_o1 < value.length; ++_o1)
      value[_o1] = diet.corba.corba_data_loc_tHelper.read (istream);
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, diet.corba.corba_data_loc_t[] value)
  {
    ostream.write_long (value.length);
    for (int _i0 = 0;_i0 < value.length; ++_i0)
      diet.corba.corba_data_loc_tHelper.write (ostream, value[_i0]);
  }

}
