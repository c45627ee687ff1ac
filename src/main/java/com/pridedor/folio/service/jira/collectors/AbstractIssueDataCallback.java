package com.pridedor.folio.service.jira.collectors;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.query.Query;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.EffortService;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.lucene.document.DateTools;
import org.joda.time.DateTime;

/**
 * Runs the query as given, does nothing at the end of an issue, and reads the index's values: dates as
 * Lucene date text, estimates in seconds.
 */
public abstract class AbstractIssueDataCallback<D> implements IssueDataCallback<D> {

    /**
     * These must match the stored index field names; "key" is the same name IssueDataFieldSelector
     * always loads.
     */
    protected static final String ISSUE_KEY = "key";
    protected static final String ASSIGNEE = "issue_assignee";
    protected static final String ISSUE_TYPE = "type";
    protected static final String ORIGINAL_ESTIMATE = "timeoriginalestimate";
    protected static final String REMAINING_ESTIMATE = "timeestimate";
    protected static final String TIME_SPENT = "timespent";

    @Override
    public Query getQuery(Query baseQuery) {
        // By default the query runs unchanged.
        return baseQuery;
    }

    /**
     * Callbacks that keep state for the current issue override this to record it and reset for the
     * next issue.
     */
    @Override
    public void issueComplete(Long issueId, String issueKey) {
    }

    /**
     * An index date, e.g. 20240305143000 (UTC), in the server's time zone.
     */
    protected DateTime unFormatDateTime(String data) {
        try {
            return new DateTime(DateTools.stringToDate(data));
        } catch (ParseException e) {
            // A ParseException becomes an unchecked exception, so fieldData implementations need
            // no throws clause.
            throw new IllegalArgumentException("Not an index date: " + data, e);
        }
    }

    /**
     * An estimate in seconds; zero when the issue has none.
     */
    protected BigDecimal getEstimate(String seconds) {
        // Null or blank text gives zero, and padding is trimmed first, so " 7200 " reads as 7200.
        // Any other non-numeric text throws NumberFormatException.
        return StringUtils.isBlank(seconds) ? BigDecimal.ZERO : new BigDecimal(seconds.trim());
    }

    protected BigDecimal toHours(String seconds) {
        // For example, 5400 seconds becomes 1.5 hours. A missing estimate becomes zero hours.
        return MathUtils.divide(getEstimate(seconds), EffortService.SECONDS_PER_HOUR, 4);
    }

    /**
     * What one value of an earned value field is worth: the time tracking fields in hours, the issue key
     * one (issue count), any other field the number it holds (zero when it holds none).
     */
    protected BigDecimal getEarnedUnits(String fieldId, String data) {
        // The time tracking fields are checked first so their seconds turn into hours instead of
        // reaching the raw numeric fallback below.
        if (ORIGINAL_ESTIMATE.equals(fieldId) || REMAINING_ESTIMATE.equals(fieldId) || TIME_SPENT.equals(fieldId)) {
            return toHours(data);
        }
        if (ISSUE_KEY.equals(fieldId)) {
            // Each value of the issue key counts as one issue.
            return BigDecimal.ONE;
        }
        // Text that is not a number, such as a text field, counts as zero instead of throwing.
        return MathUtils.isNumeric(data) ? new BigDecimal(data.trim()) : BigDecimal.ZERO;
    }

    /**
     * The work logged on the issue, oldest first, that counts in the progress the user is shown: all of it,
     * whoever logged it. None for an issue outside the scope (null).
     */
    protected List<Worklog> getWorklogsFor(FolioUser user, Issue issue) {
        if (issue == null) {
            // The empty list is immutable, so callers must not add to it.
            return Collections.emptyList();
        }
        return ComponentAccessor.getComponent(WorklogManager.class).getByIssue(issue);
    }
}
