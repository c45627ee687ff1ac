/*
 * Active Objects entity interface for the POSITION table; each getter and setter pair maps to a
 * column, and the library supplies the implementation. It adds position columns to those of
 * ExpenditureAO. @Preload has the position's columns loaded eagerly with each query.
 */
package com.pridedor.folio.model.expense;

import com.pridedor.folio.model.customfield.CustomPositionFieldValueAO;
import com.pridedor.folio.model.member.AllocationAO;
import com.pridedor.folio.model.member.WageAO;
import com.pridedor.folio.model.member.WorkedHoursAO;

import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

@Table("POSITION")
@Preload
public interface PositionAO extends ExpenditureAO {
    /**
     * Column names for building queries against this table.
     */
    String EFFORT = "EFFORT";
    String MEMBER = "MEMBER";
    String OT_RULE_ID = "OTRULE_ID";
    String SYNCHED_WITH_JIRA = "SYNCHED_WITH_JIRA";
    String APPLY_USER_RATES = "APPLY_USER_RATES";
    String HOLIDAY_SCHEME_ID = "HOLIDAY_SCHEME_ID";
    String WORKLOAD_SCHEME_ID = "WORKLOAD_SCHEME_ID";
    String EXTERNAL_TEAM_MEMBER_ID = "EXTERNAL_TEAM_MEMBER_ID";
    String EXTERNAL_TEAM_ID = "EXTERNAL_TEAM_ID";
    String TEAM_ROLE_ID = "TEAM_ROLE_ID";

    /**
     * Fixed frequency for positions: hourly.
     */
    Frequency FREQUENCY = Frequency.HOURLY;

    Long getEffort();

    void setEffort(Long effort);

    /**
     * Indexed, so lookups of positions by member go through a database index.
     */
    @Indexed
    String getMember();

    void setMember(String member);

    boolean isSynchedWithJIRA();

    void setSynchedWithJIRA(boolean synchedWithJIRA);

    boolean isApplyUserRates();

    void setApplyUserRates(boolean applyUserRates);

    OTRuleAO getOTRule();

    void setOTRule(OTRuleAO otRule);

    Integer getHolidaySchemeId();

    void setHolidaySchemeId(Integer holidaySchemeId);

    Integer getWorkloadSchemeId();

    void setWorkloadSchemeId(Integer workloadSchemeId);

    Integer getExternalTeamMemberId();

    void setExternalTeamMemberId(Integer externalTeamMemberId);

    Integer getExternalTeamId();

    void setExternalTeamId(Integer externalTeamId);

    Integer getTeamRoleId();
    void setTeamRoleId(Integer teamRoleId);

    /**
     * Each one-to-many getter returns the child rows that refer to this position: wages,
     * allocations, worked hours and custom field values.
     */
    @OneToMany
    WageAO[] getWages();

    @OneToMany
    AllocationAO[] getAllocations();

    @OneToMany
    WorkedHoursAO[] getWorkedHours();

    @OneToMany
    CustomPositionFieldValueAO[] getValues();
}
