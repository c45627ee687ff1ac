package com.pridedor.jira.plan.core.api;

import com.atlassian.jira.bc.ServiceOutcome;

import java.util.List;

/**
 * Creates, updates and deletes saved user filters, and looks them up by id, all at once or by
 * creator key, each result wrapped in a ServiceOutcome.
 */
public interface UserFilterService {
    ServiceOutcome<UserFilter> createUserFilter(UserFilter filter);
    ServiceOutcome<UserFilter> updateUserFilter(UserFilter filter);
    ServiceOutcome<UserFilter> deleteUserFilter(long id);
    ServiceOutcome<List<UserFilter>> getAllUserFilters();
    ServiceOutcome<List<UserFilter>> getUserFiltersByCreator(String loggedInUserKey);
    ServiceOutcome<UserFilter> getUserFilter(long id);
}
