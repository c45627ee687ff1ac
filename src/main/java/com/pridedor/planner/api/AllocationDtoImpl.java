/*
 * Immutable value holder for an allocation that implements AllocationDto. The constructor takes
 * all fifteen values at once and stores them in final fields, and every getter returns its field
 * unchanged. Equality, hashing and the string form all use the same fifteen fields, and all three
 * recurse into the parent allocation.
 */
package com.pridedor.planner.api;

import com.pridedor.jira.plan.core.api.AssigneeType;
import com.pridedor.jira.plan.core.api.PlanItemType;
import com.pridedor.jira.plan.core.api.RecurrenceRule;

import java.util.Objects;

import org.joda.time.LocalDate;

public class AllocationDtoImpl implements AllocationDto {
	private final int id;
	/**
	 * Parent allocation, or null. equals, hashCode and toString all recurse into it, so their cost
	 * grows with the length of the parent chain.
	 */
	private final AllocationDto parent;
	private final long planItemId;
	private final PlanItemType planItemType;
	private final String assigneeKey;
	private final AssigneeType assigneeType;
	private final String description;
	/**
	 * Boxed, so it can hold null, which Objects.equals and Objects.hash handle.
	 */
	private final Long secondsPerDay;
	private final boolean shouldIncludeNonWorkingDays;
	private final String creatorKey;
	private final String updaterKey;
	private final LocalDate startDate;
	private final LocalDate endDate;
	private final LocalDate recurrenceEndDate;
	private final RecurrenceRule rule;

	/**
	 * Does not validate anything. Any object argument may be null, and references are stored as
	 * given rather than copied.
	 */
	public AllocationDtoImpl(int id, AllocationDto parent, long planItemId, PlanItemType planItemType,
	                         String assigneeKey, AssigneeType assigneeType, String description, Long secondsPerDay,
	                         boolean shouldIncludeNonWorkingDays, String creatorKey, String updaterKey,
	                         LocalDate startDate, LocalDate endDate, LocalDate recurrenceEndDate, RecurrenceRule rule) {
		this.id = id;
		this.parent = parent;
		this.planItemId = planItemId;
		this.planItemType = planItemType;
		this.assigneeKey = assigneeKey;
		this.assigneeType = assigneeType;
		this.description = description;
		this.secondsPerDay = secondsPerDay;
		this.shouldIncludeNonWorkingDays = shouldIncludeNonWorkingDays;
		this.creatorKey = creatorKey;
		this.updaterKey = updaterKey;
		this.startDate = startDate;
		this.endDate = endDate;
		this.recurrenceEndDate = recurrenceEndDate;
		this.rule = rule;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public AllocationDto getParent() {
		return parent;
	}

	@Override
	public long getPlanItemId() {
		return planItemId;
	}

	@Override
	public PlanItemType getPlanItemType() {
		return planItemType;
	}

	@Override
	public String getAssigneeKey() {
		return assigneeKey;
	}

	@Override
	public AssigneeType getAssigneeType() {
		return assigneeType;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public Long getSecondsPerDay() {
		return secondsPerDay;
	}

	@Override
	public boolean shouldIncludeNonWorkingDays() {
		return shouldIncludeNonWorkingDays;
	}

	@Override
	public String getCreatorKey() {
		return creatorKey;
	}

	@Override
	public String getUpdaterKey() {
		return updaterKey;
	}

	@Override
	public LocalDate getStartDate() {
		return startDate;
	}

	@Override
	public LocalDate getEndDate() {
		return endDate;
	}

	@Override
	public LocalDate getRecurrenceEndDate() {
		return recurrenceEndDate;
	}

	@Override
	public RecurrenceRule getRule() {
		return rule;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// An instanceof check rather than a class comparison, so a subclass instance with the same
		// field values counts as equal.
		if (!(o instanceof AllocationDtoImpl)) {
			return false;
		}
		AllocationDtoImpl that = (AllocationDtoImpl) o;
		// Primitive fields such as id and planItemId are autoboxed here and compared by value. For
		// example, two objects that differ only in description give false. The parent comparison
		// calls the parent's equals, which in turn compares that parent's own parent.
		return Objects.equals(id, that.id) &&
				Objects.equals(parent, that.parent) &&
				Objects.equals(planItemId, that.planItemId) &&
				Objects.equals(planItemType, that.planItemType) &&
				Objects.equals(assigneeKey, that.assigneeKey) &&
				Objects.equals(assigneeType, that.assigneeType) &&
				Objects.equals(description, that.description) &&
				Objects.equals(secondsPerDay, that.secondsPerDay) &&
				Objects.equals(shouldIncludeNonWorkingDays, that.shouldIncludeNonWorkingDays) &&
				Objects.equals(creatorKey, that.creatorKey) &&
				Objects.equals(updaterKey, that.updaterKey) &&
				Objects.equals(startDate, that.startDate) &&
				Objects.equals(endDate, that.endDate) &&
				Objects.equals(recurrenceEndDate, that.recurrenceEndDate) &&
				Objects.equals(rule, that.rule);
	}

	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares, so equal objects get equal hash codes. The
		// parent's hash is part of it.
		return Objects.hash(id, parent, planItemId, planItemType, assigneeKey, assigneeType, description, secondsPerDay, shouldIncludeNonWorkingDays, creatorKey, updaterKey, startDate, endDate, recurrenceEndDate, rule);
	}

	@Override
	public String toString() {
		// The parent is added through its own toString, so nested parents print inline one after
		// another.
		return "AllocationDtoImpl{" +
				"id=" + id +
				", parent=" + parent +
				", planItemId=" + planItemId +
				", planItemType=" + planItemType +
				", assigneeKey=" + assigneeKey +
				", assigneeType=" + assigneeType +
				", description=" + description +
				", secondsPerDay=" + secondsPerDay +
				", shouldIncludeNonWorkingDays=" + shouldIncludeNonWorkingDays +
				", creatorKey=" + creatorKey +
				", updaterKey=" + updaterKey +
				", startDate=" + startDate +
				", endDate=" + endDate +
				", recurrenceEndDate=" + recurrenceEndDate +
				", rule=" + rule +
				'}';
	}
}
