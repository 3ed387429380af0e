/*
 * Holds one implementation, its configurations and an abstract workflow. These are filled either
 * by the bundle constructor or by initialiseController, which replaces what was there. From a
 * bundle, the parts already built are sorted by type. From a handler, the implementation is
 * assembled from its signature, files, engine, language and authors, and the input values become
 * one data configuration. The getters return the stored objects themselves.
 */
package org.telnovel.desktop.data.transfer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.telnovel.desktop.data.description.TELNOVELBundle;
import org.telnovel.desktop.data.description.bundle.BundleFile;
import org.telnovel.desktop.data.description.bundle.Concepts;
import org.telnovel.desktop.data.description.core.AbstractWorkflow;
import org.telnovel.desktop.data.description.core.Configuration;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.description.handler.TransferDependency;
import org.telnovel.desktop.data.description.handler.TransferPort;
import org.telnovel.desktop.data.description.handler.TransferSignature;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.data.description.resource.ConfigurationResource;
import org.telnovel.desktop.data.description.resource.ReferableResource;
import org.telnovel.desktop.data.description.workflow.Author;
import org.telnovel.desktop.data.description.workflow.Dependency;
import org.telnovel.desktop.data.description.workflow.InputPort;
import org.telnovel.desktop.data.description.workflow.Language;
import org.telnovel.desktop.data.description.workflow.OutputPort;
import org.telnovel.desktop.data.util.DataUtils;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.properties.DesktopConcepts;

/**
 * Gathers the parts of a bundle, the implementation, its configurations and its abstract
 * workflow, either from a workflow engine's handler or from a bundle read from disk.
 */
public class WorkflowController
{
	/**
	 * Null when a bundle's primary resource is an abstract workflow or a configuration.
	 */
	private WorkflowImplementation workflowImplementation;
	private List<Configuration> configurations = new ArrayList<Configuration>();
	private AbstractWorkflow abstractWorkflow;

	public WorkflowController()
	{
	}

	public WorkflowController(WorkflowEngineHandler handler) throws TELNOVELDesktopIOException
	{
		initialiseController(handler);
	}

	/**
	 * Takes the bundle's primary resource and sorts its aggregated resources into configurations
	 * and the abstract workflow; they stay aggregated with the implementation.
	 */
	public WorkflowController(TELNOVELBundle bundle) throws TELNOVELDesktopIOException
	{
		AggregatedResource primary = bundle.getAggregatedResource();
		if (primary == null)
		{
			throw new TELNOVELDesktopIOException("Bundle has no primary resource", "");
		}
		// Only one field is set from the primary resource. A primary of any other type sets none,
		// but its aggregated resources are still sorted.
		if (primary instanceof WorkflowImplementation)
		{
			workflowImplementation = (WorkflowImplementation) primary;
		}
		else if (primary instanceof AbstractWorkflow)
		{
			abstractWorkflow = (AbstractWorkflow) primary;
		}
		else if (primary instanceof Configuration)
		{
			configurations.add((Configuration) primary);
		}
		// Every configuration found is added in order, after a primary configuration. Only the
		// first abstract workflow is kept, and none if the primary already was one.
		for (AggregatedResource r : primary.getAggregatedResources())
		{
			if (r instanceof Configuration)
			{
				configurations.add((Configuration) r);
			}
			else if (r instanceof AbstractWorkflow && abstractWorkflow == null)
			{
				abstractWorkflow = (AbstractWorkflow) r;
			}
		}
	}

	/**
	 * Builds a new implementation from what the handler declares. Input values become one data
	 * configuration, listed by getConfigurations and aggregated with the implementation.
	 */
	public void initialiseController(WorkflowEngineHandler handler) throws TELNOVELDesktopIOException
	{
		Concepts concepts = DesktopConcepts.getConcepts();
		WorkflowImplementation implementation = new WorkflowImplementation();
		// Reset so that a controller reused for another handler keeps no parts of an earlier
		// bundle.
		configurations = new ArrayList<Configuration>();
		abstractWorkflow = null;

		TransferSignature signature = handler.getSignature();
		Configuration data = new Configuration(Configuration.ConfigType.DATA_CONFIGURATION);
		if (signature != null)
		{
			// Applied to the signature before any port type is copied below.
			DataUtils.setDataTypes(signature);
			implementation.setTitle(signature.getName());
			for (TransferPort p : signature.getInputs())
			{
				// The port name serves as its id and, through addPort, as its title.
				InputPort port = new InputPort(p.getName());
				addPort(implementation, port, p);
				// Only inputs with a value produce a configuration entry, linked to its port by
				// reference.
				if (p.getValue() != null)
				{
					ConfigurationResource value = new ConfigurationResource(p.getValue());
					value.setReferableResource(port);
					data.addResourceRef(value);
				}
			}
			for (TransferPort p : signature.getOutputs())
			{
				addPort(implementation, new OutputPort(p.getName()), p);
			}
			for (TransferDependency d : signature.getDependencies())
			{
				// The name serves as both id and title, and the transfer type becomes the data
				// type.
				Dependency dependency = new Dependency(d.getName());
				dependency.setTitle(d.getName());
				dependency.setDataType(d.getType());
				implementation.addDependency(dependency);
			}
		}

		InputStream definition = handler.getWorkflowDefinition();
		// Without a stream no BundleFile is made and the definition name is never asked for.
		if (definition != null)
		{
			implementation.setDefinition(new BundleFile(definition, handler.getWorkflowDefinitionName()));
		}
		InputStream image = handler.getDisplayImage();
		if (image != null)
		{
			implementation.setImage(new BundleFile(image, handler.getDisplayImageName()));
		}

		implementation.setEngine(handler.getEngineName(concepts.getEnginesAsStrings()));
		implementation.setEngineVersion(handler.getEngineVersion());
		String language = handler.getWorkflowLanguage(concepts.getLanguagesAsStrings());
		// Matched case-insensitively on short id or title, with no break, so the last matching
		// concept wins. If none matches, the language stays unset. Example: "GWENDIA" matches the
		// concept whose short id is "gwendia".
		for (Language l : concepts.getLanguages())
		{
			if (l.getShortId().equalsIgnoreCase(language) || (l.getTitle() != null && l.getTitle().equalsIgnoreCase(language)))
			{
				implementation.setLanguage(l);
			}
		}
		List<Author> authors = handler.getAuthors();
		if (authors != null)
		{
			implementation.setAuthors(authors);
		}
		if (handler.getDescription() != null)
		{
			implementation.setDescription(handler.getDescription());
		}
		// Set even when null, which is the handler's default.
		implementation.setVersion(handler.getImplementationVersion());

		// The data configuration is kept only if some input had a value. It is then both listed
		// and aggregated with the implementation.
		if (!data.getResources().isEmpty())
		{
			configurations.add(data);
			implementation.getAggregatedResources().add(data);
		}
		// Assigned last, so a failure midway leaves the previous implementation in place, though
		// the lists were already reset.
		workflowImplementation = implementation;
	}

	private void addPort(WorkflowImplementation implementation, ReferableResource port, TransferPort p)
	{
		port.setTitle(p.getName());
		port.setDataType(p.getType());
		port.setDescription(p.getDescription());
		implementation.getSignature().addPort(port);
	}

	public WorkflowImplementation getWorkflowImplementation()
	{
		return workflowImplementation;
	}

	public List<Configuration> getConfigurations()
	{
		// The live list, so changes made by the caller reach the controller.
		return configurations;
	}

	public AbstractWorkflow getAbstractWorkflow()
	{
		return abstractWorkflow;
	}
}
