/*
 * Converts corba_data_desc_t to and from CORBA streams and Any values by chaining other helpers.
 * The id member goes through corba_data_id_tHelper, two 32-bit longs are handled inline, and
 * specific goes through typeHelper. type() assembles the struct TypeCode from those helpers'
 * TypeCodes, so building it also forces theirs to be built and cached. read and write must keep
 * the TypeCode's member order, since the stream carries no field names.
 */
package diet.corba;

/**
 * Marshals corba_data_desc_t field by field, in this order: id (corba_data_id_t), mode (long), base_type (long), specific (type).
 */
abstract public class corba_data_desc_tHelper
{
  private static String  _id = "IDL:corba_data_desc_t/corba_data_desc_t:1.0";

  public static void insert (org.omg.CORBA.Any a, diet.corba.corba_data_desc_t that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static diet.corba.corba_data_desc_t extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  private static boolean __active = false;
  /**
   * The method lock and the inner lock on TypeCode.class are both held while members are built.
   * Java locks are reentrant, so a nested helper that calls back into this method on the same
   * thread gets in and is caught by __active.
   */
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
          _tcOf_members0 = diet.corba.corba_data_id_tHelper.type ();
          _members0[0] = new org.omg.CORBA.StructMember (
            "id",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
          _members0[1] = new org.omg.CORBA.StructMember (
            "mode",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
          _members0[2] = new org.omg.CORBA.StructMember (
            "base_type",
            _tcOf_members0,
            null);
          _tcOf_members0 = diet.corba.typeHelper.type ();
          _members0[3] = new org.omg.CORBA.StructMember (
            "specific",
            _tcOf_members0,
            null);
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (diet.corba.corba_data_desc_tHelper.id (), "corba_data_desc_t", _members0);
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

  public static diet.corba.corba_data_desc_t read (org.omg.CORBA.portable.InputStream istream)
  {
    diet.corba.corba_data_desc_t value = new diet.corba.corba_data_desc_t ();
    value.id = diet.corba.corba_data_id_tHelper.read (istream);
    value.mode = istream.read_long ();
    value.base_type = istream.read_long ();
    // specific is decoded last, after mode and base_type, so anything that changes the earlier
    // members' encoded size shifts where typeHelper starts reading.
    value.specific = diet.corba.typeHelper.read (istream);
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, diet.corba.corba_data_desc_t value)
  {
    diet.corba.corba_data_id_tHelper.write (ostream, value.id);
    // mode and base_type are plain Java ints sent as CDR longs; for example 7 goes out as four
    // bytes in the stream's byte order.
    ostream.write_long (value.mode);
    ostream.write_long (value.base_type);
    diet.corba.typeHelper.write (ostream, value.specific);
  }

}
