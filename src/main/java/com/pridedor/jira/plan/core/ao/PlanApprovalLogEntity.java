/*
 * Declares the ActiveObjects entity for approval history rows. Each row is tied to an allocation
 * and records who acted, the requester and reviewer, the resulting status, the action and when it
 * happened.
 */
package com.pridedor.jira.plan.core.ao;

import com.pridedor.folio.model.Entity;
import com.pridedor.jira.plan.core.api.PlanWorkflowStatus;
import com.pridedor.jira.plan.core.approvals.PlanApprovalAction;

import java.util.Date;

import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

/**
 * History of approval actions; the approval service only creates rows here, and they are deleted
 * with their allocation.
 */
@Table("PLAN_APPROVAL_LOG")
@Preload
public interface PlanApprovalLogEntity extends Entity {

    @NotNull
    @Indexed
    AllocationEntity getAllocation();

    @NotNull
    String getActorKey();

    String getRequesterKey();

    @NotNull
    String getReviewerKey();

    @NotNull
    PlanWorkflowStatus getStatus();

    @NotNull
    PlanApprovalAction getAction();

    /**
     * The approval service's createApprovalLog never passes a COMMENT value, so the rows it writes
     * carry no comment.
     */
    @StringLength(StringLength.UNLIMITED)
    String getComment();

    @NotNull
    Date getCreated();

    /**
     * Names double as column names for DBParam. There is no ID constant, and the approval service
     * only uses these names to insert rows.
     */
    enum Columns {
        ALLOCATION_ID,
        ACTOR_KEY,
        REQUESTER_KEY,
        REVIEWER_KEY,
        STATUS,
        ACTION,
        COMMENT,
        CREATED
    }

}
