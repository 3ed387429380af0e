/*
 * Command-line entry point for a pool client: it walks the arguments left to right and runs each
 * recognised command in turn, so several commands can be chained in one call. Commands that talk
 * to the server share one Connection, opened by connect the first time one of them runs and closed
 * once after the loop. Offline commands such as --readBundle and --bundleGwendiaIn never open it.
 * The --scalability command submits many copies of a bundle, has the client service monitor them
 * and writes a text report. It then hands the recorded Execution timings to drawTaskFlow, which
 * renders them as a Gantt chart PNG.
 */
package fr.evverex.creatis.shiwapool.client;

import fr.evverex.creatis.shiwapool.client.services.TelnovelUserClientService;
import fr.evverex.creatis.shiwapool.common.BundleHelpers;
import fr.evverex.creatis.shiwapool.common.Connection;
import fr.evverex.creatis.shiwapool.common.StatusHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.data.gantt.Task;
import org.jfree.data.gantt.TaskSeries;
import org.jfree.data.gantt.TaskSeriesCollection;
import org.jfree.data.time.SimpleTimePeriod;
import org.jivesoftware.smack.XMPPException;
import org.telnovel.desktop.data.description.TELNOVELBundle;
import org.telnovel.desktop.data.description.WorkflowInstance;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;

public class Main {

    public static Object lock = new Object();
    private static final Logger logger = Logger.getLogger(Main.class.getName());
    /**
     * Set by connect and read at the end of main; it stays null when no command needed the server,
     * which is why the disconnect is guarded by the connect flag.
     */
    private static Connection connection;

