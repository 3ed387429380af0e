/*
 * Holds an array of corba_data_loc_t for out and inout arguments. Reading, writing and the
 * TypeCode all come from SeqDataLoc_tHelper.
 */
package diet.corba;

public final class SeqDataLoc_tHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until it is set or read, and each _read replaces it with the array that the helper
   * decodes.
   */
  public diet.corba.corba_data_loc_t[] value = null;

  public SeqDataLoc_tHolder()
  {
  }

  public SeqDataLoc_tHolder(diet.corba.corba_data_loc_t[] initialValue)
  {
    value = initialValue;
  }

  public void _read(org.omg.CORBA.portable.InputStream istream)
  {
    value = diet.corba.SeqDataLoc_tHelper.read(istream);
  }

  public void _write(org.omg.CORBA.portable.OutputStream ostream)
  {
    diet.corba.SeqDataLoc_tHelper.write(ostream, value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return diet.corba.SeqDataLoc_tHelper.type();
  }
}
