/*
 * Converts ActiveObjects rows into API objects: approval entities into PlanApproval, and
 * allocation entities into Allocation with their approval embedded. Both toAllocation entry points
 * end in the private builder. The approval-side one reaches the allocation through getAllocation,
 * and the allocation-side one reaches the approval through getWorkflow, which may be null. Each
 * package-visible method maps a null entity to null.
 */
package com.pridedor.jira.plan.core.ao;

import com.pridedor.core.view.api.DateUtils;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.approvals.PlanApproval;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.springframework.stereotype.Component;

@Component
public class PlanningAOMapper {

    /**
     * The actor key comes from the entity's last updater, so a newly created approval reports its
     * requester as actor.
     */
    PlanApproval toPlanApproval(PlanApprovalEntity entity) {
        if (entity == null) {
            return null;
        }
        return PlanApproval.Builder
                .aPlanApproval()
                .withId(entity.getID())
                .withAllocationId(entity.getAllocation().getID())
                .withRequesterKey(entity.getRequester())
                .withReviewerKey(entity.getReviewer())
                .withStatus(entity.getStatus())
                .withLatestAction(entity.getLatestAction())
                .withUpdated(DateUtils.toLocalDateTime(entity.getUpdated()))
                .withCreated(DateUtils.toLocalDateTime(entity.getCreated()))
                .withActorKey(entity.getLastUpdatedBy())
                .build();
    }

    Allocation toAllocation(PlanApprovalEntity entity) {
        if (entity == null) {
            return null;
        }
        // The approval is mapped first and passed in, so the allocation and its embedded approval
        // come from the same row.
        PlanApproval approval = toPlanApproval(entity);
        return toAllocation(entity.getAllocation(), approval);
    }

    Allocation toAllocation(AllocationEntity entity) {
        if (entity == null) return null;

        // An allocation with no approval yields an Allocation whose planApproval is null.
        PlanApprovalEntity planApprovalEntity = entity.getWorkflow();

        PlanApproval planApproval = planApprovalEntity == null ? null : toPlanApproval(planApprovalEntity);
        return toAllocation(entity, planApproval);
    }

    /**
     * The start clock string is parsed with the HH:mm pattern, so 09:30 becomes 09:30 local time
     * and a null clock becomes midnight. A null recurrence end date stays null, while start and
     * end times are converted directly and so must be present.
     */
    private Allocation toAllocation(AllocationEntity allocationEntity, PlanApproval planApproval) {
        return new Allocation.AllocationBuilder()
                .id(allocationEntity.getID())
                .planItemId(allocationEntity.getPlanItemId())
                .planItemType(allocationEntity.getPlanItemType())
                .scopeId(allocationEntity.getScopeId())
                .scopeType(allocationEntity.getScopeType())
                .assigneeKey(allocationEntity.getAssigneeKey())
                .assigneeType(allocationEntity.getAssigneeType())
                .description(allocationEntity.getDescription())
                .commitment(allocationEntity.getCommitment())
                .secondsPerDay(allocationEntity.getSecondsPerDay())
                .includeNonWorkingDays(allocationEntity.isIncludeNonWorkingDays())
                .createdBy(allocationEntity.getCreatedBy())
                .createdAt(DateUtils.toDateTime(allocationEntity.getCreated()))
                .updatedBy(allocationEntity.getUpdatedBy())
                .updatedAt(DateUtils.toDateTime(allocationEntity.getUpdated()))
                .startDate(LocalDate.fromDateFields(allocationEntity.getStartTime()))
                .startTimePerDay(allocationEntity.getStartClock() != null ?
                        DateTimeFormat.forPattern("HH:mm").parseLocalTime(allocationEntity.getStartClock()) : LocalTime.MIDNIGHT)
                .endDate(LocalDate.fromDateFields(allocationEntity.getEndTime()))
                .recurrenceEndDate(allocationEntity.getRecurrenceEndDate() == null ? null :
                        LocalDate.fromDateFields(allocationEntity.getRecurrenceEndDate()))
                .rule(allocationEntity.getRule())
                .planApproval(planApproval)
                .build();
    }

}
