/*
 * Placeholder resolver for an unrecognised scope type: it has a null field id and a null query,
 * values everything at zero, and holds no folio or JIRA service.
 */
package com.pridedor.folio.service.jira.collectors.earnedvalue;

import com.atlassian.query.Query;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.util.I18n;

import java.math.BigDecimal;

public class Unknown extends EarnedValueResolver {

    public Unknown(FolioUser user) {
        super(user, null, null);
    }

    @Override
    public String getFieldId() {
        // With a null id, ScopeProgressStats.fieldData never matches the measuring field.
        return null;
    }

    @Override
    public BigDecimal getEarnedValue(BigDecimal rawValue) {
        return BigDecimal.ZERO;
    }

    @Override
    public String getName(I18n i18n) {
        return i18n.getText("");
    }

    @Override
    public String getFormattedValue(I18n i18n, BigDecimal earnedValue) {
        return BigDecimal.ZERO.toPlainString();
    }

    @Override
    public BigDecimal getValue(String s) {
        return BigDecimal.ZERO;
    }

    @Override
    public Query getQuery(Query baseQuery) {
        // Returns null instead of the base query.
        return null;
    }

}