    /**
     * Each command checks its operand count and prints usage and exits with status 1 before
     * reading its operands, so an operand index never runs past args.
     */
    public static void main(String[] args) throws TELNOVELDesktopIOException, XMPPException, FileNotFoundException, IOException, InterruptedException {

        // The configuration is loaded and the status file created before any argument is looked
        // at, so this also happens on the no-argument path that exits right after.
        ClientConfiguration configuration = ClientConfiguration.getInstance();
        StatusHelpers.createStatusFile(configuration.getStatusFile());

        // Tracks whether this run has opened the connection; connect returns true on every call,
        // so after the first server command the flag stays set and later commands reuse the same
        // connection.
        boolean connect = false;

        if (args.length == 0) {
            printUsage();
            System.exit(1);
        } else {
            TelnovelUserClientService clientService = TelnovelUserClientService.getInstance();
            for (int argi = 0; argi < args.length; argi++) {

                if (args[argi].equals("--submitBundle")) {
                    connect = connect(connect, configuration);
                    // argi + 2 > args.length means no operand follows the flag; e.g. with args
                    // {"--submitBundle"}, 0 + 2 > 1, so usage is printed.
                    if (argi + 2 > args.length) {
                        printUsage();
                        System.exit(1);
                    }
                    argi++;
                    String bundleFile = args[argi];
                    clientService.submit(new File(bundleFile));
                } else if (args[argi].equals("--scalability")) {

                    // Needs three operands after the flag: the bundle file, the instance count and
                    // the report base name.
                    if (argi + 4 > args.length) {
                        printUsage();
                        System.exit(1);
                    }

                    connect = connect(connect, configuration);
                    argi++;
                    String bundleFile = args[argi];
                    argi++;
                    // parseInt throws NumberFormatException for a non-numeric count, which ends
                    // main.
                    int nInstances = Integer.parseInt(args[argi]);
                    argi++;
                    String fileName = args[argi];
                    int nSubmissionFailures = 0;
                    // startTime is the zero point for both reported durations and the chart's time
                    // axis.
                    long startTime = System.currentTimeMillis();
                    // Submissions run one after another; any exception from submit leaves id null
                    // and is counted as a failure, so one bad submit does not stop the loop.
                    for (int i = 0; i < nInstances; i++) {
                        String id = null;
                        try {
                            id = clientService.submit(new File(bundleFile));
                        } catch (Exception ex) {
                            // Logged by submit; counted as a failure below.
                        }
                        if (id != null) {
                            // Only successfully submitted ids are tracked, each with a fresh
                            // Execution that later collects its status times.
                            clientService.addMonitoredInstance(id, new Execution());
                        } else {
                            nSubmissionFailures++;
                        }
                    }
                    // Taken before monitoring starts, so it covers the submit loop alone;
                    // finishTime is taken when monitorAllInstances returns.
                    long submissionTime = System.currentTimeMillis() - startTime;
                    clientService.monitorAllInstances();
                    long finishTime = System.currentTimeMillis() - startTime;
                    int finishedInstances = 0;
                    // Counts tracked instances whose Execution reports finished(); failed
                    // submissions never enter this map.
                    for (String i : clientService.getMonitoredInstances().keySet()) {
                        if (clientService.getMonitoredInstances().get(i).finished()) {
                            finishedInstances++;
                        }
                    }

                    // The report goes to <fileName>.txt in the working directory, replacing any
                    // existing file of that name.
                    FileWriter log = new FileWriter(fileName + ".txt");

                    log.write("====== test report ============\n");
                    log.write("* total instances: " + nInstances + "\n");
                    // Percentages are computed in double; e.g. 10 instances with 2 failures print
                    // 8 (80.0%). With zero instances this prints NaN, and the next line prints NaN
                    // when every submission failed, since its divisor is nInstances minus
                    // failures.
                    log.write("* successfully submitted: " + (nInstances - nSubmissionFailures) + " (" + ((100.0 * (double) (nInstances - nSubmissionFailures)) / nInstances) + "%)" + "\n");
                    log.write("* finished executions: " + finishedInstances + " (" + (100.0 * (double) (finishedInstances) / ((double) (nInstances) - nSubmissionFailures)) + "%)" + "\n");
                    log.write("* submission time: " + submissionTime + " ms\n");
                    log.write("* finish time: " + finishTime + " ms\n");
                    // One block per tracked instance: its agent, then each recorded TimeStatus as
                    // time and status.
                    for (String i : clientService.getMonitoredInstances().keySet()) {
                        log.write("* instance " + i + " - " + clientService.getMonitoredInstances().get(i).getAgent() + "\n");
                        for (TimeStatus t : clientService.getMonitoredInstances().get(i).getStatuses()) {
                            log.write("\t\t" + t.getTime() + " - " + t.getStatus() + "\n");
                        }
                    }
                    log.write("===============================\n");
                    log.close();
                    System.out.println("Test report written in " + fileName + ".txt");
                    // The chart gets the same start time as offset, so its bars are placed
                    // relative to the start of submission.
                    drawTaskFlow(startTime, clientService.getMonitoredInstances(), "task-flow-" + fileName + ".png");
                    System.out.println("Task flow written in task-flow-" + fileName + ".png");
                } else if (args[argi].equals("--submitGwendia")) {
                    if (argi + 3 > args.length) {
                        printUsage();
                        System.exit(1);
                    }

                    connect = connect(connect, configuration);

                    // The bundle is built into a temporary zip that is removed when the JVM exits,
                    // then submitted the same way as --submitBundle.
                    File temp = File.createTempFile("bundle-", ".zip");
                    temp.deleteOnExit();
                    // The two ++argi operands are read in order: workflow file first, then input
                    // file.
                    BundleHelpers.createGwendiaInputBundle(new File(args[++argi]),
                            new File(args[++argi]), temp.getAbsolutePath(), null);
                    clientService.submit(temp);
                } else if (args[argi].equals("--getStatus")) {
                    connect = connect(connect, configuration);

                    if (argi + 2 > args.length) {
                        printUsage();
                        System.exit(1);
                    }
                    argi++;
                    String id = args[argi];
                    WorkflowInstance.Status status = clientService.getStatus(id);
                    // The result is logged at INFO level, not printed to stdout.
                    logger.log(Level.INFO, "Workflow Instance {0} Status : {1}", new Object[]{id, status.toString()});
                } else if (args[argi].equals("--getOutputs")) {
                    if (argi + 2 > args.length) {
                        printUsage();
                        System.exit(1);
                    }
                    connect = connect(connect, configuration);

                    argi++;
                    clientService.getOutput(args[argi]);
                } else if (args[argi].equals("--readBundle")) {
                    if (argi + 2 > args.length) {
                        printUsage();
                        System.exit(1);
                    }

                    argi++;
                    String bundleFile = args[argi];
                    // Reads the bundle locally; this command opens no connection.
                    TELNOVELBundle sb = new TELNOVELBundle(new File(bundleFile));
                    bundleInfo(sb);
                } else if (args[argi].equals("-h") || args[argi].equals("--help")) {
                    // Help exits with status 1, the same code used for usage errors.
                    printUsage();
                    System.exit(1);
                } else if (args[argi].equals("--bundleGwendiaIn")) {
                    if (argi + 4 > args.length) {
                        printUsage();
                        System.exit(1);
                    }
                    // Unlike --submitGwendia, the bundle is written to the named file rather than
                    // a temporary one, and no connection is opened.
                    File file = new File(args[++argi]);
                    File file1 = new File(args[++argi]);
                    argi++;
                    BundleHelpers.createGwendiaInputBundle(file, file1, args[argi], null);
                } else if (args[argi].equals("--configFile")) {
                    if (argi + 2 > args.length) {
                        printUsage();
                        System.exit(1);
                    }
                    // Because arguments are handled in order, commands earlier on the line have
                    // already run before this file is read.
                    File configurationFile = new File(args[++argi]);
                    ClientConfiguration.getInstance(configurationFile);
                    StatusHelpers.createStatusFile(configuration.getStatusFile());
                } else {
                    // An unknown argument prints usage but does not exit, so parsing goes on with
                    // the next argument.
                    printUsage();
                }
            }
            // Disconnects once, and only if some command opened the connection.
            if (connect) {
                connection.disconnectClient();
                logger.fine("Disconnected.");
            }
        }
    }

