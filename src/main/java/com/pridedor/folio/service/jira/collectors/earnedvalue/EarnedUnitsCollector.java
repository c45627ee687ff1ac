/*
 * Sums the raw values of the resolver's single field across issues and lets the resolver turn that
 * sum into an earned value, format it, name it and narrow the query. Data comes in through
 * fieldData; getData and getEarnedUnitsSum return the converted value.
 */
package com.pridedor.folio.service.jira.collectors.earnedvalue;

import com.atlassian.query.Query;
import com.pridedor.folio.service.jira.collectors.AbstractIssueDataCallback;
import com.pridedor.folio.util.I18n;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

public class EarnedUnitsCollector extends AbstractIssueDataCallback<BigDecimal> {

    /**
     * Raw running sum, before resolver.getEarnedValue is applied.
     */
    protected BigDecimal rawEarnedValue = BigDecimal.ZERO;
    protected EarnedValueResolver resolver;

    public EarnedUnitsCollector(EarnedValueResolver resolver) {
        this.resolver = resolver;
    }

    public String getFormattedValue(I18n i18n) {
        return resolver.getFormattedValue(i18n,resolver.getEarnedValue(rawEarnedValue));
    }

    public String getName(I18n i18n) {
    	return resolver.getName(i18n);
    }

    public BigDecimal getEarnedUnitsSum() {
        return resolver.getEarnedValue(rawEarnedValue);
    }

    /**
     * Replaces the raw sum rather than adding to it.
     */
    public void setCompletedValue(BigDecimal earnedValue) {
        rawEarnedValue = earnedValue;
    }

    public EarnedValueResolver getResolver() {
        return resolver;
    }

    @Override
    public Query getQuery(Query baseQuery) {
        return resolver.getQuery(baseQuery);
    }

    @Override
    public BigDecimal getData() {
        return getEarnedUnitsSum();
    }

    @Override
    public Set<String> getFields() {
        Set<String> fields = new HashSet<String>();
        fields.add(resolver.getFieldId());
        return fields;
    }

    @Override
    public void fieldData(Long issueId, String issueKey, String fieldName, String data) {
        if (data == null) {
            return;
        }
        // Each value is parsed by the resolver before it is added; with CustomFieldBased, "3" and
        // "4.5" give 7.5.
        rawEarnedValue = rawEarnedValue.add(resolver.getValue(data));
    }
}
