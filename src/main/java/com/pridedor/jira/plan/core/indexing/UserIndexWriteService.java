/*
 * Declares the updates that keep the user index in step with the users, group membership, team
 * memberships and team role names it is built from. indexAll rebuilds the index from scratch, and
 * each other method handles one kind of change.
 */
package com.pridedor.jira.plan.core.indexing;

import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.team.api.indexing.SingleMembershipDoc;

import java.util.Map;

/**
 * Keeps the user index up to date.
 */
public interface UserIndexWriteService
{
    void indexAll();
    void updateIndexOnUserUpdate(final TempoUser user);
    void updateIndexOnUserCreated(final TempoUser user);
    void updateIndexOnUserDelete(final String userKey);
    void updateIndexOnMembershipChange(final Map<String, SingleMembershipDoc> membershipDocs);
    void updateIndexOnGroupChange(final String group);
    void updateIndexOnTeamRoleNameChange(final String oldRoleName, final String newRoleName);
    void updateIndexOnUserReActivated(TempoUser user);
}
