// Stand-in for Jira's CustomFieldParams: the submitted values of a custom field, grouped by key (null for the plain values).
package com.atlassian.jira.issue.customfields.view;

import java.util.Collection;

public interface CustomFieldParams
{
    Collection getValuesForNullKey();

    Collection getValuesForKey(String key);

    Collection getAllValues();
}
