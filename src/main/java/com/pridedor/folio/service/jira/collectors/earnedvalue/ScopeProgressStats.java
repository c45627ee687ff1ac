/*
 * Collects, issue by issue, how much of a folio's scope was completed on each date, plus the total
 * scope size, using the resolver to choose the measuring field. The first getter call triggers
 * computeStatsIfRequired, which hands this object to JIRAService.computeStats; per-issue values
 * arrive through fieldData and are settled in issueComplete, which then resets the per-issue state
 * before the next issue. Completion dates come from the resolution date or, when the resolver
 * lists completion statuses, from the status history, and are clamped to the folio start date. For
 * original-estimate scope, logged work adds partial completion on its log dates.
 */
package com.pridedor.folio.service.jira.collectors.earnedvalue;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.history.ChangeItemBean;
import com.atlassian.jira.issue.worklog.Worklog;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.folio.service.expense.LazyList;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.joda.time.LocalDate;

public abstract class ScopeProgressStats extends EarnedUnitsCollector {

    protected Folio folio;
    protected String label;
    protected FolioUser user;
    /**
     * Per-issue state, cleared in issueComplete after each issue.
     */
    protected LocalDate completedDate;
    protected LazyList<Position> actualPositions;
    /**
     * Per-issue cache of logged seconds, cleared with completedDate.
     */
    protected BigDecimal timeSpent;
    /**
     * Date-ordered increments of completed scope; null means stats have not been computed yet.
     */
    protected Map<LocalDate, BigDecimal> datedCompletedValues;
    /**
     * Grows by the earned units of each issue whose measuring field has data.
     */
    protected BigDecimal totalScopeSize = BigDecimal.ZERO;

    private JIRAService jiraService;

    public ScopeProgressStats(FolioUser user, Folio folio, EarnedValueResolver resolver, LazyList<Position> actualPositions, String label,
                              JIRAService jiraService) {

        super(resolver);
        this.folio = folio;
        this.label = label;
        this.user = user;
        this.jiraService = jiraService;
        this.actualPositions = actualPositions;
    }

    public Map<LocalDate, BigDecimal> getDatedCompletedOverTime() {
        computeStatsIfRequired();
        return datedCompletedValues;
    }

    public BigDecimal getTotalScopeSize() {
        computeStatsIfRequired();
        return totalScopeSize;
    }

    /**
     * Adds up every dated increment that DateUtils.beforeOrEquals(evaluationDate, date) accepts,
     * giving the cumulative completed scope for that date.
     */
    public BigDecimal getCompletedScopeAt(LocalDate evaluationDate) {
        computeStatsIfRequired();
        BigDecimal currentCompletedScope = BigDecimal.ZERO;
        for (Map.Entry<LocalDate, BigDecimal> entry : datedCompletedValues.entrySet()) {
            LocalDate completedDate = entry.getKey();
            if (DateUtils.beforeOrEquals(evaluationDate, completedDate)) {
                currentCompletedScope = currentCompletedScope.add(entry.getValue());
            }
        }
        return currentCompletedScope;
    }

    public BigDecimal getTotalTimeSpentAt(LocalDate evaluationDate) {
        computeStatsIfRequired();
        BigDecimal totalTimeSpent = BigDecimal.ZERO;

        // The period runs from the date of epoch millisecond 1 to whichever comes first of the
        // folio end date and the evaluation date, so all worked effort up to that point is
        // included.
        Period period = new Period(new LocalDate(1L), DateUtils.earliest(folio.getEndDate(), evaluationDate));
        for (Position position : actualPositions.get()) {
            totalTimeSpent = totalTimeSpent.add(position.getEffort(period, folio).worked().getTotalEffort());
        }

        return totalTimeSpent;
    }

    @Override
    public Set<String> getFields() {
        // Adds the resolver's date field to the fields requested from the parent, when one is set.
        Set<String> fields = super.getFields();
        if (resolver.getFieldDate() != null) {
            fields.add(resolver.getFieldDate());
        }
        return fields;
    }

    @Override
    public void fieldData(Long issueId, String issueKey, String fieldName, String data) {
        // Missing values are skipped, so an issue without a resolution date keeps completedDate
        // null.
        if (data == null) {
            return;
        }
        // A resolver with a null field id never matches here, since equals(null) is false.
        if (fieldName.equals(resolver.getFieldId())) {
            super.fieldData(issueId, issueKey, fieldName, data);
            // Adds the parent's earned units sum after it has taken in this field's data.
            totalScopeSize = totalScopeSize.add(getEarnedUnitsSum());
        } else if (fieldName.equals("resolutiondate")) {
            LocalDate fieldDate = unFormatDateTime(data).toLocalDate();
            // Resolutions before the folio start are counted on the start date.
            completedDate = fieldDate.isBefore(folio.getStartDate()) ? folio.getStartDate() : fieldDate;
        }
    }

    @Override
    public void issueComplete(Long issueId, String issueKey) {
        // The completion date must be settled from the status history before the value is recorded
        // under it.
        this.adjustCompletedDateBasedOnStatusChange(issueId);
        this.setIssueCompletedValue(issueId);
        // reset totals for next issue
        setCompletedValue(BigDecimal.ZERO);
        completedDate = null;
        timeSpent = null;
    }

    /**
     * Logged work counts as partial completion only when scope is measured by original estimate.
     */
    protected boolean isProgressivelyCompleted() {
        return resolver.getFieldId().equals("timeoriginalestimate");
    }

