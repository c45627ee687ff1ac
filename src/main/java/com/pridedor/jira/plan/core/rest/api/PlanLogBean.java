/*
 * Flattens a PlanLog into strings and numbers for REST output, attaching a PlanItemBean and a
 * PlanApprovalBean that the caller has already built. Dates and times are turned into text once,
 * in the constructor, so every getter just returns a stored value.
 */
package com.pridedor.jira.plan.core.rest.api;

import com.pridedor.jira.plan.core.api.PlanItemType;
import com.pridedor.jira.plan.core.api.PlanLog;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class PlanLogBean {
    @XmlAttribute private int allocationId;
    @XmlAttribute private String assignee;
    @XmlAttribute private long planItemId;
    @XmlAttribute private PlanItemType planItemType;
    @XmlElement private PlanItemBean planItemInfo;
    @XmlAttribute private String planDescription;
    @XmlAttribute private String day;
    @XmlAttribute private double timePlannedSeconds;
    @XmlAttribute private Long secondsPerDay;
    @XmlAttribute private boolean includeNonWorkingDays;
    @XmlAttribute private String planCreator;
    @XmlAttribute private String dateCreated;
    @XmlAttribute private String dateUpdated;
    @XmlAttribute private String planStart;
    @XmlAttribute private String planStartTime;
    @XmlAttribute private String planEnd;
    @XmlElement private PlanApprovalBean planApproval;

    public PlanLogBean() {
    }

    /**
     * A null planLog leaves every field at its default (zero, false or null) and also drops the
     * item and approval arguments, because the method returns before assigning them.
     */
    public PlanLogBean(PlanLog planLog, PlanItemBean planItemInfo, PlanApprovalBean approvalBean) {
        if (planLog == null) {
            return;
        }
        this.allocationId = planLog.getAllocationId();
        this.assignee = planLog.getAssignee();
        this.planItemId = planLog.getPlanItemId();
        this.planItemType = planLog.getPlanItemType();
        this.planItemInfo = planItemInfo;
        this.planDescription = planLog.getPlanDescription();
        // Each nullable date is checked before formatting with the yyyy-MM-dd pattern; a missing
        // value becomes null rather than raising an error.
        this.day = planLog.getDay() != null ? planLog.getDay().toString("yyyy-MM-dd") : null;
        this.timePlannedSeconds = planLog.getTimePlannedSeconds();
        this.secondsPerDay = planLog.getSecondsPerDay();
        this.includeNonWorkingDays = planLog.isIncludeNonWorkingDays();
        this.planCreator = planLog.getPlanCreator();
        this.dateCreated = planLog.getCreatedAt() != null ? planLog.getCreatedAt().toString("yyyy-MM-dd") : null;
        this.dateUpdated = planLog.getUpdatedAt() != null ? planLog.getUpdatedAt().toString("yyyy-MM-dd") : null;
        this.planStart = planLog.getPlanStart() != null ? planLog.getPlanStart().toString("yyyy-MM-dd") : null;
        // Keeps only hours and minutes on a 24-hour clock, so any seconds in the start time are
        // dropped.
        this.planStartTime = planLog.getPlanStartTime() != null ? planLog.getPlanStartTime().toString("HH:mm") : null;
        // Unlike planStart, the end is moved back one day before formatting, so a log whose stored
        // start and end are one day apart reports the same day in both fields.
        this.planEnd = planLog.getPlanEnd() != null ? planLog.getPlanEnd().minusDays(1).toString("yyyy-MM-dd") : null;
        this.planApproval = approvalBean;
    }

    public int getAllocationId() { return allocationId; }
    public String getAssignee() { return assignee; }
    public long getPlanItemId() { return planItemId; }
    public PlanItemBean getPlanItemInfo() { return planItemInfo; }
    public String getPlanDescription() { return planDescription; }
    public String getDay() { return day; }
    public String getPlanCreator() { return planCreator; }
    public double getTimePlannedSeconds() { return timePlannedSeconds; }
    public Long getSecondsPerDay() { return secondsPerDay; }
    public boolean isIncludeNonWorkingDays() { return includeNonWorkingDays; }
    public String getDateCreated() { return dateCreated; }
    public String getDateUpdated() { return dateUpdated; }
    public String getPlanStart() { return planStart; }
    public String getPlanStartTime() { return planStartTime; }
    public String getPlanEnd() { return planEnd; }
    public PlanApprovalBean getPlanApproval() { return planApproval; }
}
