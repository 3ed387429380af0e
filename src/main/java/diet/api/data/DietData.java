/*
 * Static helpers that build, read and release the CORBA data behind a DIET call profile. Scalars
 * are packed as little-endian bytes in value with a matching Any in the descriptor, strings are
 * stored as ISO-8859-1 bytes with their length in the descriptor, and files carry a path and size.
 * A profile is allocated with last_out + 1 empty parameters and filled through the set functions.
 * copyNonScalarValues then loads file contents before a call, and getOutData writes them out after
 * it. The profile_match overloads compare a server profile with a problem description by path,
 * index bounds and each parameter's type and base type.
 */
package diet.api.data;

import diet.api.util.Debug;
import diet.api.util.OrbMgr;
import diet.corba.corba_arg_desc_t;
import diet.corba.corba_data_desc_t;
import diet.corba.corba_data_id_t;
import diet.corba.corba_data_t;
import diet.corba.corba_data_tHolder;
import diet.corba.corba_file_specific_t;
import diet.corba.corba_pb_desc_t;
import diet.corba.corba_profile_desc_t;
import diet.corba.corba_profile_t;
import diet.corba.corba_profile_tHolder;
import diet.corba.corba_scalar_specific_t;
import diet.corba.corba_string_specific_t;
import diet.corba.kleenexFlag;
import diet.corba.occupationFlag;
import diet.corba.type;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.omg.CORBA.Any;

public class DietData {

	/**
	 * Base type codes stored in desc.base_type; the scalar pack and unpack helpers below handle
	 * only CHAR, SHORT, INT and LONGINT.
	 */
	public static final int DIET_CHAR = 0;
	public static final int DIET_SHORT = 1;
	public static final int DIET_INT = 2;
	public static final int DIET_LONGINT = 3;
	public static final int DIET_FLOAT = 4;
	public static final int DIET_DOUBLE = 5;
	public static final int DIET_SCOMPLEX = 6;
	public static final int DIET_DCOMPLEX = 7;
	public static final int DIET_BASE_TYPE_COUNT = 8;

	/**
	 * Types
	 */
	public static final int DIET_SCALAR  =0;
	public static final int DIET_VECTOR =1;
	public static final int DIET_MATRIX =2;
	public static final int DIET_STRING =3;
	public static final int DIET_PARAMSTRING =4;
	public static final int DIET_FILE =5;
	public static final int DIET_DATA_TYPE_COUNT =6;

	/**
	 * ******************************************************************
	 * ** Estimation data                                               **
	 *         ******************************************************************
	 */
	/**
	 * General data
	 */
	public static final int EST_INVALID=		-1;
	public static final int EST_TOTALTIME=		1/**< total execution time */;
	public static final int EST_COMMTIME=		2/**< communication time */;
	public static final int EST_TCOMP=		3/**< predicted computation time */;
	public static final int EST_TIMESINCELASTSOLVE= 4/**< time since last solve */;
	public static final int EST_COMMPROXIMITY=	5/**< communication proximity */;
	public static final int EST_TRANSFEREFFORT=	6/**< sum of the effort to transfer data */;

	/**
	 * Memory related estimation tags
	 */
	public static final int EST_FREECPU=		7;
	public static final int EST_FREEMEM=		8;

	/**
	 * CPU specific estimation tags
	 */
	public static final int EST_NBCPU=		9;
	public static final int EST_CPUSPEED=		10;
	public static final int EST_TOTALMEM=		11;
	public static final int EST_AVGFREEMEM=		12;
	public static final int EST_AVGFREECPU=		13;
	/**
	 * For Linux only, should be compute directly
	 */
	public static final int EST_BOGOMIPS=		14;
	public static final int EST_CACHECPU=		15;
	/**
	 * Disk specific estimation tags
	 */
	public static final int EST_TOTALSIZEDISK=	16;
	public static final int EST_FREESIZEDISK=	17;
	public static final int EST_DISKACCESREAD=	18;
	public static final int EST_DISKACCESWRITE=	19;

	/**
	 * FAST is currently able to provide the following data
	 */
	public static final int EST_ALLINFOS=		20;


