/*
 * Converts user filters to and from REST beans, and in both directions resolves the names a bean
 * may hold into ids and keys. Role names become role ids via the team role service, team names
 * become team ids via the team service, and user names and group names become user keys via the
 * user and group repositories; the results are merged into whatever ids and keys the bean already
 * had. Names that cannot be resolved are dropped without error.
 */
package com.pridedor.jira.plan.core.rest.mapper;

import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.collect.Sets;
import com.pridedor.jira.plan.core.api.UserFilter;
import com.pridedor.jira.plan.core.api.UserFilterQuery;
import com.pridedor.jira.plan.core.rest.api.UserFilterBean;
import com.pridedor.jira.plan.core.util.UserFilterHelper;
import com.pridedor.platform.api.user.GroupRepository;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;
import com.pridedor.team.api.Team;
import com.pridedor.team.api.TeamService;
import com.pridedor.team.api.role.TeamRole;
import com.pridedor.team.api.role.TeamRoleService;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UserFilterBeanMapperImpl implements UserFilterBeanMapper {
    private final UserRepository userRepository;
    private final TeamService teamService;
    private final TeamRoleService roleService;
    private final GroupRepository groupRepository;

    @Autowired
    public UserFilterBeanMapperImpl(final UserRepository userRepository,
                                    final TeamService teamService,
                                    final TeamRoleService roleService,
                                    final GroupRepository groupRepository) {
        this.userRepository = userRepository;
        this.teamService = teamService;
        this.roleService = roleService;
        this.groupRepository = groupRepository;
    }

    @Override
    public UserFilter fromBean(UserFilterBean bean) {
        // A null bean maps to null rather than to an empty filter.
        if (bean == null) {
            return null;
        }

        // Names are resolved first, so both the query and the filter are built from a bean holding
        // the merged ids and keys.
        UserFilterBean newBean = getTrimmedUserFilterBean(bean);

        UserFilterQuery query = UserFilterHelper.getQueryFromBean(newBean);

        UserFilter.Builder builder = new UserFilter.Builder(newBean, query);
        // The creator is read from the incoming bean and set as the filter's user key.
        builder.userKey(bean.getCreator());
        return builder.build();
    }

    @Override
    public UserFilterBean toBean(UserFilter filter) {
        if (filter == null) {
            return null;
        }
        // The bean made from the filter goes through the same name resolution as incoming beans.
        return getTrimmedUserFilterBean(UserFilterHelper.getBeanFromFilter(filter));
    }

    /**
     * The builder starts as a copy of the bean, then replaces role ids, team ids and user keys
     * with the merged sets.
     */
    private UserFilterBean getTrimmedUserFilterBean(UserFilterBean bean) {
        return new UserFilterBean.Builder(bean)
                .withRoleIds(populateRoleIds(bean))
                .withTeamIds(populateTeamIds(bean))
                .withUserKeys(populateUserKeys(bean))
                .build();
    }

    private Set<Integer> populateRoleIds(UserFilterBean bean) {
        // When present this is the bean's own set, so resolved ids are added into it as well.
        Set<Integer> roleIds = bean.getRoleIds();
        if (roleIds == null) {
            roleIds = Sets.newHashSet();
        }
        Set<String> roleNames = bean.getRoleNames();
        if (roleNames != null && roleNames.size() > 0) {
            // All roles are fetched once and searched per name; an invalid outcome leaves the ids
            // as given.
            ServiceOutcome<Collection<TeamRole>> teamRolesOutcome = roleService.getTeamRoles();
            if (teamRolesOutcome.isValid()) {
                Collection<TeamRole> teamRoles = teamRolesOutcome.get();
                for (String name : roleNames) {
                    // Names match by exact, case-sensitive equality and the first match wins; a
                    // name with no match is skipped.
                    Optional<TeamRole> role = teamRoles.stream().filter(teamRole -> teamRole.getName().equals(name)).findFirst();
                    if (role.isPresent()) {
                        roleIds.add(role.get().getId());
                    }
                }
            }
        }
        return roleIds;
    }

    private Set<String> populateUserKeys(UserFilterBean bean) {
        Set<String> userKeys = bean.getUserKeys();
        if (userKeys == null) {
            userKeys = Sets.newHashSet();
        }

        Set<String> userNames = bean.getUserNames();
        if (userNames != null) {
            for (String name : userNames) {
                // Each name is looked up on its own; a null result skips that name.
                TempoUser userByName = userRepository.getUserByName(name);
                if(userByName != null) {
                    userKeys.add(userByName.getKey());
                }
            }
        }

        Set<String> groupNames = bean.getGroupNames();
        if (groupNames != null) {
            for (String groupName : groupNames) {
                // Every member of each named group is added; a user in several groups or also
                // named directly appears once because the result is a set.
                Collection<TempoUser> usersInGroup = groupRepository.getUsersInGroup(groupName);
                for (TempoUser tempoUser : usersInGroup) {
                    userKeys.add(tempoUser.getKey());
                }
            }
        }
        return userKeys;
    }

    private Set<Integer> populateTeamIds(UserFilterBean bean) {
        Set<Integer> teamIds = bean.getTeamIds();
        if (teamIds == null) {
            teamIds = Sets.newHashSet();
        }

        Set<String> teamNames = bean.getTeamNames();
        if (teamNames != null) {
            for (String name : teamNames) {
                // One service call per team name; a name whose outcome is invalid adds nothing.
                ServiceOutcome<Team> teamByNameOutcome = teamService.getTeamByName(name);
                if (teamByNameOutcome.isValid()) {
                    teamIds.add(teamByNameOutcome.get().getId());
                }
            }
        }
        return teamIds;
    }
}
