/*
 * Stands in for real execution by scheduling each invocation at a random delay and then making up
 * its outputs. invoke draws a delay from a Gaussian with the configured mean and standard
 * deviation and hands it to a SimulationThread. That thread keeps events sorted by due time,
 * sleeps until the earliest one is due and then calls returnResult. returnResult names each output
 * after the processor, port and input values and reports it through notifyRan. startSimulator sets
 * the parameters, starts the thread on first use and feeds the workflow's inputs with generated or
 * supplied values. The event list is shared between a Simulator and its thread.
 */
package fr.callalin.i3s.moteur2.execution;

import fr.callalin.i3s.moteur2.data.Data;
import fr.callalin.i3s.moteur2.data.DataArray;
import fr.callalin.i3s.moteur2.data.DataItem;
import fr.callalin.i3s.moteur2.data.DataLine;
import fr.callalin.i3s.moteur2.graph.Port;
import fr.callalin.i3s.moteur2.processor.Constant;
import fr.callalin.i3s.moteur2.processor.Input;
import fr.callalin.i3s.moteur2.processor.InputPort;
import fr.callalin.i3s.moteur2.processor.OutputPort;
import fr.callalin.i3s.moteur2.processor.Processor;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Random;
import java.util.Vector;

public class Simulator extends Invoker
{
    /**
     * Per-workflow cache filled by getInvoker.
     */
    protected static HashMap<Workflow, Simulator> invokers = new HashMap<Workflow, Simulator>();

    /**
     * rand, mean, stdev and nlistitems are set by the first startSimulator call; invoke and
     * returnResult read them.
     */
    protected Random rand;
    protected double stdev;
    protected double mean;
    protected int nlistitems;
    
    protected SimulationThread simthread = null;
    /**
     * Null until startSimulator runs and again after terminate. startSimulator treats null as the
     * signal to reinitialize.
     */
    protected LinkedList<Event> events = null;

    protected Simulator(Workflow workflow)
    {
        super(workflow);
    }
  
    public static Simulator getInvoker(Workflow workflow)
    {
        Simulator simulator = invokers.get(workflow);
        if (simulator == null)
        {
            simulator = new Simulator(workflow);
            invokers.put(workflow, simulator);
        }
        return simulator;
    }
    
    /**
     * represents a simulation event
     * 
     */
    protected class Event
    {
        protected long time;
        protected Invocation invocation;

        public Event(long time, Invocation invocation)
        {
            this.time = time;
            this.invocation = invocation;
        }
    }

    protected class SimulationThread extends Thread
    {
        /**
         * Milliseconds since startTime as of the last setCurrentTime. An event is due once its
         * time is at or below this value.
         */
        protected long time = 0; // unit = ms
        protected long startTime;
        protected long stopTime;
        private volatile boolean stop = false;
        /**
         * Captured when the thread is built, so startSimulator must assign Simulator.events first,
         * as it does. Later changes to that field do not reach this thread.
         */
        protected LinkedList<Event> events = Simulator.this.events;

        public SimulationThread()
        {
            this.startTime = System.currentTimeMillis();
            this.stopTime = 0;
        }

        /**
         * The lock on this thread object is shared with addEvent, whose notify wakes wait and
         * waitNextEvent. After each wake the elapsed time is refreshed, and due events are handed
         * to returnResult in order.
         */
        public void run()
        {
            boolean condition;
        
            while(!stop)
            {
                synchronized (this)
                {
                    condition = !events.isEmpty() && events.getFirst().time <= time;
                }
                
                while (condition)
                {
                    Event ev;
                    synchronized (this)
                    {
                        ev = events.removeFirst();
                    }
                    returnResult(ev.invocation);
                    synchronized (this)
                    {
                        condition = !events.isEmpty() && events.getFirst().time <= time;
                    }
                }
                try
                {
                    synchronized (this)
                    {
                        if (stop)
                            break;
                        if (!events.isEmpty())
                            waitNextEvent();
                        else 
                            wait();
                    }
                }
                catch (InterruptedException ex)
                {
                    System.out.print("Exception: " + ex.toString());
                }
                setCurrentTime();
            }
        }