	/**
	 *  FAST internals 
	 */

	/** 
	 * !!! keep this first tag right AFTER the predefined FAST tags
	 * Indeed some parts of the code lie on the fact that the first user tag is the last one + 1
	 */
	public static final int EST_USERDEFINED =	21;


	/**
	 * Persistence mode codes stored in desc.mode; diet_free_data refuses to release data whose
	 * mode is DIET_PERSISTENT.
	 */
	public static final int DIET_VOLATILE =		0;

	/* result endure, all others deleted */
	public static final int DIET_PERSISTENT_RETURN = 1;
	public static final int DIET_PERSISTENT =	2;
	/* param and result endure */
	public static final int DIET_STICKY =		3;


	/**
	 * Passing this as mode to generic_set_desc leaves desc.mode unchanged instead of storing it.
	 */
	public static final int DIET_PERSISTENCE_MODE_COUNT = 4;


	/**
	 * Two server profiles match when path, the three last indices, parameter count and each
	 * parameter's type and base type are all equal; ids and modes are not compared. Example: same
	 * path and bounds but an INT parameter against a LONGINT one gives false.
	 */
	public static boolean profile_desc_match(corba_profile_desc_t profile1, corba_profile_desc_t profile2) {
		if (!profile1.path.equals(profile2.path)) {
			return false;
		}
		if (profile1.last_in != profile2.last_in || profile1.last_inout != profile2.last_inout
				|| profile1.last_out != profile2.last_out
				|| profile1.param_desc.length != profile2.param_desc.length) {
			return false;
		}

		for (int i = 0; i < profile1.param_desc.length; i++) {
			if (profile1.param_desc[i].type != profile2.param_desc[i].type
					|| profile1.param_desc[i].base_type != profile2.param_desc[i].base_type) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the live descriptor, not a copy; an idx past the array end throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static corba_arg_desc_t diet_param_desc(corba_profile_desc_t profile, int idx){
		return profile.param_desc[idx];
	}

	/**
	 * Same comparison as profile_desc_match, but on the problem side the type is read from the
	 * discriminator of each descriptor's specific union.
	 */
	public static boolean profile_match(corba_profile_desc_t sv_profile, corba_pb_desc_t pb_desc) {
		if (!sv_profile.path.equals(pb_desc.path)) {
			return false;
		}

		if (sv_profile.last_in != pb_desc.last_in || sv_profile.last_inout != pb_desc.last_inout
				|| sv_profile.last_out != pb_desc.last_out
				|| sv_profile.param_desc.length != pb_desc.param_desc.length) {
			return false;
		}

		for (int i = 0; i < sv_profile.param_desc.length; i++) {
			if (sv_profile.param_desc[i].type != pb_desc.param_desc[i].specific.discriminator()
					|| sv_profile.param_desc[i].base_type != pb_desc.param_desc[i].base_type) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Variant for a full call profile whose path is supplied separately; each parameter's type
	 * comes from parameters[i].desc.specific.
	 */
	public static boolean profile_match(corba_profile_desc_t sv_profile, String path, corba_profile_t pb) {
		System.out.println("compating " + sv_profile.path + " with " + path);

		if (!sv_profile.path.equals(path)) {
			return false;
		}


		if (sv_profile.last_in != pb.last_in || sv_profile.last_inout != pb.last_inout
				|| sv_profile.last_out != pb.last_out
				|| sv_profile.param_desc.length != pb.parameters.length) {
			return false;
		}

		for (int i = 0; i < sv_profile.param_desc.length; i++) {
			if (sv_profile.param_desc[i].type != pb.parameters[i].desc.specific.discriminator()
					|| sv_profile.param_desc[i].base_type != pb.parameters[i].desc.base_type) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The holder shares the profile's corba_data_t, so changes to its fields reach the profile,
	 * while assigning a new holder.value does not.
	 */
	public static corba_data_tHolder diet_parameter(corba_profile_t profile, int idx) {
		return new corba_data_tHolder(profile.parameters[idx]);
	}

	public static corba_data_tHolder diet_parameter(DietProfile profile, int idx) {
		return new corba_data_tHolder(profile.getProfile().parameters[idx]);
	}

	/**
	 * Decodes the little-endian bytes in value according to base_type and returns the result
	 * widened to long. It returns 0 when the data is not a scalar or the base type is not one of
	 * the four integer codes.
	 */
	public static long diet_scalar_int_get(corba_data_tHolder argHolder, Object persistence_mode) {
		corba_data_t arg = argHolder.value;
		long res = 0;
		int length = Array.getLength(arg.value);
		System.out.println("length = " +length);
		Object obj = null;
		if (arg.desc.specific.discriminator() == DIET_SCALAR) {
			// Copies every byte into a buffer sized to the array so the typed getters below can
			// read from position 0.
			ByteBuffer b1 = ByteBuffer.allocate(length);
			// Little-endian order must match the packing done by getScalarValue4 and
			// getScalarValue8.
			b1.order(ByteOrder.LITTLE_ENDIAN);

			for (int i = 0; i < length; i++){
				b1.put(arg.value[i]);
				
				System.out.println("arg.value{i} = " + arg.value[i]);
			}

			// Rewind resets the position to 0 after the puts; without it the getters would read
			// past the written bytes and throw BufferUnderflowException.
			b1.rewind();
			// Only the leading bytes for the base type are read. CHAR sign-extends, so byte 0xFF
			// gives -1, and a value {0x2A,0,0,0} with DIET_INT gives 42. Base types such as
			// DIET_FLOAT fall through and return 0.
			switch (arg.desc.base_type) {
			case DIET_CHAR:
				res = (long)b1.get();
				System.out.println("getChar " + res);
				break;
			case DIET_SHORT:
				res = b1.getShort();
				break;
			case DIET_INT:
				res = b1.getInt();
				break;



			case DIET_LONGINT:
				res = b1.getLong();
				break;
			}
		}
		return res;
	}

	/**
	 * Rebuilds the scalar descriptor and byte value of an argument from its already-set base_type.
	 * CHAR, SHORT and INT take the 4-byte path, and other base types leave the argument unchanged.
	 * Always returns 0.
	 */
	public static int diet_scalar_desc_set(corba_data_tHolder argHolder, long res) {
		corba_data_t arg = argHolder.value;
		switch (arg.desc.base_type) {
		case DIET_CHAR:
		case DIET_SHORT:
		case DIET_INT:
			System.out.println("diet_scalar_set "+ res);
			arg.desc.specific = new type();
			arg.desc.specific.scal(getScalar(arg.desc.base_type, res));
			// Example: DIET_SHORT with res 70000 casts to int 70000, then getScalarValue4 stores
			// (short)70000 = 4464 in two bytes.
			arg.value = getScalarValue4(arg.desc.base_type, (int)res);
			break;
		case DIET_LONGINT:
			arg.desc.specific = new type();
			arg.desc.specific.scal(getScalar(arg.desc.base_type, res));
			arg.value = getScalarValue8(arg.desc.base_type, res);
		}
		return 0;
	}

	/**
	 * Buffer length comes from Util.sizeof for the base type. Only DIET_LONGINT writes bytes; any
	 * other type returns the freshly allocated zero bytes.
	 */
	public static byte[] getScalarValue8(long base_type, long value) {
		ByteBuffer bb = ByteBuffer.allocate(Util.sizeof((int)base_type));
		bb.order(ByteOrder.LITTLE_ENDIAN);
		switch ((int) base_type) {
		case DIET_LONGINT :
			bb.putLong(value);
			break;
		}
		return bb.array();
	}

	/**
	 * Narrows value to the base type's width and writes it little-endian into a Util.sizeof-sized
	 * buffer; other base types yield an all-zero array. Example: DIET_INT 258 gives leading bytes
	 * {2,1,0,0}.
	 */
	public static byte[] getScalarValue4(long base_type, int value) {
		ByteBuffer bb = ByteBuffer.allocate(Util.sizeof((int)base_type));
		bb.order(ByteOrder.LITTLE_ENDIAN);
		switch ((int) base_type) {
		case DIET_CHAR:
			System.out.println("putByte " + (byte) value);
			bb.put((byte) value);
			break;
		case DIET_SHORT:
			bb.putShort((short) value);
			break;
		case DIET_INT:
			bb.putInt(value);
			break;
		}
		return bb.array();
	}

	/**
	 * Widens the char to its code point and writes it as an 8-byte little-endian long. Example:
	 * 'A' gives {65,0,0,0,0,0,0,0}.
	 */
	public static byte[] getLongValue(corba_arg_desc_t param_desc, char value) {
		ByteBuffer bb = ByteBuffer.allocate(8);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putLong((long) value);
		return bb.array();
	}

	/**
	 * Example: 1.0 gives {0,0,0,0,0,0,0xF0,0x3F}.
	 */
	public static byte[] getDoubleValue(corba_arg_desc_t param_desc, double value) {
		ByteBuffer bb = ByteBuffer.allocate(8);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putDouble(value);
		bb.rewind();
		return bb.array();
	}

	/**
	 * Builds the Any carried in a scalar descriptor. CHAR and SHORT both go in as CORBA short, INT
	 * goes in as CORBA long (32-bit) and LONGINT as long long. Other base types leave the Any
	 * empty.
	 */
	public static corba_scalar_specific_t getScalar(long base_type, long value) {
		Any anAny = OrbMgr.createAny();
		switch ((int) base_type) {
		case DIET_CHAR:
			anAny.insert_short((short) value);
			break;
		case DIET_SHORT:
			anAny.insert_short((short) value);
			break;
		case DIET_INT:
			anAny.insert_long((int) value);
			break;
		case DIET_LONGINT:
			anAny.insert_longlong(value);
			break;
		}
		return new corba_scalar_specific_t(anAny);
	}

	/**
	 * Creates last_out + 1 parameters, each with an empty value array and no descriptor yet, so
	 * every parameter must be set before the profile is matched or copied. Indices run inputs
	 * 0..last_in, in-outs up to last_inout, outputs up to last_out. Example: (p, 0, 0, 1) gives
	 * two parameters.
	 */
	public static DietProfile diet_profile_alloc(String path, int last_in, int last_inout, int last_out) {
		corba_profile_t profile = new corba_profile_t();
		profile.last_in = last_in;
		profile.last_inout = last_inout;
		profile.last_out = last_out;
		profile.parameters = new corba_data_t[last_out + 1];


		for (int i = 0; i <= last_out; i++) {
			profile.parameters[i] = new corba_data_t();
			profile.parameters[i].value = new byte[] {};
		}

		profile.dietReqID = 0;

		DietProfile diet_profile = new DietProfile(path, profile);

		return diet_profile;
	}

	/**
	 * Free the profile structure.
	 * return 0 if successful.
	 * PRE: profile <> null
	 * */
	public static int diet_profile_free(DietProfile profile){
		// Clears each parameter's value and slot, then detaches the parameter array, name and
		// profile, so a later getProfile() on this object returns null.
		for (int i = 0; i < profile.getProfile().parameters.length; i++){
			profile.getProfile().parameters[i].value = null;
			profile.getProfile().parameters[i] = null;
		}

		profile.getProfile().parameters = null;
		profile.setPbName(null);
		profile.setProfile(null);
		// Only nulls the local parameter; the caller's reference to the emptied DietProfile stays
		// valid.
		profile = null;

		return 0;
	}

	/**
	 * @return 0 if successful
	 * @param data
	 * @param id
	 * @param mode
	 * @param type
	 * @param base_type
	 */
	protected static int generic_set_desc(corba_data_t data, String id, int mode,
			int type, int base_type) {
		// Replaces any existing descriptor with a fresh one. A null id becomes an empty string,
		// and the id flags start as DIET_ORIGINAL and DIET_FREE. The specific union is left for
		// the caller to set. Returns 1 when data is null.
		int status = 0;
		if (data == null) {
			return 1;
		}
		if (id == null) {
			id = "";
		}
		data.desc = new corba_data_desc_t();
		data.desc.id = new corba_data_id_t
				(id, kleenexFlag.DIET_ORIGINAL, occupationFlag.DIET_FREE);
		// With the sentinel, mode stays at the int default 0, which is DIET_VOLATILE.
		if(mode != DIET_PERSISTENCE_MODE_COUNT) {
			data.desc.mode = mode;
		}
		data.desc.base_type = base_type;
		return status;
	}


	/**
	 * Sets the generic descriptor, then a scalar union holding the value as an Any with the same
	 * type mapping as getScalar; the byte value is left to the caller.
	 */
	protected static int scalar_set_desc(corba_data_t data, String id, int mode,
			int base_type, long value){
		int status = 0;


		if((status = generic_set_desc(data, id, mode, DIET_SCALAR, base_type)) != 0) {
			return status;
		}


		Any anAny = OrbMgr.createAny();
		switch (base_type) {
		case DIET_CHAR:
			anAny.insert_short((short) value);
			break;
		case DIET_SHORT:
			anAny.insert_short((short) value);
			break;
		case DIET_INT:
			anAny.insert_long((int) value);
			break;
		case DIET_LONGINT:
			anAny.insert_longlong(value);
			break;
		}
		corba_scalar_specific_t corba_scalar = new corba_scalar_specific_t(anAny);

		data.desc.specific = new type();
		data.desc.specific.scal(corba_scalar);

		return status;
	}

	/**
	 * Builds the scalar descriptor, then packs value into 8 bytes for DIET_LONGINT or through
	 * getScalarValue4 otherwise.
	 */
	public static int diet_scalar_set(corba_data_tHolder arg, long value, int persistence_mode, int base_type){
		int status=0;

		arg.value.desc = new corba_data_desc_t();

		if((status = scalar_set_desc(arg.value, null, persistence_mode, base_type, value))!=0) {
			return status;
		}

		// Example: DIET_CHAR with 300 stores the Any as short 300 but a single byte (byte)300 =
		// 44.
		arg.value.value = (base_type == DIET_LONGINT) ? getScalarValue8(base_type, value) : getScalarValue4(base_type, (int)value);

		return 0;
	}

	// TODO "implement diet_scalar_set"
	public static int diet_scalar_set(corba_data_tHolder arg, Long value, int persistence_mode, int base_type){
		int status=0;
		long long_value = 0;

		if (value != null) {
			long_value = value.longValue();
		}

		arg.value.desc = new corba_data_desc_t();

		if ((status = scalar_set_desc(arg.value, null, persistence_mode, base_type, long_value))!=0) {
			return status;
		}

		if (value == null) {
			arg.value.value = new byte[] {};
		}

		return 0;
	}


	/** Sets the file descriptor */
	protected static int file_set_desc (diet.corba.corba_data_t data, String fileName) {

		// A descriptor that is not a file is reported through Debug.error before the union is
		// replaced.
		if( data.desc.specific.discriminator() != DIET_FILE) {
			Debug.error(" DietData::file_set_desc : misused (wrong type)", 1) ;
		}


		// The new union carries only the path; size keeps its default.
		data.desc.specific = new type();

		data.desc.specific.file(new corba_file_specific_t());

		data.desc.specific.file().path = fileName;

		return 0 ;
	}


	/** Sets the file descriptor */
	protected static int file_set_desc (diet.corba.corba_data_t data, String id, int mode, String path){
		// Sets the generic descriptor with base type 0, then a file union whose size is the file's
		// current length cast to int. A missing file reports length 0, and lengths above
		// Integer.MAX_VALUE wrap. A null path yields an empty path and size 0.
		int status = 0;
		if((status =generic_set_desc(data,id,mode, DIET_FILE, 0))!= 0) {
			return status;
		}

		if(path != null){
			data.desc.specific = new type();

			data.desc.specific.file(new corba_file_specific_t());
			data.desc.specific.file().path = path;
			File file = new File(path);


			if (file == null) {
				return 2;
			}

			data.desc.specific.file().size = (int)file.length();
		}else{

			data.desc.specific = new type();
			data.desc.specific.file(new corba_file_specific_t());
			data.desc.specific.file().path = "";
			data.desc.specific.file().size = 0;

		}
		return status;
	}

	/**
	 * Describes the holder's data as a file, then sets the holder's value to null. With a holder
	 * from diet_parameter the descriptor stays in the profile while the holder itself is emptied.
	 */
	public static int diet_file_set(corba_data_tHolder arg, int mode, String fileName) {
		int status = 0;
		if ((status = file_set_desc (arg.value, null, mode, fileName)) != 0) {
			return status;
		}
		arg.value = null;
		return status;
	}


	/** Sets the string descriptor */
	public static  int string_set_desc(corba_data_t data, String id, int mode, String value) {
		// Length counts Java chars, which matches the byte count diet_string_set stores for text
		// inside ISO-8859-1; a null value gives 0.
		int status = 0;

		if ((status = generic_set_desc(data, id, mode, DIET_STRING, 0)) != 0) {
			return status;
		}

		data.desc.specific = new type();

		data.desc.specific.str(new corba_string_specific_t());

		if (value != null) {
			data.desc.specific.str().length = value.length();
		} else {
			data.desc.specific.str().length = 0;
		}

		return status;
	}


	/**
	 * Writes the descriptor first, then the ISO-8859-1 bytes. Characters outside that charset
	 * become '?' bytes, and a null string is stored as an empty array. Example: "hé" has length 2
	 * and bytes {0x68,0xE9}.
	 */
	public static int diet_string_set(corba_data_tHolder arg, String value, int mode) {
		int status = 0;

		if ((status = string_set_desc(arg.value, null, mode, value)) != 0) {
			return status;
		}


		if (value != null) {
			try {
				arg.value.value = value.getBytes("ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			arg.value.value = new byte[] {};
		}

		return status;
	}

	/**
	 * Decodes the whole value array as ISO-8859-1, one char per byte, reversing diet_string_set;
	 * the descriptor's length is not consulted.
	 */
	public static String diet_string_get(corba_data_tHolder arg, int mode){
		String res;
		if (arg.value.desc.specific.discriminator() != DIET_STRING) {
			Debug.error("diet_string_get misused (wrong type)", 1);
		}

		res = new String(arg.value.value, StandardCharsets.ISO_8859_1);
		return res;
	}

	/**
	 * Before a call, loads the contents of each input and in-out file parameter (indices
	 * 0..last_inout) into its value array. Other types keep their values, and IOExceptions are
	 * printed while the loop goes on. Always returns 0.
	 */
	public static int copyNonScalarValues(corba_profile_tHolder profileHolder) {
		corba_profile_t profile = profileHolder.value;
		for (int ix = 0; ix <= profile.last_inout; ix++) {
			switch (profile.parameters[ix].desc.specific.discriminator()) {
			case DIET_STRING:
				break;
			case DIET_FILE:
				// Parameters with a null or empty file path have nothing to load and keep their
				// current value.
				if (profile.parameters[ix].desc.specific.file().path == null || "".equalsIgnoreCase(profile.parameters[ix].desc.specific.file().path)) {
					break;
				}
				System.out.println("Writing the data for " + ix + " parameter");
				// Buffer length is the size recorded in the descriptor when it was built, not the
				// file's length at this moment.
				profile.parameters[ix].value = new byte[profile.parameters[ix].desc.specific.file().size];

				try {
					FileInputStream stream = new FileInputStream(new File(profile.parameters[ix].desc.specific.file().path));
					stream.read(profile.parameters[ix].value);
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			// The file case falls through to here and stops at this break.
			case DIET_SCALAR:
				break;
			case DIET_MATRIX:
				break;
			}
		}
		return 0;
	}

	/**
	 * After a call, writes each in-out and output file parameter (indices last_in+1..last_out) to
	 * /tmp under the last segment of its path, overwriting any existing file. A null path throws
	 * NullPointerException, and I/O errors are printed while the loop goes on.
	 */
	public static  int getOutData(corba_profile_tHolder profileHolder) {
		corba_profile_t profile = profileHolder.value;
		for (int ix = profile.last_in + 1; ix <= profile.last_out; ix++) {
			switch (profile.parameters[ix].desc.specific.discriminator()) {
			case DIET_STRING:
				break;
			case DIET_FILE:
				String fileName = profile.parameters[ix].desc.specific.file().path;
				// Example: /data/run/out.dat becomes out.dat. lastIndexOf gives -1 when there is
				// no slash, so the whole name is kept.
				fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
				System.out.println("FileName = " + fileName);
				try {
					FileOutputStream stream = new FileOutputStream(new File("/tmp/" + fileName));
					stream.write(profile.parameters[ix].value);
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			case DIET_SCALAR:
				break;
			case DIET_MATRIX:
				break;
			}
		}
		return 0;
	}

	/**
	 * Copies the bounds and shares each parameter's descriptor object, so later changes to those
	 * descriptors show in both structures; the count follows parameters.length.
	 */
	public static corba_pb_desc_t corbaProfile2profileDesc(corba_profile_t profile, String path) {
		corba_pb_desc_t pb_desc = new corba_pb_desc_t();
		pb_desc.path = new String(path);
		pb_desc.last_in = profile.last_in;
		pb_desc.last_inout = profile.last_inout;
		pb_desc.last_out = profile.last_out;

		pb_desc.param_desc = new corba_data_desc_t[profile.parameters.length];
		for (int i =0; i < pb_desc.param_desc.length; i++) {
			pb_desc.param_desc[i] = profile.parameters[i].desc;
		}
		return pb_desc;
	}

	/**
	 * Prints the header fields, then for each parameter either a null-specific notice or the three
	 * fields of its data id.
	 */
	public static  void display(corba_pb_desc_t pb) {

		System.out.println("=========================");
		System.out.println("- problem path  " + pb.path);
		System.out.println("- last_in       " + pb.last_in);
		System.out.println("- last inout    " + pb.last_inout);
		System.out.println("- last out      " + pb.last_out);
		System.out.println("- length        " + pb.param_desc.length);

		for (int i=0; i<pb.param_desc.length; i++) {
			if (pb.param_desc[i].specific == null) {
				System.out.println("pb.param_desc[" +i+ "].specific == null");
			}
			else {
				System.out.println("idNumber " + pb.param_desc[i].id.idNumber);
				System.out.println("idNumber " + pb.param_desc[i].id.dataCopy);
				System.out.println("idNumber " + pb.param_desc[i].id.state);
			}
		}
		System.out.println("=========================");
	}

	/**
	 * Empties the value and sets the descriptor's id number to id; the argument must already have
	 * a descriptor with an id.
	 */
	public static  void diet_use_data(corba_data_tHolder arg, String id){
		arg.value.value = new byte[] {};
		arg.value.desc.id.idNumber = id;
	}

	/**
	 * Returns 3 for DIET_PERSISTENT data and leaves it intact. Otherwise it dispatches on
	 * base_type: CHAR clears descriptor and bytes, and LONGINT clears bytes and the holder. A
	 * base_type equal to DIET_FILE (5, the value shared with DIET_DOUBLE) clears the file path.
	 * Any other base type empties the holder. Returns 0 on success.
	 */
	public static  int diet_free_data(corba_data_tHolder arg){

		if (arg.value.desc.mode == DIET_PERSISTENT) {
			return 3;
		}

		switch (arg.value.desc.base_type) {
		case DIET_CHAR:
			arg.value.desc = null;
			arg.value.value = null;
			break;

		case DIET_LONGINT:
			arg.value.value = null;
			arg.value = null;
			break;

		case DIET_FILE:
			// Data with this base_type but no file union is simply dropped from the holder.
			if (arg.value.desc.specific.discriminator() != DIET_FILE) {
				arg.value = null;
				break;
			}
			// An empty path returns 1 and leaves the path in place.
			if (!arg.value.desc.specific.file().path.isEmpty()) {
				arg.value.desc.specific.file().path =null;
			}
			else {
				return 1;
			}
			break;

		default:
			// Returns 1 when the holder is already empty.
			if (arg.value != null) {
				arg.value = null;
			}
			else {
				return 1;
			}
			break;
		}

		return 0;		
	}


}
