/*
 * Decides whether two Allocation objects match by passing a list of getter references to
 * ObjectsComparator.arePropertiesEqual. There are two levels: one looser check of the scheduling
 * properties, and one strict check that adds the identity and bookkeeping properties.
 */
package com.pridedor.jira.plan.core.util.comparators;

import com.google.common.collect.Lists;
import com.pridedor.jira.plan.core.api.Allocation;

public class AllocationComparator {
  private AllocationComparator() {
    throw new IllegalStateException("Utility class");
  }

  /**
   * Compares only what is planned: assignee, plan item, commitment, seconds per day, the
   * non-working-day flag, start, end and recurrence dates, start time and rule. Id, scope,
   * description, parent and the recurring and reflected flags do not count here.
   */
  public static boolean arePlansTheSame(Allocation a1, Allocation a2) {
    return ObjectsComparator.arePropertiesEqual(a1, a2, Lists.newArrayList(
        Allocation::getAssigneeKey,
        Allocation::getAssigneeType,
        Allocation::getPlanItemId,
        Allocation::getPlanItemType,
        Allocation::getCommitment,
        Allocation::getSecondsPerDay,
        Allocation::isIncludeNonWorkingDays,
        Allocation::getStartDate,
        Allocation::getStartTimePerDay,
        Allocation::getEndDate,
        Allocation::getRecurrenceEndDate,
        Allocation::getRule
    ));
  }

  /**
   * The strict check runs the scheduling check first and stops as soon as it fails.
   */
  public static boolean arePlansExactlyTheSame(Allocation a1, Allocation a2) {
    return arePlansTheSame(a1, a2) && ObjectsComparator.arePropertiesEqual(a1, a2, Lists.newArrayList(
        Allocation::getId,
        Allocation::getScopeType,
        Allocation::getScopeId,
        Allocation::getDescription,
        Allocation::getParent,
        Allocation::isRecurring,
        Allocation::isReflected
    ));
  }
}
