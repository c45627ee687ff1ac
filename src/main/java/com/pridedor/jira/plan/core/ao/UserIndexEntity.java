/*
 * Maps one row of the USER_INDEX table through ActiveObjects schema annotations. Each row links a
 * user to a role, a team and a membership over a from-to date range. The nested Columns enum
 * supplies column names as plain identifiers, which UserIndexAOQuery writes straight into its SQL.
 */
package com.pridedor.jira.plan.core.ao;

import com.pridedor.folio.model.Entity;

import java.util.Date;

import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

/**
 * Entity class which represents the index structure of an user within users, teams, roles, etc
 */
@Table("USER_INDEX")
public interface UserIndexEntity extends Entity {
    /**
     * Indexed and required, so lookups by this key can use the index and each row must have one.
     */
    @Indexed
    @NotNull
    String getUniqueKey();

    void setUniqueKey(String uniqueKey);

    @Indexed
    @NotNull
    String getUserKey();

    void setUserKey(String key);

    @NotNull
    String getUserName();

    void setUserName(String name);

    @NotNull
    String getDisplayName();

    void setDisplayName(String displayName);

    boolean isActive();

    void setActive(boolean active);

    String getEmail();

    void setEmail(String email);

    /**
     * Role and team ids may be null, and a query filter on them cannot match a row where they are
     * unset.
     */
    @Indexed
    Integer getRoleId();

    void setRoleId(Integer roleId);

    String getRoleName();

    void setRoleName(String roleName);

    @Indexed
    Integer getTeamId();

    void setTeamId(Integer teamId);

    String getTeamName();

    void setTeamName(String teamName);

    /**
     * Both dates are required, because the overlap filter compares each of them.
     */
    @Indexed
    @NotNull
    Date getFromDate();

    void setFromDate(Date fromDate);

    @Indexed
    @NotNull
    Date getToDate();

    void setToDate(Date toDate);

    Integer getMembershipId();

    void setMembershipId(Integer membershipId);


    /**
     * UserIndexAOQuery uses these names as column identifiers in raw SQL, so renaming a constant
     * changes the SQL it emits.
     */
    enum Columns {
        ID,
        UNIQUE_KEY,
        USER_KEY,
        USER_NAME,
        DISPLAY_NAME,
        ACTIVE,
        EMAIL,
        ROLE_ID,
        ROLE_NAME,
        TEAM_ID,
        TEAM_NAME,
        FROM_DATE,
        TO_DATE,
        MEMBERSHIP_ID;
    }
}
