/*
 * Wraps a type union in a mutable holder for CORBA out or inout parameters, delegating reading,
 * writing and the type code to typeHelper.
 */
package diet.corba;

public final class typeHolder
        implements org.omg.CORBA.portable.Streamable
{
    /**
     * Stays null until the second constructor or _read sets it; _write on a null value fails.
     */
    public diet.corba.type value = null;

    public typeHolder ()
    {
    }

    public typeHolder (diet.corba.type initialValue)
    {
        value = initialValue;
    }

    public void _read (org.omg.CORBA.portable.InputStream i)
    {
        value = diet.corba.typeHelper.read (i);
    }

    public void _write (org.omg.CORBA.portable.OutputStream o)
    {
        diet.corba.typeHelper.write (o, value);
    }

    public org.omg.CORBA.TypeCode _type ()
    {
        return diet.corba.typeHelper.type ();
    }

}
