/*
 * Holds one row of a repository listing split by readDir; the first field is the sort key, and the
 * second, if present, is the display text.
 */
package org.telnovel.desktop.data.util;

import java.util.List;

public class RepositoryEntry implements Comparable
{
    private java.util.List<String> values;
    private String head;

    public RepositoryEntry(java.util.List<String> values)
    {
        this.values = values;
        // An empty list throws here, so each entry needs at least one field.
        head = values.get(0);
    }

    public String getHead()
    {
        return head;
    }

    public java.util.List<String> getValues()
    {
        return values;
    }

    @Override
    public String toString()
    {
        if(values.size() > 1 && values.get(1) != null) return values.get(1);

        return head;

    }

    @Override
    public int compareTo(Object o)
    {
        if(o instanceof RepositoryEntry)
        {
            RepositoryEntry re = (RepositoryEntry) o;
            return this.head.compareToIgnoreCase(re.getHead());
        }

        // Any object that is not a RepositoryEntry counts as equal.
        return 0;
    }

}
