/*
 * Holds a String array as a Streamable for out and inout arguments. SeqStringHelper does the
 * decoding into value, the encoding from it and the TypeCode.
 */
package diet.corba;

public final class SeqStringHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Starts null, and _read replaces the whole array.
   */
  public String[] value = null;

  public SeqStringHolder()
  {
  }

  public SeqStringHolder(String[] initialValue)
  {
    value = initialValue;
  }

  public void _read(org.omg.CORBA.portable.InputStream istream)
  {
    value = diet.corba.SeqStringHelper.read(istream);
  }

  public void _write(org.omg.CORBA.portable.OutputStream ostream)
  {
    diet.corba.SeqStringHelper.write(ostream, value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return diet.corba.SeqStringHelper.type();
  }
}
