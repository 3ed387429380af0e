/*
 * Carries a corba_agg_default_t as an out or inout parameter. corba_agg_default_tHelper reads a
 * new struct into value, writes value and gives the TypeCode.
 */
package diet.corba;

public final class corba_agg_default_tHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until it is assigned or read, and _read replaces the struct reference rather than filling
   * in its field.
   */
  public diet.corba.corba_agg_default_t value = null;

  public corba_agg_default_tHolder()
  {
  }

  public corba_agg_default_tHolder(diet.corba.corba_agg_default_t initialValue)
  {
    value = initialValue;
  }

  public void _read(org.omg.CORBA.portable.InputStream istream)
  {
    value = diet.corba.corba_agg_default_tHelper.read(istream);
  }

  public void _write(org.omg.CORBA.portable.OutputStream ostream)
  {
    diet.corba.corba_agg_default_tHelper.write(ostream, value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return diet.corba.corba_agg_default_tHelper.type();
  }
}
