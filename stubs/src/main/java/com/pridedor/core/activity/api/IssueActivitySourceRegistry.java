// Replacement for the core add-on's IssueActivitySourceRegistry: the activity sources plug-ins register, one per source type.
package com.pridedor.core.activity.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IssueActivitySourceRegistry
{
    private final Map<String, IssueActivitySource> sources = new ConcurrentHashMap<>();

    /** A later source of the same type replaces the earlier one. */
    public void register(IssueActivitySource source)
    {
        sources.put(source.getSourceType(), source);
    }

    public void unregister(IssueActivitySource source)
    {
        sources.remove(source.getSourceType(), source);
    }

    public List<IssueActivitySource> getSources()
    {
        return new ArrayList<>(sources.values());
    }
}
