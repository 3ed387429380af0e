/*
 * Lets an array of corba_server_estimation_t travel as an out or inout parameter.
 * SeqServerEstimation_tHelper decodes a fresh array into value, encodes value and supplies the
 * TypeCode.
 */
package diet.corba;

public final class SeqServerEstimation_tHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until it is set or read, and each _read swaps in a new array.
   */
  public diet.corba.corba_server_estimation_t[] value = null;

  public SeqServerEstimation_tHolder()
  {
  }

  public SeqServerEstimation_tHolder(diet.corba.corba_server_estimation_t[] initialValue)
  {
    value = initialValue;
  }

  public void _read(org.omg.CORBA.portable.InputStream istream)
  {
    value = diet.corba.SeqServerEstimation_tHelper.read(istream);
  }

  public void _write(org.omg.CORBA.portable.OutputStream ostream)
  {
    diet.corba.SeqServerEstimation_tHelper.write(ostream, value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return diet.corba.SeqServerEstimation_tHelper.type();
  }
}
