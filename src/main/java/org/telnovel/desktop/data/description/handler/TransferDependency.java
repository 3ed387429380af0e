package org.telnovel.desktop.data.description.handler;

/**
 * A dependency as an engine handler declares it: name, data type and value.
 */
public class TransferDependency
{
	private String name;
	private String type;
	private String value;

	/**
	 * Only the type can be changed later. The name and value are fixed here.
	 */
	public TransferDependency(String name, String type, String value)
	{
		this.name = name;
		this.type = type;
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

	public String getValue()
	{
		return value;
	}
}