        protected void waitNextEvent() throws InterruptedException
        {
            // Waits only for the time left until the earliest event is due. With the first event
            // at 1200 ms and 1000 ms elapsed, it waits 200 ms. The t > 0 check matters because
            // wait(0) would block until notified.
            long t = events.getFirst().time - (System.currentTimeMillis() - startTime);
            if (t > 0)
                wait(t);
        }

        protected void setCurrentTime()
        {
            time = System.currentTimeMillis() - startTime;
        }
        
        public void addEvent(long delay, Invocation invocation)
        {
            // Event times are elapsed milliseconds plus the delay, on the same scale as time.
            Event ev = new Event(System.currentTimeMillis() - startTime + delay, invocation);
            
            synchronized (this)
            {
                if (!events.isEmpty())
                {
                    ListIterator<Event> it = events.listIterator();
                    // Inserts before the first event with a strictly later time, so events with
                    // equal times keep arrival order. With times 100 and 300, a new 300 goes after
                    // the existing 300 and a new 200 goes between them.
                    while (it.hasNext())
                    {
                        if (it.next().time > ev.time)
                        {
                            it.previous();
                            it.add(ev);
                            break;
                        }
                    }
                    // After an insertion the cursor sits before the later event, so hasNext is
                    // true and the event is not added twice. It is false only when no later event
                    // exists.
                    if (!it.hasNext())
                        it.add(ev);
                }
                else
                    events.add(ev);
                // Wakes the thread so it recomputes its wait, since the new event may be due
                // sooner than the previous first one.
                notify();
            }
        }
        
        /**
         * sleep pauses the caller for 10 ms; it does not join the thread.
         */
        public void terminate() {
        	stop = true;
        	synchronized(this) {
        		notify();
        	}
        	try {
				sleep(10);
			} catch (InterruptedException ex) {
				
			}
        }
    }

    protected class InputData
    {
        protected Input input;
        protected DataItem item;
        
        public InputData(Input input, DataItem item)
        {
            this.input = input;
            this.item = item;
        }
    }
    
    /*
     * This method either builds the data itself or pass the inputs argument to the dispatchInputs
     * method, which dispatches the inputs as tokens into the workflow.
     * 
     * On the first call (i.e. while events is null), the method also sets the values of rand, mean,
     * stdev and nlistitems and starts the simulation thread.
     * 
     * The simulation time is thus shared between the various workflow executions that share the
     * same simulator.
     */
    public void startSimulator(Workflow workflow, int ninputs,
            int nlistitems, int mean, int stdev, boolean israndinput, HashMap<Input, DataArray> inputs)
    {
    	if (events == null)
    	{
    		rand = new Random(System.currentTimeMillis());
    		this.mean = mean;
    		this.stdev = stdev;
    		this.nlistitems = nlistitems;
    		events = new LinkedList<Event>();
    		super.startInvoker();
    		if (simthread == null)
    		{
    			simthread = new SimulationThread();
    			simthread.start();
    		}
    	}
    	
        // When generating inputs, each non-constant input first receives an item built from a
        // one-element array holding ninputs. Each non-scalar constant receives one holding 1.
        if (inputs == null)
        {
            int nitem = ninputs;
            Vector<InputData> indata = new Vector<InputData>();
            for (Input in : workflow.getInputs())
            {
                int[] idx = new int[1];
                if (in.isConstant())
                {
                    if (!((Constant) in).isScalar())
                    {
                        idx[0] = 1;
                        indata.add(new InputData(in, new DataItem(idx, 1)));
                    }
                }
                else
                {
                    idx[0] = nitem;
                    indata.add(new InputData(in, new DataItem(idx, 1)));
                }
            }
            // Non-constant inputs get values named after the input and index, so input a with
            // ninputs 2 gets a_0 and a_1. Constants are added once, on the first pass, so with
            // ninputs 0 no constant value is pushed.
            for (int i = 0; i < nitem; i++)
            {
                for (Input in : workflow.getInputs())
                {
                    if (in.isConstant())
                    {
                        if (i == 0)
                        {
                            Constant c = (Constant) in;
                            if (c.isScalar())
                                indata.add(new InputData(in, new DataItem(c
                                        .getValue().toString(), new int[0])));
                            else
                            {
                                indata.add(new InputData(in, new DataItem(c
                                        .getValue().toString(), 0)));
                            }
                        }
                    }
                    else
                    {
                        String value = in.getName() + "_" + i;
                        indata.add(new InputData(in, new DataItem(value, i)));
                    }
                }
            }
            
            // Random removal pushes the same items in a shuffled order across all inputs;
            // otherwise they go in creation order.
            if (israndinput)
            {
                Random randint = new Random();
                while (!indata.isEmpty())
                {
                    int n = randint.nextInt(indata.size());
                    InputData id = indata.remove(n);
                    id.input.pushValue(id.item);
                    workflow.notifyReceived(id.input, 
                            "",
                            id.item);
                }
            }
            else
            {
                for (int i = 0; i < indata.size(); i++)
                {
                    InputData id = indata.elementAt(i);
                    id.input.pushValue(id.item);
                    workflow.notifyReceived(id.input, 
                            "",
                            id.item);
                }
            }
            
            // Every input is then marked completed and reported as run, since all of its values
            // have been pushed.
            for (Input input : workflow.getInputs())
            {
                input.setCompleted(true);
                workflow.notifyRan(input, 1, null, null);
            }
        }
        else
        	dispatchInputs(workflow,inputs);
    }
    
