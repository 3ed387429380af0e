/*
 * Holds one corba_matrix_specific_t for out and inout parameters; _read assigns the struct
 * returned by corba_matrix_specific_tHelper.read, _write hands value to its write, and _type
 * returns its TypeCode.
 */
package diet.corba;

public final class corba_matrix_specific_tHolder
    implements org.omg.CORBA.portable.Streamable
{

  public corba_matrix_specific_t value = null;

  public corba_matrix_specific_tHolder ()
  {
  }

  public corba_matrix_specific_tHolder (corba_matrix_specific_t initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = corba_matrix_specific_tHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    corba_matrix_specific_tHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return corba_matrix_specific_tHelper.type ();
  }
}
