/*
 * Resolves earned value from a numeric JIRA custom field. Raw field values are parsed into
 * numbers, their sum is used unchanged as the earned value, and it is shown through the given
 * AmountFormat under the field's translated name. Queries are narrowed to issues whose field value
 * is above zero.
 */
package com.pridedor.folio.service.jira.collectors.earnedvalue;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.jql.builder.JqlClauseBuilder;
import com.atlassian.jira.jql.builder.JqlQueryBuilder;
import com.atlassian.query.Query;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.util.format.AmountFormat;

import java.math.BigDecimal;

public class CustomFieldBased extends EarnedValueResolver {

    private CustomField customField;
    private AmountFormat amountFormat;

    public CustomFieldBased(FolioUser user, Folio folio, JIRAService jiraService, CustomField customField, AmountFormat amountFormat) {
        super(user, folio, jiraService);
        this.customField = customField;
        this.amountFormat = amountFormat;
    }

    @Override
    public String getFieldId() {
        return customField.getId();
    }

    /**
     * Identity: the summed raw values already are the earned value.
     */
    @Override
    public BigDecimal getEarnedValue(BigDecimal rawValue) {
        return rawValue;
    }

    @Override
    public String getName(I18n i18n) {
        return i18n.getText(customField.getNameKey());
    }

    @Override
    public String getFormattedValue(I18n i18n,BigDecimal earnedValue) {
        return amountFormat.formatAmount(earnedValue);
    }

    @Override
    public BigDecimal getValue(String value) {
        // Missing or unparseable values count as zero, so they add nothing to a sum.
        if (value == null) {
            return BigDecimal.ZERO;
        }
        try {
            // Parsing through Double accepts forms such as "12.5" or "1e3"; "NaN" parses, but
            // BigDecimal.valueOf rejects it with NumberFormatException, which also yields zero.
            return BigDecimal.valueOf(Double.valueOf(value));
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Builds an extra clause for the field being greater than zero and returns the base query
     * combined with it.
     */
    @Override
    public Query getQuery(Query baseQuery) {
        JqlClauseBuilder queryBuilder = JqlQueryBuilder.newClauseBuilder(baseQuery);
        queryBuilder.and().customField(customField.getIdAsLong()).gt(0L);
        return queryBuilder.buildQuery();
    }
}
