/*
 * Runs array-manipulation invocations for each workflow on a worker thread, one at a time in
 * arrival order, using a Beanshell interpreter shared by all workflows. getInvoker keeps one
 * invoker per workflow in a static map, creating the interpreter on first need and starting the
 * invoker. invoke starts the worker on first use and queues the invocation. The worker then
 * reports each as ran, removed or failed.
 */
package fr.callalin.i3s.moteur2.execution;

import fr.callalin.i3s.moteur2.exceptions.MoteurException;
import fr.callalin.i3s.moteur2.processor.ArrayManipulation;

import java.util.HashMap;
import java.util.LinkedList;

public class ArrayManipulationInvoker extends Invoker
{
	private static BeanshellInterpreter bs;
	private static final HashMap<Workflow, ArrayManipulationInvoker> invokers=new HashMap<Workflow,ArrayManipulationInvoker>();
	private ArrayManipulationThread bthread;
	
	/**
	 * Returns null, after logging a warning, when the interpreter cannot be created; the map
	 * lookup and insert each lock on the map.
	 */
	public static ArrayManipulationInvoker getInvoker(Workflow workflow)
	{
		ArrayManipulationInvoker invoker=null;
		
		synchronized (invokers)
		{
			invoker=invokers.get(workflow);
		}
		
		if(invoker==null)
		{
			if(bs==null)
			{
				try
				{
					bs=new BeanshellInterpreter(workflow.getLog());
				}
				catch(Exception e)
				{
					workflow.getLog().warning(e.toString()+". Class bsh.Interpreter not found. Unable to execute beanshell. Download bsh jar file from http://www.beanshell.org and add it to your distribution.");
					return null;
				}
			}
			invoker=new ArrayManipulationInvoker(workflow);
			
			synchronized (invokers)
			{
				invokers.put(workflow, invoker);
			}
		}
		
		// An invoker whose thread field was cleared by terminate is started again here.
		if(invoker.thread==null)
			invoker.startInvoker();
		
		return invoker;
	}
	
	protected ArrayManipulationInvoker(Workflow workflow)
	{
		super(workflow);
	}
	
	class ArrayManipulationThread extends Thread
	{
		private boolean stop=false;
		private LinkedList<Invocation> events;
		
		public ArrayManipulationThread()
		{
			events=new LinkedList<Invocation>();
		}
		
		public void run()
		{
			while(!stop)
			{
				boolean cond;
				
				synchronized (this)
				{
					cond=!events.isEmpty();
				}
				
				while(cond)
				{
					Invocation invocation;
					
					synchronized (this)
					{
						invocation=events.removeFirst();
					}
					process(invocation);
					
					synchronized (this)
					{
						cond=!events.isEmpty();
					}
				}
				
				try
				{
					synchronized (this)
					{
						// Waits with no timeout, so the worker sleeps until add or terminate
						// notifies it.
						if(!stop && events.isEmpty())
							wait();
					}
				}
				catch (InterruptedException ex)
				{
				}
			}
		}
		
		public void terminate()
		{
			stop=true;
			
			synchronized (this)
			{
				notify();
			}
				
			try
			{
				// Pauses 10 ms after waking the worker but does not join it.
				Thread.sleep(10);
			}
			catch (InterruptedException ex)
			{
			}
		}
		
		public void add(Invocation invocation)
		{
			synchronized (this)
			{
				events.add(invocation);
				// Wakes the worker if it is waiting on an empty queue.
				notify();
			}
		}
		
		private void process(Invocation invocation)
		{
			ArrayManipulation proc=(ArrayManipulation)invocation.getProcessor();
			
			try
			{
				boolean result=proc.process(bs, invocation.getDataLine(),invocation.getProduced());
			
				// A false result removes the invocation through the invoker's thread rather than
				// reporting it as ran.
				if(result)
					notifyRan(invocation);
				else
					thread.remove(invocation);
			}
			catch(MoteurException e)
			{
				notifyFailed(invocation,e.getMessage());
			}
		}
	}
	
	@Override
	protected void invoke(Invocation invocation)
	{
		if(bthread==null)
		{
			bthread=new ArrayManipulationThread();
			bthread.start();
		}
			
		bthread.add(invocation);
	}
	
	@Override
	protected void terminate()
	{
		// The null check makes a second terminate do nothing; clearing thread lets getInvoker
		// restart this invoker.
		if(bthread!=null)
		{
			super.terminate();
			bthread.terminate();
			bthread=null;
			thread=null;
		}
	}
}
