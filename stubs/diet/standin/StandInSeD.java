package diet.standin;

import diet.api.data.DietArgConvertor;
import diet.api.data.DietConvertor;
import diet.api.data.DietData;
import diet.api.sed.DietSolve;
import diet.api.util.Debug;
import diet.api.util.ServiceTable;
import diet.corba.SeDPOA;
import diet.corba.corba_agg_default_t;
import diet.corba.corba_agg_specific_t;
import diet.corba.corba_aggregator_desc_t;
import diet.corba.corba_arg_desc_t;
import diet.corba.corba_data_t;
import diet.corba.corba_data_tHolder;
import diet.corba.corba_estimation_tHolder;
import diet.corba.corba_file_specific_t;
import diet.corba.corba_pb_desc_t;
import diet.corba.corba_profile_desc_t;
import diet.corba.corba_profile_t;
import diet.corba.corba_profile_tHolder;
import diet.corba.corba_request_t;
import diet.corba.corba_string_specific_t;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for a DIET server daemon (SeD). Its services sit in the project's ServiceTable, each
 * with a solve function that computes its out parameters from its in parameters:
 * sum (two scalars in, their sum out), echo_string (a string in, the same string out) and
 * echo_file (a file in, a copy of it out, written in a temporary folder of the server as
 * echo-NAME). Scalars have the base type DIET_INT and the other parameters DIET_CHAR, as SeDInvoker
 * gives them.
 * Data sent with a persistent mode is handed to the Master Agent under a new id; data sent by id
 * only (no value) is taken back from it.
 */
public class StandInSeD extends SeDPOA {

	private final ServiceTable table = new ServiceTable(3);
	private final StandInMasterAgent agent;
	private final File workDir;

	public StandInSeD(StandInMasterAgent agent) throws IOException {
		this.agent = agent;
		this.workDir = Files.createTempDirectory("diet-sed").toFile();
		add("sum", 1, 1, 2, new int[] { DietData.DIET_SCALAR, DietData.DIET_SCALAR, DietData.DIET_SCALAR }, pb -> {
			long a = DietData.diet_scalar_int_get(new corba_data_tHolder(pb.parameters[0]), null);
			long b = DietData.diet_scalar_int_get(new corba_data_tHolder(pb.parameters[1]), null);
			return DietData.diet_scalar_desc_set(new corba_data_tHolder(pb.parameters[2]), a + b);
		});
		add("echo_string", 0, 0, 1, new int[] { DietData.DIET_STRING, DietData.DIET_STRING }, pb -> {
			corba_data_t out = pb.parameters[1];
			out.value = pb.parameters[0].value;
			out.desc.specific.str(new corba_string_specific_t(out.value.length));
			return 0;
		});
		add("echo_file", 0, 0, 1, new int[] { DietData.DIET_FILE, DietData.DIET_FILE }, pb -> {
			corba_data_t in = pb.parameters[0];
			corba_data_t out = pb.parameters[1];
			File copy = new File(workDir, "echo-" + new File(in.desc.specific.file().path).getName());
			try {
				Files.write(copy.toPath(), in.value);
			} catch (IOException e) {
				Debug.error("echo_file: cannot write " + copy + ": " + e.getMessage(), 1);
				return 1;
			}
			out.value = in.value;
			out.desc.specific.file(new corba_file_specific_t(in.value.length, copy.getPath()));
			return 0;
		});
	}

	private void add(String path, int lastIn, int lastInout, int lastOut, int[] types, DietSolve solve) {
		corba_arg_desc_t[] args = new corba_arg_desc_t[types.length];
		for (int i = 0; i < types.length; i++) {
			args[i] = new corba_arg_desc_t(types[i] == DietData.DIET_SCALAR ? DietData.DIET_INT : DietData.DIET_CHAR, types[i]);
		}
		corba_agg_specific_t agg = new corba_agg_specific_t();
		agg.agg_default(new corba_agg_default_t());
		DietConvertor cvt = new DietConvertor();
		cvt.path = path;
		cvt.last_in = lastIn;
		cvt.last_inout = lastInout;
		cvt.last_out = lastOut;
		cvt.arg_convs = new DietArgConvertor[lastOut + 1];
		table.addService(new corba_profile_desc_t(path, lastIn, lastInout, lastOut, args, new corba_aggregator_desc_t(agg)),
				cvt, solve, null, null);
	}

	public corba_profile_desc_t[] getProfiles() {
		return table.getProfiles();
	}

	public int solve(String path, corba_profile_tHolder pb) {
		int ref = table.lookupService(path, pb.value);
		if (ref == -1) {
			Debug.error("SeD: no service " + path + " with this profile", 1);
			return 1;
		}
		corba_data_t[] params = pb.value.parameters;
		for (int i = 0; i <= pb.value.last_inout; i++) {
			corba_data_t kept = agent.stored(params[i].desc.id.idNumber);
			if (params[i].value.length == 0 && kept != null) {
				params[i].value = kept.value;
				params[i].desc.specific = kept.desc.specific;
			}
		}
		int res = table.getSolver(ref).solve(pb.value);
		for (corba_data_t d : params) {
			if (d.desc.mode != DietData.DIET_VOLATILE) {
				if (d.desc.id.idNumber.isEmpty()) {
					d.desc.id.idNumber = agent.get_data_id();
				}
				agent.keep(d);
			}
		}
		return res;
	}

	/** Solves like solve; the stand-in has no way to send the results back to the client. */
	public void solveAsync(String path, corba_profile_t pb, String volatileclientPtr) {
		solve(path, new corba_profile_tHolder(pb));
	}

	public int ping() {
		return 0;
	}

	public void getRequest(corba_request_t req) {
	}

	public int checkContract(corba_estimation_tHolder estimation, corba_pb_desc_t pb) {
		return 0;
	}

	public void updateTimeSinceLastSolve() {
	}
}
