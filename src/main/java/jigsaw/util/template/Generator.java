package jigsaw.util.template;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URI;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.exception.VelocityException;

/**
 * Manages Source code generation using Velocity.
 * 
 */
public class Generator {

	private static final String DEFAULT_LOG_NAME = "velocity.log";

	private VelocityContext context;

	private Template template;

	private VelocityEngine engine;

	/**
	 * <code>Generator</code> constructor.
	 * Sets the all the Velocity parameters that are necessary to the initialization of Velocity and to the use of templates :
	 * The path to the templates directory
	 * @param directory The source directory of the <i>Velocity</i> templates.
	 * @param log file <i>Velocity</i> uses this file to log some information as for example the errors in template loading
	 * 
	 * @throws VelocityException It is thrown when an error from <i>Velocity</i> occurs.
	 */
	private Generator(File directory, File log) throws VelocityException {
		Properties properties = new Properties();
		try {
			// Canonical paths are taken here, so a relative log or template directory resolves
			// against the working directory at construction time, not at later lookups.
			properties.setProperty("runtime.log", log.getCanonicalPath());
			properties.setProperty("file.resource.loader.path",
					directory.getCanonicalPath());
		} catch (IOException ex) {
			// The IOException from canonicalisation is wrapped so callers only ever handle
			// VelocityException from construction.
			throw new VelocityException(
					"IO error trying to to set the generator initialization properties", ex);
		}
		try {
			// Each Generator initialises its own Velocity engine, so setTemplate resolves names
			// through this generator's configuration alone.
			engine = new VelocityEngine();
			engine.init(properties);
		} catch (Exception ex) {
			throw new VelocityException("When an error during initialization occurs", ex);
		}
		context = new VelocityContext();
		// An empty Template is set so generateCode never meets a null field, but setTemplate must
		// be called first to get real output.
		template = new Template();
	}

	/**
	 * <code>Generator</code> constructor.
	 * Sets the all the Velocity parameters that are necessary to the initialization of Velocity and to the use of templates :
	 * The path to the templates directory
	 * @param jar The source jar path of the <i>Velocity</i> templates.
	 * @param log file <i>Velocity</i> uses this file to log some information as for example the errors in template loading
	 * 
	 * @throws VelocityException It is thrown when an error from <i>Velocity</i> occurs.
	 */
	private Generator(URI jar, File log) throws VelocityException {
		Properties properties = new Properties();
		// Only the jar loader is declared, so template names given to setTemplate are resolved
		// inside the jar alone.
		properties.setProperty("resource.loader", "jar");
		properties.setProperty("jar.resource.loader.class",
				"org.apache.velocity.runtime.resource.loader.JarResourceLoader");
		// The loader path becomes "jar:" plus the full URI, for example "jar:file:/x/t.jar".
		properties.setProperty("jar.resource.loader.path", "jar:" + jar.toString());
		try {
			properties.setProperty("runtime.log", log.getCanonicalPath());
		} catch (IOException ex) {
			throw new VelocityException(
					"IO error trying to to set the logger of the generator", ex);
		}
		try {
			engine = new VelocityEngine();
			engine.init(properties);
		} catch (Exception ex) {
			throw new VelocityException("When an error during initialization occurs", ex);
		}
		context = new VelocityContext();
		template = new Template();
	}

	/**
	 * Instanciates the generator.
	 * @param path Define the jar or directory path to the Velocity templates.<br/>
	 * Set the path with the syntax : <code>URI("file:///directory_path")</code> or <code>URI("file:///file-path")</code>
	 * to give a directory path or a jar path.
	 * @param log file <i>Velocity</i> uses this file to log some information as for example the errors in template loading
	 * 
	 * @return a generator instance
	 * @throws VelocityException if Velocity throws an error
	 */
	public static Generator generatorFactory(URI path, File log) throws VelocityException {
		Generator generator = null;
		// A file URI not ending in ".jar" is read as a template directory; every other URI,
		// including a file URI ending in ".jar" or any other scheme, goes to the jar loader. A URI
		// with no scheme makes getScheme() return null and this line throw.
		if (path.getScheme().equalsIgnoreCase("file") && !path.toString().endsWith(".jar")) {
			File file = new File(path);
			generator = new Generator(file, log);
		} else {
			generator = new Generator(path, log);
		}
		return generator;
	}

