// Stand-in for Jira's FieldManager: looks up system and custom fields by id.
package com.atlassian.jira.issue.fields;

public interface FieldManager
{
    Field getField(String id);
}
