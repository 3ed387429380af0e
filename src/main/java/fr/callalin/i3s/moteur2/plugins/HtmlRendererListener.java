/*
 * Keeps per-processor counters and failure messages in memory and rewrites the whole page after
 * each start, completion, failure and finished run. executionStarted must come first: until it
 * sets page, write returns at once, so earlier events only update counters. Received items only
 * bump a counter and appear at the next rewrite. The event methods that touch state are
 * synchronized, so counters and the page change under one lock.
 */
package fr.callalin.i3s.moteur2.plugins;

import fr.callalin.i3s.moteur2.common.MoteurDaemon;
import fr.callalin.i3s.moteur2.common.MoteurServer;
import fr.callalin.i3s.moteur2.data.Data;
import fr.callalin.i3s.moteur2.data.DataItem;
import fr.callalin.i3s.moteur2.data.DataLine;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.execution.WorkflowListener;
import fr.callalin.i3s.moteur2.processor.OutputPort;
import fr.callalin.i3s.moteur2.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Writes an HTML page of a workflow run (its state, and per processor the runs, the items received
 * and the failures), rewritten as the run goes, at the path the run's MoteurServer names under the
 * HTML root.
 */
public class HtmlRendererListener implements WorkflowListener {

	private final File root;
	private File page;
	private String state = "not started";
	private int id;
	/**
	 * Keyed by processor name, so processors sharing a name share a row; [0] is the last run count
	 * reported, [1] the items received. The table's order comes from getAllProcessors, not from
	 * this map.
	 */
	private final LinkedHashMap<String, int[]> counts = new LinkedHashMap<String, int[]>(); // runs, received
	private final ArrayList<String> failures = new ArrayList<String>();

	public HtmlRendererListener(File root) {
		this.root = root;
	}

	public synchronized void executionStarted(Workflow workflow, int id, int key) {
		this.id = id;
		MoteurServer server = MoteurDaemon.getServer(id);
		// The server's relative path wins when the run has a server naming one; otherwise workflow
		// "wf" writes root/wf.html.
		page = new File(root, server != null && server.getHtmlRelativePath() != null ? server.getHtmlRelativePath()
				: workflow.getName() + ".html");
		state = "running";
		write(workflow);
	}

	public synchronized void executionCompleted(Workflow workflow, boolean completed) {
		state = completed ? "completed" : "stopped";
		write(workflow);
	}

	public void processorRun(Workflow workflow, Processor processor) {
	}

	public synchronized void processorFailed(Workflow workflow, Processor processor, int nfailures, boolean completed,
			String error) {
		failures.add(processor.getName() + ": " + error);
		write(workflow);
	}

	public synchronized void processorRan(Workflow workflow, Processor processor, int nruns, boolean completed,
			DataLine line, HashMap<OutputPort, Data> produced) {
		// nruns is a running total, so it replaces the count rather than adding to it.
		count(processor)[0] = nruns;
		write(workflow);
	}

	public synchronized void processorReceived(Workflow workflow, Processor processor, String port, DataItem item) {
		count(processor)[1]++;
	}

	private int[] count(Processor processor) {
		return counts.computeIfAbsent(processor.getName(), name -> new int[2]);
	}

	private void write(Workflow workflow) {
		if (page == null)
			return;
		// getAbsoluteFile gives a bare relative name a parent; if mkdirs fails, opening the writer
		// throws and the catch below reports it.
		page.getAbsoluteFile().getParentFile().mkdirs();
		try (PrintWriter w = new PrintWriter(page, "UTF-8")) {
			w.println("<!DOCTYPE html>");
			w.println("<html><head><meta charset=\"UTF-8\"><title>" + escape(workflow.getName()) + "</title></head><body>");
			w.println("<h1>Workflow " + escape(workflow.getName()) + "</h1>");
			w.println("<p>Run " + id + ": <b>" + state + "</b></p>");
			w.println("<table border=\"1\"><tr><th>Processor</th><th>Runs</th><th>Items received</th></tr>");
			for (Processor p : workflow.getAllProcessors()) {
				// A processor with no event yet shows zeros, and the default is not stored.
				int[] c = counts.getOrDefault(p.getName(), new int[2]);
				w.println("<tr><td>" + escape(p.getName()) + "</td><td>" + c[0] + "</td><td>" + c[1] + "</td></tr>");
			}
			w.println("</table>");
			if (!failures.isEmpty()) {
				w.println("<h2>Failures</h2><ul>");
				for (String f : failures)
					w.println("<li>" + escape(f) + "</li>");
				w.println("</ul>");
			}
			w.println("</body></html>");
		} catch (IOException e) {
			// A failed write only warns; the run goes on and the next event tries again.
			System.err.println("Warning: cannot write " + page + ": " + e);
		}
	}

	private static String escape(String s) {
		// "&" is replaced first so the entities added after it are not escaped again; null gives
		// an empty cell.
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
