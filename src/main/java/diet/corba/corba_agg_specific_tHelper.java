/*
 * Converts the corba_agg_specific_t union to and from CORBA streams and Any values, and builds its
 * union TypeCode once. On the wire a long discriminator comes first, followed by the member it
 * selects: 0 carries agg_default, 1 carries agg_priority, and any other value carries no member.
 * read and write must keep this layout identical.
 */
package diet.corba;

public abstract class corba_agg_specific_tHelper
{
  private static String  _id = "IDL:corba_agg_specific_t/corba_agg_specific_t:1.0";

  /**
   * Writes the union into a fresh stream taken from the Any, then loads those bytes back into the
   * Any under this union's TypeCode, so the Any ends up holding the marshalled value.
   */
  public static void insert (org.omg.CORBA.Any a, corba_agg_specific_t that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static corba_agg_specific_t extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * Synchronized so that only one thread builds the cached TypeCode; every later call returns that
   * same instance.
   */
  public static synchronized org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
      {
        org.omg.CORBA.TypeCode _disTypeCode0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
        org.omg.CORBA.UnionMember[] _members0 = new org.omg.CORBA.UnionMember [2];
        org.omg.CORBA.Any _anyOf__members0;
        org.omg.CORBA.TypeCode _tcOf__members0;

        _anyOf__members0 = org.omg.CORBA.ORB.init ().create_any ();
        // The case labels 0 and 1 must match the discriminators that the union's agg_default and
        // agg_priority setters assign.
        _anyOf__members0.insert_long (0);
        _tcOf__members0 = corba_agg_default_tHelper.type ();
        _members0[0] = new org.omg.CORBA.UnionMember (
                                "agg_default",
                                _anyOf__members0,
                                _tcOf__members0,
                                null);
        _anyOf__members0 = org.omg.CORBA.ORB.init ().create_any ();
        _anyOf__members0.insert_long (1);
        _tcOf__members0 = corba_agg_priority_tHelper.type ();
        _members0[1] = new org.omg.CORBA.UnionMember (
                                "agg_priority",
                                _anyOf__members0,
                                _tcOf__members0,
                                null);
        __typeCode = org.omg.CORBA.ORB.init ().create_union_tc (id (), "corba_agg_specific_t", _disTypeCode0, _members0);
      }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static corba_agg_specific_t read (org.omg.CORBA.portable.InputStream istream)
  {
    corba_agg_specific_t value = new corba_agg_specific_t ();
    int _dis0 = 0;
    // The discriminator is read first; for example, 1 makes the next bytes an agg_priority, while
    // 7 reads nothing more and goes to _default(7).
    _dis0 = istream.read_long ();
    switch (_dis0) {
    case 0: 
      corba_agg_default_t _agg_default;
      _agg_default = corba_agg_default_tHelper.read (istream);
      value.agg_default (_agg_default);

      break;

    case 1: 
      corba_agg_priority_t _agg_priority;
      _agg_priority = corba_agg_priority_tHelper.read (istream);
      value.agg_priority (_agg_priority);

      break;
    default: 
      value._default(_dis0);
    }
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, corba_agg_specific_t value)
  {
    // discriminator() throws BAD_OPERATION if the union was never set, so an empty union cannot be
    // written; a default-case discriminator is written with no member after it.
    ostream.write_long (value.discriminator ());
    switch (value.discriminator ()) {
    case 0: 
      corba_agg_default_tHelper.write (ostream, value.agg_default ());
      break;
    case 1: 
      corba_agg_priority_tHelper.write (ostream, value.agg_priority ());
      break;
      default: 
    }
  }

}
