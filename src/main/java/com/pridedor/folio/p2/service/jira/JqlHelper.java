/*
 * Parses and validates JQL for a user, recording problems in the caller's ErrorCollection under
 * errorContext instead of throwing. The string overload parses through createQuery and validates
 * the resulting Query only if parsing succeeded; parse failures never reach validation.
 */
package com.pridedor.folio.p2.service.jira;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.query.Query;
import com.pridedor.folio.global.AbstractLoggable;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.jira.user.JiraUserUtils;

import java.util.Iterator;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JqlHelper extends AbstractLoggable {
    /**
     * A single budget shared by the error and warning loops, so at most ten messages are added per
     * validation.
     */
    private static final int MAX_ADVANCED_VALIDATION_MESSAGES = 10;
    @Autowired
    private SearchService searchService;

    public void validateJql(TempoUser user, String queryString, String errorContext, ErrorCollection errors) {
        Query query = createQuery(user, queryString, errorContext, errors);
        if (query != null) {
            validateJql(user, query, errorContext, errors);
        }
    }

    /**
     * Errors are added first, then warnings with whatever budget is left: 7 errors and 5 warnings
     * give all 7 errors and the first 3 warnings, while 12 errors give 10 errors and no warnings.
     * A null MessageSet adds nothing.
     */
    public void validateJql(TempoUser user, Query query, String errorContext, ErrorCollection errors) {

        MessageSet result = searchService.validateQuery(JiraUserUtils.toApplicationUser(user), query);

        if (result != null) {
            int maxResult = MAX_ADVANCED_VALIDATION_MESSAGES;

            if (result.hasAnyErrors()) {
                for (Iterator<String> iter = result.getErrorMessages().iterator(); iter.hasNext() && maxResult > 0; maxResult--) {
                    String error = iter.next();
                    errors.addError(errorContext, error);
                }
            }

            // Warnings are also recorded with addError, so the caller cannot tell them apart from
            // errors.
            for (Iterator<String> iter = result.getWarningMessages().iterator(); iter.hasNext() && maxResult > 0; maxResult--) {
                String warning = iter.next();
                errors.addError(errorContext, warning);
            }

        }
    }

    /**
     * A null string returns null and adds no messages, while an unparsable one returns null and
     * adds every parse error, so a null result alone does not mean the input was invalid.
     */
    public Query createQuery(TempoUser user, String jqlQuery, String errorContext, ErrorCollection errors) {
        Query newQuery = null;
        if (jqlQuery != null) {
            SearchService.ParseResult parseResult = searchService.parseQuery(JiraUserUtils.toApplicationUser(user), jqlQuery);
            if (parseResult.isValid()) {
                newQuery = parseResult.getQuery();
            } else {
                Set<String> errorMessages = parseResult.getErrors().getErrorMessages();
                for (String s : errorMessages) {
                    errors.addError(errorContext, s);
                }
            }
        }
        return newQuery;
    }

}
