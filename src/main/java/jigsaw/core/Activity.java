package jigsaw.core;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.ReflectionException;

import jigsaw.core.access.Artifact;
import jigsaw.core.access.Sandbox;
import jigsaw.core.mapper.MetaMapper;
import jigsaw.core.mapper.UriMetaMapper;
import jigsaw.databinding.types.Application;
import jigsaw.databinding.types.Argument;
import jigsaw.databinding.types.Content;
import jigsaw.databinding.types.Description;
import jigsaw.databinding.types.Implementation;
import jigsaw.databinding.types.Type;
import jigsaw.exception.JigsawException;
import jigsaw.exception.JigsawRuntimeException;
import jigsaw.execution.Executor;
import jigsaw.execution.Result;
import jigsaw.information.BundleInformant;
import jigsaw.information.JigsawInformant;
import jigsaw.process.ApplicationContainer;
import jigsaw.process.ArgumentProcessor;
import jigsaw.process.EnvironmentProcessor;
import jigsaw.process.ImplementationContainer;
import jigsaw.process.UriArgumentProcessor;
import jigsaw.util.reflection.Introspector;

import org.apache.log4j.Logger;

/**
 * Implements the activity behavior
 */
public final class Activity {

	/**
	 * Defines the logger
	 */
	private static final Logger log = Logger.getLogger(Activity.class); 
	/**
	 * Application from application bundle
	 */
	private final Application application;
	/**
	 * Implementations from application bundle
	 */
	private final List<Implementation> implementations;
	/**
	 * Worker physical machine
	 */
	private Executor executor;
	/**
	 * Path to web service execution agent
	 */
	private final URI path;
	/**
	 * The java class for the web service 
	 */
	private Class output;
	/**
	 * Computation outputs
	 */
	private Object sinks;
	/**
	 * Execution exception if any
	 */
	private Exception exception;
	/**
	 * Inference over incomplete profile information
	 */
	private CanonicalProfile profile;
	
	/**
	 * Raw input values indexed by argument label
	 */
	private Map<String, Object> rawInputArguments;
	
	/**
	 * Activity builder
	 * 
	 * @param description
	 * @param executor
	 * @param path
	 */
	public Activity(Description description, Executor executor, URI path) {
		// With no output class the results are returned as a map keyed by argument label rather
		// than filled into a web service object.
		this(description, executor, path, null);
	}
	
	/**
	 * Activity builder
	 * 
	 * @param description
	 * @param executor
	 * @param path
	 * @param output
	 */
	public Activity(Description description, Executor executor, URI path,
			Class output) {
		this.executor = executor;
		this.path = path;
		this.output = output;
		this.sinks = null;
		this.exception = null; 
		this.application = description.getBundle().getApplication();
		this.implementations = description.getBundle().getImplementations();
		this.rawInputArguments = new HashMap<String, Object>();
		// The profile resolves release, infrastructure and job from whatever the executor already
		// fixes, and the results are written back so that the executor and profile agree before
		// submission.
		this.profile = new CanonicalProfile(this.implementations);
		this.profile.digest(executor);
		this.executor.setRelease(profile.getRelease());
		this.executor.setInfrastructure(profile.getInfrastructure());
		this.executor.setJob(profile.getJob());
	}

	/**
	 * @return the application
	 */
	public Application getApplication() {
		return application;
	}

	/**
	 * @return the implementations
	 */
	public List<Implementation> getImplementations() {
		return implementations;
	}

	/**
	 * @return the raw input arguments
	 */
	public Map<String, Object> getRawInputArguments() {
		return rawInputArguments;
	}
	
	/**
	 * @return the computation execution exceptions
	 */
	public Exception getException() {
		return exception;
	}

	/**
	 * Gets the results of the computation as created from the application and
	 * metadata in the scientific application descriptor
	 * 
	 * @return output of the scientific computation
	 */
	public Object getSinks() {
		return sinks;
	}
	
	
	/**
	 * Gets the results of the computation as a mapped outcome
	 * 
	 * @return output of the scientific computation
	 */
	public Map<String, Object> getSinksAsMap() {
		// Only valid when no output class was given; otherwise sinks holds the output object and
		// this cast fails.
		return (Map<String, Object>) sinks;
	}
	
