// Stand-in for Jira's SortOrder: ascending or descending.
package com.atlassian.query.order;

public enum SortOrder
{
    ASC,
    DESC
}
