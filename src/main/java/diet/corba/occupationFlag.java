/*
 * Models a three-valued CORBA enum as singleton instances: each constructor call registers the new
 * instance in __array at its ordinal, and from_int returns the instance registered there.
 */
package diet.corba;

public class occupationFlag implements org.omg.CORBA.portable.IDLEntity
{
	private int __value;
	private static int __size = 3;
	/**
	 * Must be initialized before the constants below, because static initializers run in text
	 * order and each constructor stores itself here.
	 */
	private static diet.corba.occupationFlag[] __array = new diet.corba.occupationFlag [__size];

	public static final int _DIET_FREE = 0;
	public static final diet.corba.occupationFlag DIET_FREE = new diet.corba.occupationFlag(_DIET_FREE);
	public static final int _DIET_INUSE = 1;
	public static final diet.corba.occupationFlag DIET_INUSE = new diet.corba.occupationFlag(_DIET_INUSE);
	public static final int _DIET_TRANSFERT = 2;
	public static final diet.corba.occupationFlag DIET_TRANSFERT = new diet.corba.occupationFlag(_DIET_TRANSFERT);

	public int value ()
	{
		return __value;
	}

	public static diet.corba.occupationFlag from_int (int value)
	{
		// For example from_int(2) returns DIET_TRANSFERT, while 3 or -1 throws BAD_PARAM.
		if (value >= 0 && value < __size)
			return __array[value];
		else
			throw new org.omg.CORBA.BAD_PARAM ();
	}

	protected occupationFlag (int value)
	{
		__value = value;
		__array[__value] = this;
	}
}
