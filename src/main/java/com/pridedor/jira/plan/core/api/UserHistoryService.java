package com.pridedor.jira.plan.core.api;

import com.pridedor.platform.api.user.TempoUser;

import java.util.Collection;

/**
 * Returns a collection of TempoUser objects that make up the user history.
 */
public interface UserHistoryService {
    Collection<TempoUser> getUserHistory();
}
