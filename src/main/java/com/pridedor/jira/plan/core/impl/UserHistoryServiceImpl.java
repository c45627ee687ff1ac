/*
 * Builds the list of users that Jira's "used user" history records for the current authenticated
 * user. Each history entry's id is resolved to a TempoUser through the user repository. The result
 * follows the order the history manager returns.
 */
package com.pridedor.jira.plan.core.impl;

import com.atlassian.jira.user.UserHistoryItem;
import com.atlassian.jira.user.UserHistoryManager;
import com.google.common.collect.Lists;
import com.pridedor.jira.plan.core.api.UserHistoryService;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAuthenticationContext;
import com.pridedor.platform.api.user.UserRepository;
import com.pridedor.platform.jira.user.JiraUserUtils;

import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class UserHistoryServiceImpl implements UserHistoryService {

    @Autowired
    private UserHistoryManager historyManager;

    @Autowired
    private UserAuthenticationContext authenticationContext;

    @Autowired
    private UserRepository userRepository;

    @Override
    public Collection<TempoUser> getUserHistory() {

        List<TempoUser> users = Lists.newArrayList();

        for(UserHistoryItem userHistoryItem: historyManager.getHistory(UserHistoryItem.USED_USER,
            JiraUserUtils.toApplicationUser(authenticationContext.getAuthenticatedUser()))) {

            TempoUser user = userRepository.getUserByKey(userHistoryItem.getEntityId());
            // Keys that no longer resolve to a user are dropped, so the result can be shorter than
            // the history.
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }
}
