/*
 * Maps one row of the PLAN_ALLOCATION table through Active Objects. The plan item, scope and
 * assignee are each stored as an id or key plus a type enum, timing as start and end times with an
 * optional recurrence end date, alongside audit fields for creator and last updater. @Preload
 * makes Active Objects fetch all columns when rows load. The nested Columns enum spells out the
 * column names that hand-built query strings such as AllocationAOQuery's depend on.
 */
package com.pridedor.jira.plan.core.ao;

import com.pridedor.jira.plan.core.api.AssigneeType;
import com.pridedor.jira.plan.core.api.PlanItemType;
import com.pridedor.jira.plan.core.api.RecurrenceRule;
import com.pridedor.jira.plan.core.api.ScopeType;
import com.pridedor.platform.api.annotation.Discouraged;

import java.util.Date;

import javax.ws.rs.DefaultValue;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.OneToOne;
import net.java.ao.Preload;
import net.java.ao.schema.Default;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

/**
 * Plan allocation AO entity
 */
@Table("PLAN_ALLOCATION")
@Preload
public interface AllocationEntity extends Entity {

    /**
     * Plan item id, scope id and assignee key are the indexed lookup keys; AllocationAOQuery
     * filters on them together with their type columns, which have no index.
     */
    @Indexed @NotNull long getPlanItemId();

    void setPlanItemId(long id);

    @NotNull PlanItemType getPlanItemType();

    void setPlanItemType(PlanItemType type);

    @Indexed @NotNull long getScopeId();

    void setScopeId(long scopeId);

    @NotNull ScopeType getScopeType();

    void setScopeType(ScopeType type);

    @Indexed @NotNull String getAssigneeKey();

    void setAssigneeKey(String assigneeKey);

    @NotNull AssigneeType getAssigneeType();

    void setAssigneeType(AssigneeType type);

    @net.java.ao.schema.StringLength(-1) String getDescription();

    void setDescription(String description);

    /**
     * Commitment is nullable and marked discouraged for user plans, and the annotation names
     * secondsPerDay together with includeNonWorkingDays as its replacement.
     */
    @Discouraged(reason = "Do not use this for user-plans, only for team-plans", possibleAlternative = "secondsPerDay & includeNonWorkingDays") Double getCommitment();

    @Discouraged(reason = "Do not use this for user-plans, only for team-plans", possibleAlternative = "secondsPerDay & includeNonWorkingDays") void setCommitment(Double commitment);

    Long getSecondsPerDay();

    void setSecondsPerDay(Long secondsPerDay);

    @DefaultValue("false") boolean isIncludeNonWorkingDays();

    void setIncludeNonWorkingDays(boolean includeNonWorkingDays);

    /**
     * Only getters are declared for the creator and the creation date, unlike updatedBy and
     * updated, which also have setters.
     */
    @NotNull String getCreatedBy();

    @NotNull Date getCreated();

    @NotNull String getUpdatedBy();

    void setUpdatedBy(String updatedBy);

    @NotNull Date getUpdated();

    void setUpdated(Date updated);

    @Indexed @NotNull Date getStartTime();

    void setStartTime(Date start);

    /**
     * Five characters fit an HH:mm clock string such as the default 00:00.
     */
    @StringLength(5) @Default("00:00") String getStartClock();

    void setStartClock(String startClock);

    @Indexed @NotNull Date getEndTime();

    void setEndTime(Date end);

    Date getRecurrenceEndDate();

    void setRecurrenceEndDate(Date recurrenceEndDate);

    @NotNull RecurrenceRule getRule();

    void setRule(RecurrenceRule rule);

    /**
     * Both relations resolve through a getAllocation method on the approval entities: one approval
     * record per allocation and any number of approval log records.
     */
    @OneToOne(reverse = "getAllocation")
    PlanApprovalEntity getWorkflow();

    @OneToMany(reverse = "getAllocation")
    PlanApprovalLogEntity[] getPlanApprovalLogs();

    /**
     * The constant names must stay identical to the column names Active Objects derives from the
     * getters, because AllocationAOQuery concatenates them straight into SQL through their default
     * toString.
     */
    public enum Columns {
        ID,
        PLAN_ITEM_ID,
        PLAN_ITEM_TYPE,
        SCOPE_ID,
        SCOPE_TYPE,
        ASSIGNEE_KEY,
        ASSIGNEE_TYPE,
        DESCRIPTION,
        @Discouraged(reason = "Do not use this for user-plans, only for team-plans", possibleAlternative = "secondsPerDay & includeNonWorkingDays") COMMITMENT,
        SECONDS_PER_DAY,
        INCLUDE_NON_WORKING_DAYS,
        CREATED_BY,
        CREATED,
        UPDATED_BY,
        UPDATED,
        START_TIME,
        START_CLOCK,
        END_TIME,
        RECURRENCE_END_DATE,
        RULE
    }
}
