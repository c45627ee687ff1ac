// Stand-in for Jira's OptionsManager: the choices of select custom fields.
package com.atlassian.jira.issue.customfields.manager;

import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.fields.config.FieldConfig;

import java.util.List;

public interface OptionsManager
{
    List<Option> findByOptionValue(String value);

    Option createOption(FieldConfig fieldConfig, Long parentOptionId, Long sequence, String value);
}
