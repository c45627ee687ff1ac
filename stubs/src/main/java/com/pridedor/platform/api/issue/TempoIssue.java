// Replacement for the platform add-on's TempoIssue: an issue of the host, as the plan items show it.
package com.pridedor.platform.api.issue;

import java.util.List;

public interface TempoIssue
{
    String getKey();

    String getSummary();

    String getDescription();

    Long getProjectId();

    String getProjectKey();

    /** The issue type's name. */
    String getIssueType();

    String getIssueTypeUrl();

    /** The status's name. */
    String getStatus();

    /** The colour of the status's category: "blue-gray" (to do), "yellow" (in progress) or "green" (done). */
    String getStatusCategoryColor();

    boolean isResolved();

    /** Null when the issue has no estimate. */
    Long getEstimatedRemainingSeconds();

    List<Long> getComponentIds();

    /** The fix versions. */
    List<Long> getVersionIds();

    /** Null when the issue has no account. */
    String getAccountKey();

    /** Null when the issue is not a sub-task. */
    String getParentKey();
}
