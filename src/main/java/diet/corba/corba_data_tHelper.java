/*
 * Converts corba_data_t, a corba_data_desc_t followed by a SeqChar, between Java and CORBA streams
 * or Any values. write sends desc through corba_data_desc_tHelper and then value through
 * SeqCharHelper, and read mirrors that order. type() takes desc's TypeCode from its helper but
 * builds value's TypeCode inline.
 */
package diet.corba;

/**
 * Marshals corba_data_t field by field, in this order: desc (corba_data_desc_t), value (SeqChar).
 */
abstract public class corba_data_tHelper
{
  private static String  _id = "IDL:corba_data_t/corba_data_t:1.0";

  public static void insert (org.omg.CORBA.Any a, diet.corba.corba_data_t that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static diet.corba.corba_data_t extract (org.omg.CORBA.Any a)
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
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [2];
          org.omg.CORBA.TypeCode _tcOf_members0 = null;
          _tcOf_members0 = diet.corba.corba_data_desc_tHelper.type ();
          _members0[0] = new org.omg.CORBA.StructMember (
            "desc",
            _tcOf_members0,
            null);
          // The value member is described as an unbounded sequence of octets, aliased under
          // SeqCharHelper's id with the name SeqChar. This description must match what
          // SeqCharHelper reads and writes, or the Any's TypeCode and its contents disagree.
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_octet);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_sequence_tc (0, _tcOf_members0);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_alias_tc (diet.corba.SeqCharHelper.id (), "SeqChar", _tcOf_members0);
          _members0[1] = new org.omg.CORBA.StructMember (
            "value",
            _tcOf_members0,
            null);
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (diet.corba.corba_data_tHelper.id (), "corba_data_t", _members0);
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

  public static diet.corba.corba_data_t read (org.omg.CORBA.portable.InputStream istream)
  {
    diet.corba.corba_data_t value = new diet.corba.corba_data_t ();
    value.desc = diet.corba.corba_data_desc_tHelper.read (istream);
    // The payload is read after the whole descriptor, so any change to corba_data_desc_t's layout
    // shifts where this sequence starts in the stream.
    value.value = diet.corba.SeqCharHelper.read (istream);
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, diet.corba.corba_data_t value)
  {
    diet.corba.corba_data_desc_tHelper.write (ostream, value.desc);
    diet.corba.SeqCharHelper.write (ostream, value.value);
  }

}
