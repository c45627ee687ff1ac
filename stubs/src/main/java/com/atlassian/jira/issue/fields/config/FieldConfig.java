// Stand-in for Jira's FieldConfig: a custom field's configuration (the callers use none of its members).
package com.atlassian.jira.issue.fields.config;

public interface FieldConfig
{
}
