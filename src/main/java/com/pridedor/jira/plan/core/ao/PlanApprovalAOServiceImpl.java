/*
 * Persists plan approvals through ActiveObjects, finding approval rows by their allocation's
 * ALLOCATION_ID column, and writes a history row after each create, update, reset and delete. Each
 * changing method first saves or removes the approval entity and then calls createApprovalLog with
 * the actor and action, so the history row follows the change. PlanningAOMapper turns entities
 * into API objects. Reviewer searches build a parameterised where clause whose placeholders and
 * parameter list are assembled in the same order.
 */
package com.pridedor.jira.plan.core.ao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.base.Functions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.core.query.QueryBuilder;
import com.pridedor.core.query.QueryBuilder.EqClause;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.PlanWorkflowStatus;
import com.pridedor.jira.plan.core.approvals.PlanApproval;
import com.pridedor.jira.plan.core.approvals.PlanApprovalAction;
import com.pridedor.jira.plan.core.approvals.PlanApprovalSearchParams;
import com.pridedor.jira.plan.core.util.Constants;

import java.util.Date;
import java.util.List;
import java.util.Set;

import net.java.ao.DBParam;
import net.java.ao.Query;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import static com.pridedor.jira.plan.core.ao.PlanApprovalEntity.Columns.ALLOCATION_ID;
import static com.pridedor.jira.plan.core.ao.PlanApprovalEntity.Columns.CREATED;
import static com.pridedor.jira.plan.core.ao.PlanApprovalEntity.Columns.LAST_UPDATED_BY;
import static com.pridedor.jira.plan.core.ao.PlanApprovalEntity.Columns.LATEST_ACTION;
import static com.pridedor.jira.plan.core.ao.PlanApprovalEntity.Columns.REQUESTER;
import static com.pridedor.jira.plan.core.ao.PlanApprovalEntity.Columns.REVIEWER;
import static com.pridedor.jira.plan.core.ao.PlanApprovalEntity.Columns.STATUS;
import static com.pridedor.jira.plan.core.ao.PlanApprovalEntity.Columns.UPDATED;

@Component
public class PlanApprovalAOServiceImpl implements PlanApprovalAOService {

    /**
     * Message shared by updateApproval and deleteApproval, which both throw
     * IllegalArgumentException with it when no approval row is found.
     */
    private static final String APPROVAL_NOT_FOUND = "PlanApproval not found.";

    private final ActiveObjects ao;
    private final PlanningAOMapper planningAOMapper;

    @Autowired
    public PlanApprovalAOServiceImpl(ActiveObjects ao, PlanningAOMapper planningAOMapper) {
        this.ao = ao;
        this.planningAOMapper = planningAOMapper;
    }

    /**
     * Inserts a new row with the requester also stored as last updater and created and updated
     * both set to now. The latest action is always SUBMITTED, whatever the input carries. A null
     * approval throws IllegalArgumentException before the database is touched.
     */
    @Override
    public PlanApproval createApproval(PlanApproval approval) {
        checkNull(approval);
        PlanApprovalEntity approvalEntity = ao.create(PlanApprovalEntity.class,
            new DBParam(ALLOCATION_ID.name(), approval.getAllocationId()),
            new DBParam(REQUESTER.name(), approval.getRequesterKey()),
            new DBParam(REVIEWER.name(), approval.getReviewerKey()),
            new DBParam(STATUS.name(), approval.getStatus()),
            new DBParam(LATEST_ACTION.name(), PlanApprovalAction.SUBMITTED),
            new DBParam(UPDATED.name(), new Date()),
            new DBParam(CREATED.name(), new Date()),
            new DBParam(LAST_UPDATED_BY.name(), approval.getRequesterKey())
        );
        // The history row is built from the input approval, not the saved entity, so it takes the
        // requester as actor and the input's status.
        createApprovalLog(approval, approval.getRequesterKey(), PlanApprovalAction.SUBMITTED);
        return planningAOMapper.toPlanApproval(approvalEntity);
    }

