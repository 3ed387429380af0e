/*
 * Command-line converter from a GWENDIA workflow to IWIR: main takes up to three positional
 * arguments (workflow file, data set file, optional output file), derives a default output name,
 * loads the workflow with a Log, attaches the parsed data set to it, builds an IWIRWorkflow and
 * writes it out as an XML file. Each failure stage prints to standard error and exits with its own
 * negative code, except the two workflow-loading failures, which both use -6.
 */
package fr.callalin.i3s.moteur2.client;

import fr.callalin.i3s.moteur2.data.DataSet;
import fr.callalin.i3s.moteur2.exceptions.DataSetException;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.iwir.IWIRWorkflow;
import fr.callalin.i3s.moteur2.log.Log;

import java.io.File;
import java.io.IOException;

import org.telnovel.fgi.iwir.NotWellFormedException;
import org.xml.sax.SAXException;

public class Iwir
{
	public static void usage() {
		usage(0, null);
	}

	/**
	 * Help text goes to standard output and the error, when non-null, to standard error; the JVM
	 * then always exits with code, which is 0 for a help request and -1 for argument errors.
	 */
	public static void usage(int code, String error) {
		System.out.println("Usage: java gwendia2iwir gwendia_workflow_file gwendia_data_set_file [iwir_output_file]"); System.out.println();
		System.out.println("       Converts the input GWENDIA workflow into its IWIR representation.");
		System.out.println("       If no output file name is given, the input file name with the .iwir");
		System.out.println("       extension is used.");
		if (error != null) {
			System.err.println();
			System.err.println(error);
		}
		System.exit(code);
	}

	public static void main(String[] args) {
		File wfile = null;
		File dfile = null;
		File ofile = null;

		// Arguments fill wfile, dfile and ofile in that order; any dash-prefixed argument other
		// than -h or --help is rejected, as is a fourth positional argument.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--help") || args[i].equals("-h"))
				usage();
			else if (args[i].charAt(0) == '-')
				usage(-1, "Unexpected command line option \"" + args[i] + "\".");
			else if (wfile == null)
				wfile = new File(args[i]);
			else if (dfile == null)
				dfile = new File(args[i]);
			else if (ofile == null)
				ofile = new File(args[i]);
			else
				usage(-1, "Unexpected parameter \"" + args[i] + "\" on command line.");
		}
		if (wfile == null) usage(-1, "No workflow file name found on command line.");
		if (dfile == null) usage(-1, "No input data set file name found on command line.");
		// Replaces the text after the last dot of the absolute path, so "/tmp/wf.gwendia" becomes
		// "/tmp/wf.iwir"; a path with no dot just gets ".iwir" appended.
		if (ofile == null) {
			String	filename = wfile.getAbsolutePath();
			int		i = filename.lastIndexOf(".");

			if (i <= 0) ofile = new File(filename + ".iwir");
			else ofile = new File(filename.substring(0, i) + ".iwir");			
		}
		Log	log = new Log();
		try {
			Workflow	wf = new Workflow(wfile, log);
			try {
				// The data set is parsed against the already loaded workflow and set on it before
				// the IWIRWorkflow is built from wf.
				DataSet	ds = new DataSet(wf, dfile, null);

				wf.setDataSet(ds);
				try {
					IWIRWorkflow	iwir = new IWIRWorkflow(wf);

					try {
						iwir.get().asXMLFile(ofile);
					} catch (IOException e) {
						System.err.println("Unable to create output file \"" + ofile.getAbsolutePath() + "\": " + e.getMessage() + ".");
						System.exit(-2);
					} catch (NotWellFormedException e) {
						System.err.println("Unexpected invalid IWIR workflow generated: " + e.getMessage() + ".");
						System.exit(-3);
					}
				} catch (IWIRWorkflow.InvalidWorkflowException e) {
					System.err.println("Cannot export workflow to IWIR: invalid data flow: " + e.getMessage() + ".");
					System.exit(-4);
				}
			} catch (DataSetException e) {
				System.err.println("Invalid GWENDIA data set file \"" + dfile.getAbsolutePath() + "\": " + e.getMessage() + ".");
				System.exit(-5);
			}
		} catch (SAXException e) {
			System.err.println("Invalid GWENDIA workflow file \"" + wfile.getAbsolutePath() + "\": " + e.getMessage() + ".");
			System.exit(-6);
		} catch (IOException e) {
			System.err.println("Unable to read workflow file \"" + wfile.getAbsolutePath() + "\": " + e.getMessage() + ".");
			System.exit(-6);
		}
	}
}
