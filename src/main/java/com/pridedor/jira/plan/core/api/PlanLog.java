/*
 * Holds the planned time for a single day of one allocation, together with a copy of that
 * allocation's settings. Instances come from the nested Builder: withAllocation fills the
 * allocation-wide fields, while withDay and withTimePlannedSeconds set the per-day values.
 * PlanDaySchedule reads getDay and getTimePlannedSeconds to total planned time and availability
 * from today onward. No setters are provided, so a built log keeps its values.
 */
package com.pridedor.jira.plan.core.api;

import com.pridedor.jira.plan.core.approvals.PlanApproval;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class PlanLog {
    private int allocationId;
    private String assignee;
    private long planItemId;
    private PlanItemType planItemType;
    private String planDescription;
    private LocalDate day;
    /**
     * A double, so fractional seconds are kept when these values are summed.
     */
    private double timePlannedSeconds;
    /**
     * Boxed, so it can be null when unset, unlike the primitive fields, which default to 0 or
     * false.
     */
    private Long secondsPerDay;
    private boolean includeNonWorkingDays;
    private String planCreator;
    private DateTime createdAt;
    private DateTime updatedAt;
    private LocalDate planStart;
    private LocalTime planStartTime;
    private LocalDate planEnd;
    /**
     * A reference taken from the builder, so the same PlanApproval object may be shared by several
     * logs.
     */
    private PlanApproval planApproval;


    /**
     * Leaves every field at its default: null references, 0 for numbers and false for
     * includeNonWorkingDays.
     */
    public PlanLog() {
    }

    /**
     * Copies each builder field at build time, so builder calls made after build do not change
     * this instance.
     */
    public PlanLog(Builder builder) {
        this.allocationId = builder.allocationId;
        this.assignee = builder.assignee;
        this.planItemId = builder.planItemId;
        this.planItemType = builder.planItemType;
        this.planDescription = builder.planDescription;
        this.day = builder.day;
        this.timePlannedSeconds = builder.timePlannedSeconds;
        this.secondsPerDay = builder.secondsPerDay;
        this.includeNonWorkingDays = builder.includeNonWorkingDays;
        this.planCreator = builder.planCreator;
        this.createdAt = builder.createdAt;
        this.updatedAt = builder.updatedAt;
        this.planStart = builder.planStart;
        this.planStartTime = builder.planStartTime;
        this.planEnd = builder.planEnd;
        this.planApproval = builder.planApproval;
    }

    public int getAllocationId() {
        return allocationId;
    }

    public String getAssignee() {
        return assignee;
    }

    public PlanItemType getPlanItemType() {
        return planItemType;
    }

    public long getPlanItemId() {
        return planItemId;
    }

    public String getPlanDescription() {
        return planDescription;
    }

    /**
     * PlanDaySchedule calls isBefore on this value, so any log passed there must have its day set.
     */
    public LocalDate getDay() {
        return day;
    }

    public String getPlanCreator() {
        return planCreator;
    }

    public double getTimePlannedSeconds() {
        return timePlannedSeconds;
    }

    public Long getSecondsPerDay() {
        return secondsPerDay;
    }

    public boolean isIncludeNonWorkingDays() {
        return includeNonWorkingDays;
    }

    public DateTime getCreatedAt() {
        return createdAt;
    }

    public DateTime getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Start of the whole allocation, which is separate from the single day this log covers.
     */
    public LocalDate getPlanStart() {
        return planStart;
    }

    public LocalTime getPlanStartTime() {
        return planStartTime;
    }

    /**
     * End of the whole allocation, unlike day, which is the one date this log covers.
     */
    public LocalDate getPlanEnd() {
        return planEnd;
    }

    public PlanApproval getPlanApproval() {
        return planApproval;
    }

    /**
     * Fluent builder: each with method sets one or more fields and returns the same builder for
     * chaining, and any field left unset keeps its default.
     */
    public static class Builder {
        private int allocationId;
        private String assignee;
        private long planItemId;
        private PlanItemType planItemType;
        private String planDescription;
        private LocalDate day;
        private double timePlannedSeconds;
        private Long secondsPerDay;
        private boolean includeNonWorkingDays;
        private String planCreator;
        private DateTime createdAt;
        private DateTime updatedAt;
        private LocalDate planStart;
        private LocalTime planStartTime;
        private LocalDate planEnd;
        private PlanApproval planApproval;


        /**
         * Private, so aPlanLog is the only way to obtain a builder.
         */
        private Builder() {
        }

        public static Builder aPlanLog() {
            return new Builder();
        }

        public Builder withAllocationId(int allocationId) {
            this.allocationId = allocationId;

            return this;
        }

        public Builder withAssignee(String assignee) {
            this.assignee = assignee;

            return this;
        }

        public Builder withPlanItemId(long planItemId) {
            this.planItemId = planItemId;

            return this;
        }

        public Builder withPlanItemType(PlanItemType type) {
            this.planItemType = type;

            return this;
        }

        public Builder withPlanApproval(PlanApproval approval) {
            this.planApproval = approval;

            return this;
        }

        public Builder withDay(LocalDate day) {
            this.day = day;

            return this;
        }

        /**
         * Stored as given, with no check on sign or range.
         */
        public Builder withTimePlannedSeconds(double timePlannedSeconds) {
            this.timePlannedSeconds = timePlannedSeconds;

            return this;
        }

        /**
         * Copies fourteen allocation fields but not day or timePlannedSeconds, which must be set
         * separately. Call order matters: calling it after withAssignee, withAllocationId,
         * withPlanItemId, withPlanItemType or withPlanApproval overwrites those values. The
         * allocation must not be null, because its getters are called directly.
         */
        public Builder withAllocation(Allocation allocation) {
            this.allocationId = allocation.getId();
            this.assignee = allocation.getAssigneeKey();
            this.planItemId = allocation.getPlanItemId();
            this.planItemType = allocation.getPlanItemType();
            this.planDescription = allocation.getDescription();
            this.planCreator = allocation.getCreatedBy();
            this.createdAt = allocation.getCreatedAt();
            this.updatedAt = allocation.getUpdatedAt();
            this.planStart = allocation.getStartDate();
            this.planStartTime = allocation.getStartTimePerDay();
            this.planEnd = allocation.getEndDate();
            this.secondsPerDay = allocation.getSecondsPerDay();
            this.includeNonWorkingDays = allocation.isIncludeNonWorkingDays();
            this.planApproval = allocation.getPlanApproval();

            return this;
        }

        /**
         * Each call creates a new PlanLog from the current builder state, so one builder can
         * produce a log per day by changing withDay and withTimePlannedSeconds between builds.
         */
        public PlanLog build() {
            return new PlanLog(this);
        }
    }
}
