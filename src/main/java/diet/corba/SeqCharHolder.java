/*
 * Wraps a byte array as a Streamable for out and inout parameters. SeqCharHelper does the decoding
 * into value, the encoding from it and the TypeCode.
 */
package diet.corba;

public final class SeqCharHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Starts null, and _read replaces the whole array rather than filling it.
   */
  public byte[] value = null;

  public SeqCharHolder()
  {
  }

  public SeqCharHolder(byte[] initialValue)
  {
    value = initialValue;
  }

  public void _read(org.omg.CORBA.portable.InputStream istream)
  {
    value = diet.corba.SeqCharHelper.read(istream);
  }

  public void _write(org.omg.CORBA.portable.OutputStream ostream)
  {
    diet.corba.SeqCharHelper.write(ostream, value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return diet.corba.SeqCharHelper.type();
  }
}
