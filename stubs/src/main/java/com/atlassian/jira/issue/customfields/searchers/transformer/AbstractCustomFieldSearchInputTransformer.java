// Stand-in for Jira's AbstractCustomFieldSearchInputTransformer: the base of a custom field searcher's form/JQL converter.
package com.atlassian.jira.issue.customfields.searchers.transformer;

import com.atlassian.jira.issue.customfields.view.CustomFieldParams;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.ClauseNames;
import com.atlassian.jira.issue.search.SearchContext;
import com.atlassian.jira.issue.search.searchers.transformer.SearchInputTransformer;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.query.Query;
import com.atlassian.query.clause.Clause;

public abstract class AbstractCustomFieldSearchInputTransformer implements SearchInputTransformer
{
    private final CustomField customField;
    private final CustomFieldInputHelper customFieldInputHelper;

    /**
     * Drops the URL parameter name, which Jira keeps for reading form values.
     */
    public AbstractCustomFieldSearchInputTransformer(CustomField customField, String urlParameterName, CustomFieldInputHelper customFieldInputHelper)
    {
        this.customField = customField;
        this.customFieldInputHelper = customFieldInputHelper;
    }

    /** The form values for the query, or null when the form cannot show it. */
    protected abstract CustomFieldParams getParamsFromSearchRequest(ApplicationUser user, Query query, SearchContext searchContext);

    /** The JQL clause for the form values, or null for none. */
    protected abstract Clause getClauseFromParams(ApplicationUser user, CustomFieldParams customFieldParams);

    protected CustomField getCustomField()
    {
        return customField;
    }

    protected String getClauseName(ApplicationUser user, ClauseNames clauseNames)
    {
        return customFieldInputHelper.getUniqueClauseName(user, clauseNames.getPrimaryName(), customField.getName());
    }
}
