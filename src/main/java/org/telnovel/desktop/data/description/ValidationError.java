package org.telnovel.desktop.data.description;

/**
 * One problem found by validate: a message naming the field. The object it was found on (may be
 * null) is given by the callers but not kept.
 */
public class ValidationError
{
	private String field;

	/**
	 * The source is not stored, so the field text is all an error keeps.
	 */
	public ValidationError(String field, Object source)
	{
		this.field = field;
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
