/*
 * Resolver that measures scope by counting issues, so each issue with a key earns exactly one unit
 * whatever its field value.
 */
package com.pridedor.folio.service.jira.collectors.earnedvalue;

import com.atlassian.query.Query;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.folio.util.I18n;

import java.math.BigDecimal;

public class IssueCountBased extends EarnedValueResolver {

    public IssueCountBased(FolioUser user, Folio folio, JIRAService jiraService) {
        super(user, folio, jiraService);
    }

    /**
     * Also sets the date field that ScopeProgressStats will request for each issue.
     */
    public IssueCountBased(FolioUser user, Folio folio, JIRAService jiraService, String fieldDate) {
        this(user, folio, jiraService);
        this.fieldDate = fieldDate;
    }

    @Override
    public String getFieldId() {
        // The issue key is present on every issue, so every issue yields a value.
        return "key";
    }

    @Override
    public BigDecimal getEarnedValue(BigDecimal rawValue) {
        // setScale(0) without a rounding mode throws ArithmeticException if the value has a
        // non-zero fraction; for example 3.00 becomes 3.
        return rawValue.setScale(0);
    }

    @Override
    public String getName(I18n i18n) {
        return i18n.getText("kt.folio.issue.count");
    }

    @Override
    public String getFormattedValue(I18n i18n, BigDecimal earnedValue) {
        return earnedValue.toPlainString();
    }

    @Override
    public BigDecimal getValue(String s) {
        // The document value is ignored: each issue contributes one.
        return BigDecimal.ONE;
    }

    @Override
    public Query getQuery(Query baseQuery) {
        // No extra clause, so every issue of the base query is counted.
        return baseQuery;
    }

}
