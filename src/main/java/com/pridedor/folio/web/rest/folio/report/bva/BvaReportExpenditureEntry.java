/*
 * Represents one expenditure line in the report. fromExpenditure fills it from an expenditure's
 * actual cost for a folio over an evaluation period. compareTo orders entries by name and then by
 * id, which sets the order and the uniqueness rule of the sorted set that the category entry
 * keeps.
 */
package com.pridedor.folio.web.rest.folio.report.bva;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.AbstractActualCost;
import com.pridedor.folio.model.expense.Expenditure;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.util.CollectionUtils;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.folio.web.rest.RestTemplate;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

public class BvaReportExpenditureEntry extends RestTemplate implements Comparable<BvaReportExpenditureEntry> {
    @XmlElement
    public String name;

    @XmlElement
    public String description;

    /**
     * Left out of the XML output, but compareTo uses it as the tie-breaker.
     */
    @XmlTransient
    public Long expenditureId;

    @XmlElement
    private BigDecimal amount = BigDecimal.ZERO;

    /**
     * Also left out of the output; the category entry reads it through isSalaryExpense to work out
     * its salaries-only flag.
     */
    @XmlTransient
    private boolean salaryExpense;

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(final BigDecimal amount) {
        this.amount = amount;
    }

    public static BvaReportExpenditureEntry fromExpenditure(
        final Expenditure expenditure,
        final Folio folio,
        final Period evaluationPeriod) {
        final BvaReportExpenditureEntry reportExpenseEntry = new BvaReportExpenditureEntry();
        reportExpenseEntry.expenditureId = expenditure.getId();
        reportExpenseEntry.name = expenditure.getName();
        reportExpenseEntry.description = expenditure.getDescription();

        // Only expenditures that are Position instances count as salary.
        reportExpenseEntry.salaryExpense = expenditure instanceof Position;

        // The amount is the actual cost for this folio within the evaluation period, not a planned
        // figure.
        final AbstractActualCost actualCostAndEffort = expenditure.actualCostTo(folio, evaluationPeriod);
        reportExpenseEntry.setAmount(actualCostAndEffort.getAmount());

        return reportExpenseEntry;
    }

    public boolean isSalaryExpense() {
        return salaryExpense;
    }

    public void setSalaryExpense(final boolean salaryExpense) {
        this.salaryExpense = salaryExpense;
    }

    @Override
    public int compareTo(final BvaReportExpenditureEntry bvaReportExpenditureEntry) {
        // Names decide the order first and ids break ties, so "Rent" with id 4 sorts before "Rent"
        // with id 9 and both stay in a set; the same name with the same id compares as 0 and
        // counts as one element.
        final int result = CollectionUtils.compareWithCollation(name, bvaReportExpenditureEntry.name);
        return result != 0 ? result : MathUtils.compare(expenditureId, bvaReportExpenditureEntry.expenditureId);
    }
}