  	@Override
  	protected void terminate()
  	{
  		if (simthread != null )
  		{
  			super.terminate();
  			simthread.terminate();
  		
  			simthread = null;
  			events = null;
  		}
  	}
    
    @Override
    protected void invoke(Invocation invocation)
    {
        // The delay in ms is max(0, gaussian*stdev + mean), truncated. With mean 1000 and stdev
        // 200, a draw of -1.5 gives 700 and a draw of -6 gives 0.
        simthread.addEvent(Math.max(0, (long) (rand.nextGaussian() * stdev + mean)), invocation);
    }

    /**
     * Builds outputs without computing anything; the suffix lists the input values in parentheses.
     */
    protected void returnResult(Invocation invocation)
    {
        Processor processor = invocation.getProcessor();
        DataLine line = invocation.getDataLine();
        HashMap<OutputPort,Data> produced = invocation.getProduced();

        String s = "(";
        Collection<Port> inputs = processor.getInputPorts();
        if (inputs.size() > 0)
        {
            // Without an iteration strategy only the first input port is shown. With one, ports
            // are ordered by getPosition, which must run from 0 to n-1 to fill the array.
            if (processor.getStrategy() == null)
            {
                s += line.get((InputPort) inputs.iterator().next()).toString();
            }
            else
            {
                String ins[] = new String[processor.getInputPorts().size()];
                for (Port p: processor.getInputPorts())
                {
                    InputPort port = (InputPort) p;
                    ins[port.getPosition()] = line.get(port).toString();
                }
                for (int i = 0; i < ins.length; i++)
                {
                    s += ins[i];
                    if (i < ins.length - 1)
                        s += ", ";
                }
            }
        }
        s += ")";

        // For processor p with inputs x and y, output out becomes p_out(x, y). A port with depth
        // above 0 gets a DataArray of that depth populated with nlistitems entries.
        for (Port p: processor.getOutputPorts())
        {
        	OutputPort o = (OutputPort) p;
            if (o.getDepth() == 0)
            {
                produced.put(o, new DataItem(processor.getName() + "_"
                + o.getName() + s, (int[]) null));
            }
            else
            {
                DataArray r = new DataArray(null,null,o.getDepth());
                r.populate(processor.getName() + "_"
                        + o.getName() + s, nlistitems);
                produced.put(o, r);
            }
        }
        
        notifyRan(invocation);
    }
    
   
}
