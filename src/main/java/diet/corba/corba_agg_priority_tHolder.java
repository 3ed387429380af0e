/*
 * Carries a corba_agg_priority_t as an out or inout parameter. corba_agg_priority_tHelper handles
 * reading into value, writing from it and the TypeCode.
 */
package diet.corba;

public final class corba_agg_priority_tHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null by default, and each _read replaces it with a new struct from the helper.
   */
  public diet.corba.corba_agg_priority_t value = null;

  public corba_agg_priority_tHolder()
  {
  }

  public corba_agg_priority_tHolder(diet.corba.corba_agg_priority_t initialValue)
  {
    value = initialValue;
  }

  public void _read(org.omg.CORBA.portable.InputStream istream)
  {
    value = diet.corba.corba_agg_priority_tHelper.read(istream);
  }

  public void _write(org.omg.CORBA.portable.OutputStream ostream)
  {
    diet.corba.corba_agg_priority_tHelper.write(ostream, value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return diet.corba.corba_agg_priority_tHelper.type();
  }
}
