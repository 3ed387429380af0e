package diet.api.client;

import diet.api.data.DietData;
import diet.api.data.DietProfile;
import diet.api.util.Debug;
import diet.api.util.OrbMgr;
import diet.corba.MasterAgent;
import diet.corba.MasterAgentHelper;
import diet.corba.corba_est_value_t;
import diet.corba.corba_estimation_t;
import diet.corba.corba_pb_desc_t;
import diet.corba.corba_profile_desc_t;
import diet.corba.corba_profile_t;
import diet.corba.corba_profile_tHolder;
import diet.corba.corba_response_t;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

/**
 * The GridRPC client: it finds the Master Agent through the CORBA naming service, asks it for a
 * server for each call and has that server solve the problem. 0 means success.
 *
 * The configuration file (client_java.cfg) is a properties file:
 * MAName, the name the Master Agent is bound under in the naming service, and NamingServiceHost
 * and NamingServicePort, where the naming service listens (127.0.0.1 and 12809 when not given).
 */
public class DietClient {

	/** Number of servers the Master Agent is asked for; the first one answered solves the call. */
	private static final int MAX_SERVERS = 1;

	private static MasterAgent myMA = null;

	/**
	 * Returns 0 on success and 1 on any failure. A failed lookup clears any Master Agent found
	 * earlier, so the other calls refuse to run.
	 */
	public static int initialize(String cfgPath, String[] args) {
		Properties cfg = new Properties();
		try (FileInputStream in = new FileInputStream(cfgPath)) {
			cfg.load(in);
		} catch (IOException e) {
			Debug.error("DietClient.initialize: cannot read " + cfgPath + ": " + e.getMessage(), 1);
			return 1;
		}
		String maName = cfg.getProperty("MAName");
		if (maName == null) {
			Debug.error("DietClient.initialize: no MAName in " + cfgPath, 1);
			return 1;
		}
		String naming = "corbaloc:iiop:1.2@" + cfg.getProperty("NamingServiceHost", "127.0.0.1") + ":"
				+ cfg.getProperty("NamingServicePort", "12809") + "/NameService";
		try {
			// OrbMgr starts the ORB only once, so args count only on the first successful start in
			// the process.
			ORB orb = OrbMgr.init(args, null);
			NamingContextExt context = NamingContextExtHelper.narrow(orb.string_to_object(naming));
			myMA = MasterAgentHelper.narrow(context.resolve_str(maName));
		} catch (Exception e) {
			Debug.error("DietClient.initialize: cannot find the Master Agent " + maName + " at " + naming + ": " + e, 1);
			myMA = null;
			return 1;
		}
		return 0;
	}

	/** @return the profiles of all the services the Master Agent knows, or null without one */
	public static corba_profile_desc_t[] getProfiles() {
		if (myMA == null) {
			Debug.error("DietClient.getProfiles: the client is not initialized", 1);
			return null;
		}
		try {
			// The count the Master Agent writes into the holder is dropped; only the array is
			// returned.
			return myMA.getProfiles(new IntHolder());
		} catch (SystemException e) {
			Debug.error("DietClient.getProfiles: " + e, 1);
			return null;
		}
	}

	/**
	 * Solves the problem of the profile on a server the Master Agent chooses. On success the
	 * profile holds what the server returned: the out values, the data ids and the file paths.
	 */
	public static int diet_call(DietProfile profile) {
		if (myMA == null) {
			Debug.error("DietClient.diet_call: the client is not initialized", 1);
			return 1;
		}
		corba_profile_t pb = profile.getProfile();
		// An empty estimation is sent in place of null, which the CORBA stream could not write.
		if (pb.estim == null) {
			pb.estim = new corba_estimation_t(new corba_est_value_t[0]);
		}
		try {
			corba_pb_desc_t pbDesc = DietData.corbaProfile2profileDesc(pb, profile.getPbName());
			corba_response_t response = myMA.submit(pbDesc, MAX_SERVERS);
			if (response == null || response.servers == null || response.servers.length == 0) {
				Debug.error("DietClient.diet_call: no server found for " + profile.getPbName(), 1);
				return 1;
			}
			// Set before the solve so the server receives the id of this submission.
			pb.dietReqID = response.reqID;
			corba_profile_tHolder holder = new corba_profile_tHolder(pb);
			// This must run on the holder before solve. getOutData runs only after a successful
			// solve.
			DietData.copyNonScalarValues(holder);
			int res = response.servers[0].loc.ior.solve(profile.getPbName(), holder);
			// The server's non-zero code is returned as it is, and setProfile is skipped.
			if (res != 0) {
				Debug.error("DietClient.diet_call: the server failed to solve " + profile.getPbName(), res);
				return res;
			}
			DietData.getOutData(holder);
			profile.setProfile(holder.value);
			return 0;
		} catch (SystemException e) {
			Debug.error("DietClient.diet_call: " + profile.getPbName() + ": " + e, 1);
			return 1;
		}
	}

	/** Frees a persistent data the servers keep under this id. */
	public static int diet_free_persistent_data(String id) {
		if (myMA == null) {
			Debug.error("DietClient.diet_free_persistent_data: the client is not initialized", 1);
			return 1;
		}
		try {
			// The Master Agent's own result code is returned unchanged.
			return myMA.diet_free_pdata(id);
		} catch (SystemException e) {
			Debug.error("DietClient.diet_free_persistent_data: " + id + ": " + e, 1);
			return 1;
		}
	}
}
