/*
 * Represents a CORBA discriminated union holding one of six variants, selected by an int
 * discriminator 0 through 5 (scal, vect, mat, str, pstr, file). Each variant has a getter that
 * throws BAD_OPERATION unless the union has been set and the discriminator matches, a one-argument
 * setter that forces the variant's own discriminator, and a two-argument setter that checks the
 * given discriminator first. Setting one variant does not clear the fields of earlier variants;
 * only the discriminator decides which one is readable. The _default methods select no variant,
 * using a discriminator outside 0 to 5.
 */
package diet.corba;

public final class type implements org.omg.CORBA.portable.IDLEntity
{
    private diet.corba.corba_scalar_specific_t ___scal;
    private diet.corba.corba_vector_specific_t ___vect;
    private diet.corba.corba_matrix_specific_t ___mat;
    private diet.corba.corba_string_specific_t ___str;
    private diet.corba.corba_paramstring_specific_t ___pstr;
    private diet.corba.corba_file_specific_t ___file;
    /**
     * Selects the active variant: 0 to 5 for the named variants, any other value for the default
     * branch.
     */
    private int __discriminator;
    /**
     * True until a setter or _default runs; while true, every getter, discriminator() included,
     * throws BAD_OPERATION.
     */
    private boolean __uninitialized = true;

    public type ()
    {
    }

    public int discriminator ()
    {
        if (__uninitialized)
            throw new org.omg.CORBA.BAD_OPERATION ();
        return __discriminator;
    }

    /**
     * Reads the scalar variant; for example after vect(v), scal() throws because verifyscal sees
     * discriminator 1.
     */
    public diet.corba.corba_scalar_specific_t scal ()
    {
        if (__uninitialized)
            throw new org.omg.CORBA.BAD_OPERATION ();
        verifyscal (__discriminator);
        return ___scal;
    }

    public void scal (diet.corba.corba_scalar_specific_t value)
    {
        __discriminator = 0;
        ___scal = value;
        __uninitialized = false;
    }

    /**
     * Only discriminator 0 passes verifyscal, and the check runs before any field changes, so a
     * rejected call leaves the union as it was.
     */
    public void scal (int discriminator, diet.corba.corba_scalar_specific_t value)
    {
        verifyscal (discriminator);
        __discriminator = discriminator;
        ___scal = value;
        __uninitialized = false;
    }

    private void verifyscal (int discriminator)
    {
        if (discriminator != 0)
            throw new org.omg.CORBA.BAD_OPERATION ();
    }

    public diet.corba.corba_vector_specific_t vect ()
    {
        if (__uninitialized)
            throw new org.omg.CORBA.BAD_OPERATION ();
        verifyvect (__discriminator);
        return ___vect;
    }

    public void vect (diet.corba.corba_vector_specific_t value)
    {
        __discriminator = 1;
        ___vect = value;
        __uninitialized = false;
    }

    public void vect (int discriminator, diet.corba.corba_vector_specific_t value)
    {
        verifyvect (discriminator);
        __discriminator = discriminator;
        ___vect = value;
        __uninitialized = false;
    }

    /**
     * Same pattern as verifyscal, with 1 as the only accepted label.
     */
    private void verifyvect (int discriminator)
    {
        if (discriminator != 1)
            throw new org.omg.CORBA.BAD_OPERATION ();
    }

    public diet.corba.corba_matrix_specific_t mat ()
    {
        if (__uninitialized)
            throw new org.omg.CORBA.BAD_OPERATION ();
        verifymat (__discriminator);
        return ___mat;
    }

    public void mat (diet.corba.corba_matrix_specific_t value)
    {
        __discriminator = 2;
        ___mat = value;
        __uninitialized = false;
    }

    public void mat (int discriminator, diet.corba.corba_matrix_specific_t value)
    {
        verifymat (discriminator);
        __discriminator = discriminator;
        ___mat = value;
        __uninitialized = false;
    }

    private void verifymat (int discriminator)
    {
        if (discriminator != 2)
            throw new org.omg.CORBA.BAD_OPERATION ();
    }

    /**
     * Reads the string variant, valid only while the discriminator is 3.
     */
    public diet.corba.corba_string_specific_t str ()
    {
        if (__uninitialized)
            throw new org.omg.CORBA.BAD_OPERATION ();
        verifystr (__discriminator);
        return ___str;
    }

    public void str (diet.corba.corba_string_specific_t value)
    {
        __discriminator = 3;
        ___str = value;
        __uninitialized = false;
    }

    public void str (int discriminator, diet.corba.corba_string_specific_t value)
    {
        verifystr (discriminator);
        __discriminator = discriminator;
        ___str = value;
        __uninitialized = false;
    }

    private void verifystr (int discriminator)
    {
        if (discriminator != 3)
            throw new org.omg.CORBA.BAD_OPERATION ();
    }

    public diet.corba.corba_paramstring_specific_t pstr ()
    {
        if (__uninitialized)
            throw new org.omg.CORBA.BAD_OPERATION ();
        verifypstr (__discriminator);
        return ___pstr;
    }

    public void pstr (diet.corba.corba_paramstring_specific_t value)
    {
        __discriminator = 4;
        ___pstr = value;
        __uninitialized = false;
    }

    public void pstr (int discriminator, diet.corba.corba_paramstring_specific_t value)
    {
        verifypstr (discriminator);
        __discriminator = discriminator;
        ___pstr = value;
        __uninitialized = false;
    }

    private void verifypstr (int discriminator)
    {
        if (discriminator != 4)
            throw new org.omg.CORBA.BAD_OPERATION ();
    }

    /**
     * Reads the file variant, valid only while the discriminator is 5.
     */
    public diet.corba.corba_file_specific_t file ()
    {
        if (__uninitialized)
            throw new org.omg.CORBA.BAD_OPERATION ();
        verifyfile (__discriminator);
        return ___file;
    }

    public void file (diet.corba.corba_file_specific_t value)
    {
        __discriminator = 5;
        ___file = value;
        __uninitialized = false;
    }

    /**
     * Only discriminator 5 passes, checked before any field is touched.
     */
    public void file (int discriminator, diet.corba.corba_file_specific_t value)
    {
        verifyfile (discriminator);
        __discriminator = discriminator;
        ___file = value;
        __uninitialized = false;
    }

    private void verifyfile (int discriminator)
    {
        if (discriminator != 5)
            throw new org.omg.CORBA.BAD_OPERATION ();
    }

    /**
     * Selects the default branch with Integer.MIN_VALUE, which lies outside 0 to 5 so every
     * variant getter then throws; earlier variant fields are kept but unreachable.
     */
    public void _default ()
    {
        __discriminator = Integer.MIN_VALUE;
        __uninitialized = false;
    }

    /**
     * Selects the default branch with a caller-chosen discriminator; for example _default(7)
     * succeeds and discriminator() then returns 7, while _default(3) throws.
     */
    public void _default (int discriminator)
    {
        verifyDefault (discriminator);
        __discriminator = discriminator;
        __uninitialized = false;
    }

    /**
     * Inverse of the per-variant checks: labels 0 to 5 break out of the switch and reach the
     * throw, while every other value returns without error.
     */
    private void verifyDefault (int discriminator)
    {
        switch (discriminator) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                break;
            default:
                return;
        }
        throw new org.omg.CORBA.BAD_OPERATION ();
    }

}
