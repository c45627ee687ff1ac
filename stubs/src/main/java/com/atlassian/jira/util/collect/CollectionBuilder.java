// Stand-in for Jira's CollectionBuilder: builds a list element by element.
package com.atlassian.jira.util.collect;

import java.util.ArrayList;
import java.util.List;

public final class CollectionBuilder<T>
{
    private final List<T> elements = new ArrayList<T>();

    private CollectionBuilder()
    {
    }

    public static <T> CollectionBuilder<T> newBuilder()
    {
        return new CollectionBuilder<T>();
    }

    public CollectionBuilder<T> add(T element)
    {
        elements.add(element);
        return this;
    }

    public List<T> asList()
    {
        return new ArrayList<T>(elements);
    }
}
