// Stand-in for Jira's ApplicationUser: a user of the host (from the seed data).
package com.atlassian.jira.user;

import com.atlassian.crowd.embedded.api.User;

public interface ApplicationUser
{
    Long getId();

    String getKey();

    String getName();

    String getUsername();

    String getDisplayName();

    String getEmailAddress();

    boolean isActive();

    User getDirectoryUser();
}
