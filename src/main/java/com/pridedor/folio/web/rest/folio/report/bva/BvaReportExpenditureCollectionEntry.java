/*
 * Wraps one report period as the budget side or the actual side of a type row. setPeriod stores
 * the period, copies its total cost into total, and records whether it holds only salary entries.
 * period stays null until setPeriod is called, so setPeriod must come before getCategoryNames or
 * getPeriod is used.
 */
package com.pridedor.folio.web.rest.folio.report.bva;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.report.expense.ReportCategoryEntry;
import com.pridedor.folio.web.rest.folio.report.expense.ReportPeriodEntry;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class BvaReportExpenditureCollectionEntry extends RestTemplate {

    @XmlElement
    private ReportPeriodEntry period;

    @XmlElement
    private BigDecimal total = BigDecimal.ZERO;

    @XmlElement
    private boolean isRoleEntry = false;

    public void setPeriod(final ReportPeriodEntry period) {
        this.period = period;
        // total starts at zero, so after one call it equals the period's total cost.
        addAmount(period.getTotalCost());
        // The role flag is computed once from the period at this point and is not recomputed
        // later.
        isRoleEntry = hasOnlySalariesEntries();
    }

    private boolean hasOnlySalariesEntries() {
        return period.hasOnlySalariesEntries();
    }

    private void addAmount(final BigDecimal amount) {
        total = total.add(amount);
    }

    public BigDecimal getTotal() {
        return total;
    }

    public List<String> getCategoryNames() {
        // Lists.transform returns a lazy view, so copying it into a new list reads each name once
        // and detaches the result from the period's category list.
        return Lists.newArrayList(Lists.transform(period.getCategories(), new Function<ReportCategoryEntry, String>() {
            @Override
            public String apply(final ReportCategoryEntry categoryEntry) {
                return categoryEntry.category.name;
            }
        }));
    }

    public boolean isRoleEntry() {
        return isRoleEntry;
    }

    public ReportPeriodEntry getPeriod() {
        return period;
    }
}
