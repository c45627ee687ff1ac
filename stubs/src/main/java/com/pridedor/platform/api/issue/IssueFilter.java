// Replacement for the platform add-on's IssueFilter: a saved issue filter of the host.
package com.pridedor.platform.api.issue;

import com.pridedor.platform.api.user.TempoUser;

import java.util.List;

public interface IssueFilter
{
    Long getId();

    String getName();

    TempoUser getOwner();

    /** The JQL text. */
    String getQuery();

    List<IssueFilterShare> getShares();
}
