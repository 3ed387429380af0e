/*
 * Runs a workflow in simulated time instead of real time. invoke turns each processor invocation
 * into a delay made of compute time plus transfer time. The simulation thread's addEvent then
 * picks a start time from the busy timeline, using one of three scheduling strategies chosen by
 * the resources simulator. Each scheduled event is inserted by end time into both the event queue
 * the base simulator consumes and the timeline, which keeps every scheduled task for later
 * decisions, and the clock just jumps to the next event's end. startSimulator must run first, and
 * terminate records the total time and writes a per-task log.
 */
package fr.callalin.i3s.moteur2.execution;

import fr.callalin.i3s.moteur2.data.DataArray;
import fr.callalin.i3s.moteur2.data.DataItem;
import fr.callalin.i3s.moteur2.processor.Constant;
import fr.callalin.i3s.moteur2.processor.Input;
import fr.callalin.i3s.moteur2.processor.Processor;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Random;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Simulator invoker for the computation of the data processing on distributed resources
 */

public class TimeSimulator extends Simulator {
    
    protected ResourcesSimulator resdist = null; // Simulation of resources and cluster
    /**
     * Holds every scheduled task ordered by end time until terminate clears it; the strategies in
     * addEvent read it to find when parents finished and when cluster slots free up.
     */
    private LinkedList<TimeEvent> timeline = null; // Events for scheduling and execution on distributed resources
    /**
     * Static, so it is shared by all instances and holds the value written by whichever simulation
     * terminated last.
     */
    protected static double exectime; // Execution time
           
    protected TimeSimulator(Workflow workflow) {
        super(workflow);
    } 
    
    /**
     * Keeps one simulator per workflow in the inherited invokers map, creating and storing a
     * TimeSimulator only on the first request for that workflow.
     */
    public static Simulator getInvoker(Workflow workflow) {
        Simulator simulator = invokers.get(workflow);
        if (simulator == null) {
            simulator = new TimeSimulator(workflow);
            invokers.put(workflow, simulator);
        }
        return simulator;
    }
    
    /**
     * Scheduled task: time inherited from Event is its end, start is when it begins on a resource,
     * and submission is when its parents were done, so start minus submission is the wait for a
     * resource.
     */
    protected class TimeEvent extends Event {    
        private long submission; // Jobs arrival moment for scheduling
        private long start; // Execution start time after scheduling on distributed resource
        private ProcExecInfo execinf = null; // Execution information for a task 
        
        public TimeEvent(long _submission, long _start, long time, Invocation invocation, ProcExecInfo execinf) {
            super(time, invocation);
            this.submission = _submission;
            this.start = _start;
            // Builds its own ProcExecInfo from the one passed in, so the executed-child flags that
            // addEvent sets on this event's info belong to this event.
            this.execinf = new ProcExecInfo(execinf);
        }
    }
    
    protected class TimeSimulationThread extends SimulationThread {    
        private LinkedList<String> verifiedParent = new LinkedList<String>();
        
        protected TimeSimulationThread() {
            super();
        }

        /**
         * Nothing sleeps here: the simulated clock stopTime jumps forward to the earliest queued
         * event's end and never moves back; e.g. stopTime 2000 with a first event at 5000 becomes
         * 5000, while a first event at 1500 leaves it at 2000.
         */
        @Override
        protected void waitNextEvent() throws InterruptedException { 
            long t = events.getFirst().time - stopTime;
            if(t > 0) {                 
                stopTime += t;  // Simulation of execution time on different distributed resources 
            }
        }

        /**
         * The current time is always the latest end time the clock has reached.
         */
        @Override
        protected void setCurrentTime() {
            time = stopTime;
        } 

