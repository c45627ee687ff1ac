// Stand-in for Atlassian Core's AtlassianCoreException: a checked failure of a core service (e.g. storing a preference).
package com.atlassian.core;

public class AtlassianCoreException extends Exception
{
    public AtlassianCoreException(String message)
    {
        super(message);
    }
}
