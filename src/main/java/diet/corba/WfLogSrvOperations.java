package diet.corba;

/**
 * Declares the six WfLogSrv calls; each takes at most one string and returns nothing.
 */
public interface WfLogSrvOperations  
{

	public void setWf(java.lang.String workflow_description);

	public void nodeIsDone(java.lang.String node_id);

	public void nodeIsRunning(java.lang.String node_id);

	public void nodeIsStarting(java.lang.String node_id);

	public void nodeIsWaiting(java.lang.String node_id);

	public void ping();

}
