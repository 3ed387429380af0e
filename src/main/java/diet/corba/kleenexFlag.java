/*
 * Models a two-valued CORBA enum as singleton instances: each constructor call stores the new
 * instance in __array at its ordinal, and from_int looks ordinals up there.
 */
package diet.corba;

public class kleenexFlag implements org.omg.CORBA.portable.IDLEntity
{
	private int __value;
	private static int __size = 2;
	/**
	 * Declared before the constants so it exists when their constructors write into it.
	 */
	private static diet.corba.kleenexFlag[] __array = new diet.corba.kleenexFlag [__size];

	public static final int _DIET_ORIGINAL = 0;
	public static final diet.corba.kleenexFlag DIET_ORIGINAL = new diet.corba.kleenexFlag(_DIET_ORIGINAL);
	public static final int _DIET_KLEENEXCOPY = 1;
	public static final diet.corba.kleenexFlag DIET_KLEENEXCOPY = new diet.corba.kleenexFlag(_DIET_KLEENEXCOPY);

	public int value ()
	{
		return __value;
	}

	public static diet.corba.kleenexFlag from_int (int value)
	{
		// For example from_int(1) returns DIET_KLEENEXCOPY; 2 or -1 throws BAD_PARAM.
		if (value >= 0 && value < __size)
			return __array[value];
		else
			throw new org.omg.CORBA.BAD_PARAM ();
	}

	protected kleenexFlag (int value)
	{
		__value = value;
		__array[__value] = this;
	}
}
