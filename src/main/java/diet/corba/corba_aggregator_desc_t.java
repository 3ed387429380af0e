/*
 * Holds a single corba_agg_specific_t union in agg_specific, which is null by default; the
 * constructor stores the given reference as is.
 */
package diet.corba;

public final class corba_aggregator_desc_t
    implements org.omg.CORBA.portable.IDLEntity
{
  public corba_agg_specific_t agg_specific = null;

  public corba_aggregator_desc_t ()
  {
  }

  public corba_aggregator_desc_t (
    corba_agg_specific_t _agg_specific)
  {
    agg_specific = _agg_specific;
  }

}
