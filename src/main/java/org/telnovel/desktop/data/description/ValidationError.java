package org.telnovel.desktop.data.description;

/**
 * One problem found by validate: a message naming the field, and the object it was found on
 * (may be null).
 */
public class ValidationError
{
	private String field;
	private Object source;

	public ValidationError(String field, Object source)
	{
		this.field = field;
		this.source = source;
	}

	public String getField()
	{
		return field;
	}

	@Override
	public String toString()
	{
		return field;
	}
}
