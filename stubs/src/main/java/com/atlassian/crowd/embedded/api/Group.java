// Stand-in for Crowd's embedded Group: a group of users, known by its name.
package com.atlassian.crowd.embedded.api;

public interface Group
{
    String getName();
}
