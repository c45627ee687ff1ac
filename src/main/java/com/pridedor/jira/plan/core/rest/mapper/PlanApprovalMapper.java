/*
 * Converts plan approvals to and from their REST beans; both input bean types are bound to the
 * allocation id the caller supplies.
 */
package com.pridedor.jira.plan.core.rest.mapper;

import com.pridedor.jira.plan.core.approvals.PlanApproval;
import com.pridedor.jira.plan.core.rest.api.PlanApprovalBean;
import com.pridedor.jira.plan.core.rest.api.PlanApprovalInputBean;

public interface PlanApprovalMapper {

    PlanApproval fromBean(PlanApprovalBean planApprovalBean, int allocationId);

    PlanApproval fromBean(PlanApprovalInputBean planApprovalBean, int allocationId);

    PlanApprovalBean toBean(PlanApproval planApproval);
}
