/*
 * Wraps a corba_vector_specific_t in a mutable holder so it can travel as a CORBA out or inout
 * parameter; reading, writing and the type code are all delegated to
 * corba_vector_specific_tHelper.
 */
package diet.corba;

public final class corba_vector_specific_tHolder
        implements org.omg.CORBA.portable.Streamable
{
    /**
     * Stays null until the second constructor or _read supplies a value.
     */
    public diet.corba.corba_vector_specific_t value = null;

    public corba_vector_specific_tHolder ()
    {
    }

    public corba_vector_specific_tHolder (diet.corba.corba_vector_specific_t initialValue)
    {
        value = initialValue;
    }

    public void _read (org.omg.CORBA.portable.InputStream i)
    {
        value = diet.corba.corba_vector_specific_tHelper.read (i);
    }

    public void _write (org.omg.CORBA.portable.OutputStream o)
    {
        diet.corba.corba_vector_specific_tHelper.write (o, value);
    }

    public org.omg.CORBA.TypeCode _type ()
    {
        return diet.corba.corba_vector_specific_tHelper.type ();
    }

}