        /**
         * Chooses start and end from the strategy code (0, 1 or 2) and the processor's level,
         * where level 1 is handled as a cluster processor and every other level as a workflow
         * processor, then inserts the event into both the queue and the timeline.
         */
        @Override
        public void addEvent(long delay, Invocation invocation) {    
            Processor proc = invocation.getProcessor();
            TimeEvent ev = null;
            
            switch(resdist.getStrategy())
            {
                case 0:
                    if(getLevel(proc) == 1)
                    {
                        synchronized (this) {
                            // Strategy 0 counts all tasks against the resources of the cluster
                            // named Workflow: t below zero means a slot is still free, so the task
                            // starts at 0; otherwise it waits for the end at index t of the
                            // end-ordered timeline. E.g. 3 resources and 5 events give t = 2, the
                            // third-earliest end.
                            int t = (timeline.size() - resdist.getClusterResNumber("Workflow"));                
                            if(t < 0)
                            { 
                                ev = new TimeEvent(0, 0, delay, invocation, getProcExecInfo(proc));
                            }
                            else
                            {
                                ev = new TimeEvent(0, timeline.get(t).time, timeline.get(t).time + delay, invocation, getProcExecInfo(proc));
                            }
                        }
                    }
                    else  // Processor of the workflow
                    {
                        synchronized (this) {
                            // Each parent processor name is matched at most once per call, and the
                            // matched event is flagged so the same parent run is not reused by a
                            // later invocation of this child.
                            verifiedParent.clear(); 
                            long submission = 0, starttime = 0;
                            // Because timeline is ordered by end time, later matches overwrite
                            // earlier ones, so submission becomes the latest end among matched
                            // parent events; with no match it stays 0.
                            for (TimeEvent evnt : timeline) 
                            { 
                                if(!verifiedParent.contains(evnt.invocation.getProcessor().getName()) &&  evnt.execinf.isParent(proc) && !evnt.execinf.isExecutedChild(proc))
                                {
                                    evnt.execinf.setExecutedFlag(proc);
                                    submission = evnt.time;
                                    starttime = submission;
                                    verifiedParent.add(evnt.invocation.getProcessor().getName());
                                }
                            } 

                            int t = (timeline.size() - resdist.getClusterResNumber("Workflow"));
                            if(t < 0)
                            {
                                ev = new TimeEvent(submission, starttime, starttime + delay, invocation, getProcExecInfo(proc));
                            }
                            else
                            { 
                                // Start is the later of the parent end and the end that frees a
                                // slot.
                                if(starttime < timeline.get(t).time)
                                { 
                                    ev = new TimeEvent(submission, timeline.get(t).time, timeline.get(t).time + delay, invocation, getProcExecInfo(proc));
                                }                           
                                else
                                { 
                                    ev = new TimeEvent(submission, starttime, starttime + delay, invocation, getProcExecInfo(proc));
                                }
                            }                
                        }
                    }
                    break;
                case 1:
                    // Declared at switch-block scope, so these names are also visible in case 2.
                    long submission = 0, starttime = 0;
                    if(getLevel(proc) == 1) // Processor of the cluster
                    {
                        // Walks the timeline backwards over events of the same processor, counting
                        // down its cluster's resource number; the event where the count hits zero
                        // gives the start. E.g. 2 resources and same-name events ending at 3000,
                        // 5000, 8000 give start 5000. With fewer such events than resources the
                        // task starts at 0.
                        int nbAvailableRes = resdist.getClusterResNumber(proc.getName());
                        int size = timeline.size();
                        for(int i = size - 1; i >= 0; i--) {                         
                            synchronized (this) {
                                if(timeline.get(i).invocation.getProcessor().getName().equalsIgnoreCase(proc.getName()))     
                                {
                                    if(--nbAvailableRes == 0)
                                    {
                                        starttime = timeline.get(i).time;
                                        break;
                                    }
                                } 
                            }
                        }
                        ev = new TimeEvent(0, starttime, starttime + delay, invocation, getProcExecInfo(proc));
                    }
                    else
                    {   // Processor of the workflow
                        synchronized (this) {
                            verifiedParent.clear(); 
                            
                            for (TimeEvent evnt : timeline) 
                            { 
                                if(!verifiedParent.contains(evnt.invocation.getProcessor().getName()) &&  evnt.execinf.isParent(proc) && !evnt.execinf.isExecutedChild(proc))
                                {
                                    evnt.execinf.setExecutedFlag(proc);
                                    submission = evnt.time;
                                    starttime = submission;
                                    verifiedParent.add(evnt.invocation.getProcessor().getName());
                                }
                            } 
                            // Same slot check as the cluster case, but the start only moves later
                            // when that slot frees after the parents finished.
                            int nbAvailableRes = resdist.getClusterResNumber(proc.getName());
                            int size = timeline.size();
                            // Verification of the cluster node occupation to process the next task 
                            for(int i = size - 1; i >= 0; i--)
                            {
                                if(timeline.get(i).invocation.getProcessor().getName().equalsIgnoreCase(proc.getName()))     
                                {
                                    if(--nbAvailableRes == 0)
                                    {   
                                        if(starttime < timeline.get(i).time)
                                        {
                                            starttime = timeline.get(i).time; 
                                        }
                                        break;
                                    }
                                }

                            }
                           ev = new TimeEvent(submission, starttime, starttime + delay, invocation, getProcExecInfo(proc));
                        }
                    }                    
                    break;
                case 2:   
                    // Must be assigned here because jumping straight to case 2 skips the
                    // initializers under case 1, so Java would not treat them as assigned.
                    submission = 0;
                    starttime = 0;
                    int level = getLevel(proc);
                    if(level == 1) // Processor of the cluster
                    { 
                        int nbAvailableRes = resdist.getClusterResNumber(proc.getName());
                        int size = timeline.size();
                        for(int i = size - 1; i >= 0; i--) {
                            synchronized (this) {
                                if(timeline.get(i).invocation.getProcessor().getName().equalsIgnoreCase(proc.getName()))     
                                {
                                    if(--nbAvailableRes == 0)
                                    {
                                        starttime = timeline.get(i).time;
                                        break;
                                    }
                                }
                            }
                        } 
                        ev = new TimeEvent(0, starttime, starttime + delay, invocation, getProcExecInfo(proc));
                    }
                    else // Processor of the workflow
                    {
                        // Scans back from the latest end: same-level events carry their submission
                        // along while same-name ones count down free slots, and the slot found
                        // gives the start. The first event at another level stops the scan and
                        // becomes both submission and start. If neither happens, start stays 0.
                        synchronized (this) { 
                            int size = timeline.size();
                            int nbAvailableRes = resdist.getClusterResNumber(proc.getName());
                            
                            for(int i = size - 1; i >= 0; i--) {
                                synchronized (this) {
                                    if(getLevel(timeline.get(i).invocation.getProcessor()) == level)
                                    { 
                                        submission = timeline.get(i).submission;
                                        if(timeline.get(i).invocation.getProcessor().getName().equalsIgnoreCase(proc.getName()))     
                                        {
                                            if(--nbAvailableRes == 0)
                                            {
                                                starttime = timeline.get(i).time; 
                                                break;
                                            }
                                        }
                                    }
                                    else 
                                    {
                                        submission = timeline.get(i).time;
                                        starttime = submission;
                                        break;
                                    }
                                }
                            }                
                            ev = new TimeEvent(submission, starttime, starttime + delay, invocation, getProcExecInfo(proc));
                        }
                    }
                    break;
            }   
            
            // Insertion in events
            synchronized (this) {    
                // Inserts before the first event with a strictly later end, so equal end times
                // keep arrival order; after a break the cursor sits before that later event, so
                // the append below runs only when no later event exists.
                if(!events.isEmpty()) {
                    ListIterator it = events.listIterator();
                    while (it.hasNext()) {
                        if (((Event)it.next()).time > ev.time) {
                            it.previous();
                            it.add(ev);
                            break;
                        }
                    }
                    if(!it.hasNext()) it.add(ev);     
                } else events.add(ev);

                // Wakes one thread waiting on this object's monitor after the queue changed.
                notify();
            } 
            
            // Insertion in timeline
            synchronized (this) {  
                // Same ordering as the queue; the index lookups in the strategies rely on timeline
                // being sorted by end time.
                if(!timeline.isEmpty()) {
                    ListIterator it = timeline.listIterator();
                    while (it.hasNext()) {
                        if (((TimeEvent)it.next()).time > ev.time) {
                            it.previous();
                            it.add(ev);
                            break;
                        }
                    }
                    if(!it.hasNext()) it.add(ev); 
                } else timeline.add(ev);
            }   
        }