    /**
     * Finds the row by the approval's own id rather than by its allocation, and this method never
     * changes the allocation link. Requester, reviewer, status and latest action are copied from
     * the input, the updated time is reset to now and the actor becomes the last updater.
     */
    @Override
    public PlanApproval updateApproval(PlanApproval approval) {
        checkNull(approval);
        PlanApprovalEntity approvalEntity = ao.get(PlanApprovalEntity.class, approval.getId());
        if (approvalEntity == null) {
            throw new IllegalArgumentException(APPROVAL_NOT_FOUND);
        }
        approvalEntity.setRequester(approval.getRequesterKey());
        approvalEntity.setReviewer(approval.getReviewerKey());
        approvalEntity.setStatus(approval.getStatus());
        approvalEntity.setLatestAction(approval.getLatestAction());
        approvalEntity.setUpdated(new Date());
        approvalEntity.setLastUpdatedBy(approval.getActorKey());
        approvalEntity.save();
        // Logged after save with the input's latest action, so the history records the action the
        // caller supplied.
        createApprovalLog(approval, approval.getActorKey(), approval.getLatestAction());
        return planningAOMapper.toPlanApproval(approvalEntity);
    }

    /**
     * Returns false and writes nothing when the allocation has no approval or its status already
     * equals the default, so repeated resets add no history rows. Otherwise it sets the default
     * status and STATUS_RESET_BY_SYSTEM and writes one log row; the updated time is left
     * unchanged.
     */
    @Override
    public boolean resetApprovalStatus(int allocationId, String actorKey) {
        PlanApprovalEntity approvalEntity = findApprovalEntityByAllocationId(allocationId);
        if (approvalEntity == null || approvalEntity.getStatus() == Constants.DEFAULT_APPROVAL_STATUS) {
            return false;
        }
        approvalEntity.setStatus(Constants.DEFAULT_APPROVAL_STATUS);
        approvalEntity.setLatestAction(PlanApprovalAction.STATUS_RESET_BY_SYSTEM);
        approvalEntity.setLastUpdatedBy(actorKey);
        approvalEntity.save();
        // The entity is mapped after the new status is set, so the log row records the default
        // status.
        createApprovalLog(planningAOMapper.toPlanApproval(approvalEntity), actorKey, PlanApprovalAction.STATUS_RESET_BY_SYSTEM);
        return true;
    }

    /**
     * Unlike resetApprovalStatus, a missing approval is an error here and throws
     * IllegalArgumentException.
     */
    @Override
    public void deleteApproval(int allocationId, String actorKey) {
        PlanApprovalEntity approvalEntity = findApprovalEntityByAllocationId(allocationId);
        if (approvalEntity == null) {
            throw new IllegalArgumentException(APPROVAL_NOT_FOUND);
        }
        // Mapped before ao.delete, so the log still gets the requester, reviewer and allocation id
        // of the removed row.
        PlanApproval deletedApproval = planningAOMapper.toPlanApproval(approvalEntity);
        ao.delete(approvalEntity);
        createApprovalLog(deletedApproval, actorKey, PlanApprovalAction.DELETED);
    }

    /**
     * Counts rows rather than loading one; one or more matches give true.
     */
    @Override
    public boolean doesPlanApprovalExistForAllocation(int allocationId) {
        Query query = getQueryByAllocationId(allocationId);
        return ao.count(PlanApprovalEntity.class, query) > 0;
    }

    /**
     * Checks the allocation table itself, whether or not an approval exists for that allocation.
     */
    @Override
    public boolean doesAllocationExist(int allocationId) {
        AllocationEntity entity = ao.get(AllocationEntity.class, allocationId);
        return entity != null;
    }

    /**
     * Returns null when the allocation has no approval.
     */
    @Override
    public PlanApproval getPlanApproval(int allocationId) {
        PlanApprovalEntity entity = findApprovalEntityByAllocationId(allocationId);
        return entity != null ? planningAOMapper.toPlanApproval(entity) : null;
    }

