/*
 * Converts the occupationFlag enum to and from CORBA streams and Any values by writing its value()
 * as a long and mapping the read int back with from_int. type() builds the enum TypeCode once,
 * synchronized on the class.
 */
package diet.corba;

/**
 * Marshals a occupationFlag as its ordinal, an unsigned long on the wire.
 */
abstract public class occupationFlagHelper
{
  private static String  _id = "IDL:occupationFlag:1.0";

  public static void insert (org.omg.CORBA.Any a, diet.corba.occupationFlag that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static diet.corba.occupationFlag extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // Members are numbered by position: DIET_FREE is 0, DIET_INUSE is 1 and DIET_TRANSFERT is 2.
      __typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (diet.corba.occupationFlagHelper.id (), "occupationFlag", new String[] { "DIET_FREE", "DIET_INUSE", "DIET_TRANSFERT" } );
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static diet.corba.occupationFlag read (org.omg.CORBA.portable.InputStream istream)
  {
    // from_int maps the int read back to the enum constant.
    return diet.corba.occupationFlag.from_int (istream.read_long ());
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, diet.corba.occupationFlag value)
  {
    ostream.write_long (value.value ());
  }

}
