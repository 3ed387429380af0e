/*
 * Merges two workflow files into one workflow document returned as text. Both files are read whole
 * and parsed with `Parser`, and then workflow2's processors, inputs and edges are copied into
 * workflow1. Each workflow1 output is then wired straight to the consumers of the same-named
 * workflow2 input. Workflow2's outputs are added with their feeding edge, and the bypassed inputs
 * are removed. Finally workflow1 is written to `tempmerge.xml` and read back. `main` takes two
 * input paths and a result path, and writes the returned string to the result path.
 */
package fr.callalin.i3s.moteur2.io;

import fr.callalin.i3s.moteur2.exceptions.WorkflowException;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.graph.Edge;
import fr.callalin.i3s.moteur2.log.Log;
import fr.callalin.i3s.moteur2.processor.Input;
import fr.callalin.i3s.moteur2.processor.InputPort;
import fr.callalin.i3s.moteur2.processor.Output;
import fr.callalin.i3s.moteur2.processor.Processor;
import fr.callalin.i3s.moteur2.processor.WorkflowEdge;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import org.xml.sax.SAXException;

public class MergeWorkflows {
	
	/**
	 * Prints the expected arguments and ends the process with status 1. `main` calls it whenever
	 * the argument count is not exactly three.
	 */
	public static void usage() {
		System.err.println("usage: MergeWorkflows <workflow1.gwendia> <workflow2.gwendia> <result.gwendia>");
		System.exit(1);
	}
	
	
	public static void main(String[] args) throws WorkflowException, IOException {
		if (args.length != 3)
			usage();
		
		String w1 = args[0];
		String w2 = args[1];
		String result = args[2];
		
		// The merged text is built in memory first, so the result file is only created once both
		// inputs have been read, parsed and merged.
		String s = mergeWorkflows(new File(w1), new File(w2));
		FileWriter fw = new FileWriter(result);
		fw.write(s);
		fw.close();
	}
	
	
	/**
	 * Workflow2 is folded into workflow1, so workflow1 is the result. Reading appends "\n" after
	 * every line, so each returned line ends with a newline even if the source file lacked a final
	 * one.
	 */
	public static String mergeWorkflows(File w1, File w2) throws WorkflowException, FileNotFoundException, IOException {
		String result = "";
		Workflow workflow1 = null;
		Workflow workflow2 = null;
		
		String content1 = "";
		BufferedReader in = new BufferedReader(new FileReader(w1));
		String line = null;
		while ((line = in.readLine()) != null) {
			content1 += line + "\n";
		}
		in.close();
		
		String content2 = "";
		in = new BufferedReader(new FileReader(w2));
		line = null;
		while ((line = in.readLine()) != null) {
			content2 += line + "\n";
		}
		in.close();

		Log log = new Log();

		// parse workflow
		try {
			// Each workflow gets its own `Parser` instance, and both parse the in-memory text
			// rather than the file.
			Parser wParser1 = new Parser();
			log.print("parsing workflow " + w1.toString());
			workflow1 = wParser1.parse(content1);

			Parser wParser2 = new Parser();
			log.print("parsing workflow " + w2.toString());
			workflow2 = wParser2.parse(content2);

		} catch (SAXException e) {
			log.exit(e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			log.exit(e.getMessage());
			e.printStackTrace();
		}

		// Workflow2's processors and inputs are added before any edge, because the edges below are
		// recreated by node name.
		for(Processor p:workflow2.getProcessors()) {
		
			workflow1.addProcessor(p);
	
		}
		
		// Inputs are added too, so that edges leaving them can be rebuilt. Those that match a
		// workflow1 output are removed again at the end.
		for(Input inp:workflow2.getInputs())
			workflow1.addProcessor(inp);
		
		// ajout des liens entre les procs
		for(Edge ed:workflow2.getEdges()) {
			
			// Each workflow2 edge is recreated in workflow1 from its source name and port and its
			// destination name and port.
			workflow1.addEdge(ed.getSource().getName(), ed.getSourcePort(), ed.getDest().getName(), ed.getDestPort());
			
		}
		
		
		// ajout des liens entre les inputs du wf2 et les outputs du wf1

		Vector<Input> toRemove = new Vector<>();

		// A workflow1 output and a workflow2 input with the same name are joined. For example, if
		// output "res" is fed by `A:out` and input "res" feeds `B:x`, the edge `A:out` -> `B:x` is
		// added and input "res" is queued for removal.
		for(Output out:workflow1.getOutputs()) {
			
			String name = out.getName();
			
			boolean found = false;
			
			// `seen` holds "destination:port" keys and is fresh for each output, so duplicate
			// consumer edges are only suppressed per output.
			Vector<String> seen = new Vector<>();
			
			seen.clear();
			
			for(Input inp:workflow2.getInputs()) {
				
				if (inp.getName().equals(name)) {
	
					found = true;


					// An input with no outgoing edges is skipped here, so it is also not queued
					// for removal.
					if (inp.getOutputPort().getWorkflowEdges() == null)
						continue;
					
					for(WorkflowEdge ed:inp.getOutputPort().getWorkflowEdges()) {
						
						// The output is taken to have a single input port fed by exactly one edge.
						// That edge's source becomes the producer for every consumer.
						InputPort inOut = (InputPort) out.getInputPorts().iterator().next();	
						
						if (inOut.getWorkflowEdges().size() > 1) {
							throw new WorkflowException("output has multiple edges");
						}
						
						WorkflowEdge f = inOut.getWorkflowEdges().elementAt(0);
						// one link per consumer port (the port also lists workflow1's copy of the edge)
						String consumer = ed.getDest().getName() + ":" + ed.getDestPort();
						if (!seen.contains(consumer)) {
							workflow1.addEdge(f.getSource(), f.getSourcePort(), ed.getDest(), ed.getDestPort());
							seen.add(consumer);
						}
					}
					
					// Matched inputs are only collected here and removed after all loops, because
					// their edges are still being read.
					toRemove.add(inp);
					
				}
				
				
			}

		}
		
		// ajout des outputs qui ne sont pas présents dans le wf1

		for(Output out:workflow2.getOutputs()) {
		
			// Every workflow2 output is carried over, together with the single edge that feeds it,
			// rebuilt in workflow1.
			workflow1.addProcessor(out);

			InputPort inOut = (InputPort) out.getInputPorts().iterator().next();	

			
			if (inOut.getWorkflowEdges().size() > 1) {
				throw new WorkflowException("output has multiple edges");
			}
			
			WorkflowEdge f = inOut.getWorkflowEdges().elementAt(0);
			workflow1.addEdge(f.getSource(), f.getSourcePort(), f.getDest(), f.getDestPort());

		}
		
		
	
		
		// Removal comes last, once every consumer has been rewired to the producer in workflow1.
		for(Input i:toRemove) workflow1.removeProcessor(i);
		
		// The merged workflow is written to a file in the working directory and read back as text.
		File temp = new File("tempmerge.xml");
		try {
			workflow1.write(temp);
		} catch (WorkflowException e1) {
			log.exit(e1.getMessage());
			e1.printStackTrace();
		} catch (IOException e1) {
			log.exit(e1.getMessage());
			e1.printStackTrace();
		}
		// The temporary file is read back line by line, with "\n" appended to each line, into the
		// returned string.
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader("tempmerge.xml"));
		} catch (FileNotFoundException e1) {
			log.exit(e1.getMessage());
			e1.printStackTrace();
		}
		line = null;
		try {
			line = br.readLine();
			while(line != null) {
				result += line + "\n";
				line = br.readLine();
			}
			br.close();
		} catch (IOException e1) {
			log.exit(e1.getMessage());
			e1.printStackTrace();
		}
				
		return result;
	}
}
