package org.telnovel.desktop.data.description.handler;

import java.util.ArrayList;
import java.util.List;

/**
 * The signature an engine handler hands over: the workflow's name, its inputs and outputs and its
 * dependencies, each list in declaration order.
 */
public class TransferSignature
{
	/**
	 * How an input value is given: as the value itself, or as a reference (a path or URI) to it.
	 */
	public enum ValueType
	{
		INLINE_STRING, REFERENCE
	}

	private String name;
	private List<TransferPort> inputs = new ArrayList<TransferPort>();
	private List<TransferPort> outputs = new ArrayList<TransferPort>();
	private List<TransferDependency> dependencies = new ArrayList<TransferDependency>();

	public TransferSignature()
	{
	}

	public TransferSignature(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void addInput(String name, String type)
	{
		// The short form leaves the description and value null.
		addInput(name, type, null, null, null);
	}

	public void addInput(String name, String type, String description, String value, ValueType valueType)
	{
		inputs.add(new TransferPort(name, type, description, value));
	}

	public void addOutput(String name, String type)
	{
		// Outputs carry no description or value.
		outputs.add(new TransferPort(name, type, null, null));
	}

	public List<TransferPort> getInputs()
	{
		// The lists are returned as held, so changes made through them change the signature.
		// Dependencies are added only this way.
		return inputs;
	}

	public List<TransferPort> getOutputs()
	{
		return outputs;
	}

	public List<TransferDependency> getDependencies()
	{
		return dependencies;
	}
}
