/*
 * Request body for creating or changing an allocation, carrying the assignee, plan item, dates as
 * strings, planned time and an optional approval request. It has no setters, so values arrive only
 * through the field annotations when the body is bound.
 */
package com.pridedor.jira.plan.core.rest.api;

import com.pridedor.jira.plan.core.api.PlanItemType;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "plan")
public class PlanBean
{

    /**
     * Reads 0 when the request carries no allocation id.
     */
    @XmlAttribute
    private int allocationId;

    @XmlAttribute
    private String assigneeKey;

    @XmlAttribute
    private String description;

    @XmlAttribute
    private String start;

    @XmlAttribute
    private String startTime;

    @XmlAttribute
    private String end;

    @XmlAttribute
    private String day;

    @XmlAttribute
    private PlanItemType planItemType;

    @XmlAttribute
    private long planItemId;

    /**
     * Like planItemId, includeNonWorkingDays and partialUpdate, this primitive reads 0 or false
     * when absent, so an absent value cannot be told apart from an explicit zero or false.
     */
    @XmlAttribute
    private long plannedSeconds;

    /**
     * A boxed Long, so unlike the primitive fields it stays null when the request omits it.
     */
    @XmlAttribute
    private Long secondsPerDay;

    @XmlAttribute
    private boolean includeNonWorkingDays;

    @XmlAttribute
    private boolean partialUpdate;

    @XmlElement
    private PlanApprovalInputBean planApproval;

    public String getAssigneeKey()
    {
        return assigneeKey;
    }

    public int getAllocationId()
    {
        return allocationId;
    }

    public String getDescription()
    {
        return description;
    }

    public String getStart()
    {
        return start;
    }

    public String getStartTime()
    {
        return startTime;
    }

    public String getEnd()
    {
        return end;
    }

    public String getDay()
    {
        return day;
    }

    public PlanItemType getPlanItemType()
    {
        return planItemType;
    }

    public long getPlanItemId()
    {
        return planItemId;
    }

    public long getPlannedSeconds()
    {
        return plannedSeconds;
    }

    public Long getSecondsPerDay()
    {
        return secondsPerDay;
    }

    public boolean isIncludeNonWorkingDays()
    {
        return includeNonWorkingDays;
    }

    public boolean isPartialUpdate()
    {
        return partialUpdate;
    }

    public PlanApprovalInputBean getPlanApproval()
    {
        return planApproval;
    }
}
