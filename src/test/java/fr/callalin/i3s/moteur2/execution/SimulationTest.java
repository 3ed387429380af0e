package fr.callalin.i3s.moteur2.execution;

import static org.junit.jupiter.api.Assertions.*;

import fr.callalin.i3s.moteur2.common.Constants.ExecutionMode;
import fr.callalin.i3s.moteur2.log.Log;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Workflow.execute in the simulation and data-generation modes. */
public class SimulationTest {
    @TempDir
    Path tmp;

    /** x feeds a, then b (to out), and c (to side); a and c compute 2 s, b 1 s, each reads 4 Mb. */
    public static Workflow chain() throws Exception {
        // The path is relative to the working directory, as in ExecutionTest.
        return new Workflow(new File("src/test/resources/execution/chain.gwendia"), new Log(0));
    }

    /** Runs the workflow on two generated inputs and gives its outputs document. */
    String run(Workflow w, ExecutionMode mode, int mean) throws Exception {
        ExecutionTest.Recorder server = new ExecutionTest.Recorder();
        w.setServerListener(server);
        w.execute(1, mode, 2, 1, mean, 0, false, null, new Log(0));
        assertTrue(server.done.await(30, TimeUnit.SECONDS), "the run did not end");
        // Every call uses the same file name, so a second run in one test overwrites the outputs
        // of the first.
        Path out = tmp.resolve("outputs.xml");
        w.saveOutputs(out.toFile());
        return Files.readString(out);
    }

    @AfterEach
    void noResourceModel() {
        // The resource model is static, so releasing it after each test keeps it out of the next
        // one.
        ResourcesSimulator.release();
    }

    @Test
    void simulationDelaysEachTaskAndNamesTheResults() throws Exception {
        long start = System.currentTimeMillis();
        String outputs = run(chain(), ExecutionMode.SIMULATION, 300);
        // a then b run on the same item, which takes at least 2 × 300 = 600 ms.
        assertTrue(System.currentTimeMillis() - start >= 600, "two tasks of 300 ms in a row");
        for (String item : new String[] {"b_o(a_o(x_0))", "b_o(a_o(x_1))", "c_o(x_0)", "c_o(x_1)"})
            assertTrue(outputs.contains(item), item + " in " + outputs);
    }

    @Test
    void anEventIsAddedWhileTheThreadWaitsForALaterOne() throws Exception {
        Simulator simulator = new Simulator(chain());
        simulator.events = new LinkedList<Simulator.Event>();
        Simulator.SimulationThread thread = simulator.new SimulationThread();
        thread.start();
        // The first event lies 3 s ahead, so the thread is waiting on it when the 2 s event
        // arrives. addEvent has to return without waiting for the first event.
        thread.addEvent(3000, null);
        Thread.sleep(200);
        long start = System.currentTimeMillis();
        thread.addEvent(2000, null);
        assertTrue(System.currentTimeMillis() - start < 1000, "addEvent waited for the first event");
        thread.terminate();
        thread.join(1000);
        assertFalse(thread.isAlive());
    }

    @Test
    void generationProducesTheDataFlowAtOnce() throws Exception {
        long start = System.currentTimeMillis();
        String outputs = run(chain(), ExecutionMode.GENERATION, 5000);
        // The 5000 mean delays nothing in this mode: the whole run stays under 5 s.
        assertTrue(System.currentTimeMillis() - start < 5000);
        assertTrue(outputs.contains("b_o(a_o(x_1))"), outputs);
    }

    @Test
    void resourceModelSchedulesTasksOnTheSharedResources() throws Exception {
        Workflow w = chain();
        LinkedList<Link> links = new LinkedList<Link>();
        for (String p : new String[] {"a", "b", "c"})
            links.add(new Link("database", p, 2));
        new ResourcesSimulator(w, 0, 2, links);
        // On 2 resources: a and c on x_0 from 0 to 4 s (2 s computing, 2 s transfer), on x_1
        // from 4 to 8 s; b waits for a resource until 8 s and ends at 11 s. A second run gives the same.
        for (int i = 0; i < 2; i++) {
            String outputs = run(w, ExecutionMode.SIMULATION, 0);
            assertTrue(outputs.contains("b_o(a_o(x_1))"), outputs);
            assertEquals(11.0, TimeSimulator.getExecTime());
            // The simulator writes this log at a fixed path, which VXDLGenerationTest reads too.
            List<String> log = Files.readAllLines(Path.of("/tmp/tasksflow.log"));
            assertEquals("Total 11.0", log.get(log.size() - 1));
            assertTrue(log.contains("b 8.0 8.0 11.0"), log.toString());
        }
    }
}
