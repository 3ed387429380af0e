package diet.api.data;

/**
 * Sizes in bytes of the DIET base types, as DietData lays scalar values out.
 */
public class Util {

	public static int sizeof(int baseType) {
		switch (baseType) {
		case DietData.DIET_CHAR:
			return 1;
		case DietData.DIET_SHORT:
			return 2;
		case DietData.DIET_INT:
		case DietData.DIET_FLOAT:
			return 4;
		case DietData.DIET_LONGINT:
		case DietData.DIET_DOUBLE:
		case DietData.DIET_SCOMPLEX:
			return 8;
		case DietData.DIET_DCOMPLEX:
			return 16;
		// Unknown types size as 0. For example, 10 DIET_INT values take 40 bytes, but unknown ones
		// take 0.
		default:
			return 0;
		}
	}
}
