/*
 * Struct that wraps an int array; the no-argument constructor leaves it null, so readers must
 * check it before indexing.
 */
package diet.corba;

public final class corba_agg_priority_t
    implements org.omg.CORBA.portable.IDLEntity
{
  /* Instance variables */
  public int[] priorityList;

  public corba_agg_priority_t()
  {
	priorityList = null;
  }

  public corba_agg_priority_t(int[] _priorityList)
  {
	priorityList = _priorityList;
  }

}
