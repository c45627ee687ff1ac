/*
 * Describes one row of the user index: either a single membership of a user in a team with a role
 * and a date range, or a user with no membership at all. createIndexRow is the path from a
 * TempoUser and an optional SingleMembershipDoc to a row, going through the nested Builder.
 * Missing membership dates are replaced by fixed bounds, so rows made there always carry both
 * dates. Membership rows take the unique key from the membership doc; rows without a membership
 * use "00" followed by the user key.
 */
package com.pridedor.jira.plan.core.indexing;

import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.team.api.indexing.SingleMembershipDoc;

import javax.annotation.Nonnull;

import org.joda.time.LocalDate;

/**
 * A row in the UserIndex.
 * Represents a single membership, or a user without any membership.
 */
public class UserIndexRow
{
    /**
     * Never set by createIndexRow, so it stays 0 unless withId is called.
     */
    private long id;
    private String uniqueKey;

    private String userKey;
    private String userName;
    private String displayName;
    private boolean isActive;
    private String email;

    private Integer roleId;
    private String roleName;

    private Integer teamId;
    private String teamName;
    private LocalDate fromDate;
    private LocalDate toDate;

    /**
     * Null for rows that represent a user without a membership.
     */
    private Integer membershipId;

    private UserIndexRow(Builder builder)
    {
        this.id = builder.id;
        this.uniqueKey = builder.uniqueKey;
        this.userKey = builder.userKey;
        this.userName = builder.userName;
        this.displayName = builder.displayName;
        this.isActive = builder.isActive;
        this.email = builder.email;
        this.roleId = builder.roleId;
        this.roleName = builder.roleName;
        this.teamId = builder.teamId;
        this.teamName = builder.teamName;
        this.fromDate = builder.fromDate;
        this.toDate = builder.toDate;
        this.membershipId = builder.membershipId;
    }

    public long getId()
    {
        return id;
    }

    public String getUniqueKey()
    {
        return uniqueKey;
    }

    public String getUserKey()
    {
        return userKey;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public boolean isActive()
    {
        return isActive;
    }

    public String getEmail()
    {
        return email;
    }

    public Integer getRoleId()
    {
        return roleId;
    }

    public String getRoleName()
    {
        return roleName;
    }

    public Integer getTeamId()
    {
        return teamId;
    }

    public String getTeamName()
    {
        return teamName;
    }

    public LocalDate getFromDate()
    {
        return fromDate;
    }

    public LocalDate getToDate()
    {
        return toDate;
    }

    public Integer getMembershipId()
    {
        return membershipId;
    }

    /**
     * Unset fields stay null, 0 or false. The date setters substitute defaults only when they are
     * called with null; if they are never called the dates stay null.
     */
    public static class Builder {
        private long id;
        private String uniqueKey;

        private String userKey;
        private String userName;
        private String displayName;
        private boolean isActive;
        private String email;

        private Integer roleId;
        private String roleName;

        private Integer teamId;
        private String teamName;
        private LocalDate fromDate;
        private LocalDate toDate;

        private Integer membershipId;

        public static Builder aUserIndexRow() {
            return new Builder();
        }

        public Builder withId(long id) {
            this.id = id;
            return this;
        }

        public Builder withUniqueKey(String uniqueKey) {
            this.uniqueKey = uniqueKey;
            return this;
        }

        public Builder withUserKey(String userKey) {
            this.userKey = userKey;
            return this;
        }

        public Builder withUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder withDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder withIsActive(boolean isActive) {
            this.isActive = isActive;
            return this;
        }

        public Builder withEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder withRoleId(Integer roleId) {
            this.roleId = roleId;
            return this;
        }

        public Builder withRoleName(String roleName) {
            this.roleName = roleName;
            return this;
        }

        public Builder withTeamId(Integer teamId) {
            this.teamId = teamId;
            return this;
        }

        public Builder withTeamName(String teamName) {
            this.teamName = teamName;
            return this;
        }

        /**
         * A null start is replaced by 1973-01-01, which is also the default lower bound in
         * UserIndexSearchServiceImpl.validateDates.
         */
        public Builder withFromDate(LocalDate fromDate) {
            if (fromDate != null)
            {
                this.fromDate = fromDate;
            }
            else
            {
                this.fromDate = new LocalDate("1973-01-01");
            }
            return this;
        }

        /**
         * A null end is replaced by 9999-12-31, the same default upper bound that validateDates
         * uses.
         */
        public Builder withToDate(LocalDate toDate) {
            if (toDate != null)
            {
                this.toDate = toDate;
            }
            else
            {
                this.toDate = new LocalDate("9999-12-31");
            }
            return this;
        }

        public Builder withMembershipId(Integer membershipId) {
            this.membershipId = membershipId;
            return this;
        }

        public UserIndexRow build() {
            return new UserIndexRow(this);
        }
    }

    /**
     * user must not be null; membershipDoc may be null, which produces a row without a membership.
     */
    public static UserIndexRow createIndexRow(@Nonnull final TempoUser user, final SingleMembershipDoc membershipDoc) {
        final Builder rowBuilder = new Builder()
                .withUserKey(user.getKey())
                .withUserName(user.getUsername())
                .withDisplayName(user.getDisplayName())
                .withIsActive(user.isActive())
                .withEmail(user.getEmail());

        // Every membership field is copied from the doc. For example, a doc whose getToDate() is
        // null gives a row ending on 9999-12-31.
        if (membershipDoc != null) {
            rowBuilder.withRoleName(membershipDoc.getTeamRoleName())
                    .withRoleId(membershipDoc.getTeamRoleId())
                    .withTeamId(membershipDoc.getTeamId())
                    .withTeamName(membershipDoc.getTeamName())
                    .withMembershipId(membershipDoc.getMembershipId())
                    .withFromDate(membershipDoc.getFromDate())
                    .withToDate(membershipDoc.getToDate())
                    .withUniqueKey(membershipDoc.getUniqueKey());
        } else {
            // Calls both date setters with null so that they fill in the default bounds. Role,
            // team and membership fields stay null, and a user key "abc" gives the unique key
            // "00abc".
            rowBuilder
                    .withFromDate(null)
                    .withToDate(null)
                    .withUniqueKey("00" + user.getKey());
        }

        return rowBuilder.build();
    }
}
