/*
 * Wraps an occupationFlag in a mutable holder for CORBA out or inout parameters, delegating
 * reading, writing and the type code to occupationFlagHelper.
 */
package diet.corba;

public final class occupationFlagHolder
        implements org.omg.CORBA.portable.Streamable
{
    /**
     * Stays null until the second constructor or _read sets it.
     */
    public diet.corba.occupationFlag value = null;

    public occupationFlagHolder ()
    {
    }

    public occupationFlagHolder (diet.corba.occupationFlag initialValue)
    {
        value = initialValue;
    }

    public void _read (org.omg.CORBA.portable.InputStream i)
    {
        value = diet.corba.occupationFlagHelper.read (i);
    }

    public void _write (org.omg.CORBA.portable.OutputStream o)
    {
        diet.corba.occupationFlagHelper.write (o, value);
    }

    public org.omg.CORBA.TypeCode _type ()
    {
        return diet.corba.occupationFlagHelper.type ();
    }

}
