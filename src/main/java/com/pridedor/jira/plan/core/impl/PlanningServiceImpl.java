/*
 * Applies plan changes through AllocationService, where each ServiceOutcome is checked by
 * ServiceException before its value is used. updatePlan always takes recurrence and scope from the
 * stored allocation, then updates it. For a partial update that covers only part of the stored
 * period, the untouched parts are re-created as new allocations with their approval reset to
 * REQUESTED, and everything is returned sorted by start date. removeSingleDayFromPlan deletes,
 * shortens or splits an allocation around one day. It treats the end date as the day after the
 * last planned day.
 */
package com.pridedor.jira.plan.core.impl;

import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.collect.Lists;
import com.pridedor.core.validation.FieldValidationException;
import com.pridedor.core.view.api.DateUtils;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.AllocationService;
import com.pridedor.jira.plan.core.api.PlanUpdateParams;
import com.pridedor.jira.plan.core.api.PlanWorkflowStatus;
import com.pridedor.jira.plan.core.api.PlanningService;
import com.pridedor.jira.plan.core.approvals.PlanApproval;
import com.pridedor.platform.api.service.ServiceException;

import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PlanningServiceImpl implements PlanningService {

    private final AllocationService allocationService;

    @Autowired
    public PlanningServiceImpl(AllocationService allocationService) {
        this.allocationService = allocationService;
    }

    @Override
    public Allocation createPlan(Allocation allocation) {
        // Creation is a direct pass-through and does not split anything or apply recurrence here.
        return createAllocation(allocation);
    }

    @Override
    public List<Allocation> updatePlan(PlanUpdateParams updateParams) {
        if (updateParams == null || updateParams.getAllocation() == null) {
            throw new IllegalArgumentException("Received invalid PlanUpdateParams argument.");
        }

        Pair<LocalDate, LocalDate> affectedPeriod= getAffectedPeriod(updateParams);
        // The stored allocation is found by the id of the incoming allocation, so the incoming
        // allocation must carry the id of an existing allocation.
        Allocation oldAllocation = getAllocation(updateParams.getAllocation().getId());

        Allocation allocation = keepRecurrenceAndScope(updateParams.getAllocation(), oldAllocation);

        // Example: stored 1–31 Mar with a partial update affecting 10–20 Mar. The updated
        // allocation is saved first, then 1–10 Mar and 20–31 Mar are created from the stored
        // values. A non-partial update, or an affected period covering or missing the whole
        // allocation, updates only the one allocation.
        if (updateParams.isPartialUpdate() && (!shouldUpdateEntirePlan(affectedPeriod, oldAllocation))) {
            List<Allocation> allocations = Lists.newArrayList();
            allocations.add(updateAllocation(allocation));
            allocations.addAll(getPartsNotUpdated(affectedPeriod, oldAllocation));
            // The updated allocation and the re-created parts are returned in order of their start
            // dates.
            allocations.sort(Comparator.comparing(Allocation::getStartDate));
            return allocations;
        }
        return Lists.newArrayList(updateAllocation(allocation));
    }

    /**
     * Works out which pieces of the stored allocation lie outside the affected period. The bounds
     * of the affected period become the shared boundaries of those pieces.
     */
    private List<Allocation> getPartsNotUpdated(Pair<LocalDate,LocalDate> affectedPeriod, Allocation oldAllocation){
        LocalDate oldAllocationStart = oldAllocation.getStartDate();
        LocalDate oldAllocationEnd = oldAllocation.getEndDate();
        List<Allocation> allocations = Lists.newArrayList();

        // Strictly inside means the stored allocation keeps both a head and a tail, so two parts
        // are created.
        if(affectedPeriod.getLeft().isAfter(oldAllocationStart) && affectedPeriod.getRight().isBefore(oldAllocationEnd)) {
            allocations.add(createFromOldAllocationPart(oldAllocation, oldAllocationStart, affectedPeriod.getLeft()));
            allocations.add(createFromOldAllocationPart(oldAllocation, affectedPeriod.getRight(), oldAllocationEnd));
        } else {
            // updatePlan never reaches this branch, because shouldUpdateEntirePlan returns true
            // for the same condition.
            if (affectedPeriod.getRight().isBefore(oldAllocationStart) || affectedPeriod.getLeft().isAfter(oldAllocationEnd)) {
                throw new IllegalArgumentException();
            }
            // An affected period that overlaps the end keeps only the head. The else branch keeps
            // only the tail. A period covering the whole allocation yields an empty list.
            if (affectedPeriod.getLeft().isAfter(oldAllocationStart)) {
                allocations.add(createFromOldAllocationPart(oldAllocation, oldAllocationStart, affectedPeriod.getLeft()));
            } else if (affectedPeriod.getRight().isBefore(oldAllocationEnd)) {
                allocations.add(createFromOldAllocationPart(oldAllocation, affectedPeriod.getRight(), oldAllocationEnd));
            }
        }

        return allocations;
    }

    /**
     * Copies every value of the stored allocation, then replaces the date range. Any approval is
     * copied with status REQUESTED and passed to createAllocationWithFixedApproval rather than
     * createAllocation.
     */
    private Allocation createFromOldAllocationPart(Allocation oldAllocation, LocalDate start, LocalDate end) {
        Allocation.AllocationBuilder builder = new Allocation.AllocationBuilder();
        builder.allocation(oldAllocation);
        builder.startDate(start);
        builder.endDate(end);
        if (oldAllocation.getPlanApproval() != null) {
            builder.planApproval(PlanApproval.Builder.aPlanApproval(oldAllocation.getPlanApproval())
                    .withStatus(PlanWorkflowStatus.REQUESTED).build());
        }
        return createAllocationWithFixedApproval(builder.build());
    }

    /**
     * Remove one day from the Allocation.
     *
     * Decide if we have to (a) remove the entire Allocation, (b) shorten it from the beginning or end,
     * or (c) split it in two.
     *
     * @return zero, one or two Allocations
     */
    @Override
    public List<Allocation> removeSingleDayFromPlan(int allocationId, String day) {
        // The date text is validated before any lookup, so a bad date fails with a bad request
        // even for an unknown allocation id.
        if (!DateUtils.isParsableANSIString(day)) {
            throw FieldValidationException.badRequest("date", "tempo-planning-api.validation.invalid.ansi.date.format");
        }
        Allocation allocation = getAllocation(allocationId);
        return updatePlanAfterExcludingOneDay(allocation, new LocalDate(day));
    }

    /**
     * Example: start 3 Mar and end 6 Mar, excluding 4 Mar. This is neither the first day nor the
     * last day (5 Mar), and it lies inside the range. So 3–4 Mar is updated and 5–6 Mar is
     * created.
     */
    private List<Allocation> updatePlanAfterExcludingOneDay(Allocation oldAllocation, LocalDate excludedDate) {
        Allocation newAllocation = null;
        final Allocation.AllocationBuilder builder = new Allocation.AllocationBuilder();
        if (oldAllocation.getStartDate().equals(excludedDate) && (oldAllocation.getEndDate().equals(excludedDate.plusDays(1)))) {
            // the allocation covers only the removed day, so the whole allocation is removed
            allocationService.deleteAllocation(oldAllocation.getId());
            // A deleted allocation is reported as an empty list.
            return Lists.newArrayList();
        }

        Allocation updatedAllocation;
        if (oldAllocation.getStartDate().equals(excludedDate)) {
            // removed day is the first one - start date is increased
            builder.allocation(oldAllocation).startDate(oldAllocation.getStartDate().plusDays(1));
            updatedAllocation = updateAllocation(builder.build());
        } else if (oldAllocation.getEndDate().equals(excludedDate.plusDays(1))) {
            // removed day is the last one - end date is decreased
            builder.allocation(oldAllocation).endDate(oldAllocation.getEndDate().minusDays(1));
            updatedAllocation = updateAllocation(builder.build());
        } else if (excludedDate.isAfter(oldAllocation.getStartDate()) && excludedDate.plusDays(1).isBefore(oldAllocation.getEndDate())) {
            // removed day falls within the range - the allocation is split in two
            // updating old allocation
            builder.allocation(oldAllocation).endDate(excludedDate);
            updatedAllocation = updateAllocation(builder.build());

            // creating new allocation
            builder.allocation(oldAllocation).startDate(excludedDate.plusDays(1));
            // The second half is created only after the first half has been saved with its
            // shortened end.
            newAllocation = createAllocation(builder.build());
        } else {
            // removed day is out of range
            throw FieldValidationException.badRequest("date", "tempo-planning-api.plan.allocation.error.date.range");
        }

        // The updated allocation always comes first, and any split-off allocation comes second.
        List<Allocation> allocations = Lists.newArrayList(updatedAllocation);
        if (newAllocation != null) {
            allocations.add(newAllocation);
        }
        return allocations;
    }

    /**
     * These four helpers call AllocationService, pass each outcome to ServiceException.check, and
     * only then read its value.
     */
    private Allocation getAllocation(int allocationId) {
        ServiceOutcome<Allocation> allocation = allocationService.getAllocation(allocationId);
        ServiceException.check(allocation);
        return allocation.get();
    }

    private Allocation createAllocation(Allocation allocation) {
        ServiceOutcome<Allocation> allocationOutcome = allocationService.createAllocation(allocation);
        ServiceException.check(allocationOutcome);
        return allocationOutcome.get();
    }

    private Allocation createAllocationWithFixedApproval(Allocation allocation) {
        ServiceOutcome<Allocation> allocationOutcome = allocationService.createAllocationWithFixedApproval(allocation);
        ServiceException.check(allocationOutcome);
        return allocationOutcome.get();
    }

    private Allocation updateAllocation(Allocation allocation) {
        ServiceOutcome<Allocation> allocationOutcome = allocationService.updateAllocation(allocation);
        ServiceException.check(allocationOutcome);
        return allocationOutcome.get();
    }

    /**
     * Dates and other fields come from the input, while recurrence settings and scope are
     * overwritten with the stored ones. An update therefore cannot change them.
     */
    private static Allocation keepRecurrenceAndScope(Allocation allocationInput, Allocation oldAllocation) {
        /*
         * Recurrence and scope are always taken over from the stored allocation.
         */
        return new Allocation.AllocationBuilder().allocation(allocationInput)
                .recurring(oldAllocation.isRecurring())
                .rule(oldAllocation.getRule())
                .recurrenceEndDate(oldAllocation.getRecurrenceEndDate())
                .scopeType(oldAllocation.getScopeType())
                .scopeId(oldAllocation.getScopeId())
                .build();
    }

    /**
     * Without an explicit period, the new allocation's own start and end are used. Example: an
     * input dated 5–9 Mar gives an affected period of 5–9 Mar.
     */
    private static Pair<LocalDate, LocalDate> getAffectedPeriod(PlanUpdateParams updateParams) {
        if (updateParams.getAffectedPeriodOfOldPlan() != null) {
            return updateParams.getAffectedPeriodOfOldPlan();
        }

        LocalDate startDate = updateParams.getAllocation().getStartDate();
        LocalDate endDate = updateParams.getAllocation().getEndDate();

        return Pair.of(startDate, endDate);
    }

    private static boolean shouldUpdateEntirePlan(Pair<LocalDate, LocalDate> affectedPeriod, Allocation oldAllocation) {
        // A single-day allocation has nothing to keep apart, so it is always updated whole.
        if (oldAllocation.isSingleDayAllocation()) {
            return true;
        }

        return isAffectingEntireAllocation(affectedPeriod, oldAllocation) ||
                // affected period lies entirely outside the old allocation, so the whole plan is updated
                isAffectedPeriodCompletelyOutsideOfAllocation(affectedPeriod, oldAllocation);

    }

    private static boolean isAffectedPeriodCompletelyOutsideOfAllocation(Pair<LocalDate, LocalDate> affectedPeriod, Allocation oldAllocation) {
        return affectedPeriod.getRight().isBefore(oldAllocation.getStartDate())
                || affectedPeriod.getLeft().isAfter(oldAllocation.getEndDate());
    }

    private static boolean isAffectingEntireAllocation(Pair<LocalDate, LocalDate> affectedPeriod, Allocation oldAllocation) {
        // Both bounds are inclusive. Example: stored 1–31 Mar with affected 1–31 Mar, or 28 Feb–2
        // Apr, counts as affecting the entire allocation.
        return !affectedPeriod.getLeft().isAfter(oldAllocation.getStartDate())
                && !affectedPeriod.getRight().isBefore(oldAllocation.getEndDate());
    }

}
