/*
 * Checks how printServiceTable labels a service's arguments by mode, capturing what it writes to
 * standard output.
 */
package diet.api.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import diet.api.data.DietArgConvertor;
import diet.api.data.DietConvertor;
import diet.api.data.DietData;
import diet.corba.corba_agg_default_t;
import diet.corba.corba_agg_specific_t;
import diet.corba.corba_aggregator_desc_t;
import diet.corba.corba_arg_desc_t;
import diet.corba.corba_profile_desc_t;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ServiceTableTest {

	@Test
	void printLabelsTheArgumentsInInoutAndOut() {
		ServiceTable table = new ServiceTable(3);
		corba_arg_desc_t[] args = new corba_arg_desc_t[3];
		for (int i = 0; i < 3; i++) {
			args[i] = new corba_arg_desc_t(DietData.DIET_INT, DietData.DIET_SCALAR);
		}
		corba_agg_specific_t agg = new corba_agg_specific_t();
		agg.agg_default(new corba_agg_default_t());
		DietConvertor cvt = new DietConvertor();
		// The converter covers three arguments, with the last output at index 2; its per-argument
		// converters stay null.
		cvt.last_out = 2;
		cvt.arg_convs = new DietArgConvertor[3];
		// last_in 0, last_inout 1 and last_out 2 make argument 0 IN, argument 1 INOUT and argument
		// 2 OUT, as the expected text shows.
		table.addService(new corba_profile_desc_t("add", 0, 1, 2, args, new corba_aggregator_desc_t(agg)), cvt,
				pb -> 0, null, null);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			table.printServiceTable();
		} finally {
			// Restored in finally so a failing print does not leave System.out captured for later
			// tests.
			System.setOut(out);
		}
		// The rows after the first one start with five spaces of indentation.
		String expected = "IN    scalar of int\n     INOUT scalar of int\n     OUT   scalar of int";
		assertTrue(printed.toString().contains(expected), printed.toString());
	}
}
