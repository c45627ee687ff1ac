// Replacement for the platform add-on's IssueFilterShare: with whom a saved filter is shared.
package com.pridedor.platform.api.issue;

public interface IssueFilterShare
{
    /** The kind of share: "global", "group" or "project". */
    String getType();
}
