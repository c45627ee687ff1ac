/*
 * Decides whether two plan approvals match. They match when they have the same reviewer key and
 * isStatusTheSame accepts their statuses.
 */
package com.pridedor.jira.plan.core.util.comparators;

import com.google.common.collect.Lists;
import com.pridedor.jira.plan.core.api.PlanWorkflowStatus;
import com.pridedor.jira.plan.core.approvals.PlanApproval;

public class PlanApprovalComparator {
  private PlanApprovalComparator() {
    throw new IllegalStateException("Utility class");
  }

  public static boolean arePlanApprovalsTheSame(PlanApproval planApproval1, PlanApproval planApproval2) {
    return ObjectsComparator.arePropertiesEqual(planApproval1, planApproval2, Lists.newArrayList(
        PlanApproval::getReviewerKey)) && isStatusTheSame(planApproval1, planApproval2);
  }

  /**
   * A NO_CHANGE status on either side counts as a match with any other status. Two approvals are
   * also equal when both are null, while a null paired with a non-null approval never matches.
   */
  public static boolean isStatusTheSame(PlanApproval planApproval1, PlanApproval planApproval2) {
    if (planApproval1 != null && planApproval2 != null) {
      PlanWorkflowStatus status1 = planApproval1.getStatus();
      PlanWorkflowStatus status2 = planApproval2.getStatus();
      // Two different statuses that are not NO_CHANGE give false, while NO_CHANGE against any
      // status gives true.
      return status1 == status2 || PlanWorkflowStatus.NO_CHANGE == status1
          || PlanWorkflowStatus.NO_CHANGE == status2;
    } else {
      // Reached when at least one side is null, so this is true only when both are null.
      return planApproval1 == planApproval2;
    }
  }
}