	/**
	 * Instanciates the generator.<br/>
	 * Create a default log file in java.io.tmpdir/velocity.log
	 * @param path Define the jar or directory path to the Velocity templates.<br/>
	 * Set the path with the syntax : <code>URI("file:///directory_path")</code> or <code>URI("file:///file-path")</code>
	 * to give a directory path or a jar path.
	 * @return a generator instance
	 * @throws VelocityException if Velocity throws an error
	 */
	public static Generator generatorFactory(URI path) throws VelocityException {
		// With no log file given, output goes to velocity.log in java.io.tmpdir, shared by every
		// generator that uses this overload.
		File defaultLog = new File(System.getProperty("java.io.tmpdir"), DEFAULT_LOG_NAME);
		return generatorFactory(path, defaultLog);
	}

	/**
	 * Adds an object to Velocity Context.
	 * @param label the label of the object in the context
	 * @param object Java object that will used in the template.
	 */
	public void addContext(String label, Object object) {
		// A second put with the same label replaces the earlier object for later merges.
		context.put(label, object);
	}

	/**
	 * Sets the main template, is the template that generates the code directly.
	 * @param name in our case, this is the name of the file template.
	 * @throws VelocityException When there is an error from <i>Velocity</i>
	 */
	public void setTemplate(String name) throws VelocityException {
		try {
			// The name is resolved by the loader chosen at construction: a path relative to the
			// directory, or an entry inside the jar.
			template = engine.getTemplate(name);

		} catch (ResourceNotFoundException ex) {
			throw new VelocityException(ex);
		} catch (ParseErrorException ex) {
			throw new VelocityException(ex);
		} catch (Exception ex) {
			throw new VelocityException(ex);
		}
	}

	/**
	 * Executes the main template and generates the code in a {@link StringBuilder}
	 * @return the code written in a String Builder
	 * @throws VelocityException When there is an error from <i>Velocity</i>
	 * @throws IOException When there is an I/O error
	 */
	public StringBuilder generateCode() throws VelocityException, IOException {
		StringBuilder code = new StringBuilder();
		try {
			StringWriter writer = new StringWriter();
			// The template merges against the whole context, including every object added so far;
			// the context is never cleared between calls.
			template.merge(context, writer);
			writer.flush();
			writer.close();
			code.append(writer.getBuffer());
		} catch (ResourceNotFoundException ex) {
			throw new VelocityException(ex);
		} catch (ParseErrorException ex) {
			throw new VelocityException(ex);
		} catch (MethodInvocationException ex) {
			throw new VelocityException(ex);
		}
		return code;
	}

	/**
	 * Executes the main template and generates the code in its file source.
	 * @param file The file where to write source code.
	 * @throws VelocityException When there is an error from <i>Velocity</i>
	 * @throws IOException When there is an I/O error
	 */
	public void generateCode(File file) throws VelocityException, IOException {
		try {
			// FileWriter truncates an existing file before the merge, so a failed merge leaves it
			// empty or partly written.
			FileWriter fw = new FileWriter(file);
			BufferedWriter writer = new BufferedWriter(fw);
			template.merge(context, writer);
			writer.flush();
			writer.close();
		} catch (ResourceNotFoundException ex) {
			throw new VelocityException(ex);
		} catch (ParseErrorException ex) {
			throw new VelocityException(ex);
		} catch (MethodInvocationException ex) {
			throw new VelocityException(ex);
		}
	}
}
