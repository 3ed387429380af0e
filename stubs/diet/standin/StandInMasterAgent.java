package diet.standin;

import diet.api.data.DietData;
import diet.corba.Agent;
import diet.corba.MasterAgentPOA;
import diet.corba.SeD;
import diet.corba.corba_data_desc_t;
import diet.corba.corba_data_t;
import diet.corba.corba_est_value_t;
import diet.corba.corba_estimation_t;
import diet.corba.corba_pb_desc_t;
import diet.corba.corba_profile_desc_t;
import diet.corba.corba_response_t;
import diet.corba.corba_server_estimation_t;
import diet.corba.corba_server_t;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.omg.CORBA.IntHolder;

/**
 * Stand-in for the DIET Master Agent: it keeps the servers that subscribe with their services,
 * answers a request with the servers whose services match it, lists all the services, and keeps
 * the persistent data the servers hand it under their ids.
 */
public class StandInMasterAgent extends MasterAgentPOA {

	private static class Server {
		final SeD ref;
		final String hostname;
		final corba_profile_desc_t[] services;

		Server(SeD ref, String hostname, corba_profile_desc_t[] services) {
			this.ref = ref;
			this.hostname = hostname;
			this.services = services;
		}
	}

	private final List<Server> servers = new ArrayList<Server>();
	private final Map<String, corba_data_t> data = new HashMap<String, corba_data_t>();
	private int reqCount = 0;
	private int sessionCount = 0;
	private int dataCount = 0;

	public synchronized corba_response_t submit(corba_pb_desc_t pb, int max_srv) {
		List<corba_server_estimation_t> found = new ArrayList<corba_server_estimation_t>();
		for (Server s : servers) {
			if (found.size() < max_srv && offers(s, pb)) {
				found.add(new corba_server_estimation_t(new corba_server_t(s.ref, s.hostname, 0),
						new corba_estimation_t(new corba_est_value_t[0])));
			}
		}
		return new corba_response_t(++reqCount, 0, found.toArray(new corba_server_estimation_t[0]));
	}

	private static boolean offers(Server s, corba_pb_desc_t pb) {
		for (corba_profile_desc_t service : s.services) {
			if (DietData.profile_match(service, pb)) {
				return true;
			}
		}
		return false;
	}

	public synchronized int get_session_num() {
		return ++sessionCount;
	}

	public synchronized String get_data_id() {
		return "id." + (++dataCount);
	}

	/** Keeps a persistent data under its id. */
	synchronized void keep(corba_data_t d) {
		data.put(d.desc.id.idNumber, d);
	}

	/** @return the persistent data kept under this id, or null */
	synchronized corba_data_t stored(String id) {
		return data.get(id);
	}

	public synchronized int dataLookUp(String id) {
		return data.containsKey(id) ? 1 : 0;
	}

	public synchronized corba_data_desc_t get_data_arg(String argID) {
		return data.containsKey(argID) ? data.get(argID).desc : null;
	}

	/** @return 0 when the data was kept and is now freed, 1 for an unknown id */
	public synchronized int diet_free_pdata(String argID) {
		return (data.remove(argID) != null) ? 0 : 1;
	}

	public synchronized corba_profile_desc_t[] getProfiles(IntHolder length) {
		List<corba_profile_desc_t> all = new ArrayList<corba_profile_desc_t>();
		for (Server s : servers) {
			for (corba_profile_desc_t service : s.services) {
				all.add(service);
			}
		}
		length.value = all.size();
		return all.toArray(new corba_profile_desc_t[0]);
	}

	/** Only servers subscribe to this stand-in: an agent is refused. */
	public int agentSubscribe(Agent agent, String hostname, corba_profile_desc_t[] services) {
		return -1;
	}

	public synchronized int serverSubscribe(SeD server, String hostname, corba_profile_desc_t[] services) {
		servers.add(new Server(server, hostname, services));
		return servers.size() - 1;
	}

	public synchronized int addServices(int id, corba_profile_desc_t[] services) {
		Server s = servers.get(id);
		corba_profile_desc_t[] all = new corba_profile_desc_t[s.services.length + services.length];
		System.arraycopy(s.services, 0, all, 0, s.services.length);
		System.arraycopy(services, 0, all, s.services.length, services.length);
		servers.set(id, new Server(s.ref, s.hostname, all));
		return 0;
	}

	public void getResponse(corba_response_t resp) {
	}

	public int ping() {
		return 0;
	}

	public String getHostname() {
		return "127.0.0.1";
	}
}