    /**
     * Opens the connection with the settings read so far, unless this run already did.
     */
    private static boolean connect(boolean connected, ClientConfiguration configuration) throws XMPPException {
        if (!connected) {
            // The service is handed the connection before login with the configured client name
            // and password; an XMPPException from login propagates out of main, which declares it.
            connection = new Connection(configuration.getServerHost(), configuration.getServerPort());
            TelnovelUserClientService.getInstance().setConnection(connection);
            connection.connect(configuration.getClientName(), configuration.getClientPassword());
        }
        // Returns true whether or not it opened anything, so callers can simply assign the result
        // to their flag.
        return true;
    }

    /**
     * Prints to stdout only; callers decide whether to exit.
     */
    public static void printUsage() {
        System.out.println("\t\t\t  ---Telnovel Pool Client---");
        System.out.println("");
        System.out.println("\t --configFile <configFile>\t\tUse custom location for config file (optional, defaults to ~/telnovel-pool-client.properties");
        System.out.println("\t--submitBundle <bundleFile>\t\t Submit a bundle to Pool server");
        System.out.println("\t--submitGwendia <workflowFile> <inputFile>\t\t Bundles and submit Gwendia workflow execution.");
        System.out.println("\t--getStatus <id>\t\t Retreive status  ");
        System.out.println("\t--getOutputs <id>\t\t Get Workflow's results outputs");
        System.out.println("\t--readBundle <bundleFile>\t Print bundle information File");
        System.out.println("\t--bundleGwendiaIn <workflowFile> <inputFile> <bundleFileName>\t Bundles a Gwendia workflow description with its input file.");
        System.out.println("\t--scalability <bundleFile> <nInstances> <gantPNGFile> \t\t Submits and monitors nInstances workflow instances and returns statistics.");
        System.out.println("\t-h | --help\t\t\t Print usage");
    }

