/*
 * Struct with a single byte field, which the no-argument constructor sets to zero.
 */
package diet.corba;

public final class corba_agg_default_t
    implements org.omg.CORBA.portable.IDLEntity
{
  /* Instance variables */
  public byte dummy;

  public corba_agg_default_t()
  {
	dummy =(byte)0;
  }

  public corba_agg_default_t(byte _dummy)
  {
	dummy = _dummy;
  }

}