        /**
         * Converts the final clock, kept in thousandths as built in invoke, back to whole units:
         * time 12500 gives 12.5.
         */
        @Override
        public void terminate() {
            super.terminate();
            exectime = (double)time/1000;
            
            // Create task execution log 
            LinkedList<TimeEvent> tmp = new LinkedList<TimeEvent>();

           // Copies the timeline into tmp ordered by submission, inserting before the first
           // strictly later submission so ties keep their end-time order.
           for (TimeEvent event : timeline) 
            {
                if(tmp.isEmpty())
                { 
                    tmp.add(event);
                }
                else
                {
                    ListIterator it = tmp.listIterator();
                    while (it.hasNext())
                    {
                        if (((TimeEvent)it.next()).submission > event.submission)
                        {
                            it.previous();
                            it.add(event);
                            break;
                        }
                    }
                    if(!it.hasNext()) it.add(event); 
                }
            }
            
            // Each line gives processor name, submission, start and end divided by 1000, then a
            // Total line; the file is overwritten on each run and a write failure is only logged.
            String filepath = "/tmp/tasksflow.log";             
            try {
             PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(filepath)), false);               
              for (TimeEvent ev : tmp) {                  
                  out.write(ev.invocation.getProcessor().getName() + " " + (float)ev.submission/1000 + " " + (float)ev.start/1000 + " " + (float)ev.time/1000 + "\n");
              } 
              out.write("Total " + (float)time/1000 + "\n");
              out.close();
            } catch (IOException ex) {
                Logger.getLogger(Simulator.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            
            if(timeline !=null) {
                // Clearing lets a later run start from an empty schedule.
                timeline.clear();
            }
        }

    }

