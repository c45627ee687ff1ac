/*
 * Holds the criteria for a user-index search: users, roles, teams, a date range and an optional
 * set of team ids the results are restricted to. Callers fill the nested Builder and call build(),
 * and getAOQuery hands the finished query to UserIndexAOQuery. The builder copies each supplied
 * set into a new HashSet when its with* method is called, so later changes to the caller's sets do
 * not reach the query. A null field means that criterion was never supplied, and an empty set
 * stays distinct from null. The getters return the stored sets themselves.
 */
package com.pridedor.jira.plan.core.indexing;

import com.google.common.collect.Sets;
import com.pridedor.jira.plan.core.ao.UserIndexAOQuery;

import java.util.Set;

import org.joda.time.LocalDate;

/**
 * The set of criteria that the search is executed against.
 */
public class IndexQuery
{
    private Set<String> userKeys;
    private Set<String> userNames;
    private LocalDate from;
    private LocalDate to;

    private Set<Integer> roleIds;
    private Set<String> roleNames;
    private Set<Integer> teamIds;
    private Set<String> teamNames;

    /**
     * Stays null when IndexQueryFactoryImpl finds the global team-administrator permission;
     * otherwise it holds the ids of the teams the user may browse.
     */
    private Set<Integer> restrictedTeamIds;

    /**
     * Leaves every criterion null.
     */
    public IndexQuery()
    {
    }

    /**
     * Copies set references, not contents, so a query shares its set instances with the builder it
     * came from, and two builds from one builder share them too.
     */
    public IndexQuery(Builder builder)
    {
        this.userKeys = builder.userKeys;
        this.userNames = builder.userNames;
        this.roleIds = builder.roleIds;
        this.roleNames = builder.roleNames;
        this.teamIds = builder.teamIds;
        this.teamNames = builder.teamNames;
        this.from = builder.from;
        this.to = builder.to;
        this.restrictedTeamIds = builder.restrictedTeamIds;
    }

    public Set<String> getUserKeys()
    {
        return userKeys;
    }

    public Set<String> getUserNames()
    {
        return userNames;
    }

    public Set<String> getRoleNames()
    {
        return roleNames;
    }

    public Set<Integer> getRoleIds()
    {
        return roleIds;
    }

    public LocalDate getFromDate()
    {
        return from;
    }

    public LocalDate getToDate()
    {
        return to;
    }

    public Set<Integer> getTeamIds()
    {
        return teamIds;
    }

    public Set<String> getTeamNames()
    {
        return teamNames;
    }

    public Set<Integer> getRestrictedTeamIds()
    {
        return restrictedTeamIds;
    }

    /**
     * Creates a new UserIndexAOQuery over this query on each call.
     */
    public UserIndexAOQuery getAOQuery()
    {
        return new UserIndexAOQuery(this);
    }

    public static class Builder
    {
        private Set<String> userKeys;
        private Set<String> userNames;
        private Set<Integer> roleIds;
        private Set<String> roleNames;
        private LocalDate from;
        private LocalDate to;
        private Set<Integer> teamIds;
        private Set<String> teamNames;
        private Set<Integer> restrictedTeamIds;

        public static Builder anIndexQuery()
        {
            return new Builder();
        }

        public Builder withUserKeys(Set<String> userKeys)
        {
            this.userKeys = nullOrNewStringSet(userKeys);
            return this;
        }

        public Builder withUserNames(Set<String> userNames)
        {
            this.userNames = nullOrNewStringSet(userNames);
            return this;
        }

        public Builder withRoleIds(Set<Integer> roleIds)
        {
            this.roleIds = nullOrNewIntegerSet(roleIds);
            return this;
        }

        public Builder withRoleNames(Set<String> roleNames)
        {
            this.roleNames = nullOrNewStringSet(roleNames);
            return this;
        }

        public Builder withFromDate(LocalDate from)
        {
            this.from = from;
            return this;
        }

        public Builder withToDate(LocalDate to)
        {
            this.to = to;
            return this;
        }

        public Builder withTeamIds(Set<Integer> teamIds)
        {
            this.teamIds = nullOrNewIntegerSet(teamIds);
            return this;
        }

        public Builder withTeamNames(Set<String> teamNames)
        {
            this.teamNames = nullOrNewStringSet(teamNames);
            return this;
        }

        public Builder withRestrictedTeamIds(Set<Integer> restrictedTeamIds)
        {
            this.restrictedTeamIds = nullOrNewIntegerSet(restrictedTeamIds);
            return this;
        }

        public IndexQuery build() {
            return new IndexQuery(this);
        }
    }

    /**
     * Returns null for null input, so an unset criterion stays null. Any other input becomes a new
     * HashSet copy; for example an empty set stays an empty, non-null set.
     */
    private static Set<String> nullOrNewStringSet(Set<String> input)
    {
        return input == null ? null : Sets.newHashSet(input);
    }

    private static Set<Integer> nullOrNewIntegerSet(Set<Integer> input)
    {
        return input == null ? null : Sets.newHashSet(input);
    }
}
