/*
 * Converts the kleenexFlag enum to and from CORBA streams and Any values by writing its value() as
 * a long and mapping the read int back with from_int. type() builds the enum TypeCode once,
 * synchronized on the class.
 */
package diet.corba;

/**
 * Marshals a kleenexFlag as its ordinal, an unsigned long on the wire.
 */
abstract public class kleenexFlagHelper
{
  private static String  _id = "IDL:kleenexFlag:1.0";

  public static void insert (org.omg.CORBA.Any a, diet.corba.kleenexFlag that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static diet.corba.kleenexFlag extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // An enum TypeCode numbers its members by position: DIET_ORIGINAL is 0 and DIET_KLEENEXCOPY
      // is 1.
      __typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (diet.corba.kleenexFlagHelper.id (), "kleenexFlag", new String[] { "DIET_ORIGINAL", "DIET_KLEENEXCOPY" } );
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static diet.corba.kleenexFlag read (org.omg.CORBA.portable.InputStream istream)
  {
    // from_int turns the int read back into the enum constant.
    return diet.corba.kleenexFlag.from_int (istream.read_long ());
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, diet.corba.kleenexFlag value)
  {
    ostream.write_long (value.value ());
  }

}
