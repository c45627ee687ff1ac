/*
 * Turns search parameters into an IndexQuery that is limited by what the signed-in user may see.
 * create converts the parameters into a builder, which expands group names into user keys through
 * the group repository. It then passes that builder and the authenticated user to
 * getIndexQueryForUser. Users with the global team-administrator permission get the query
 * unchanged. Others get it restricted to the ids of the teams they may browse, or get null when
 * there are no such teams.
 */
package com.pridedor.jira.plan.core.indexing;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Sets;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.platform.api.user.GroupRepository;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAuthenticationContext;
import com.pridedor.team.api.Team;
import com.pridedor.team.api.permission.TeamPermissionManager;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Adds team restrictions to the index query
 */
@Component
public class IndexQueryFactoryImpl implements IndexQueryFactory
{
    private final UserAuthenticationContext authContext;
    private final TempoPermissionManager permissionManager;
    private final TeamPermissionManager teamPermissionManager;
    private final GroupRepository groupRepository;

    @Autowired
    public IndexQueryFactoryImpl(
        final UserAuthenticationContext authContext,
        final TempoPermissionManager permissionManager,
        final TeamPermissionManager teamPermissionManager,
        final GroupRepository groupRepository)
    {
        this.authContext = authContext;
        this.permissionManager = permissionManager;
        this.teamPermissionManager = teamPermissionManager;
        this.groupRepository = groupRepository;
    }

    @Nullable
    @Override
    public IndexQuery create(final UserIndexSearchParams searchParams)
    {
        // Group names are resolved to active user keys at this step, so group lookups happen
        // before any permission check.
        IndexQuery.Builder indexQueryBuilder = searchParams.toIndexQueryBuilder(groupRepository);
        return getIndexQueryForUser(indexQueryBuilder, authContext.getAuthenticatedUser());
    }

    @VisibleForTesting
    IndexQuery getIndexQueryForUser(@Nonnull final IndexQuery.Builder indexQueryBuilder, TempoUser user) {
        // With this global permission no team restriction is added, and restrictedTeamIds stays
        // null in the built query.
        boolean hasManageTeamsPermission = permissionManager.hasUserGlobalPermission("GLOBAL_TEMPO_TEAM_ADMINISTRATOR", user);
        if (!hasManageTeamsPermission) {
            Set<Team> userTeams = teamPermissionManager.getTeamsWhereUserHasPermission("tempo.teams.browse.team", user);
            // Returns null instead of a query, as the interface documents. Callers must expect it;
            // UserIndexSearchServiceImpl passes the result straight on to searchIndex.
            if (userTeams.isEmpty()) {
                return null;
            }
            // Maps each team to its id; the HashSet collapses any repeated id.
            Set<Integer> userTeamIds = Sets.newHashSet(Collections2.transform(userTeams, new Function<Team, Integer>()
            {
                @Override
                public Integer apply(Team team)
                {
                    return team.getId();
                }
            }));
            indexQueryBuilder.withRestrictedTeamIds(userTeamIds);
        }
        return indexQueryBuilder.build();
    }
}
