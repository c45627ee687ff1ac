// Replacement for the core add-on's IssueActivitySource: a provider of issue activities of one type.
package com.pridedor.core.activity.api;

import java.util.Collection;

public interface IssueActivitySource
{
    /** Whether the source serves the current user. */
    boolean isActive();

    String getSourceType();

    Collection<IssueActivity> getActivities(int issueId);
}
