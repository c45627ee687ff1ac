// Replacement for the platform add-on's IssueFilterGroupShare: a filter shared with a group.
package com.pridedor.platform.api.issue;

public interface IssueFilterGroupShare extends IssueFilterShare
{
    String getGroupName();
}
