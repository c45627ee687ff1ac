// Stand-in for Jira's custom field Option: one choice of a select custom field.
package com.atlassian.jira.issue.customfields.option;

public interface Option
{
    Long getOptionId();

    String getValue();
}
