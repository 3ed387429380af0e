package org.telnovel.desktop.data.transfer;

import java.io.InputStream;
import java.util.List;
import java.util.Set;

import org.telnovel.desktop.data.description.handler.TransferSignature;
import org.telnovel.desktop.data.description.workflow.Author;

/**
 * What a workflow engine hands over to build a bundle: engine, language, signature, definition
 * and image. The names offered to getEngineName and getWorkflowLanguage are the short ids of the
 * known concepts.
 */
public interface WorkflowEngineHandler
{
	/**
	 * May return any string. It is used as the engine without checking it against the set.
	 */
	String getEngineName(Set<String> engines);

	String getEngineVersion();

	/**
	 * The result is matched ignoring case against the short ids and titles of the known languages.
	 */
	String getWorkflowLanguage(Set<String> languages);

	TransferSignature getSignature();

	/** May be null when there is no definition. */
	InputStream getWorkflowDefinition();

	/**
	 * Used as the file name only when getWorkflowDefinition is not null.
	 */
	String getWorkflowDefinitionName();

	/** May be null when there is no image. */
	InputStream getDisplayImage();

	String getDisplayImageName();

	/** None by default. */
	default List<Author> getAuthors()
	{
		return null;
	}

	/** None by default. */
	default String getDescription()
	{
		return null;
	}

	/** None by default. */
	default String getImplementationVersion()
	{
		return null;
	}
}
