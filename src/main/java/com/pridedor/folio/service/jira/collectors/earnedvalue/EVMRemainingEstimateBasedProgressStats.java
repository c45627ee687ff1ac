/*
 * Credits earned hours to dates one issue at a time, using the original estimate as the issue's
 * total. For issues marked as progressively completed, each remaining-estimate change is turned
 * into cumulative progress hours, and the growth since the previous change is added to
 * datedCompletedValues on that change's date. On completion, the issue's earned units minus the
 * progress already credited at completion is added on the completion date, so non-progressive
 * issues get their whole amount there.
 */
package com.pridedor.folio.service.jira.collectors.earnedvalue;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.history.ChangeItemBean;
import com.google.common.collect.Maps;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.folio.service.expense.LazyList;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import org.joda.time.LocalDate;

public class EVMRemainingEstimateBasedProgressStats extends EVMScopeProgressStats {


    public EVMRemainingEstimateBasedProgressStats(FolioUser user, Folio folio, EarnedValueResolver resolver, LazyList<Position> actualPositions, String label, JIRAService jiraService) {
        super(user, folio, resolver, actualPositions, label, jiraService);
    }

    @Override
    protected void setIssueCompletedValue(Long issueId) {
        // Stays zero for non-progressive issues, so their completion entry is the full earned
        // units sum.
        BigDecimal lastProgressInHoursAtCompletion = BigDecimal.ZERO;
        if (isProgressivelyCompleted()) {
            SortedMap<LocalDate, BigDecimal> totalProgressInHoursPerChange = getTotalProgressInHoursPerRemainingEstimateChange(issueId);
            BigDecimal lastProgressInHours = BigDecimal.ZERO;
            for (Map.Entry<LocalDate, BigDecimal> entry : totalProgressInHoursPerChange.entrySet()) {
                LocalDate changeDate = entry.getKey();
                BigDecimal progressInHoursOnChangeDate = entry.getValue();
                // Progress of 2 then 5 hours adds 2 and 3 on the two dates; a raised remaining
                // estimate makes the variation negative.
                BigDecimal progressInHoursVariationSinceLastChange = progressInHoursOnChangeDate.subtract(lastProgressInHours);

                // Adds to any value already stored for the date, so entries from other issues on
                // the same date accumulate.
                datedCompletedValues.put(changeDate, progressInHoursVariationSinceLastChange.add(datedCompletedValues.containsKey(changeDate) ? datedCompletedValues.get(changeDate) : BigDecimal.ZERO));

                // Keeps the progress of the last change dated on or before the completion date.
                if (completedDate != null && DateUtils.beforeOrEquals(completedDate, changeDate)) {
                    lastProgressInHoursAtCompletion = progressInHoursOnChangeDate;
                }
                lastProgressInHours = progressInHoursOnChangeDate;
            }
        }
        if (completedDate != null && DateUtils.beforeOrEquals(folio.getLastActiveDate(), completedDate)) {
            // With 10 earned units and 4 hours credited at completion, 6 is added on the
            // completion date.
            datedCompletedValues.put(completedDate, getEarnedUnitsSum().subtract(lastProgressInHoursAtCompletion).add(datedCompletedValues.containsKey(completedDate) ? datedCompletedValues.get(completedDate) : BigDecimal.ZERO));
        }
    }

    private SortedMap<LocalDate, BigDecimal> getTotalProgressInHoursPerRemainingEstimateChange(Long issueId) {
        SortedMap<LocalDate, BigDecimal> progressInHoursPerDay = Maps.newTreeMap();
        final Issue issue = resolver.getIssue(issueId);
        BigDecimal originalEstimate = getTotalTime(issue);


        List<ChangeItemBean> remainingEstimateChanges = resolver.getRemainingEstimateChangesForIssue(issueId);

        for (ChangeItemBean remainingEstimateChange : remainingEstimateChanges) {
            LocalDate changeDate = new LocalDate(remainingEstimateChange.getCreated());
            // Changes dated before the folio starts are moved to its start date; when several land
            // on one date, the one later in the list overwrites the others.
            changeDate = changeDate.isBefore(folio.getStartDate()) ? folio.getStartDate() : changeDate;
            if (DateUtils.beforeOrEquals(folio.getLastActiveDate(), changeDate)) {
                // A cleared remaining estimate counts as the full original estimate, meaning no
                // progress.
                BigDecimal remainingEstimateAfterChange = remainingEstimateChange.getTo() != null ? new BigDecimal(remainingEstimateChange.getTo()) : originalEstimate;
                // min caps the remaining estimate at the original, so progress never goes below
                // zero; an original of 36000 and a remaining of 18000 give 18000 seconds before
                // conversion to hours.
                BigDecimal progressInHoursAfterChange = TimeUtils.secondsToHours(originalEstimate.subtract(MathUtils.min(remainingEstimateAfterChange, originalEstimate)));
                progressInHoursPerDay.put(changeDate, progressInHoursAfterChange);
            }
        }
        return progressInHoursPerDay;
    }

    @Override
    protected BigDecimal getTotalTime(Issue issue) {
        // A missing original estimate counts as zero, so any change with a non-negative remaining
        // estimate yields zero progress.
        return issue.getOriginalEstimate() != null ? BigDecimal.valueOf(issue.getOriginalEstimate()) : BigDecimal.ZERO;
    }
}
