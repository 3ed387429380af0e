/*
 * Converts corba_matrix_specific_t, three 32-bit longs nb_r, nb_c and order, between Java and
 * CORBA streams or Any values. read and write handle the fields inline, in the same order as the
 * TypeCode that type() builds and caches. The struct is therefore 12 bytes in CDR with no padding
 * between members.
 */
package diet.corba;

/**
 * Marshals corba_matrix_specific_t field by field, in this order: nb_r (long), nb_c (long), order (long).
 */
abstract public class corba_matrix_specific_tHelper
{
  private static String  _id = "IDL:corba_matrix_specific_t/corba_matrix_specific_t:1.0";

  public static void insert (org.omg.CORBA.Any a, diet.corba.corba_matrix_specific_t that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static diet.corba.corba_matrix_specific_t extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  private static boolean __active = false;
  /**
   * Locks the helper class for the whole call, then TypeCode.class during construction, so two
   * threads cannot both build and overwrite __typeCode. Once it is set, later calls return it
   * right after the null check.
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
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [3];
          org.omg.CORBA.TypeCode _tcOf_members0 = null;
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
          _members0[0] = new org.omg.CORBA.StructMember (
            "nb_r",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
          _members0[1] = new org.omg.CORBA.StructMember (
            "nb_c",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
          _members0[2] = new org.omg.CORBA.StructMember (
            "order",
            _tcOf_members0,
            null);
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (diet.corba.corba_matrix_specific_tHelper.id (), "corba_matrix_specific_t", _members0);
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

  public static diet.corba.corba_matrix_specific_t read (org.omg.CORBA.portable.InputStream istream)
  {
    diet.corba.corba_matrix_specific_t value = new diet.corba.corba_matrix_specific_t ();
    value.nb_r = istream.read_long ();
    value.nb_c = istream.read_long ();
    // order is read as a raw int, and nothing here limits it to particular values.
    value.order = istream.read_long ();
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, diet.corba.corba_matrix_specific_t value)
  {
    // Swapping two writes would still produce 12 valid bytes, but a reader following the TypeCode
    // order would put them in the wrong fields. For example, nb_r=3 and nb_c=5 written in reverse
    // read back as nb_r=5 and nb_c=3.
    ostream.write_long (value.nb_r);
    ostream.write_long (value.nb_c);
    ostream.write_long (value.order);
  }

}
