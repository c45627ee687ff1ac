/*
 * Resolver that measures scope by Jira original estimates, which are stored in seconds and
 * reported in hours. It reads the value from a Lucene index string, restricts the query to issues
 * with an estimate above zero, and is the only resolver shown that supports efficiency and
 * progressive completion.
 */
package com.pridedor.folio.service.jira.collectors.earnedvalue;

import com.atlassian.jira.issue.statistics.TimeTrackingStatisticsMapper;
import com.atlassian.jira.jql.builder.JqlClauseBuilder;
import com.atlassian.jira.jql.builder.JqlQueryBuilder;
import com.atlassian.query.Query;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.EffortService;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.folio.service.i18n.labels.Labels;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.util.format.EffortFormat;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;

public class TimeTrackingBased extends EarnedValueResolver {

    /**
     * Decodes the indexed original-estimate field back into a Long.
     */
    private final TimeTrackingStatisticsMapper timeTrackingStatisticsMapper =
            new TimeTrackingStatisticsMapper("timeoriginalestimate");

    public TimeTrackingBased(FolioUser user, Folio folio, JIRAService jiraService) {
        super(user, folio, jiraService);
    }

    @Override
    public String getFieldId() {
        return "timeoriginalestimate";
    }

    @Override
    public BigDecimal getEarnedValue(BigDecimal rawValue) {
        // Converts seconds into hours through MathUtils.divide at scale 2.
        return MathUtils.divide(rawValue, EffortService.SECONDS_PER_HOUR, 2);
    }

    @Override
    public String getName(I18n i18n) {
        return i18n.getText("kt.folio.original.estimate");
    }

    @Override
    public String getShortName(I18n i18n) {
        return i18n.getText(Labels.ORIGINAL_ESTIMATE_SHORT.getKey());
    }

    @Override
    public String getFormattedValue(I18n i18n, BigDecimal earnedValue) {
        return EffortFormat.formatEffort(i18n, earnedValue, "kt.folio.calendar.hour.short");
    }

    @Override
    public boolean isEfficiencySupported() {
        return true;
    }

    @Override
    public BigDecimal getValue(String documentValue) {
        BigDecimal value = BigDecimal.ZERO;
        if (!StringUtils.isEmpty(documentValue)) {
            Long longValue = (Long) timeTrackingStatisticsMapper.getValueFromLuceneField(documentValue);
            if (longValue != null) {
                value = BigDecimal.valueOf(longValue);
            }
        }

        return value;
    }

    @Override
    public Query getQuery(Query baseQuery) {
        JqlClauseBuilder queryBuilder;
        queryBuilder = JqlQueryBuilder.newClauseBuilder(baseQuery);
        // Adds originalEstimate > 0 to the base query, so issues without an estimate are left out
        // of scope.
        queryBuilder.and().originalEstimate().gt(0L);
        return queryBuilder.buildQuery();
    }
}