    /**
     * Example: 8 earned units, 10000 s already logged and 10000 s still estimated give a total of
     * 20000 s; a 5000 s log records 8 × 0.25 = 2 on its date, and at completion 8 − 2 = 6 is
     * recorded, so the issue's increments add up to its full 8.
     */
    protected void setIssueCompletedValue(Long issueId) {
        BigDecimal partiallyCompleted = BigDecimal.ZERO;
        if (isProgressivelyCompleted()) {
            Issue issue = resolver.getIssue(issueId);
            BigDecimal totalEstimate = getTotalTime(issue);
            for (Worklog log : getWorklogsFor(user, issue)) {
                LocalDate logDate = new LocalDate(log.getStartDate());
                // Logs before the folio start are booked on the start date, like completion dates.
                logDate = logDate.isBefore(folio.getStartDate()) ? folio.getStartDate() : logDate;
                if (DateUtils.beforeOrEquals(folio.getLastActiveDate(), logDate)) {
                    // The ratio is capped at 1, so one log never earns more than the issue's full
                    // units.
                    BigDecimal completionLogged = getWorkProgressRatio(getEarnedUnitsSum(), totalEstimate, BigDecimal.valueOf(log.getTimeSpent()));
                    datedCompletedValues.put(logDate, completionLogged.add(datedCompletedValues.containsKey(logDate) ? datedCompletedValues.get(logDate) : BigDecimal.ZERO));
                    partiallyCompleted = partiallyCompleted.add(completionLogged);
                }
            }
        }
        // Issues with no completion date keep only their partial increments; the subtraction stops
        // the full value from being counted twice.
        if (completedDate != null && DateUtils.beforeOrEquals(folio.getLastActiveDate(), completedDate)) {
            datedCompletedValues.put(completedDate, getEarnedUnitsSum().subtract(partiallyCompleted).add(datedCompletedValues.containsKey(completedDate) ? datedCompletedValues.get(completedDate) : BigDecimal.ZERO));
        }
    }

    private BigDecimal getWorkProgressRatio(BigDecimal original, BigDecimal totalEstimate, BigDecimal timeSpent) {
        // Divides logged time by the total estimate at scale 10, caps the result at 1 and scales
        // the earned units by it.
        return MathUtils.multiply(MathUtils.min(MathUtils.divide(timeSpent, totalEstimate, 10), BigDecimal.valueOf(1)), original, 10);
    }

    protected BigDecimal getTotalTime(Issue issue) {
        // Logged time plus the issue's current estimate, or plus zero when the estimate is null.
        return getTimeSpent(issue).add(issue.getEstimate() != null ? BigDecimal.valueOf(issue.getEstimate()) : BigDecimal.ZERO);
    }

    private BigDecimal getTimeSpent(Issue issue) {
        // Computed once per issue and reused for every log; only logs that pass the
        // last-active-date check count.
        if (timeSpent == null) {
            timeSpent = BigDecimal.ZERO;
            for (Worklog worklog : getWorklogsFor(user, issue)) {
                LocalDate logDate = new LocalDate(worklog.getStartDate());
                if (DateUtils.beforeOrEquals(folio.getLastActiveDate(), logDate)) {
                    timeSpent = timeSpent.add(new BigDecimal(worklog.getTimeSpent()));
                }
            }
        }

        return timeSpent;
    }

    private void adjustCompletedDateBasedOnStatusChange(Long issueId) {
        // With no completion statuses configured, the resolution date from fieldData is kept.
        if (!resolver.getStatuses().isEmpty()) {

            // The resolution date is discarded here, so only the status history decides.
            completedDate = null;
            Issue issue = resolver.getIssue(issueId);
            List<ChangeItemBean> statusHistory = resolver.getStatusChangesForIssue(issueId);
            // An issue with no status changes that already sits in a completion status counts as
            // done on its creation date.
            if (statusHistory.isEmpty() && resolver.getStatuses().contains(issue.getStatus().getId())) {
                // never transitioned but already in a completed status: completed at creation
                completedDate = new LocalDate(issue.getCreated().getTime());
            } else {
                for (ChangeItemBean change : statusHistory) {
                    LocalDate changeDate = new LocalDate(change.getCreated());
                    // Changes after the folio's last active date are ignored, along with every
                    // later one in the list.
                    if (changeDate.isAfter(folio.getLastActiveDate())) {
                        break;
                    }
                    // The last change before the cutoff wins: moving into a completion status sets
                    // the date, moving elsewhere clears it; for example done, reopened, then done
                    // after the cutoff leaves null.
                    completedDate = resolver.getStatuses().contains(change.getTo()) ? changeDate : null;
                }
            }
        }
        // Applies the folio-start clamp in both branches, leaving null as null.
        completedDate = completedDate != null ? (completedDate.isBefore(folio.getStartDate()) ? folio.getStartDate() : completedDate) : completedDate;
    }

    /**
     * Synchronized so that two getters cannot start the computation at once.
     */
    private synchronized void computeStatsIfRequired() {
        if (datedCompletedValues == null) {
            // The map is created before computeStats so that it is non-null when
            // setIssueCompletedValue writes to it, and so later getters see the stats as computed;
            // TreeMap keeps the dates in order.
            datedCompletedValues = new TreeMap<>();
            jiraService.computeStats(user, folio, this, label);
        }
    }
}
