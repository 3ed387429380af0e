package org.telnovel.desktop.data.description;

/**
 * A run of a workflow bundle on a pool, known by the status the pool reports for it.
 */
public class WorkflowInstance
{
	public enum Status
	{
		PENDING, SENT, RUNNING, COMPLETED, FAILED, KILLED, UNKNOWN
	}

	/**
	 * Reads a status name in any case, with surrounding blanks. Anything else, null included,
	 * gives UNKNOWN.
	 */
	public static Status parseStatus(String status)
	{
		if (status != null)
		{
			for (Status s : Status.values())
			{
				// Each name is compared with the trimmed text, ignoring case, for example "
				// running " gives RUNNING.
				if (s.name().equalsIgnoreCase(status.trim()))
				{
					return s;
				}
			}
		}
		return Status.UNKNOWN;
	}
}
