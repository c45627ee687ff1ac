// Replacement for the platform add-on's IssueFilterPublicShare: a filter shared with everyone.
package com.pridedor.platform.api.issue;

public interface IssueFilterPublicShare extends IssueFilterShare
{
}
