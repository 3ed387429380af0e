/*
 * Marshals the six-way type union to and from CORBA streams and builds its union TypeCode. read
 * and write share one wire layout: a long discriminator followed by the encoding of the matching
 * variant, produced by that variant's own helper, while default-branch values carry only the
 * discriminator. insert and extract move a value through an Any by writing it to a scratch stream
 * and reading it back, and typeHolder relies on read, write and type for its Streamable methods.
 */
package diet.corba;

abstract public class typeHelper
{
    /**
     * Repository id used to build the union TypeCode and returned by id().
     */
    private static String _id = "IDL:type/type:1.0";

    /**
     * Encodes the value into a stream made by the Any, then loads those bytes back into the Any as
     * its value, tagged with the union TypeCode.
     */
    public static void insert (org.omg.CORBA.Any a, diet.corba.type that)
    {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        a.read_value (out.create_input_stream (), type ());
    }

    /**
     * Decodes the union from the Any's value stream with read.
     */
    public static diet.corba.type extract (org.omg.CORBA.Any a)
    {
        return read (a.create_input_stream ());
    }

    /**
     * Cached union TypeCode, built on the first call to type(); the synchronized accessor keeps
     * concurrent first calls from building it twice.
     */
    private static org.omg.CORBA.TypeCode __typeCode = null;
    synchronized public static org.omg.CORBA.TypeCode type ()
    {
        if (__typeCode == null)
        {
            // The discriminator is a CORBA long, matching read_long in read and write_long in
            // write.
            org.omg.CORBA.TypeCode _disTC = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
            // One member per variant, labelled 0 to 5 in the same order as the cases in read and
            // write; no default member is declared.
            org.omg.CORBA.UnionMember[] _members = new org.omg.CORBA.UnionMember[6];
            org.omg.CORBA.Any _memberAny = org.omg.CORBA.ORB.init ().create_any ();
            org.omg.CORBA.TypeCode _memberType;

            _memberAny.insert_long (0);
            _memberType = diet.corba.corba_scalar_specific_tHelper.type ();
            _members[0] = new org.omg.CORBA.UnionMember ("scal", _memberAny, _memberType, null);

            // A fresh Any for each label, so no two members share one label object.
            _memberAny = org.omg.CORBA.ORB.init ().create_any ();
            _memberAny.insert_long (1);
            _memberType = diet.corba.corba_vector_specific_tHelper.type ();
            _members[1] = new org.omg.CORBA.UnionMember ("vect", _memberAny, _memberType, null);

            _memberAny = org.omg.CORBA.ORB.init ().create_any ();
            _memberAny.insert_long (2);
            _memberType = diet.corba.corba_matrix_specific_tHelper.type ();
            _members[2] = new org.omg.CORBA.UnionMember ("mat", _memberAny, _memberType, null);

            _memberAny = org.omg.CORBA.ORB.init ().create_any ();
            _memberAny.insert_long (3);
            _memberType = diet.corba.corba_string_specific_tHelper.type ();
            _members[3] = new org.omg.CORBA.UnionMember ("str", _memberAny, _memberType, null);

            _memberAny = org.omg.CORBA.ORB.init ().create_any ();
            _memberAny.insert_long (4);
            _memberType = diet.corba.corba_paramstring_specific_tHelper.type ();
            _members[4] = new org.omg.CORBA.UnionMember ("pstr", _memberAny, _memberType, null);

            _memberAny = org.omg.CORBA.ORB.init ().create_any ();
            _memberAny.insert_long (5);
            _memberType = diet.corba.corba_file_specific_tHelper.type ();
            _members[5] = new org.omg.CORBA.UnionMember ("file", _memberAny, _memberType, null);

            // Combines the id, the name, the long discriminator type and the six members into the
            // union TypeCode that is then cached.
            __typeCode = org.omg.CORBA.ORB.init ().create_union_tc (id (), "type", _disTC, _members);
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    /**
     * Reads the discriminator first, then the member it selects; for example a leading 2 makes the
     * next bytes decode as a corba_matrix_specific_t, stored with mat(), so the result's
     * discriminator is 2.
     */
    public static diet.corba.type read (org.omg.CORBA.portable.InputStream istream)
    {
        diet.corba.type value = new diet.corba.type ();
        int _disc_scal = 0;
        _disc_scal = istream.read_long ();
        switch (_disc_scal)
        {
            case 0:
            {
                diet.corba.corba_scalar_specific_t _scal = null;
                _scal = diet.corba.corba_scalar_specific_tHelper.read (istream);
                value.scal (_scal);
                break;
            }
            case 1:
            {
                diet.corba.corba_vector_specific_t _vect = null;
                _vect = diet.corba.corba_vector_specific_tHelper.read (istream);
                value.vect (_vect);
                break;
            }
            case 2:
            {
                diet.corba.corba_matrix_specific_t _mat = null;
                _mat = diet.corba.corba_matrix_specific_tHelper.read (istream);
                value.mat (_mat);
                break;
            }
            case 3:
            {
                diet.corba.corba_string_specific_t _str = null;
                _str = diet.corba.corba_string_specific_tHelper.read (istream);
                value.str (_str);
                break;
            }
            case 4:
            {
                diet.corba.corba_paramstring_specific_t _pstr = null;
                _pstr = diet.corba.corba_paramstring_specific_tHelper.read (istream);
                value.pstr (_pstr);
                break;
            }
            case 5:
            {
                diet.corba.corba_file_specific_t _file = null;
                _file = diet.corba.corba_file_specific_tHelper.read (istream);
                value.file (_file);
                break;
            }
            // An unknown discriminator is not an error: no member bytes are read, and the result
            // keeps the received discriminator through _default.
            default:
            {
                //We reach this because the discriminant
                //was not one of the explicitly named cases.
                //Assume that it is the default case.
                value._default (_disc_scal);
                break;
            }
        }
        return value;
    }

    /**
     * discriminator() throws BAD_OPERATION for a never-set value before anything is written to the
     * stream.
     */
    public static void write (org.omg.CORBA.portable.OutputStream ostream, diet.corba.type value)
    {
        ostream.write_long (value.discriminator ());
        // Only labels 0 to 5 have a case, so a default-branch value ends after its discriminator,
        // matching read, which consumes nothing more for such labels.
        switch (value.discriminator ())
        {
            case 0:
            {
                diet.corba.corba_scalar_specific_tHelper.write (ostream, value.scal ());
                break;
            }
            case 1:
            {
                diet.corba.corba_vector_specific_tHelper.write (ostream, value.vect ());
                break;
            }
            case 2:
            {
                diet.corba.corba_matrix_specific_tHelper.write (ostream, value.mat ());
                break;
            }
            case 3:
            {
                diet.corba.corba_string_specific_tHelper.write (ostream, value.str ());
                break;
            }
            case 4:
            {
                diet.corba.corba_paramstring_specific_tHelper.write (ostream, value.pstr ());
                break;
            }
            case 5:
            {
                diet.corba.corba_file_specific_tHelper.write (ostream, value.file ());
                break;
            }
        }
    }

}
