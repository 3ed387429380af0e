package fr.callalin.i3s.moteur2.gui;

import static org.junit.jupiter.api.Assertions.*;

import fr.callalin.i3s.moteur2.common.MoteurDaemon;
import fr.callalin.i3s.moteur2.data.DataArray;
import fr.callalin.i3s.moteur2.execution.Link;
import fr.callalin.i3s.moteur2.execution.SimulationTest;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.log.Log;
import fr.callalin.i3s.moteur2.preferences.ClientPreferences;
import fr.callalin.i3s.moteur2.processor.Input;
import fr.callalin.i3s.moteur2.services.ServerName;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** VXDL descriptions of the workflow of SimulationTest, simulated on a server in this JVM. */
class VXDLGenerationTest {
    static MoteurDaemon daemon;

    @TempDir
    Path tmp;

    @BeforeAll
    static void start() throws Exception {
        daemon = new MoteurDaemon(0, new Log(0));
        new Thread(daemon::run).start();
        ClientPreferences.getPreferences().getServerNames().replaceAll(s -> new ServerName("127.0.0.1", daemon.getPort()));
    }

    @AfterAll
    static void stop() throws Exception {
        daemon.close();
    }

    @BeforeEach
    @AfterEach
    void noResourceModel() throws Exception {
        WorkflowFrameTest.noResourceModel();
    }

    String generate(int strategy, VXDLGeneration[] generation) throws Exception {
        Path file = tmp.resolve("infra.vxdl");
        Workflow w = SimulationTest.chain();
        w.getDataSet().getData().put((Input) w.getProcessor("x"), new DataArray(List.of("v0", "v1")));
        generation[0] = new VXDLGeneration(w, 4, strategy, file.toString());
        generation[0].run();
        return Files.readString(file);
    }

    static String pair(String dest) {
        return "<vxdl:source>database</vxdl:source>\n                <vxdl:destination>" + dest + "</vxdl:destination>";
    }

    static int size(String vxdl, String group) {
        Matcher m = Pattern.compile("<vxdl:name>" + group + "</vxdl:name>\\s*<vxdl:size>\\s*<vxdl:min>(\\d+)<").matcher(vxdl);
        assertTrue(m.find(), group + " in " + vxdl);
        return Integer.parseInt(m.group(1));
    }

    @Test
    void fifoGivesOneGroupAndOneLink() throws Exception {
        VXDLGeneration[] g = new VXDLGeneration[1];
        String vxdl = generate(0, g);
        double bwd = g[0].getStrategyPanel().getLinks().getFirst().getBandwidth();
        assertTrue(bwd >= 0.1 && bwd <= 50, "bandwidth " + bwd);
        assertTrue(vxdl.contains("<vxdl:name>Workflow</vxdl:name>\n            <vxdl:size>\n                <vxdl:min>4</vxdl:min>"), vxdl);
        assertTrue(vxdl.contains("<vxdl:min>" + bwd + "</vxdl:min>"), vxdl);
        assertTrue(vxdl.contains(pair("Workflow")), vxdl);
        assertFalse(vxdl.contains("virtualTimeline"));
    }

    @Test
    void naiveGivesAGroupPerProcessorOnOneLink() throws Exception {
        VXDLGeneration[] g = new VXDLGeneration[1];
        String vxdl = generate(1, g);
        double bwd = g[0].getStrategyPanel().getLinks().getFirst().getBandwidth();
        assertTrue(bwd >= 0.1 && bwd <= 50, "bandwidth " + bwd);
        for (Link l : g[0].getStrategyPanel().getLinks())
            assertEquals(bwd, l.getBandwidth());
        for (String p : new String[] {"a", "b", "c"}) {
            assertTrue(vxdl.contains("<vxdl:name>Nodes-" + p + "</vxdl:name>"), vxdl);
            assertTrue(vxdl.contains(pair(p)), vxdl);
        }
        assertEquals(1, vxdl.split("<vxdl:link>").length - 1);
    }

    @Test
    void smartGivesALinkPerBandwidthAndATimelinePerLevel() throws Exception {
        VXDLGeneration[] g = new VXDLGeneration[1];
        String vxdl = generate(2, g);
        for (Link l : g[0].getStrategyPanel().getLinks()) {
            assertTrue(l.getBandwidth() > 0);
            assertTrue(vxdl.contains("<vxdl:min>" + l.getBandwidth() + "</vxdl:min>"), vxdl);
            assertTrue(vxdl.contains(pair(l.getDest())), vxdl);
        }
        // Each level shares the 4 resources out among its processors, at least one each.
        int a = size(vxdl, "a"), b = size(vxdl, "b"), c = size(vxdl, "c");
        assertTrue(a >= 1 && c >= 1 && a + c <= 4 && b >= 1 && b <= 4, a + " " + b + " " + c);
        assertTrue(vxdl.contains("<vxdl:id> t1</vxdl:id>\n            <vxdl:start>a</vxdl:start>\n            <vxdl:start>c</vxdl:start>"), vxdl);
        assertTrue(vxdl.contains("<vxdl:after> t1</vxdl:after>\n            <vxdl:start>b</vxdl:start>"), vxdl);
    }
}
