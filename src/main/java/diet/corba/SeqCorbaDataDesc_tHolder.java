/*
 * Holds an array of corba_data_desc_t for out and inout parameters. _read swaps in the array
 * decoded by SeqCorbaDataDesc_tHelper, and _write and _type use the same helper.
 */
package diet.corba;

public final class SeqCorbaDataDesc_tHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until it is assigned or read, and the reference is stored as given, not copied.
   */
  public diet.corba.corba_data_desc_t[] value = null;

  public SeqCorbaDataDesc_tHolder()
  {
  }

  public SeqCorbaDataDesc_tHolder(diet.corba.corba_data_desc_t[] initialValue)
  {
    value = initialValue;
  }

  public void _read(org.omg.CORBA.portable.InputStream istream)
  {
    value = diet.corba.SeqCorbaDataDesc_tHelper.read(istream);
  }

  public void _write(org.omg.CORBA.portable.OutputStream ostream)
  {
    diet.corba.SeqCorbaDataDesc_tHelper.write(ostream, value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return diet.corba.SeqCorbaDataDesc_tHelper.type();
  }
}
