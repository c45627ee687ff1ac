/*
 * Holds one allocation's export values and renders each one as display text for a CSV cell.
 * Setters take raw typed values, and every getter except getAllocation returns a String, with ""
 * for a missing value, so exporters and the sorter can join and compare cells without null checks.
 * Several getters reshape values: end dates are shown one day earlier, hours come from seconds,
 * and the recurrence and reflection cells depend on other fields.
 */
package com.pridedor.jira.plan.core.export;

import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.AssigneeType;
import com.pridedor.jira.plan.core.api.PlanItemType;
import com.pridedor.jira.plan.core.api.RecurrenceRule;
import com.pridedor.jira.plan.core.api.ScopeType;

import org.apache.commons.lang.BooleanUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.springframework.stereotype.Component;

@Component
public class AllocationExportRow {

  /**
   * The allocation is kept next to the flattened fields, and only getAllocation reads it back.
   */
  private Allocation allocation;
  private String assigneeDisplayName;
  private Double plannedHours;
  private Integer allocationId;
  private String projectKey;
  private String planItemKey;
  private String planItemName;
  private String planItemSummary;
  private String description;
  private Long planItemId;
  private PlanItemType planItemType;
  private String teamIdOrUserName;
  private AssigneeType assigneeType;

  @Deprecated
  private Double commitment;
  /**
   * The value is stored in seconds, and getHoursPerDay converts it to hours.
   */
  private Long secondsPerDay;
  private Boolean includeNonWorkingDays;
  private LocalDate startDate;
  /**
   * Both end dates are stored one day past the last day that is exported, and getEnd and
   * getRecurrenceEndDate each subtract that day.
   */
  private LocalDate endDate;
  private Boolean isRecurring;
  private RecurrenceRule recurrenceRule;
  private LocalDate recurrenceEndDate;
  private Boolean isReflected;
  /**
   * Only the parent allocation's id is kept, and setParentId(Allocation) fills it.
   */
  private Integer parentId;
  private Long scopeId;
  private ScopeType scopeType;
  private DateTime createdAt;
  private String createdBy;
  private DateTime lastUpdatedAt;
  private String lastUpdatedBy;
  private String teamName;
  private String userRole;

  public void setAllocation(Allocation allocation) {
    this.allocation = allocation;
  }

  public void setAllocationId(Integer id) {
    this.allocationId = id;
  }

  public void setPlanItemId(Long id) {
    this.planItemId = id;
  }

  public void setPlanItemKey(String planItemKey) {
    this.planItemKey = planItemKey;
  }

  public void setPlanItemName(String planItemName) {
    this.planItemName = planItemName;
  }

