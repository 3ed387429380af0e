/*
 * Converts corba_data_loc_t structs to and from CORBA streams and Any values, and builds their
 * struct TypeCode lazily. The fields travel in a fixed order: idNumber, hostName, locationID, then
 * bytes as an unsigned long. read must mirror write exactly.
 */
package diet.corba;

public abstract class corba_data_loc_tHelper
{
  private static String  _id = "IDL:corba_data_loc_t/corba_data_loc_t:1.0";

  /**
   * Marshals the struct into a stream taken from the Any, then reloads the Any from those bytes
   * with this struct's TypeCode.
   */
  public static void insert (org.omg.CORBA.Any a, corba_data_loc_t that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static corba_data_loc_t extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * True only while type() is building the TypeCode, so a nested call can be told apart from a
   * first one.
   */
  private static boolean __active = false;
  public static synchronized org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
      {
        // The null test is repeated after the TypeCode.class lock is taken, so construction runs
        // only once even if another caller got past the first test.
        synchronized (org.omg.CORBA.TypeCode.class)
          {
            if (__typeCode == null)
              {
                // Re-entrant call while building: hand out a recursive type code
                if (__active)
                  {
                    return org.omg.CORBA.ORB.init().create_recursive_tc ( _id );
                  }
                // Set before the members are built and cleared only after __typeCode is assigned;
                // this marks the window in which a nested call gets a recursive TypeCode instead.
                __active = true;
                org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [4];
                org.omg.CORBA.TypeCode _tcOf_members0 = null;
                // A bound of 0 means an unbounded string, and this is used for all three string
                // members.
                _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
                _members0[0] = new org.omg.CORBA.StructMember (
                                        "idNumber",
                                        _tcOf_members0,
                                        null);
                _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
                _members0[1] = new org.omg.CORBA.StructMember (
                                        "hostName",
                                        _tcOf_members0,
                                        null);
                _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
                _members0[2] = new org.omg.CORBA.StructMember (
                                        "locationID",
                                        _tcOf_members0,
                                        null);
                _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_ulong);
                _members0[3] = new org.omg.CORBA.StructMember (
                                        "bytes",
                                        _tcOf_members0,
                                        null);
                __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (id (), "corba_data_loc_t", _members0);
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

  /**
   * Reads the fields in the same order that write emits them; read_ulong lands in a Java int, so
   * an unsigned 4294967295 shows up as bytes == -1.
   */
  public static corba_data_loc_t read (org.omg.CORBA.portable.InputStream istream)
  {
    corba_data_loc_t value = new corba_data_loc_t ();
    value.idNumber = istream.read_string ();
    value.hostName = istream.read_string ();
    value.locationID = istream.read_string ();
    value.bytes = istream.read_ulong ();
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, corba_data_loc_t value)
  {
    ostream.write_string (value.idNumber);
    ostream.write_string (value.hostName);
    ostream.write_string (value.locationID);
    ostream.write_ulong (value.bytes);
  }

}
