package diet.api.util;

import java.util.Properties;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;

/**
 * Holds the ORB of this process: the one the client (or a server) started with init, or else the
 * singleton ORB, which is enough to build Any values.
 */
public class OrbMgr {

	private static ORB orb = null;

	/** Starts the ORB once; later calls return the one already started. */
	public static synchronized ORB init(String[] args, Properties props) {
		// Once an ORB exists, later args and props are ignored.
		if (orb == null) {
			orb = ORB.init(args, props);
		}
		return orb;
	}

	public static synchronized ORB getORB() {
		// The fallback singleton ORB is not stored, so a later init still starts a full ORB.
		return (orb != null) ? orb : ORB.init();
	}

	public static Any createAny() {
		return getORB().create_any();
	}
}