    /**
     * Reads every field from the aggregated resource; the cast on the last line throws
     * ClassCastException when that resource is not a WorkflowImplementation.
     */
    public static void bundleInfo(TELNOVELBundle bundle) throws TELNOVELDesktopIOException, FileNotFoundException {

        System.out.println(" Bundle: " + bundle.getAggregatedResource().getFilename());
        System.out.println(" Identifier: " + bundle.getAggregatedResource().getId());
        System.out.println(" Title: " + bundle.getAggregatedResource().getTitle());
        System.out.println(" Author: " + bundle.getAggregatedResource().getAuthors().toString());
        System.out.println(" Description: " + bundle.getAggregatedResource().getDescription());
        System.out.println(" Language:" + ((WorkflowImplementation) bundle.getAggregatedResource()).getLanguage().toString());
    }

    /**
     * Linear scan using equals; drawTaskFlow uses it to build the list of distinct agents in
     * first-seen order.
     */
    private static boolean isIn(ArrayList<String> list, String element) {
        for (String s : list) {
            if (s.equals(element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each instance's timeline is split into phases (pending, sent, running), and each phase bar
     * goes into a series named after the phase and, for the last phase reached, after how it
     * ended. A timestamp of -1 means that state was never recorded.
     */
    private static void drawTaskFlow(long offset, HashMap<String, Execution> instances, String fileName) {
        TaskSeries runningFailedS = new TaskSeries("Running (failed)");
        TaskSeries runningKilledS = new TaskSeries("Running (killed)");
        TaskSeries runningCompletedS = new TaskSeries("Running (completed)");
        TaskSeries pendingKilledS = new TaskSeries("Pending (killed)");
        TaskSeries pendingFailedS = new TaskSeries("Pending (failed)");
        TaskSeries pendingCompletedS = new TaskSeries("Pending (completed)");
        TaskSeries pendingS = new TaskSeries("Pending");
        TaskSeries sentKilledS = new TaskSeries("Sent (killed)");
        TaskSeries sentFailedS = new TaskSeries("Sent (failed)");
        TaskSeries sentCompletedS = new TaskSeries("Sent (completed)");
        TaskSeries sentS = new TaskSeries("Sent");

        // The insertion order of this list sets the order in which agent groups appear in the
        // chart.
        ArrayList<String> agents = new ArrayList<String>();

        // collect the distinct agents used by the instances
        for (String i : instances.keySet()) {
            if (!isIn(agents, instances.get(i).getAgent())) {
                agents.add(instances.get(i).getAgent());
            }
        }

        // add the instances grouped by agent
        for (int n = 0; n < agents.size(); n++) {
            // Each agent rescans the whole map, so the work grows with agents times instances;
            // within one agent, instances follow the map's iteration order.
            for (String i : instances.keySet()) {
                if (instances.get(i).getAgent().equals(agents.get(n))) {
                    System.out.println("Printing instance " + i);
                    // The label keeps the agent text before its last '@'; an agent without '@'
                    // makes lastIndexOf return -1 and substring throw
                    // StringIndexOutOfBoundsException.
                    String name = "Instance " + i + " - " + instances.get(i).getAgent().substring(0, instances.get(i).getAgent().lastIndexOf('@'));
                    // Times become Dates of (time - offset) / 1000: e.g. an instance pending 4500
                    // ms after offset gets new Date(4), integer division dropping the remainder.
                    Date pending = new Date((instances.get(i).getPendingTime() - offset) / 1000);
                    Date sent = null;
                    Date running = null;
                    Date killed = null;
                    Date finished = null;
                    Date failed = null;

                    // A -1 time leaves its Date null, so the branches below skip that state.
                    if (instances.get(i).getSentTime() != -1) {
                        sent = new Date((instances.get(i).getSentTime() - offset) / 1000);
                    }
                    if (instances.get(i).getRunningTime() != -1) {
                        running = new Date((instances.get(i).getRunningTime() - offset) / 1000);
                    }
                    if (instances.get(i).getKilledTime() != -1) {
                        killed = new Date((instances.get(i).getKilledTime() - offset) / 1000);

                    }
                    if (instances.get(i).getFinishTime() != -1) {
                        finished = new Date((instances.get(i).getFinishTime() - offset) / 1000);
                    }
                    if (instances.get(i).getFailedTime() != -1) {
                        failed = new Date((instances.get(i).getFailedTime() - offset) / 1000);
                    }


                    // Worked case with pending 0, sent 2, running 5, finished 9: a Pending bar
                    // 0-2, a Sent bar 2-5 and a Running (completed) bar 5-9. Without running, the
                    // sent phase instead ends at whichever of killed, failed or finished exist.
                    if (sent != null) {
                        Task t = new Task(name, new SimpleTimePeriod(pending, sent));
                        pendingS.add(t);
                        if (running != null) {
                            Task tt = new Task(name, new SimpleTimePeriod(sent, running));
                            sentS.add(tt);
                        } else {
                            if (killed != null) {
                                Task tt = new Task(name, new SimpleTimePeriod(sent, killed));
                                sentKilledS.add(tt);
                            }
                            if (failed != null) {
                                Task tt = new Task(name, new SimpleTimePeriod(sent, failed));
                                sentFailedS.add(tt);
                            }
                            if (finished != null) {
                                Task tt = new Task(name, new SimpleTimePeriod(sent, finished));
                                sentCompletedS.add(tt);
                            }
                        }
                    } else {
                        // Never sent: if it ran, its pending bar goes straight to running;
                        // otherwise the pending phase closes at its end state in the matching
                        // Pending series.
                        if (running != null) {
                            Task t = new Task(name, new SimpleTimePeriod(pending, running));
                            pendingS.add(t);
                        } else {
                            if (killed != null) {
                                Task tt = new Task(name, new SimpleTimePeriod(pending, killed));
                                pendingKilledS.add(tt);
                            }
                            if (failed != null) {
                                Task tt = new Task(name, new SimpleTimePeriod(pending, failed));
                                pendingFailedS.add(tt);
                            }
                            if (finished != null) {
                                Task tt = new Task(name, new SimpleTimePeriod(pending, finished));
                                pendingCompletedS.add(tt);
                            }
                        }
                    }
                    // The running phase is closed by each end state present; if several are
                    // recorded, the instance gets one bar per state.
                    if (running != null) {
                        if (killed != null) {
                            Task tt = new Task(name, new SimpleTimePeriod(running, killed));
                            runningKilledS.add(tt);
                        }
                        if (failed != null) {
                            Task tt = new Task(name, new SimpleTimePeriod(running, failed));
                            runningFailedS.add(tt);
                        }
                        if (finished != null) {

                            Task tt = new Task(name, new SimpleTimePeriod(running, finished));
                            runningCompletedS.add(tt);
                        }
                    }
                }
            }
        }
        // Series are added in this order, which fixes each series' index in the dataset and so its
        // place in the legend.
        TaskSeriesCollection collection = new TaskSeriesCollection();
        collection.add(runningFailedS);
        collection.add(runningKilledS);
        collection.add(runningCompletedS);
        collection.add(pendingFailedS);
        collection.add(pendingKilledS);
        collection.add(pendingCompletedS);
        collection.add(pendingS);
        collection.add(sentFailedS);
        collection.add(sentKilledS);
        collection.add(sentCompletedS);
        collection.add(sentS);

        // The flags after the dataset turn on the legend and tooltips and leave URLs off.
        JFreeChart chart = ChartFactory.createGanttChart("Gantt Chart", "", "Time", collection, true, true, false);
        try {
            // The image is 1000 px wide and 300 px plus 50 per instance high; e.g. 10 instances
            // give 1000 x 800.
            ChartUtilities.saveChartAsPNG(new File(fileName), chart, 1000, 300 + 50 * instances.keySet().size());
        } catch (IOException ex) {
            // A write failure is only logged, so main still prints that the task flow was written.
            logger.log(Level.SEVERE, "Problem occured creating chart", ex);
        }
    }
}
