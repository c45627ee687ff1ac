// Stand-in for Jira's CustomFieldSearcherModuleDescriptor: the module of a custom field searcher, rendering its templates.
package com.atlassian.jira.plugin.customfield;

import com.atlassian.jira.issue.customfields.CustomFieldValueProvider;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.SearchContext;
import com.atlassian.jira.issue.transport.FieldValuesHolder;

import java.util.Map;

import webwork.action.Action;

/**
 * Only these two render methods are declared, while Jira's descriptor has more, such as
 * getStatHtml.
 */
public interface CustomFieldSearcherModuleDescriptor
{
    String getSearchHtml(CustomField customField, CustomFieldValueProvider provider, SearchContext searchContext,
            FieldValuesHolder fieldValuesHolder, Map<?, ?> displayParameters, Action action, Map<String, Object> velocityParams);

    String getViewHtml(CustomField customField, CustomFieldValueProvider provider, SearchContext searchContext,
            FieldValuesHolder fieldValuesHolder, Map<?, ?> displayParameters, Action action, Map<String, Object> velocityParams);
}
