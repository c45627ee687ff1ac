/*
 * Represents a saved user filter (name, query text, creator, an advanced flag, a minimum
 * availability, and sets of users, groups, roles and teams) for REST exchange. A bean can be built
 * from a UserFilter, which fills only the scalar fields, or from the nested Builder. The Builder
 * can start empty, from an existing bean or from a UserFilter, and its methods then adjust fields.
 * The set-valued with* methods copy their input, but starting from an existing bean shares that
 * bean's sets, so an edit to one of those sets shows through both beans.
 */
package com.pridedor.jira.plan.core.rest.api;

import com.google.common.collect.Sets;
import com.pridedor.jira.plan.core.api.UserFilter;

import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;

public class UserFilterBean {
    @XmlAttribute private long id;
    @XmlAttribute private String name;
    @XmlAttribute private String value;
    @XmlAttribute private String creator;
    @XmlAttribute private boolean isAdvanced;
    @XmlAttribute private Set<String> userKeys;
    @XmlAttribute private Set<String> userNames;
    @XmlAttribute private Set<String> groupNames;
    @XmlAttribute private Set<Integer> roleIds;
    @XmlAttribute private Set<String> roleNames;
    @XmlAttribute private Set<Integer> teamIds;
    @XmlAttribute private Set<String> teamNames;
    @XmlAttribute private Double minAvailability;

    /**
     * Leaves every field at its default with all sets null, giving JAXB an empty instance to fill.
     */
    public UserFilterBean() {
    }

    /**
     * Copies only the scalar fields, so all seven sets stay null; filter must be non-null, since
     * its getters are called directly.
     */
    public UserFilterBean(UserFilter filter) {
        this.id = filter.getId();
        this.name = filter.getFilterName();
        this.value = filter.getFilterQuery();
        this.creator = filter.getUserKey();
        this.isAdvanced = filter.isAdvanced();
        this.minAvailability = filter.getMinAvailability();
    }

    /**
     * Takes the builder's set references as they are, so a set copied in by a with* call is shared
     * between the builder and every bean it builds.
     */
    public UserFilterBean(Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.value = builder.value;
        this.creator = builder.creator;
        this.isAdvanced = builder.isAdvanced;
        this.userNames = builder.userNames;
        this.groupNames = builder.groupNames;
        this.roleNames = builder.roleNames;
        this.teamNames = builder.teamNames;
        this.userKeys = builder.userKeys;
        this.roleIds = builder.roleIds;
        this.teamIds = builder.teamIds;
        this.minAvailability = builder.minAvailability;
    }

    public long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    public String getCreator() {
        return this.creator;
    }

    public boolean getIsAdvanced() {
        return this.isAdvanced;
    }

    public Double getMinAvailability() {
        return this.minAvailability;
    }

    public Set<String> getUserNames() {
        return this.userNames;
    }

    public Set<String> getGroupNames() {
        return this.groupNames;
    }

    public Set<String> getRoleNames() {
        return this.roleNames;
    }

    public Set<String> getTeamNames() {
        return this.teamNames;
    }

    public Set<String> getUserKeys() {
        return this.userKeys;
    }

    public Set<Integer> getRoleIds() {
        return this.roleIds;
    }

    public Set<Integer> getTeamIds() {
        return this.teamIds;
    }

    public static class Builder {
        private long id;
        private String name;
        private String value;
        private String creator;
        private boolean isAdvanced;
        private Double minAvailability;

        private Set<String> userNames;
        private Set<String> groupNames;
        private Set<String> roleNames;
        private Set<String> teamNames;
        private Set<String> userKeys;
        private Set<Integer> roleIds;
        private Set<Integer> teamIds;

        public Builder() {
        }

        /**
         * Copies the bean's set references without copying the sets, so a bean built from this
         * builder shares them with the source bean unless a with* call replaces one. For example,
         * adding a name to the new bean's getUserNames() also changes the source bean's set.
         */
        public Builder(UserFilterBean bean) {
            this.id = bean.getId();
            this.name = bean.getName();
            this.value = bean.getValue();
            this.creator = bean.getCreator();
            this.isAdvanced = bean.getIsAdvanced();
            this.minAvailability = bean.getMinAvailability();
            this.userNames = bean.getUserNames();
            this.groupNames = bean.getGroupNames();
            this.roleNames = bean.getRoleNames();
            this.teamNames = bean.getTeamNames();
            this.userKeys = bean.getUserKeys();
            this.roleIds = bean.getRoleIds();
            this.teamIds = bean.getTeamIds();
        }

        /**
         * Matches the UserFilter constructor: it copies scalar fields only and leaves the sets
         * null for later with* calls.
         */
        public Builder(UserFilter filter) {
            this.id = filter.getId();
            this.name = filter.getFilterName();
            this.value = filter.getFilterQuery();
            this.creator = filter.getUserKey();
            this.isAdvanced = filter.isAdvanced();
            this.minAvailability = filter.getMinAvailability();
        }

        public Builder withId(long id) {
            this.id = id;
            return this;
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withValue(String value) {
            this.value = value;
            return this;
        }

        public Builder withCreator(String creator) {
            this.creator = creator;
            return this;
        }

        public Builder withIsAdvanced(boolean isAdvanced) {
            this.isAdvanced = isAdvanced;
            return this;
        }

        public Builder withMinAvailability(Double minAvailability) {
            this.minAvailability = minAvailability;
            return this;
        }

        /**
         * Like each set setter below, stores a new HashSet holding the given elements, so later
         * changes to the caller's set do not reach the builder; null stays null rather than
         * becoming an empty set.
         */
        public Builder withUserNames(Set<String> userNames) {
            this.userNames = userNames == null ? null : Sets.newHashSet(userNames);
            return this;
        }

        public Builder withGroupNames(Set<String> groupNames) {
            this.groupNames = groupNames == null ? null : Sets.newHashSet(groupNames);
            return this;
        }

        public Builder withRoleNames(Set<String> roleNames) {
            this.roleNames = roleNames == null ? null : Sets.newHashSet(roleNames);
            return this;
        }

        public Builder withTeamNames(Set<String> teamNames) {
            this.teamNames = teamNames == null ? null : Sets.newHashSet(teamNames);
            return this;
        }

        public Builder withUserKeys(Set<String> userKeys) {
            this.userKeys = userKeys == null ? null : Sets.newHashSet(userKeys);
            return this;
        }

        public Builder withRoleIds(Set<Integer> roleIds) {
            this.roleIds = roleIds == null ? null : Sets.newHashSet(roleIds);
            return this;
        }

        public Builder withTeamIds(Set<Integer> teamIds) {
            this.teamIds = teamIds == null ? null : Sets.newHashSet(teamIds);
            return this;
        }

        /**
         * Makes a new bean from the current values on every call; two beans built from one builder
         * share its sets.
         */
        public UserFilterBean build() {
            return new UserFilterBean(this);
        }
    }
}
