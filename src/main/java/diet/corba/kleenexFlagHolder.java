/*
 * Wraps a kleenexFlag in a mutable holder for CORBA out or inout parameters, delegating reading,
 * writing and the type code to kleenexFlagHelper.
 */
package diet.corba;

public final class kleenexFlagHolder
        implements org.omg.CORBA.portable.Streamable
{
    /**
     * Stays null until the second constructor or _read sets it.
     */
    public diet.corba.kleenexFlag value = null;

    public kleenexFlagHolder ()
    {
    }

    public kleenexFlagHolder (diet.corba.kleenexFlag initialValue)
    {
        value = initialValue;
    }

    public void _read (org.omg.CORBA.portable.InputStream i)
    {
        value = diet.corba.kleenexFlagHelper.read (i);
    }

    public void _write (org.omg.CORBA.portable.OutputStream o)
    {
        diet.corba.kleenexFlagHelper.write (o, value);
    }

    public org.omg.CORBA.TypeCode _type ()
    {
        return diet.corba.kleenexFlagHelper.type ();
    }

}