  public void setPlanItemType(PlanItemType type) {
    this.planItemType = type;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setAssigneeDisplayName(String displayName) {
    this.assigneeDisplayName = displayName;
  }

  public void setTeamIdOrUserName(String key) {
    this.teamIdOrUserName = key;
  }

  public void setAssigneeType(AssigneeType type) {
    this.assigneeType = type;
  }

  public void setPlannedHours(Double hours) {
    this.plannedHours = hours;
  }

  @Deprecated
  public void setCommitment(Double commitment) {
    this.commitment = commitment;
  }

  public void setSecondsPerDay(Long secondsPerDay) {
    this.secondsPerDay = secondsPerDay;
  }

  public void setIncludeNonWorkingDays(Boolean includeNonWorkingDays) {
    this.includeNonWorkingDays = includeNonWorkingDays;
  }

  public void setStartDate(LocalDate startDate) {
    this.startDate = startDate;
  }

  public void setEndDate(LocalDate endDate) {
    this.endDate = endDate;
  }

  public void setIsRecurring(Boolean isRecurring) {
    this.isRecurring = isRecurring;
  }

  public void setRecurrenceRule(RecurrenceRule rule) {
    this.recurrenceRule = rule;
  }

  public void setRecurrenceEndDate(LocalDate date) {
    this.recurrenceEndDate = date;
  }

  public void setIsReflected(Boolean isReflected) {
    this.isReflected = isReflected;
  }

  /**
   * A null parent clears the id, so getParentAllocationId then exports "". The sorter matches that
   * value against a parent row's getAllocationId.
   */
  public void setParentId(Allocation parent) {
    this.parentId = parent != null ? parent.getId() : null;
  }

  public void setScopeType(ScopeType type) {
    this.scopeType = type;
  }

  public void setScopeId(Long id) {
    this.scopeId = id;
  }

  public void setCreatedDate(DateTime dateTime) {
    this.createdAt = dateTime;
  }

  public void setCreatedBy(String user) {
    this.createdBy = user;
  }

  public void setLastUpdatedDate(DateTime dateTime) {
    this.lastUpdatedAt = dateTime;
  }

  public void setLastUpdatedBy(String user) {
    this.lastUpdatedBy = user;
  }

  public void setProjectKey(String projectKey) {
    this.projectKey = projectKey;
  }

  public void setPlanItemSummary(String planItemSummary) {
    this.planItemSummary = planItemSummary;
  }

  public void setTeamName(String teamName) {
    this.teamName = teamName;
  }

  public void setUserRole(String userRole) {
    this.userRole = userRole;
  }

  public Allocation getAllocation() {
    return allocation;
  }

  /**
   * An id of 0 is exported as "", the same as a missing id.
   */
  public String getAllocationId() {
    return allocationId != null && allocationId != 0 ? allocationId.toString() : "";
  }

  public String getPlanItemId() {
    return planItemId != null ? planItemId.toString() : "";
  }

  public String getPlanItemType() {
    return planItemType != null ? planItemType.getValue() : "";
  }

  public String getPlanItemKey() {
    return planItemKey != null ? planItemKey : "";
  }

  public String getPlanItemName() {
    return planItemName != null ? planItemName : "";
  }

  public String getDescription() {
    return description != null ? description : "";
  }

  public String getAssigneeDisplayName() {
    return assigneeDisplayName != null ? assigneeDisplayName : "";
  }

  public String getTeamIdOrUserName() {
    return teamIdOrUserName != null ? teamIdOrUserName : "";
  }

  /**
   * Exports the enum's value text, not its name. TypeComparator compares this text with "team".
   */
  public String getAssigneeType() {
    return assigneeType != null ? assigneeType.getValue() : "";
  }

  /**
   * Uses the Double's own toString, so 7.5 gives "7.5" and 8 gives "8.0".
   */
  public String getPlannedHours() {
    return plannedHours != null ? plannedHours.toString() : "";
  }

  @Deprecated
  public String getCommitment() {
    return commitment != null ? commitment.toString() : "";
  }

  /**
   * Divides by 3600.0 to get fractional hours, so 28800 seconds gives "8.0" and 27000 gives "7.5".
   */
  public String getHoursPerDay() {
    return secondsPerDay != null ? Double.toString(secondsPerDay / 3600.0) : "";
  }

  /**
   * BooleanUtils gives "true" or "false" here.
   */
  public String getIncludeNonWorkingDays() {
    return includeNonWorkingDays != null ? BooleanUtils.toStringTrueFalse(includeNonWorkingDays) : "";
  }

  /**
   * Produces year-month-day text from LocalDate.toString, which dateComparison parses back.
   */
  public String getStart() {
    return startDate != null ? startDate.toString() : "";
  }

  /**
   * Shows the day before the stored end, so a stored end on the 11th exports the 10th.
   */
  public String getEnd() {
    return endDate != null ? endDate.minusDays(1).toString() : "";
  }

  /**
   * Gives "true", "false" or "". The sorter treats only "false" as non-recurring, so a row with no
   * flag is grouped with the recurring rows.
   */
  public String getIsRecurring() {
    return isRecurring != null ? isRecurring.toString() : "";
  }

  public String getRecurrenceRule() {
    // The rule is only exported for rows whose isRecurring is false, and a null isRecurring exports
    // no rule. The sorter depends on these rows
    // giving "NEVER" or another rule value to decide whether to attach children.
    return recurrenceRule != null && BooleanUtils.isFalse(isRecurring) ? recurrenceRule.getValue() : "";
  }

  /**
   * Exported only for recurring rows whose rule is not NEVER, which includes a null rule, and it
   * is moved back one day like getEnd.
   */
  public String getRecurrenceEndDate() {
    return recurrenceEndDate != null && isRecurring != null && isRecurring && recurrenceRule != RecurrenceRule.NEVER
        ? recurrenceEndDate.minusDays(1).toString() : "";
  }

  /**
   * This is not a boolean cell: a reflected row exports its scope id, so a scopeId of 42 gives
   * "42", and a non-reflected or unflagged row gives "".
   */
  public String getIsReflected() {
    return isReflected != null && isReflected ? this.getScopeId() : "";
  }

  public String getParentAllocationId() {
    return parentId != null ? parentId.toString() : "";
  }

  public String getScopeType() {
    return scopeType != null ? scopeType.getValue() : "";
  }

  public String getScopeId() {
    return scopeId != null ? scopeId.toString() : "";
  }

  /**
   * Drops the time and keeps the date part in the DateTime's own zone.
   */
  public String getCreatedDate() {
    return createdAt != null ? createdAt.toLocalDate().toString() : "";
  }

  public String getCreatedBy() {
    return createdBy != null ? createdBy : "";
  }

  public String getLastUpdatedDate() {
    return lastUpdatedAt != null ? lastUpdatedAt.toLocalDate().toString() : "";
  }

  public String getLastUpdatedBy() {
    return lastUpdatedBy != null ? lastUpdatedBy : "";
  }

  public String getProjectKey() {
    return projectKey != null ? projectKey : "";
  }

  public String getPlanItemSummary() {
    return planItemSummary != null ? planItemSummary : "";
  }

  public String getTeamName() {
    return teamName != null ? teamName : "";
  }

  public String getUserRole() {
    return userRole != null ? userRole : "";
  }

}
