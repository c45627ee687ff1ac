/*
 * Loads all users once, then loads every allocation with only its ID and assignee key columns. For
 * each allocation with a non-blank key, it finds the first user whose key matches ignoring case.
 * When the two keys differ in exact case, the allocation takes the user's casing and is saved.
 */
package com.pridedor.jira.plan.core.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.jira.plan.core.ao.AllocationEntity;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;

import java.util.Collection;

import net.java.ao.Query;

import org.apache.commons.lang3.StringUtils;

/**
 * Sets the allocation assignee key to the user key's casing where the two differ only in case.
 */
@SuppressWarnings("unused")
public class UpgradeTask08FixAllocationAssigneeKeyCasing extends UpgradePlanCore {

    private UserRepository userRepository;

    protected UpgradeTask08FixAllocationAssigneeKeyCasing (ActiveObjects ao, UserRepository userRepository) {
        super(ao);
        this.userRepository = userRepository;
    }

    @Override
    protected int getMinorBuildNumber () { return 8; }

    @Override
    public String getShortDescription () {
        return "Fixes allocation assignee key for users with mixed case userKey";
    }

    @Override
    protected void performUpgrade () throws Exception {
        // Users are fetched once before the loop and reused for every allocation, so each lookup
        // is a linear scan over this collection.
        Collection<TempoUser> allUsers = userRepository.getAllUsers();

        // Only the ID and assignee key columns are selected, joined with a comma into one select
        // string; this loop reads only the key and writes it back.
        AllocationEntity[] allocationAOs = ao.find(AllocationEntity.class, Query.select(StringUtils.join(Lists.newArrayList(
                AllocationEntity.Columns.ID, AllocationEntity.Columns.ASSIGNEE_KEY
        ), ",")));
        for (final AllocationEntity allocationAO : allocationAOs) {
            if (!StringUtils.isBlank(allocationAO.getAssigneeKey())) {
                // Iterables.find with a null default returns the first matching user or null; if
                // two users' keys differ only in case, the first one in iteration order wins.
                TempoUser matchingUser = Iterables.find(allUsers, new Predicate<TempoUser>() {
                    @Override
                    public boolean apply (TempoUser user) {
                        return StringUtils.equalsIgnoreCase(allocationAO.getAssigneeKey(), user.getKey());
                    }
                }, null);

                // Key "ABC" with user key "abc": they match ignoring case but differ exactly, so
                // the allocation is set to "abc"; an exact match or no match leaves the row
                // unsaved.
                if (matchingUser != null && !StringUtils.equals(allocationAO.getAssigneeKey(), matchingUser.getKey())) {
                    log.info("Fixing plan_allocation#" + allocationAO.getID() + " : setting assigneeKey to " + matchingUser.getKey());
                    allocationAO.setAssigneeKey(matchingUser.getKey());
                    allocationAO.save();
                }
            }
        }
    }

}
