/*
 * Holds an array of corba_est_value_t for out and inout arguments. SeqEstValue_tHelper reads a new
 * array into value, writes value and supplies the TypeCode.
 */
package diet.corba;

public final class SeqEstValue_tHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until it is assigned or read, and _read replaces it rather than updating its elements.
   */
  public diet.corba.corba_est_value_t[] value = null;

  public SeqEstValue_tHolder()
  {
  }

  public SeqEstValue_tHolder(diet.corba.corba_est_value_t[] initialValue)
  {
    value = initialValue;
  }

  public void _read(org.omg.CORBA.portable.InputStream istream)
  {
    value = diet.corba.SeqEstValue_tHelper.read(istream);
  }

  public void _write(org.omg.CORBA.portable.OutputStream ostream)
  {
    diet.corba.SeqEstValue_tHelper.write(ostream, value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return diet.corba.SeqEstValue_tHelper.type();
  }
}
