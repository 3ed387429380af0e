package diet.api.sed;

import diet.corba.corba_profile_t;

/**
 * The solve function of a service, stored in the ServiceTable: it reads the in and inout
 * parameters of the profile and sets its inout and out parameters. 0 means success.
 */
public interface DietSolve {

	/**
	 * Non-zero means the service failed; 0 means success.
	 */
	int solve(corba_profile_t pb);
}
