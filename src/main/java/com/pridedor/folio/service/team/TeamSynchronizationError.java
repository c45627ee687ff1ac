/*
 * Unchecked exception that only holds an ErrorCollection; it sets no message or cause.
 */
package com.pridedor.folio.service.team;

import com.atlassian.jira.util.ErrorCollection;

public class TeamSynchronizationError extends RuntimeException {

    @SuppressWarnings("unused")
    private ErrorCollection errors;

    public TeamSynchronizationError(ErrorCollection errors) {
        this.errors = errors;
    }

}
