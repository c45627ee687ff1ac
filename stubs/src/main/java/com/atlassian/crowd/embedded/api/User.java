// Stand-in for Crowd's embedded User: a directory user's name and details.
package com.atlassian.crowd.embedded.api;

public interface User
{
    String getName();

    String getDisplayName();

    String getEmailAddress();

    boolean isActive();
}
