package diet.api.util;

import diet.corba.corba_profile_desc_t;

/**
 * Reads the parameter list of a service profile as the Master Agent returns it.
 */
public class ProfileHelper {

	/** @return the number of parameters (in, inout and out) of the service */
	public static int getProfileLength(corba_profile_desc_t profile) {
		return profile.param_desc.length;
	}

	/** @return the data type (DietData.DIET_SCALAR ... DIET_FILE) of parameter idx */
	public static int getParamType(corba_profile_desc_t profile, int idx) {
		// idx must lie in 0 to getProfileLength - 1, or the array access throws.
		return profile.param_desc[idx].type;
	}
}
