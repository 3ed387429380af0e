/*
 * Mutable box for a corba_arg_desc_t so it can be passed as an out or inout argument; all three
 * Streamable methods hand off to corba_arg_desc_tHelper.
 */
package diet.corba;

public final class corba_arg_desc_tHolder
    implements org.omg.CORBA.portable.Streamable
{

  public corba_arg_desc_t value = null;

  public corba_arg_desc_tHolder ()
  {
  }

  public corba_arg_desc_tHolder (corba_arg_desc_t initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = corba_arg_desc_tHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    corba_arg_desc_tHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return corba_arg_desc_tHelper.type ();
  }
}