    /**
     * With statuses {A, B} the clause becomes STATUS IN (?, ?) AND REVIEWER = ? with parameters
     * [A, B, reviewerKey]. Statuses are added before the reviewer key so each value lines up with
     * its placeholder. A null or empty status set leaves only the reviewer condition.
     */
    @Override
    public List<Allocation> getPlanAllocationsForReviewer(String reviewerKey, PlanApprovalSearchParams searchParams) {
        String whereClause = "";
        List<Object> queryParams = Lists.newArrayList();

        Set<PlanWorkflowStatus> statuses = searchParams.getStatuses();
        if (CollectionUtils.isNotEmpty(statuses)) {
            whereClause += STATUS.name() + " IN (" + createPlaceHolderString(statuses) + ") AND ";
            queryParams.addAll(statuses);
        }
        whereClause += REVIEWER.name() + " = ?";
        queryParams.add(reviewerKey);

        // Selects every column named in PlanApprovalEntity.Columns, joined as
        // ID,ALLOCATION_ID,...,LAST_UPDATED_BY, so the streamed entities carry every field the
        // mapper reads.
        Query query = Query.select(StringUtils.join(PlanApprovalEntity.Columns.values(), ","))
            .from(PlanApprovalEntity.class)
            .where(whereClause, queryParams.toArray());

        List<Allocation> allocations = Lists.newArrayList();
        // Each streamed row becomes an allocation with its approval embedded; the list is filled
        // inside the callback and returned after streaming ends.
        ao.stream(PlanApprovalEntity.class, query, entity -> allocations.add(planningAOMapper.toAllocation((PlanApprovalEntity) entity)));
        return allocations;
    }

    /**
     * Produces one ? per element, separated by comma and space; three statuses give ?, ?, ?.
     */
    private String createPlaceHolderString(Iterable<?> params) {
        return StringUtils.join(Iterables.transform(params, Functions.constant("?")), ", ");
    }

    /**
     * Returns the first row when several share the allocation id, and null when none do; callers
     * treat null as no approval.
     */
    private PlanApprovalEntity findApprovalEntityByAllocationId(int allocationId) {
        Query query = getQueryByAllocationId(allocationId);
        PlanApprovalEntity[] entities = ao.find(PlanApprovalEntity.class, query);
        if (entities.length == 0) {
            return null;
        }
        return entities[0];
    }

    private Query getQueryByAllocationId(int allocationId) {
        return new QueryBuilder().add(new EqClause(ALLOCATION_ID.name(), allocationId)).build();
    }

    private void checkNull(PlanApproval approval) {
        if (approval == null) {
            throw new IllegalArgumentException("PlanApproval cannot be null.");
        }
    }

    /**
     * For DELETED the status column is written as NONE; every other action copies the approval's
     * status. Allocation, reviewer and requester come from the approval, while the actor comes
     * from the caller and may differ from both.
     */
    private void createApprovalLog(PlanApproval approval, String actorKey, PlanApprovalAction action) {
        PlanWorkflowStatus status = PlanApprovalAction.DELETED == action ? PlanWorkflowStatus.NONE : approval.getStatus();
        ao.create(PlanApprovalLogEntity.class,
                new DBParam(PlanApprovalLogEntity.Columns.ALLOCATION_ID.name(), approval.getAllocationId()),
                new DBParam(PlanApprovalLogEntity.Columns.ACTOR_KEY.name(), actorKey),
                new DBParam(PlanApprovalLogEntity.Columns.REVIEWER_KEY.name(), approval.getReviewerKey()),
                new DBParam(PlanApprovalLogEntity.Columns.REQUESTER_KEY.name(), approval.getRequesterKey()),
                new DBParam(PlanApprovalLogEntity.Columns.STATUS.name(), status),
                new DBParam(PlanApprovalLogEntity.Columns.ACTION.name(), action),
                new DBParam(PlanApprovalLogEntity.Columns.CREATED.name(), new Date())
        );
    }

}
