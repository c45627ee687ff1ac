/*
 * Keeps a table of user index rows in step with users and their team memberships, storing every
 * row through AoUserIndexService. indexAll rebuilds the whole table from UserRepository and
 * MembershipIndexingService, while the other methods apply single changes that listeners forward
 * from user, group and plugin events. A user's rows are a base row built without a membership doc
 * plus one row per SingleMembershipDoc, both made by UserIndexRow.createIndexRow. Users named by a
 * membership doc are resolved by key with getUserByKeyEvenWhenUnknown.
 */
package com.pridedor.jira.plan.core.indexing;

import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pridedor.folio.global.AbstractLoggable;
import com.pridedor.jira.plan.core.ao.AoUserIndexService;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;
import com.pridedor.team.api.indexing.MembershipIndexingService;
import com.pridedor.team.api.indexing.SingleMembershipDoc;
import com.pridedor.team.api.indexing.UsersMembershipDocs;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UserIndexWriteServiceImpl extends AbstractLoggable implements UserIndexWriteService {

    private final MembershipIndexingService membershipIndexingService;
    private final AoUserIndexService aoUserIndexService;
    private final UserRepository userRepository;

    @Autowired
    public UserIndexWriteServiceImpl(MembershipIndexingService membershipIndexingService, AoUserIndexService aoUserIndexService,
                                     UserRepository userRepository) {
        this.membershipIndexingService = membershipIndexingService;
        this.aoUserIndexService = aoUserIndexService;
        this.userRepository = userRepository;
    }

    // Add-on user keys that are left out of the index
    private static final Collection<String> addonKeys = Lists.newArrayList("addon_io.tempo.jira", "addon_is.origo.jira.tempo-plugin", "addon_com.pridedor.tempo-planner");

    /**
     * Writes a base row for each active user whose key is not in addonKeys, then one row per
     * membership doc. If the membership outcome is not valid, only base rows are written.
     */
    @Override
    public void indexAll() {
        // Must run before any createRow below, otherwise rows from the previous index would remain
        // beside the new ones.
        aoUserIndexService.deleteAll();
        ServiceOutcome<UsersMembershipDocs> usersMembershipDocsSO = membershipIndexingService.getInfoFromAllMemberships();
        Collection<TempoUser> users = userRepository.getAllUsers();
        UsersMembershipDocs usersMembershipDocs = null;

        if (usersMembershipDocsSO.isValid()) {
            usersMembershipDocs = usersMembershipDocsSO.getReturnedValue();
        }

        // Keyed by user key so a membership doc can reuse the already loaded user instead of
        // querying the repository again.
        Map<String, TempoUser> usersMap = Maps.newHashMap();

        for (TempoUser user : users) {
            if (!addonKeys.contains(user.getKey()) && user.isActive()) {
                usersMap.put(user.getKey(), user);
                aoUserIndexService.createRow(UserIndexRow.createIndexRow(user, null));
            }
        }

        if (usersMembershipDocs != null) {
            for (SingleMembershipDoc membershipDoc : usersMembershipDocs.getAllDocs()) {
                TempoUser user = usersMap.get(membershipDoc.getUserKey());
                // Users filtered out above, such as inactive or add-on users, are fetched one by
                // one, so they get membership rows but no base row.
                if (user == null) {
                    user = userRepository.getUserByKeyEvenWhenUnknown(membershipDoc.getUserKey());
                }
                aoUserIndexService.createRow(UserIndexRow.createIndexRow(user, membershipDoc));
            }
        }
    }

    @Override
    public void updateIndexOnUserUpdate(TempoUser user) {
        aoUserIndexService.updateRowsOnUserUpdate(user);
    }

    @Override
    public void updateIndexOnUserDelete(String userKey) {
        aoUserIndexService.deleteRows(userKey);
    }

    @Override
    public void updateIndexOnUserCreated(TempoUser user) {
        if (user == null) {
            throw new IllegalArgumentException("Update user index on user created received null user input.");
        }


        // The unique key is the user key prefixed with "00", so key "u42" gets "0u42" with one
        // more zero, i.e. "00u42"; both dates are null and the row is marked active.
        UserIndexRow row = UserIndexRow.Builder.aUserIndexRow()
                .withUserKey(user.getKey())
                .withUserName(user.getUsername())
                .withDisplayName(user.getDisplayName())
                .withEmail(user.getEmail())
                .withFromDate(null)
                .withToDate(null)
                .withIsActive(true)
                .withUniqueKey("00" + user.getKey())
                .build();
        aoUserIndexService.createRow(row);
    }

    /**
     * Applies changes keyed by row unique key: a null value deletes that row, and any other value
     * must carry the same unique key and replaces the row. Each handled entry is removed from the
     * caller's map, so on success the map ends empty; on a key mismatch the method logs and
     * returns, leaving that entry and all later ones in the map and unapplied.
     */
    @Override
    public void updateIndexOnMembershipChange(Map<String, SingleMembershipDoc> docMap) {
        Iterator<Map.Entry<String, SingleMembershipDoc>> it = docMap.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, SingleMembershipDoc> pair = it.next();

            SingleMembershipDoc membershipDoc = pair.getValue();

            if (membershipDoc == null) {
                aoUserIndexService.deleteRow(pair.getKey());
            } else {
                if (!pair.getKey().equals(membershipDoc.getUniqueKey())) {
                    logger.warn("Update index failed due to: Mismatch in update index info. A manual re-index is recommended.");
                    return;
                }
                TempoUser user = userRepository.getUserByKeyEvenWhenUnknown(membershipDoc.getUserKey());
                aoUserIndexService.updateRow(UserIndexRow.createIndexRow(user, membershipDoc));
            }

            it.remove();
        }
    }

    /**
     * A blank old or new name leaves the index untouched; otherwise the rename is passed to the
     * row store.
     */
    @Override
    public void updateIndexOnTeamRoleNameChange(String newName, String oldName) {
        if (StringUtils.isBlank(newName) || StringUtils.isBlank(oldName)) {
            return;
        }
        aoUserIndexService.updateRowsOnRoleNameChange(newName, oldName);
    }

    /**
     * Writes the base row first, then one row per membership found for the user key. The outcome's
     * get() is used without a validity check; a null value means no membership rows are written.
     */
    @Override
    public void updateIndexOnUserReActivated(TempoUser user) {
        if (user == null) {
            throw new IllegalArgumentException("User cannot be null.");
        }


        aoUserIndexService.createRow(UserIndexRow.createIndexRow(user, null));
        UsersMembershipDocs userMembershipDocs = membershipIndexingService.getMembershipInfoForSingleUser(user.getKey()).get();
        if (userMembershipDocs != null) {
            for (SingleMembershipDoc membershipDoc : userMembershipDocs.getAllDocs()) {
                aoUserIndexService.createRow(UserIndexRow.createIndexRow(user, membershipDoc));
            }
        }
    }

    /**
     * Nothing happens when the outcome is invalid. If a user cannot be resolved, the loop stops
     * there: rows for earlier docs stay updated and later ones are not touched.
     */
    @Override
    public void updateIndexOnGroupChange(String groupName) {
        ServiceOutcome<UsersMembershipDocs> membershipInfoForGroup = membershipIndexingService.getMembershipInfoForGroup(groupName);

        if (membershipInfoForGroup.isValid()) {
            for (SingleMembershipDoc singleMembershipDoc : membershipInfoForGroup.getReturnedValue().getAllDocs()) {
                TempoUser user = userRepository.getUserByKeyEvenWhenUnknown(singleMembershipDoc.getUserKey());
                if (user == null) {
                    logger.error("Update index failed due to: Not able to get user. A manual re-index is recommended.");
                    return;
                }
                aoUserIndexService.updateRow(UserIndexRow.createIndexRow(user, singleMembershipDoc));
            }
        }
    }


}
