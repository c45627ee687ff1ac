/*
 * Groups the report's expenditure entries for one category. Entries are kept in a sorted set
 * ordered by their compareTo, and each add updates a running total. A flag records whether the
 * category holds only salary expenses, and merge feeds another category's entries through the same
 * add path.
 */
package com.pridedor.folio.web.rest.folio.report.bva;

import com.google.common.collect.Sets;
import com.pridedor.folio.web.rest.LocalizedEnumEntry;
import com.pridedor.folio.web.rest.RestTemplate;

import java.math.BigDecimal;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class BvaReportCategoryEntry extends RestTemplate {

    @XmlElement
    public LocalizedEnumEntry category;

    @XmlElement
    public Set<BvaReportExpenditureEntry> expenditures = Sets.newTreeSet();

    @XmlElement
    public boolean isSalariesEntry;

    @XmlElement
    private BigDecimal total = BigDecimal.ZERO;

    public void addExpenditureEntry(final BvaReportExpenditureEntry reportExpenseEntry) {
        // The flag turns on only when the first entry added is a salary expense. Any non-salary
        // entry clears it, and later salary entries never set it again: salary then salary gives
        // true, while salary, other, salary gives false.
        if (expenditures.isEmpty() && reportExpenseEntry.isSalaryExpense()) {
            isSalariesEntry = true;
        }
        if (!reportExpenseEntry.isSalaryExpense()) {
            isSalariesEntry = false;
        }
        expenditures.add(reportExpenseEntry);
        addAmount(reportExpenseEntry.getAmount());
    }

    public void merge(final BvaReportCategoryEntry category) {
        for (final BvaReportExpenditureEntry expenditureEntry : category.expenditures) {
            addExpenditureEntry(expenditureEntry);
        }
        // This runs after the entries are added, so the result is true whenever the merged
        // category was flagged, even if this one was not.
        isSalariesEntry |= category.isSalariesEntry;
    }

    private void addAmount(final BigDecimal amount) {
        total = total.add(amount);
    }

    public BigDecimal getTotal() {
        return total;
    }
}
