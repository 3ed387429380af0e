/*
 * Drives the VXDL generation window on SimulationTest's chain workflow and checks the written VXDL
 * text against the links and bandwidths that the strategy panel reports. generate sets the combo
 * box, spinner and path field on the event thread and clicks Generate. It then polls off that
 * thread until the status label names the file, so each read of the file follows its write. One
 * window serves all three strategy indexes in turn, so each check reads the panel state left by
 * the latest Generate.
 */
package fr.callalin.i3s.moteur2.gui;

import static fr.callalin.i3s.moteur2.gui.WorkflowFrameTest.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.callalin.i3s.moteur2.execution.Link;
import fr.callalin.i3s.moteur2.execution.SimulationTest;
import fr.callalin.i3s.moteur2.execution.TimeSimulator;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.preferences.ClientPreferences;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** VXDL descriptions of SimulationTest's workflow file, from the generation window's Generate. */
class VXDLGenerationTest {
    @TempDir
    Path tmp;

    @AfterEach
    void close() throws Exception {
        // Disposes every open window, including any a failing test left open, so no frame outlives
        // its test.
        onEdt(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    /** Generates with the strategy on 4 resources; gives the file written. */
    String generate(VXDLGenerationFrame frame, int strategy) throws Exception {
        Path file = tmp.resolve("s" + strategy + ".vxdl");
        onEdt(() -> {
            // Only the first component of each kind is set. The text-field filter matches the
            // exact JTextField class, so subclasses such as the spinner's formatted editor field
            // are skipped.
            find(frame, JComboBox.class, c -> true).get(0).setSelectedIndex(strategy);
            find(frame, JSpinner.class, s -> true).get(0).setValue(4);
            find(frame, JTextField.class, t -> t.getClass() == JTextField.class).get(0).setText(file.toString());
            button(frame, "Generate").doClick();
        });
        // Polling runs off the event thread so the generation can finish; the label naming the
        // file is the signal that the write is done.
        waitFor(() -> find(frame, JLabel.class, l -> l.getText().equals("Written " + file.getFileName())).size() == 1,
                "VXDL written");
        assertEquals(1, find(frame, DrawingArea.class, d -> true).size(), "timeline shown");
        return Files.readString(file);
    }

    static Strategy panel(VXDLGenerationFrame frame) {
        return find(frame, Strategy.class, s -> true).get(0);
    }

    static String pair(String dest) {
        // Callers test this with contains, so the newline and indentation must match the writer's
        // output exactly.
        return "<vxdl:source>database</vxdl:source>\n                <vxdl:destination>" + dest + "</vxdl:destination>";
    }

    static int size(String vxdl, String group) {
        // Captures the digits of the min size after a group's name; for group a, a section
        // "<vxdl:name>a</vxdl:name> <vxdl:size> <vxdl:min>2<" yields 2.
        Matcher m = Pattern.compile("<vxdl:name>" + group + "</vxdl:name>\\s*<vxdl:size>\\s*<vxdl:min>(\\d+)<").matcher(vxdl);
        assertTrue(m.find(), group + " in " + vxdl);
        return Integer.parseInt(m.group(1));
    }

    @Test
    void fifoNaiveThenSmartInOneWindow() throws Exception {
        // The one-element array lets the lambda run on the event thread hand the frame back, since
        // captured locals must be effectively final.
        VXDLGenerationFrame[] f = new VXDLGenerationFrame[1];
        onEdt(() -> {
            try {
                f[0] = new VXDLGenerationFrame(SimulationTest.chain());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            f[0].setVisible(true);
        });
        VXDLGenerationFrame frame = f[0];

        // Strategy 0 is expected to give one group named Workflow with all 4 resources, a single
        // database-to-Workflow link, and no timeline.
        String vxdl = generate(frame, 0);
        double bwd = panel(frame).getLinks().getFirst().getBandwidth();
        // the optimum of the cost on the simulated times (a constant 27.7 when no time was simulated)
        assertEquals(1.8, bwd, 0.3);
        assertTrue(vxdl.contains("<vxdl:name>Workflow</vxdl:name>\n            <vxdl:size>\n                <vxdl:min>4</vxdl:min>"), vxdl);
        assertTrue(vxdl.contains("<vxdl:min>" + bwd + "</vxdl:min>"), vxdl);
        assertTrue(vxdl.contains(pair("Workflow")), vxdl);
        assertFalse(vxdl.contains("virtualTimeline"));

        // Strategy 1 is expected to give a group per processor a, b and c and the same bandwidth
        // on every link. Splitting on the link tag yields one more piece than there are tags, so
        // the final check means exactly one link element.
        vxdl = generate(frame, 1);
        bwd = panel(frame).getLinks().getFirst().getBandwidth();
        assertEquals(1.7, bwd, 0.3);
        for (Link l : panel(frame).getLinks())
            assertEquals(bwd, l.getBandwidth());
        for (String p : new String[] {"a", "b", "c"}) {
            assertTrue(vxdl.contains("<vxdl:name>Nodes-" + p + "</vxdl:name>"), vxdl);
            assertTrue(vxdl.contains(pair(p)), vxdl);
        }
        assertEquals(1, vxdl.split("<vxdl:link>").length - 1);

        // Strategy 2 is expected to size each group separately and to give each link its own
        // bandwidth.
        vxdl = generate(frame, 2);
        // Each level shares the 4 resources out among its processors, at least one each.
        int a = size(vxdl, "a"), b = size(vxdl, "b"), c = size(vxdl, "c");
        assertTrue(a >= 1 && c >= 1 && a + c <= 4 && b >= 1 && b <= 4, a + " " + b + " " + c);
        for (Link l : panel(frame).getLinks()) {
            assertTrue(vxdl.contains("<vxdl:min>" + l.getBandwidth() + "</vxdl:min>"), vxdl);
            assertTrue(vxdl.contains(pair(l.getDest())), vxdl);
        }
        // a level's cost (m + bw) * rounds * (time + data / bw) is least at bw = sqrt(m * data / time)
        for (Link l : panel(frame).getLinks())
            assertEquals(Math.sqrt((l.getDest().equals("b") ? b / 1.0 : a / 2.0) * 4), l.getBandwidth(), 0.01, l.getDest());
        // the timeline shown is the run on the allocation chosen
        List<String> log = Files.readAllLines(Path.of("/tmp/tasksflow.log"));
        // The last log line holds the total as a float, and before it each of the three processors
        // logs one line per input.
        assertEquals("Total " + (float) TimeSimulator.getExecTime(), log.get(log.size() - 1));
        assertEquals(3 * ClientPreferences.getPreferences().getNInputs(), log.size() - 1);
        // The timeline starts a and c together at t1 and starts b once t1 is over.
        assertTrue(vxdl.contains("<vxdl:id> t1</vxdl:id>\n            <vxdl:start>a</vxdl:start>\n            <vxdl:start>c</vxdl:start>"), vxdl);
        assertTrue(vxdl.contains("<vxdl:after> t1</vxdl:after>\n            <vxdl:start>b</vxdl:start>"), vxdl);
    }

    @Test
    void smartGenerationWaitsForASimulatedRunLongerThanASecond() throws Exception {
        ClientPreferences prefs = ClientPreferences.getPreferences();
        // nInputs has no setter, so it is written through reflection and restored in finally so
        // that later tests see the original count.
        java.lang.reflect.Field n = ClientPreferences.class.getDeclaredField("nInputs");
        n.setAccessible(true);
        int old = prefs.getNInputs();
        n.setInt(prefs, 2000); // the simulated run takes seconds
        try {
            // Deleting the log first means the lines read below can only come from this run.
            Files.deleteIfExists(Path.of("/tmp/tasksflow.log"));
            Workflow w = SimulationTest.chain();
            VXDLGenerationFrame[] f = new VXDLGenerationFrame[1];
            onEdt(() -> (f[0] = new VXDLGenerationFrame(w)).setVisible(true));
            // generate returns only after the label reports the write, and the full log of this
            // seconds-long run must already be in place by then.
            generate(f[0], 2); // its timeline is shown once the run has written it
            List<String> log = Files.readAllLines(Path.of("/tmp/tasksflow.log"));
            assertEquals("Total " + (float) TimeSimulator.getExecTime(), log.get(log.size() - 1));
            assertEquals(3 * 2000, log.size() - 1);
        } finally {
            n.setInt(prefs, old);
        }
    }
}
