/*
 * Converts SeD object references to and from CORBA streams and Any values, and turns generic
 * object references into typed SeD references. read and write move the reference through a stream,
 * and insert and extract build on them for Any values. type lazily builds one interface TypeCode
 * from the repository id and caches it. narrow asks the object whether it supports SeD before
 * wrapping it, while unchecked_narrow wraps it without asking.
 */
package diet.corba;

public abstract class SeDHelper
{
  private static String  _id = "IDL:SeD:1.0";

	public static void insert(org.omg.CORBA.Any a, diet.corba.SeD that)
	{
		org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
		// The Any's TypeCode is set first, and the bytes written just below are read back under
		// that same TypeCode, so the Any holds both the type and the encoded reference.
		a.type(type());
		write(out, that);
		a.read_value(out.create_input_stream(), type());
	}

	public static diet.corba.SeD extract(org.omg.CORBA.Any a)
	{
		return read(a.create_input_stream());
	}

	private static org.omg.CORBA.TypeCode __typeCode = null;
	/**
	 * Synchronized so that two threads calling it for the first time cannot both build and store a
	 * TypeCode.
	 */
	synchronized public static org.omg.CORBA.TypeCode type()
	{
		if (__typeCode == null)
		{
			__typeCode = org.omg.CORBA.ORB.init().create_interface_tc(diet.corba.SeDHelper.id(), "SeD");
		}
		return __typeCode;
	}

	public static String id()
	{
		return _id;
	}

	public static diet.corba.SeD read(org.omg.CORBA.portable.InputStream istream)
	{
		// read_Object is given the stub class so the ORB can build a typed proxy, and narrow then
		// returns that proxy unchanged because it already implements SeD.
		return narrow(istream.read_Object(diet.corba._SeDStub.class));
	}

	public static void write(org.omg.CORBA.portable.OutputStream ostream, diet.corba.SeD value)
	{
		ostream.write_Object((org.omg.CORBA.Object)value);
	}

	public static diet.corba.SeD narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		else if (obj instanceof diet.corba.SeD)
			return(diet.corba.SeD)obj;
		else if (!obj._is_a(id()))
			throw new org.omg.CORBA.BAD_PARAM();
		else
		{
			// The new stub shares the delegate of the original reference, so its calls go to the
			// same remote object; the cast assumes obj is an ObjectImpl.
			org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
			diet.corba._SeDStub stub = new diet.corba._SeDStub();
			stub._set_delegate(delegate);
			return(diet.corba.SeD)stub;
		}
	}

	/**
	 * Skips the _is_a check, so a reference of any type is wrapped without contacting the object.
	 */
	public static diet.corba.SeD unchecked_narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		else if (obj instanceof diet.corba.SeD)
			return(diet.corba.SeD)obj;
		else
		{
			org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
			diet.corba._SeDStub stub = new diet.corba._SeDStub();
			stub._set_delegate(delegate);
			return(diet.corba.SeD)stub;
		}
	}

}
