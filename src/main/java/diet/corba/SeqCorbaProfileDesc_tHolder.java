/*
 * Lets an array of corba_profile_desc_t travel as an out or inout parameter.
 * SeqCorbaProfileDesc_tHelper reads a fresh array into value, writes value and supplies the
 * TypeCode.
 */
package diet.corba;

public final class SeqCorbaProfileDesc_tHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Stays null until it is assigned or read, and the constructor stores the caller's array
   * reference.
   */
  public diet.corba.corba_profile_desc_t[] value = null;

  public SeqCorbaProfileDesc_tHolder()
  {
  }

  public SeqCorbaProfileDesc_tHolder(diet.corba.corba_profile_desc_t[] initialValue)
  {
    value = initialValue;
  }

  public void _read(org.omg.CORBA.portable.InputStream istream)
  {
    value = diet.corba.SeqCorbaProfileDesc_tHelper.read(istream);
  }

  public void _write(org.omg.CORBA.portable.OutputStream ostream)
  {
    diet.corba.SeqCorbaProfileDesc_tHelper.write(ostream, value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return diet.corba.SeqCorbaProfileDesc_tHelper.type();
  }
}
