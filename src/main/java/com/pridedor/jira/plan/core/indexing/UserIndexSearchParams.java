/*
 * Holds the mutable request parameters for a user-index search, set through fluent with* methods.
 * Every set is non-null: it starts empty, and a null argument becomes a new empty set while other
 * arguments are copied. Dates stay as raw strings until toIndexQueryBuilder parses them with
 * LocalDate. That method also expands group names into the keys of active group members and merges
 * them into the user keys. startAt and maxResults are not put into the query;
 * UserIndexSearchServiceImpl uses them to page the results.
 */
package com.pridedor.jira.plan.core.indexing;

import com.google.common.collect.Sets;
import com.pridedor.platform.api.user.GroupRepository;
import com.pridedor.platform.api.user.TempoUser;

import java.util.Collection;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * The parameters for the index search.
 */
public class UserIndexSearchParams
{
    /**
     * Initialised empty, and the with* methods only assign non-null sets, so these getters never
     * return null.
     */
    private Set<String> userKeys = Sets.newHashSet();
    private Set<String> userNames = Sets.newHashSet();
    private Set<String> groupNames = Sets.newHashSet();

    private Set<String> roleNames = Sets.newHashSet();
    private Set<Integer> roleIds = Sets.newHashSet();
    private Set<String> teamNames = Sets.newHashSet();
    private Set<Integer> teamIds = Sets.newHashSet();

    /**
     * Raw date strings; null becomes a null date in the query. UserIndexSearchServiceImpl
     * validates them before they reach toIndexQueryBuilder.
     */
    private String from;
    private String to;

    /**
     * Both default to 0. With maxResults 0 the page is subList(min(startAt, n), min(startAt, n)),
     * which is always empty.
     */
    private int startAt;
    private int maxResults;

    public UserIndexSearchParams()
    {
    }

    public Set<String> getUserKeys()
    {
        return userKeys;
    }

    public Set<String> getUserNames()
    {
        return userNames;
    }

    public Set<String> getGroupNames()
    {
        return groupNames;
    }

    public Set<String> getRoleNames()
    {
        return roleNames;
    }

    public Set<Integer> getRoleIds()
    {
        return roleIds;
    }

    public Set<String> getTeamNames()
    {
        return teamNames;
    }

    public Set<Integer> getTeamIds()
    {
        return teamIds;
    }

    public String getFrom()
    {
        return from;
    }

    public String getTo()
    {
        return to;
    }

    public int getStartAt()
    {
        return startAt;
    }

    public int getMaxResults()
    {
        return maxResults;
    }

    public UserIndexSearchParams withUserKeys(Set<String> userKeys)
    {
        this.userKeys = safeStringSet(userKeys);
        return this;
    }

    public UserIndexSearchParams withUserNames(Set<String> userNames)
    {
        this.userNames = safeStringSet(userNames);
        return this;
    }

    public UserIndexSearchParams withGroupNames(Set<String> groupNames) {
        this.groupNames = safeStringSet(groupNames);
        return this;
    }

    public UserIndexSearchParams withRoleNames(Set<String> roleNames)
    {
        this.roleNames = safeStringSet(roleNames);
        return this;
    }

    public UserIndexSearchParams withRoleIds(Set<Integer> roleIds)
    {
        this.roleIds = safeIntegerSet(roleIds);
        return this;
    }

    public UserIndexSearchParams withTeamNames(Set<String> teamNames)
    {
        this.teamNames = safeStringSet(teamNames);
        return this;
    }

    public UserIndexSearchParams withTeamIds(Set<Integer> teamIds)
    {
        this.teamIds = safeIntegerSet(teamIds);
        return this;
    }

    public UserIndexSearchParams withFrom(String from)
    {
        this.from = from;
        return this;
    }

    public UserIndexSearchParams withTo(String to)
    {
        this.to = to;
        return this;
    }

    public UserIndexSearchParams withStartAt(int startAt)
    {
        this.startAt = startAt;
        return this;
    }

    public UserIndexSearchParams withMaxResults(int maxResults)
    {
        this.maxResults = maxResults;
        return this;
    }

    /**
     * Looks up only the active users of each group, skipping the loop when no groups are given. It
     * returns an unbuilt builder so the factory can add team restrictions before build().
     */
    public IndexQuery.Builder toIndexQueryBuilder(GroupRepository groupRepository) {
        Set<String> groupUserKeys = Sets.newHashSet();
        if (!getGroupNames().isEmpty()) {
            for (String groupName : getGroupNames()) {
                Collection<TempoUser> usersInGroup = groupRepository.getActiveUsersInGroup(groupName);
                for (TempoUser user : usersInGroup) {
                    groupUserKeys.add(user.getKey());
                }
            }
        }

        // getUserKeys returns this object's own set, so the group members' keys are added to it
        // and remain there after the call.
        Set<String> userKeys = getUserKeys();
        userKeys.addAll(groupUserKeys);

        // Example: user keys {"a"} and a group whose only active member has key "b" give query
        // keys {"a","b"}. Empty sets are passed on as empty sets, not null. The builder copies
        // every set, so later changes to these parameters do not reach the query.
        return IndexQuery.Builder.anIndexQuery()
            .withUserKeys(userKeys)
            .withUserNames(getUserNames())
            .withFromDate(getFrom() != null ? new LocalDate(getFrom()) : null)
            .withToDate(getTo() != null ? new LocalDate(getTo()) : null)
            .withRoleIds(getRoleIds())
            .withRoleNames(getRoleNames())
            .withTeamIds(getTeamIds())
            .withTeamNames(getTeamNames());
    }

    /**
     * Null becomes a new empty set; any other input becomes a copy, so later changes to the
     * caller's set are not seen here.
     */
    private static Set<String> safeStringSet(Set<String> input) {
        return input == null ? Sets.<String>newHashSet() : Sets.newHashSet(input);
    }

    private static Set<Integer> safeIntegerSet(Set<Integer> input) {
        return input == null ? Sets.<Integer>newHashSet() : Sets.newHashSet(input);
    }
}
