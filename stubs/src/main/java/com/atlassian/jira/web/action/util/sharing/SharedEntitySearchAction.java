// Stand-in for Jira's SharedEntitySearchAction: here only its check of shared entity search parameters.
package com.atlassian.jira.web.action.util.sharing;

import com.atlassian.jira.sharing.search.SharedEntitySearchParameters;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.I18nHelper;

public final class SharedEntitySearchAction
{
    private SharedEntitySearchAction()
    {
    }

    public static final class QueryValidator
    {
        private QueryValidator()
        {
        }

        /** A wildcard search may not begin a word with * or ?. */
        public static void validate(SharedEntitySearchParameters searchParameters, ErrorCollection errors, I18nHelper i18n)
        {
            String name = searchParameters.getName();
            if (name == null || searchParameters.getTextSearchMode() != SharedEntitySearchParameters.TextSearchMode.WILDCARD)
            {
                return;
            }
            for (String word : name.trim().split("\\s+"))
            {
                String text = word.startsWith("+") || word.startsWith("-") ? word.substring(1) : word;
                if (text.startsWith("*") || text.startsWith("?"))
                {
                    errors.addError("searchName", i18n.getText("common.sharing.searching.name.wildcard.start"));
                    return;
                }
            }
        }
    }
}