	/**
	 * Launches the activity
	 * 
	 * @param sources
	 * @return the computation outputs
	 * @throws JigsawRuntimeException
	 */
	public Object fire(Object... sources) throws JigsawRuntimeException {
		this.submit(sources);
		// Asynchronous executors leave sinks null here; matchResults must be called later, once
		// isDone reports a final state.
		if (!executor.isAsynchronous()) this.matchResults(executor.getResult());
		return sinks;
	}
	
	/**
	 * Determines if the executor has reached a final state
	 * 
	 * @return true for final states, false otherwise
	 */
	public boolean isDone()  {
		return executor.isDone();
	}
	
	/**
	 * Builds the application parameters and submits the execution
	 * 
	 * @param arguments
	 * @throws JigsawRuntimeException
	 */
	private void submit(Object... arguments) throws JigsawRuntimeException {
		// Positional index into the caller's values; only INPUT arguments consume one, so sources
		// must list inputs in descriptor order and contain at least as many values as there are
		// inputs.
		int counter = 0;
		executor.setActivity(this);
		ApplicationContainer applicationContainer = executor.getApplicationContainer();
		if (application.hasArguments()){
			for (Argument argument : application.getArguments()) { 
				Content content = argument.getContent();
				switch (argument.getHookup()){
					case INPUT:
						ApplicationContainer partial = null;
						Object parameter = arguments[counter];
						rawInputArguments.put(argument.getLabel(), parameter);
						switch (argument.getType()) {
							case URI:
								ArgumentProcessor processor = new UriArgumentProcessor(argument);
								partial = processor.convert(parameter);
								break;
							default:
								processor = new ArgumentProcessor(argument);
								partial = processor.convert(parameter);
						}
						applicationContainer.mergeSources(partial.getSources());
						applicationContainer.mergeParameters(partial.getParameters());
						counter++;
						break;
					case OUTPUT:
						partial = null;
						switch (argument.getType()) {
							case URI:
								ArgumentProcessor processor = new UriArgumentProcessor(argument);
								partial = processor.convert();
								break;
							default:
								processor = new ArgumentProcessor(argument);
								partial = processor.convert();
						}
						applicationContainer.mergeParameters(partial.getParameters());
						applicationContainer.mergeSinks(partial.getSinks());
						break;
					case CONSTANT:
						String value = content.getMatter();
						if(argument.isSpace()) {
							// Option in a different argument for the given value
							if (!argument.getOption().isEmpty()) {
								// A blank option is skipped so that a space-separated constant can
								// be a bare value.
								applicationContainer.addParameter(argument.getOption());
							}
							// When constant is empty, place the option only
							if (!value.isEmpty()) {
								applicationContainer.addParameter(value);
							}
						}else {
							// Option and value in a same argument
							applicationContainer.addParameter(argument.getOption().trim() + value.trim());
						}
						break;
				}
			}
		}
		ImplementationContainer implementationContainer = executor.getImplementationContainer();
		// Environment and attachments must be set on the container before binaries are set up,
		// since setUpBinaries receives that container.
		implementationContainer.setAttachments(profile.getAttachments());
		EnvironmentProcessor environmentProcessor = new EnvironmentProcessor(profile.getConfiguration());
		implementationContainer.setConfiguration(environmentProcessor.getSystemEnvironment());
		implementationContainer.setAttributes(environmentProcessor.getInfrastructureAttributes());
		executor.setProperties(environmentProcessor.getJigsawProperties());
		URI location = null;
		URI sandboxPath = null;
		try {
			// A non-null output class marks this activity as a web service, which changes how
			// binaries are set up and how results are returned.
			Boolean isWebService = output != null;
			if (path != null) {
				location = Artifact.setUpBinaries(path, profile.getName(), implementationContainer, isWebService);
			}
			Sandbox sandbox = new Sandbox(executor.getFileSystemType());
			sandboxPath = sandbox.getSandbox(application.getSymbolicName());
		} catch (JigsawException ex) {
			throw new JigsawRuntimeException(ex.getMessage(), ex);
		}
		try {
			log.info("Executing: "+profile.getTarget()+" with: "+executor.getApplicationContainer().getParameters());
			executor.submit(profile.getTarget(), location, sandboxPath);
		} catch (JigsawException ex) {
			throw new JigsawRuntimeException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Places execution results in specified output arguments. For instance, files
	 * generated during the execution, or files to be generated in one arguments
	 * and produced output messages in other arguments
	 * 
	 * @param results
	 */
	public void matchResults(Result results) {
		Boolean isWebService = output != null;
		Map<String, Object> mappedResults = null;
		// The argument is replaced by the executor's current result, so the value passed in is
		// never read.
		results = executor.getResult(); 
		URI stdout = results.getOutput();
		URI stderr = results.getError();
		Introspector introspector = null;
		if(isWebService) {
			try {
				introspector = new Introspector(output);
				introspector.invoke("setStdout",stdout);
				introspector.invoke("setStderr",stderr);
			} catch (ReflectionException ex) {
				exception = ex;
			}
		}else {
			mappedResults = new HashMap<String, Object>();
			mappedResults.put("stdout",stdout);
			mappedResults.put("stderr",stderr);
		} 
		// Sinks are only parsed on exit status 0; any parse or setter failure is recorded in
		// exception but does not stop the remaining arguments.
		if (results.getStatus() == 0) {
			Map<Argument, Object> argumentSinks = executor.getApplicationContainer().getSinks();
			String filtername;
			for(Map.Entry<Argument, Object> entry : argumentSinks.entrySet()) {
				Argument argument = entry.getKey();
				Object filter = entry.getValue();
				Object filterResult = null;
				MetaMapper mapper = null;
					// URI sinks are resolved from the result files, while other types are parsed
					// from the console output.
					if (argument.getType() == Type.URI) {
						mapper = new UriMetaMapper(argument.getMapper(), argument.getType());
						mapper.setResults(results.getResults());
					} else {
						mapper = new MetaMapper(argument.getMapper(), argument.getType());
						mapper.setOutput(executor.getConsoleOutput());
					}
					try {
						filterResult = mapper.parse(argument.getNesting().getDimension(), filter);
					} catch (JigsawException ex) {
						exception = ex;
					}
					if(filterResult != null) {
						if(isWebService) {
							filtername = BundleInformant.getJavaSetterName(argument);
							try {
								if (introspector != null) introspector.invoke(filtername, filterResult);
							} catch (ReflectionException ex) {
								exception = ex;
							}
						} else {
							mappedResults.put(argument.getLabel(), filterResult);
						}
					}else {
						exception = new JigsawRuntimeException("Expected result cannot be resolved during matching of execution outputs");
					}
			}
		}else {
			// Resolves main results as those files in the "sinks" footprint 
			// when statuses inform a cancel operation
			if(JigsawInformant.includesCanceledExecutions()) {
				// Status code 9 is taken as a canceled execution
				if(results.getStatus() == 9) {
					log.info("Including canceled jobs during results matching");
					Map<Argument, Object> argumentSinks = executor.getApplicationContainer().getSinks();
					for(Map.Entry<Argument, Object> entry : argumentSinks.entrySet()) {
						Argument argument = entry.getKey();
						if (argument.getType() == Type.URI) {
							try {
								URI uri = new URI((String)entry.getValue());
								if(isWebService) {
									if (introspector != null) introspector.invoke(BundleInformant.getJavaSetterName(argument), uri);
								} else {
									mappedResults.put(argument.getLabel(), uri);
								}
							}catch (URISyntaxException ex) {
								exception = ex;
							}catch (ReflectionException ex) {
								exception = ex;
							}
						}
					}
				} else {
					exception = new JigsawRuntimeException("The execution finished generating an error. Exit status code: "+results.getStatus());
				}
			}else {
				// The output and error locations are named in the message only when both are
				// known.
				if(stdout != null && stderr != null) {
					exception =  new JigsawRuntimeException(
							"The execution finished generating an error. Exit status code: "+results.getStatus()
							+". See output details at "+stdout+" and the execution message errors at "+stderr);
				}else {
					exception =  new JigsawRuntimeException(
							"The execution finished generating an error."+
							"Exit status code: "+results.getStatus());
				}
			}
		}
		// An introspector built from a failing reflection call can still be null here, so the web
		// service branch yields no object when construction fails.
		sinks = isWebService ? (introspector != null ? introspector.getObject() : null) : mappedResults;
		log.debug("Results matching is done for "+application.getSymbolicName());
	}
}
