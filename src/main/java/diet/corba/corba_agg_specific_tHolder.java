/*
 * Wraps one corba_agg_specific_t in a mutable public field for out and inout parameters; _read,
 * _write and _type each delegate to corba_agg_specific_tHelper, and value stays null until it is
 * assigned or read.
 */
package diet.corba;

public final class corba_agg_specific_tHolder
    implements org.omg.CORBA.portable.Streamable
{

  public corba_agg_specific_t value = null;

  public corba_agg_specific_tHolder ()
  {
  }

  public corba_agg_specific_tHolder (corba_agg_specific_t initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = corba_agg_specific_tHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    corba_agg_specific_tHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return corba_agg_specific_tHelper.type ();
  }
}
