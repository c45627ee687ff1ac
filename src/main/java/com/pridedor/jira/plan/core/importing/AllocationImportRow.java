/*
 * One parsed line of a plan import, held as plain mutable properties. The line's index is passed
 * up to ImportRow, and every other field starts at its Java default until a setter fills it.
 */
package com.pridedor.jira.plan.core.importing;

import com.pridedor.folio.web.rest.folio.ImportRow;
import com.pridedor.jira.plan.core.api.AssigneeType;
import com.pridedor.jira.plan.core.api.PlanItemType;
import com.pridedor.jira.plan.core.api.RecurrenceRule;

import org.joda.time.LocalDate;

/**
 * One parsed line of a plan import. The CSV columns are set by property name (the keys of
 * PlannerImportFieldEnum); a column left unmapped keeps its default.
 */
public class AllocationImportRow extends ImportRow
{
    /**
     * Left null when no column supplies it, like every object-typed field here.
     */
    private AssigneeType assigneeType;
    private String teamIdOrUserName;
    private PlanItemType planItemType;
    /**
     * A primitive long, so an unmapped column reads as 0 and cannot be told apart from an explicit
     * 0.
     */
    private long planItemId;
    private String description;
    /**
     * Joda LocalDate, so start and end carry a calendar day with no time of day or time zone.
     */
    private LocalDate startTime;
    private LocalDate endTime;
    /**
     * Double rather than double, so an unset commitment stays null and is distinguishable from
     * 0.0; the same holds for hoursPerDay.
     */
    private Double commitment;
    private Double hoursPerDay;
    /**
     * Primitive boolean, so an unmapped column means false; the same holds for recurring and
     * reflected.
     */
    private boolean includeNonWorkingDays;
    private boolean recurring;
    /**
     * Null until set, whatever recurring holds; nothing here ties the rule or recurrenceEndDate to
     * the recurring flag.
     */
    private RecurrenceRule rule;
    private LocalDate recurrenceEndDate;
    private boolean reflected;

    /**
     * The only constructor, so every row must be created with its line index.
     */
    public AllocationImportRow(int lineIndex)
    {
        super(lineIndex);
    }

    public AssigneeType getAssigneeType()
    {
        return assigneeType;
    }

    public void setAssigneeType(AssigneeType assigneeType)
    {
        this.assigneeType = assigneeType;
    }

    public String getTeamIdOrUserName()
    {
        return teamIdOrUserName;
    }

    public void setTeamIdOrUserName(String teamIdOrUserName)
    {
        this.teamIdOrUserName = teamIdOrUserName;
    }

    public PlanItemType getPlanItemType()
    {
        return planItemType;
    }

    public void setPlanItemType(PlanItemType planItemType)
    {
        this.planItemType = planItemType;
    }

    public long getPlanItemId()
    {
        return planItemId;
    }

    /**
     * Takes a primitive, so a caller holding a null Long must resolve it before calling.
     */
    public void setPlanItemId(long planItemId)
    {
        this.planItemId = planItemId;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public LocalDate getStartTime()
    {
        return startTime;
    }

    public void setStartTime(LocalDate startTime)
    {
        this.startTime = startTime;
    }

    public LocalDate getEndTime()
    {
        return endTime;
    }

    public void setEndTime(LocalDate endTime)
    {
        this.endTime = endTime;
    }

    public Double getCommitment()
    {
        return commitment;
    }

    /**
     * Accepts null, which puts the commitment back to unset.
     */
    public void setCommitment(Double commitment)
    {
        this.commitment = commitment;
    }

    public Double getHoursPerDay()
    {
        return hoursPerDay;
    }

    public void setHoursPerDay(Double hoursPerDay)
    {
        this.hoursPerDay = hoursPerDay;
    }

    public boolean isIncludeNonWorkingDays()
    {
        return includeNonWorkingDays;
    }

    public void setIncludeNonWorkingDays(boolean includeNonWorkingDays)
    {
        this.includeNonWorkingDays = includeNonWorkingDays;
    }

    public boolean isRecurring()
    {
        return recurring;
    }

    public void setRecurring(boolean recurring)
    {
        this.recurring = recurring;
    }

    public RecurrenceRule getRule()
    {
        return rule;
    }

    public void setRule(RecurrenceRule rule)
    {
        this.rule = rule;
    }

    public LocalDate getRecurrenceEndDate()
    {
        return recurrenceEndDate;
    }

    public void setRecurrenceEndDate(LocalDate recurrenceEndDate)
    {
        this.recurrenceEndDate = recurrenceEndDate;
    }

    public boolean isReflected()
    {
        return reflected;
    }

    public void setReflected(boolean reflected)
    {
        this.reflected = reflected;
    }
}
