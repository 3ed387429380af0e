package org.telnovel.desktop.data.description.handler;

/**
 * A port as an engine handler declares it: name, data type, and optionally a description and an
 * input value.
 */
public class TransferPort
{
	private String name;
	private String type;
	private String description;
	private String value;

	/**
	 * The description and value may be null. Only the type can be changed later.
	 */
	public TransferPort(String name, String type, String description, String value)
	{
		this.name = name;
		this.type = type;
		this.description = description;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getDescription()
	{
		return description;
	}

	public String getValue()
	{
		return value;
	}
}
