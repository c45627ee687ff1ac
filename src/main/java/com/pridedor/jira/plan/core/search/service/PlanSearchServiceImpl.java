/*
 * Finds planned time logs in two phases. First, the translation service turns the params into a
 * TranslatedPlanSearch, which carries a query, permission sets and flags. Then the allocations
 * that match the query are fetched, narrowed by permission when the translation asks for it, and
 * each remaining allocation is expanded into plan logs using its assignee's day schedules. A
 * search the translation marks as not worth running, or a FORBIDDEN allocation lookup, yields an
 * empty list. The class holds only its three injected collaborators.
 */
package com.pridedor.jira.plan.core.search.service;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.util.ErrorCollection;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.core.userschedule.api.DaySchedule;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.AllocationService;
import com.pridedor.jira.plan.core.api.PlanItemType;
import com.pridedor.jira.plan.core.api.PlanLog;
import com.pridedor.jira.plan.core.api.PlanQuery;
import com.pridedor.jira.plan.core.search.api.PlanSearchParams;
import com.pridedor.jira.plan.core.search.api.PlanSearchService;
import com.pridedor.jira.plan.core.search.translator.PlanSearchTranslationService;
import com.pridedor.jira.plan.core.search.translator.TranslatedPlanSearch;
import com.pridedor.jira.plan.core.util.ScheduleHelper;
import com.pridedor.platform.api.service.ServiceException;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PlanSearchServiceImpl implements PlanSearchService
{

    private final AllocationService allocationService;
    private final ScheduleHelper scheduleHelper;
    private final PlanSearchTranslationService searchTranslationService;

    @Autowired
    public PlanSearchServiceImpl(
            AllocationService allocationService, ScheduleHelper scheduleHelper, PlanSearchTranslationService searchTranslationService)
    {
        this.allocationService = allocationService;
        this.scheduleHelper = scheduleHelper;
        this.searchTranslationService = searchTranslationService;
    }

    @Override
    public List<PlanLog> findPlanLogs(final PlanSearchParams searchParams)
    {
        TranslatedPlanSearch planSearch = searchTranslationService.translateSearch(searchParams);
        // The translation clears this flag when a translator found that nothing can match, for
        // example an empty team or no visible projects, so allocations are not queried at all.
        if (!planSearch.isShouldSearch())
        {
            return Lists.newArrayList();
        }
        return getPlanLogs(planSearch);
    }

    private List<PlanLog> getPlanLogs(TranslatedPlanSearch planSearch)
    {
        List<PlanLog> planLogs = Lists.newArrayList();
        PlanQuery query = planSearch.getPlanQuery();
        ServiceOutcome<Set<Allocation>> allocationOutcome = allocationService.getAllocations(query);
        // Tested before ServiceException.check so that a permission refusal ends in an empty list;
        // any other invalid outcome is left to that check.
        if (isForbidden(allocationOutcome))
        {
            return planLogs;
        }
        ServiceException.check(allocationOutcome);
        Set<Allocation> filteredAllocations = filterAllocations(planSearch, allocationOutcome.get());

        if (CollectionUtils.isNotEmpty(filteredAllocations))
        {
            // Schedules are loaded only for the users needed: the query's assignee keys when it
            // sets any, otherwise the distinct assignees of the kept allocations. An empty
            // allocation set skips all schedule lookups.
            Collection<String> assigneeKeys = CollectionUtils.isNotEmpty(query.getAssigneeKeys())? query.getAssigneeKeys() : getAssigneeKeysFromAllocations(filteredAllocations);
            Map<String, List<DaySchedule>> userSchedulesMap =
                    scheduleHelper.getUserScheduleMap(assigneeKeys, query.getDateRange());

            long defaultWorkingSecondsPerDay = scheduleHelper.getDefaultWorkingSecondsPerDay();

            for (Allocation allocation : filteredAllocations)
            {
                // If an assignee has no entry in the schedule map, get yields null, and that null
                // is what the allocation receives together with the default seconds per day.
                planLogs.addAll(allocation.getPlanLogs(userSchedulesMap.get(allocation.getAssigneeKey()), defaultWorkingSecondsPerDay));
            }
        }

        return planLogs;
    }

    /**
     * Returns true if the service outcome is invalid because of a FORBIDDEN reason
     */
    private static boolean isForbidden(ServiceOutcome serviceOutcome)
    {
        // A valid outcome never counts as forbidden, whatever its error collection holds.
        return !serviceOutcome.isValid() && serviceOutcome.getErrorCollection().getReasons().contains(ErrorCollection.Reason.FORBIDDEN);
    }


    /**
     * When no further filtering is needed, the set from the outcome itself is returned rather than
     * a copy. Otherwise a new HashSet holds only the allocations that pass
     * shouldIncludeAllocation.
     */
    private Set<Allocation> filterAllocations(TranslatedPlanSearch planSearch, Set<Allocation> allocations)
    {
        Set<Allocation> filteredAllocations = Sets.newHashSet();

        if(planSearch.isFurtherFilteringNeeded())
        {
            for(Allocation allocation : allocations)
            {
                if(shouldIncludeAllocation(allocation, planSearch))
                {
                    filteredAllocations.add(allocation);
                }
            }
        }else
        {
            filteredAllocations = allocations;
        }
        return filteredAllocations;
    }

    private boolean shouldIncludeAllocation(Allocation allocation, TranslatedPlanSearch planSearch)
    {
        // An allocation is kept if any one test holds. For example, another user's allocation on
        // project 10 is kept when the permitted project ids contain 10.
        return allocation.getAssigneeKey().equals(planSearch.getUserKey())
                || isProjectWithPermission(allocation, planSearch)
                || isIssueWithPermission(allocation, planSearch);
    }

    private boolean isProjectWithPermission(Allocation allocation, TranslatedPlanSearch planSearch)
    {
        return allocation.getPlanItemType() == PlanItemType.PROJECT && planSearch.getPermittedProjectIds().contains(allocation.getPlanItemId());
    }

    private boolean isIssueWithPermission(Allocation allocation, TranslatedPlanSearch planSearch)
    {
        // When issue-level filtering is off, every issue allocation passes; otherwise its plan
        // item id must be among the permitted issue ids.
        return allocation.getPlanItemType() == PlanItemType.ISSUE && (!planSearch.isFurtherFilteringNeededOnIssues() || planSearch.getPermittedIssueIds()
                .contains(allocation.getPlanItemId()));
    }

    /**
     * The set removes duplicates, so each assignee's schedule is requested once.
     */
    private Collection<String> getAssigneeKeysFromAllocations(Collection<Allocation> allocations)
    {
        Set<String> assigneeKeys = Sets.newHashSet();
        for (Allocation allocation : allocations)
        {
            assigneeKeys.add(allocation.getAssigneeKey());
        }
        return assigneeKeys;
    }
}
