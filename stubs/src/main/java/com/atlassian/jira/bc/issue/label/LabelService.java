// Stand-in for Jira's LabelService: label suggestions from the labels of the stand-in's issues.
package com.atlassian.jira.bc.issue.label;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import jirahost.issues.ServiceResult;

public interface LabelService
{
    /** Labels in use that start with the token (all when it is blank), minus those the issue (if any) already has. */
    SuggestionsResult getSuggestedLabels(ApplicationUser user, Long issueId, String token);

    class SuggestionsResult extends ServiceResult
    {
        private final Set<String> suggestions;

        public SuggestionsResult(ErrorCollection errorCollection, Set<String> suggestions)
        {
            super(errorCollection);
            this.suggestions = Collections.unmodifiableSet(new LinkedHashSet<String>(suggestions));
        }

        public Set<String> getSuggestions()
        {
            return suggestions;
        }
    }
}
