/*
 * Converts corba_estimation_t, which holds one SeqEstValue_t, between Java and CORBA streams or
 * Any values. read and write delegate entirely to SeqEstValue_tHelper. type() describes the member
 * as an unbounded sequence of corba_est_value_t aliased as SeqEstValue_t and caches the resulting
 * struct TypeCode.
 */
package diet.corba;

/**
 * Marshals corba_estimation_t field by field, in this order: estValues (SeqEstValue_t).
 */
abstract public class corba_estimation_tHelper
{
  private static String  _id = "IDL:corba_estimation_t/corba_estimation_t:1.0";

  public static void insert (org.omg.CORBA.Any a, diet.corba.corba_estimation_t that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static diet.corba.corba_estimation_t extract (org.omg.CORBA.Any a)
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
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [1];
          org.omg.CORBA.TypeCode _tcOf_members0 = null;
          _tcOf_members0 = diet.corba.corba_est_value_tHelper.type ();
          // The element TypeCode comes from corba_est_value_tHelper, so calling type() here also
          // builds and caches that helper's TypeCode. A bound of 0 leaves the sequence length
          // unlimited.
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_sequence_tc (0, _tcOf_members0);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_alias_tc (diet.corba.SeqEstValue_tHelper.id (), "SeqEstValue_t", _tcOf_members0);
          _members0[0] = new org.omg.CORBA.StructMember (
            "estValues",
            _tcOf_members0,
            null);
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (diet.corba.corba_estimation_tHelper.id (), "corba_estimation_t", _members0);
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

  public static diet.corba.corba_estimation_t read (org.omg.CORBA.portable.InputStream istream)
  {
    diet.corba.corba_estimation_t value = new diet.corba.corba_estimation_t ();
    // In CDR a sequence begins with a 4-byte element count, so even an empty estValues occupies 4
    // bytes in the stream.
    value.estValues = diet.corba.SeqEstValue_tHelper.read (istream);
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, diet.corba.corba_estimation_t value)
  {
    diet.corba.SeqEstValue_tHelper.write (ostream, value.estValues);
  }

}
