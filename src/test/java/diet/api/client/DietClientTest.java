/*
 * Calls the services of a DIET agent. Class-wide setup starts the agent unless its port already
 * answers, then initializes the client from a config file written here. The tests list profiles,
 * run a scalar call and a string call, send a persistent file and reuse it by id, and check that
 * an unknown service fails.
 */
package diet.api.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import diet.api.data.DietData;
import diet.api.data.DietProfile;
import diet.api.util.ProfileHelper;
import diet.corba.corba_profile_desc_t;
import diet.standin.DietStandIn;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** DietClient against the stand-in on 127.0.0.1:12809, started here unless one already runs. */
class DietClientTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void connect() throws Exception {
		// The connection is only a probe and is closed at once; a refused connection means nothing
		// listens, so the agent is started in this JVM.
		try (Socket s = new Socket("127.0.0.1", DietStandIn.DEFAULT_PORT)) {
		} catch (IOException notRunning) {
			DietStandIn.start(DietStandIn.DEFAULT_PORT, DietStandIn.DEFAULT_MA_NAME);
		}
		Path cfg = dir.resolve("client_java.cfg");
		// The naming service port has to equal DEFAULT_PORT so that the client finds the agent
		// started above.
		Files.writeString(cfg, "MAName = MA1\nNamingServiceHost = 127.0.0.1\nNamingServicePort = 12809\n");
		assertEquals(0, DietClient.initialize(cfg.toString(), new String[0]));
	}

	@Test
	void getProfilesListsTheServerServices() {
		corba_profile_desc_t sum = null;
		for (corba_profile_desc_t p : DietClient.getProfiles()) {
			if (p.path.equals("sum")) {
				sum = p;
			}
		}
		// The server's sum takes three parameters, and the third one is a scalar.
		assertEquals(3, ProfileHelper.getProfileLength(sum));
		assertEquals(DietData.DIET_SCALAR, ProfileHelper.getParamType(sum, 2));
	}

	@Test
	void scalarCallReturnsTheSum() {
		// With last_in 1, last_inout 1 and last_out 2, parameters 0 and 1 are inputs, there is no
		// in-out one, and parameter 2 is the output.
		DietProfile p = DietData.diet_profile_alloc("sum", 1, 1, 2);
		DietData.diet_scalar_set(DietData.diet_parameter(p, 0), 20, 0, DietData.DIET_INT);
		DietData.diet_scalar_set(DietData.diet_parameter(p, 1), 22, 0, DietData.DIET_INT);
		// The output gets no value here; the call fills it with 20 + 22 = 42.
		DietData.diet_scalar_set(DietData.diet_parameter(p, 2), (Long) null, 0, DietData.DIET_INT);
		assertEquals(0, DietClient.diet_call(p));
		assertEquals(42, DietData.diet_scalar_int_get(DietData.diet_parameter(p, 2), null));
	}

	@Test
	void stringCallReturnsTheString() {
		DietProfile p = DietData.diet_profile_alloc("echo_string", 0, 0, 1);
		// The accented text checks that non-ASCII characters come back unchanged.
		DietData.diet_string_set(DietData.diet_parameter(p, 0), "café déjà", 0);
		DietData.diet_string_set(DietData.diet_parameter(p, 1), null, 0);
		assertEquals(0, DietClient.diet_call(p));
		assertEquals("café déjà", DietData.diet_string_get(DietData.diet_parameter(p, 1), 0));
	}

	@Test
	void persistentFileGoesThereAndBackAndIsReusedByIdUntilFreed() throws IOException {
		Path in = dir.resolve("in.txt");
		Files.writeString(in, "file content");
		DietProfile p = DietData.diet_profile_alloc("echo_file", 0, 0, 1);
		// Persistent mode keeps the input on the server side, which gives the parameter the id
		// read below.
		DietData.diet_file_set(DietData.diet_parameter(p, 0), DietData.DIET_PERSISTENT, in.toString());
		DietData.diet_file_set(DietData.diet_parameter(p, 1), DietData.DIET_PERSISTENT, null);
		assertEquals(0, DietClient.diet_call(p));
		// The output's local path is read from the profile's file descriptor.
		String out = p.getProfile().parameters[1].desc.specific.file().path;
		assertArrayEquals(Files.readAllBytes(in), Files.readAllBytes(Paths.get(out)));
		String id = p.getProfile().parameters[0].desc.id.idNumber;
		assertFalse(id.isEmpty());

		// a second call sends the input by its id only, as SeDInvoker does for a known file
		DietProfile again = DietData.diet_profile_alloc("echo_file", 0, 0, 1);
		// No path is given here; diet_use_data then points the parameter at the stored data by its
		// id.
		DietData.diet_file_set(DietData.diet_parameter(again, 0), DietData.DIET_VOLATILE, null);
		DietData.diet_use_data(DietData.diet_parameter(again, 0), id);
		DietData.diet_file_set(DietData.diet_parameter(again, 1), DietData.DIET_VOLATILE, null);
		assertEquals(0, DietClient.diet_call(again));
		// The volatile output comes back as bytes in the parameter's value.
		assertEquals("file content", new String(again.getProfile().parameters[1].value));

		assertEquals(0, DietClient.diet_free_persistent_data(id));
		// Freeing a second time fails because the id is already gone.
		assertNotEquals(0, DietClient.diet_free_persistent_data(id));
	}

	@Test
	void unknownServiceFails() {
		DietProfile p = DietData.diet_profile_alloc("no_such_service", 0, 0, 1);
		DietData.diet_string_set(DietData.diet_parameter(p, 0), "x", 0);
		DietData.diet_string_set(DietData.diet_parameter(p, 1), null, 0);
		// The unknown service is reported by a nonzero return, not by an exception.
		assertNotEquals(0, DietClient.diet_call(p));
	}
}
