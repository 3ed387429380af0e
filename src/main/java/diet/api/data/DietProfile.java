/*
 * Mutable pair of a problem name and the corba_profile_t it wraps; diet_profile_free clears both
 * through the setters, and the aggregation constants are 0 and 1.
 */
package diet.api.data;

import diet.corba.corba_profile_t;

public class DietProfile  {
	public static final int DIET_AGG_DEFAULT = 0;
	public static final int DIET_AGG_PRIORITY = 1;
	private corba_profile_t myProfile;
	private String myPbName;

	public DietProfile(String pbName, corba_profile_t profile) {
		this.myPbName = pbName;
		this.myProfile = profile;
	}

	public void setPbName(String pbName) {
		this.myPbName = pbName;
	}

	public String getPbName(){
		return myPbName;
	}

	public void setProfile(corba_profile_t profile){
		this.myProfile = profile;
	}

	public corba_profile_t getProfile() {
		return myProfile;
	}
}
