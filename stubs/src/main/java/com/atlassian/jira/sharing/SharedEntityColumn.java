// Stand-in for Jira's SharedEntityColumn: the columns shared entities can be sorted by.
package com.atlassian.jira.sharing;

public enum SharedEntityColumn
{
    ID,
    NAME,
    DESCRIPTION,
    OWNER
}
