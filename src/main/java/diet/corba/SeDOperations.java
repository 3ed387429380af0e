/*
 * Declares the six SeD calls that a servant implements; SeDPOA writes the holder values of
 * checkContract and solve back into the reply, so an implementation can return data through them.
 */
package diet.corba;

public interface SeDOperations  
{

	public int ping();

	public void getRequest(diet.corba.corba_request_t req);

	public int checkContract(diet.corba.corba_estimation_tHolder estimation, diet.corba.corba_pb_desc_t pb);

	public void updateTimeSinceLastSolve();

	public int solve(java.lang.String path, diet.corba.corba_profile_tHolder pb);

	public void solveAsync(java.lang.String path, diet.corba.corba_profile_t pb, java.lang.String volatileclientPtr);

}
