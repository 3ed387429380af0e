package diet.standin;

import diet.corba.MasterAgent;
import diet.corba.MasterAgentHelper;
import diet.corba.SeD;
import diet.corba.SeDHelper;

import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

import com.sun.corba.ee.impl.naming.cosnaming.TransientNameService;

/**
 * Stand-in for the DIET platform the client talks to (naming service, Master Agent and a server
 * daemon), which commands other machines and can't be had here. One process on 127.0.0.1 serves
 * a CORBA naming service, a Master Agent bound in it under a name and one SeD that has subscribed
 * to it with the services of StandInSeD.
 *
 * Usage: DietStandIn [port [MAName]], by default 12809 and MA1.
 */
public class DietStandIn {

	public static final int DEFAULT_PORT = 12809;
	public static final String DEFAULT_MA_NAME = "MA1";

	public static void main(String[] args) throws Exception {
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		String maName = (args.length > 1) ? args[1] : DEFAULT_MA_NAME;
		ORB orb = start(port, maName);
		System.out.println("DIET stand-in: Master Agent " + maName + " in the naming service on 127.0.0.1:" + port);
		orb.run();
	}

	/** Starts the naming service, the Master Agent and the SeD; the ORB serves on its own threads. */
	public static ORB start(int port, String maName) throws Exception {
		Properties props = new Properties();
		props.put("org.omg.CORBA.ORBInitialHost", "127.0.0.1");
		props.put("org.omg.CORBA.ORBInitialPort", Integer.toString(port));
		props.put("com.sun.corba.ee.POA.ORBPersistentServerPort", Integer.toString(port));
		props.put("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
		props.put("org.omg.CORBA.ORBServerId", "1000000");
		ORB orb = ORB.init(new String[0], props);
		new TransientNameService((com.sun.corba.ee.spi.orb.ORB) orb);

		POA root = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
		root.the_POAManager().activate();

		StandInMasterAgent agent = new StandInMasterAgent();
		MasterAgent agentRef = MasterAgentHelper.narrow(root.servant_to_reference(agent));
		StandInSeD sed = new StandInSeD(agent);
		SeD sedRef = SeDHelper.narrow(root.servant_to_reference(sed));
		agentRef.serverSubscribe(sedRef, "127.0.0.1", sed.getProfiles());

		NamingContextExt naming = NamingContextExtHelper.narrow(orb.resolve_initial_references("NameService"));
		naming.rebind(naming.to_name(maName), agentRef);
		return orb;
	}
}