    /**
     * Binds the resources simulator and a fresh timeline when one exists; the event queue and
     * simulation thread are created only on the first call, while events is still null.
     */
    @Override
    public void startSimulator(Workflow workflow, int ninputs, int nlistitems, int mean, int stdev, boolean israndinput, HashMap<Input, DataArray> inputs ) {
        
        if(ResourcesSimulator.getResourcesSimulator() != null) {
            timeline = new LinkedList();  
            resdist = ResourcesSimulator.getResourcesSimulator();
        }
        
        if(events == null) {
            this.nlistitems = nlistitems;
            events = new LinkedList();
            super.startInvoker();
            if(simthread == null) {
                simthread = new TimeSimulationThread();
                simthread.start();
            }
        }
        // Without supplied inputs, synthetic items are generated: first one item per input holding
        // an index array, then ninputs items per non-constant input plus each constant's value
        // once.
        if(inputs == null) {

            int nitem = ninputs;
            Vector<InputData> indata = new Vector<InputData>();
            for (Input in : workflow.getInputs()) {
                // Non-scalar constants get an index array of {1}, scalar constants get no such
                // item, and other inputs get {nitem}.
                int[] idx = new int[1];
                if(in.isConstant()) {
                    if(!((Constant) in).isScalar()) {
                        idx[0] = 1;
                        indata.add(new InputData(in, new DataItem(idx, 1)));
                    }
                    continue;
                }
                idx[0] = nitem;
                indata.add(new InputData(in, new DataItem(idx, 1)));
            }

            for (int i = 0; i < nitem; i++) {

                for (Input in : workflow.getInputs()) {
                    if(in.isConstant()) {
                        if(i == 0) {
                            Constant c = (Constant) in;
                            if (c.isScalar()){
                                indata.add (new InputData (in, new DataItem(c.getValue().toString(), new int [0])));
                            }
                            else{
                                indata.add (new InputData (in, new DataItem(c.getValue().toString(), 0)));
                            }
                        }
                        continue;
                    }
                    // Values are the input name plus the item number, e.g. x_0 and x_1 for input x
                    // with ninputs 2.
                    String value = in.getName() +"_" + i;
                    indata.add(new InputData(in, new DataItem(value, i)));
                }    
            }

            // Random mode pushes every item, including the leading index-array items, in shuffled
            // order by removing random positions until the list is empty; otherwise items go out
            // in build order.
            if(israndinput) {
                Random randint = new Random();
                while (!indata.isEmpty()) {
                    int n = randint.nextInt(indata.size()); 
                    InputData id = indata.remove(n);

                    id.input.pushValue(id.item);
                    workflow.notifyReceived (id.input, "", id.item);
                }
            } else {
                for (int i = 0; i < indata.size(); i++) {
                    InputData id = indata.elementAt(i);

                    id.input.pushValue(id.item);
                    workflow.notifyReceived (id.input, "", id.item);
                }
            }


            // Inputs are marked completed and reported as run only after all their values were
            // pushed.
            for (Input input : workflow.getInputs()) {
                input.setCompleted(true);
                workflow.notifyRan(input, 1, null, null);
            }
        } 
        else {
            // Supplied inputs go to the inherited dispatchInputs instead.
            dispatchInputs (workflow, inputs);
        }       
    }
    
    static public double getExecTime() { 
        return exectime;
    } 
    
    /**
     * Linear scan matching processor names case-insensitively; the first match wins and null is
     * returned when none matches.
     */
    public ProcExecInfo getProcExecInfo(Processor proc) {   
        for (ProcExecInfo execif_t : resdist.getExecInfo()) {
            if(execif_t.getProcessor().getName().equalsIgnoreCase(proc.getName())) {
                return execif_t;
            }
        }
        return null;
    }
    
    /**
     * Same lookup; an unknown processor gets level 0, which addEvent handles like any non-cluster
     * processor.
     */
    public int getLevel(Processor proc) {   
        for (ProcExecInfo execif_t : resdist.getExecInfo()) {
            if(execif_t.getProcessor().getName().equalsIgnoreCase(proc.getName())) {
                return execif_t.getLevel();
            }
        }
        return 0;
    }

    /**
     * Nothing executes here; the invocation is only scheduled on the simulated timeline.
     */
    @Override
    protected void invoke(Invocation invocation) {
        Processor processor = invocation.getProcessor();      
        
        // Task execution time and transfer time
        double transfertime = resdist.getTransferTime(processor.getName()) * 1000 ;   
        // Processor time and transfer time are each scaled by 1000 and truncated separately: time
        // 2.5 and transfer 0.25 give 2500 + 250 = 2750.
        long delay = (long)(1000 * processor.getTime()) + (long)(transfertime);
        
        simthread.addEvent(delay, invocation);
    }
    
}
