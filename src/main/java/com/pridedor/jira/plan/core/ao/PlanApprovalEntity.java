/*
 * Declares the ActiveObjects entity for one plan approval, stored in the WORKFLOW table and linked
 * to an allocation. It holds the status, requester, reviewer, latest action and audit fields, and
 * @Preload makes its columns load with the entity.
 */
package com.pridedor.jira.plan.core.ao;

import com.pridedor.jira.plan.core.api.PlanWorkflowStatus;
import com.pridedor.jira.plan.core.approvals.PlanApprovalAction;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Table("WORKFLOW")
@Preload
public interface PlanApprovalEntity extends Entity {

    @NotNull
    @Indexed
    AllocationEntity getAllocation();

    void setAllocation(AllocationEntity allocationEntity);

    @NotNull
    PlanWorkflowStatus getStatus();

    void setStatus(PlanWorkflowStatus status);

    @NotNull
    String getRequester();

    void setRequester(String requesterKey);

    @NotNull
    String getReviewer();

    void setReviewer(String reviewerKey);

    PlanApprovalAction getLatestAction();

    void setLatestAction(PlanApprovalAction latestAction);

    Date getUpdated();

    void setUpdated(Date timestamp);

    /**
     * There is no setter, so the creation time is written only by the DBParam passed when the row
     * is created.
     */
    Date getCreated();

    String getLastUpdatedBy();

    void setLastUpdatedBy(String lastUpdatedBy);

    /**
     * Constant names are used as column names in DBParam and query strings, so renaming one breaks
     * those lookups; ALLOCATION_ID is the column behind getAllocation.
     */
    enum Columns {
        ID,
        ALLOCATION_ID,
        STATUS,
        REQUESTER,
        REVIEWER,
        LATEST_ACTION,
        UPDATED,
        CREATED,
        LAST_UPDATED_BY
    }

}
