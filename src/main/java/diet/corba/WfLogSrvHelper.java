package diet.corba;

/**
 * Converts WfLogSrv object references to and from CORBA streams and Any values, and turns plain
 * object references into typed WfLogSrv references. write sends the reference, read receives it as
 * a stub and narrows it, and insert and extract put an Any on top of that pair. type builds one
 * interface TypeCode on its first call and reuses it. narrow checks the remote type with _is_a,
 * while unchecked_narrow trusts the caller.
 */
public abstract class WfLogSrvHelper
{
  private static String  _id = "IDL:WfLogSrv:1.0";

	public static void insert(org.omg.CORBA.Any a, diet.corba.WfLogSrv that)
	{
		org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
		// The Any gets its TypeCode before the encoded reference is read back into it under that
		// same type.
		a.type(type());
		write(out, that);
		a.read_value(out.create_input_stream(), type());
	}

	public static diet.corba.WfLogSrv extract(org.omg.CORBA.Any a)
	{
		return read(a.create_input_stream());
	}

	private static org.omg.CORBA.TypeCode __typeCode = null;
	/**
	 * Synchronized so that the null check and the assignment happen together, and two first
	 * callers cannot each build a TypeCode.
	 */
	synchronized public static org.omg.CORBA.TypeCode type()
	{
		if (__typeCode == null)
		{
			__typeCode = org.omg.CORBA.ORB.init().create_interface_tc(diet.corba.WfLogSrvHelper.id(), "WfLogSrv");
		}
		return __typeCode;
	}

	public static String id()
	{
		return _id;
	}

	public static diet.corba.WfLogSrv read(org.omg.CORBA.portable.InputStream istream)
	{
		// Passing the stub class lets read_Object return a proxy that already implements WfLogSrv,
		// so narrow returns it directly.
		return narrow(istream.read_Object(diet.corba._WfLogSrvStub.class));
	}

	public static void write(org.omg.CORBA.portable.OutputStream ostream, diet.corba.WfLogSrv value)
	{
		ostream.write_Object((org.omg.CORBA.Object)value);
	}

	public static diet.corba.WfLogSrv narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		else if (obj instanceof diet.corba.WfLogSrv)
			return(diet.corba.WfLogSrv)obj;
		else if (!obj._is_a(id()))
			throw new org.omg.CORBA.BAD_PARAM();
		else
		{
			// The new stub shares the delegate of the given reference, so both reach the same
			// remote object; obj must be an ObjectImpl or the cast fails.
			org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
			diet.corba._WfLogSrvStub stub = new diet.corba._WfLogSrvStub();
			stub._set_delegate(delegate);
			return(diet.corba.WfLogSrv)stub;
		}
	}

	/**
	 * Skips the _is_a check, so any reference is wrapped without a round trip to the object.
	 */
	public static diet.corba.WfLogSrv unchecked_narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		else if (obj instanceof diet.corba.WfLogSrv)
			return(diet.corba.WfLogSrv)obj;
		else
		{
			org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
			diet.corba._WfLogSrvStub stub = new diet.corba._WfLogSrvStub();
			stub._set_delegate(delegate);
			return(diet.corba.WfLogSrv)stub;
		}
	}

}
