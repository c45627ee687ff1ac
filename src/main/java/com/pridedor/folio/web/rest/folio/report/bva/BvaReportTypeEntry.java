/*
 * One row of the report that pairs a budget collection with an actual collection. balance is built
 * up by the setters as budget total minus actual total, and the setters can run in either order:
 * with a budget total of 500 and an actual total of 320, either order gives 0 + 500 − 320 = 180.
 */
package com.pridedor.folio.web.rest.folio.report.bva;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.folio.model.comparator.ExpenseCategoryStringComparator;
import com.pridedor.folio.service.i18n.labels.CommonI18nHelper;
import com.pridedor.folio.web.rest.RestTemplate;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class BvaReportTypeEntry extends RestTemplate {

    @XmlElement
    public String type;

    @XmlElement
    public Integer roleId;

    @XmlElement
    public String key;

    @XmlElement
    private BvaReportExpenditureCollectionEntry budget;

    @XmlElement
    private BvaReportExpenditureCollectionEntry actual;

    @XmlElement
    private BigDecimal balance = BigDecimal.ZERO;

    @XmlElement
    public boolean isRoleEntry;

    @XmlElement
    private String currencyCode = "";

    /**
     * Each row takes its currency code from the labels when it is created.
     */
    public BvaReportTypeEntry(final CommonI18nHelper labels) {
        currencyCode = labels.getCurrencyCode();
    }

    public BvaReportExpenditureCollectionEntry getBudget() {
        return budget;
    }

    public void setBudget(final BvaReportExpenditureCollectionEntry budget) {
        this.budget = budget;
        // Each call shifts the balance by the collection's total.
        setBalance(balance.add(budget.getTotal()));
    }

    public BvaReportExpenditureCollectionEntry getActual() {
        return actual;
    }

    public void setActual(final BvaReportExpenditureCollectionEntry actual) {
        this.actual = actual;
        // The actual total is subtracted, so spending above budget leaves a negative balance.
        setBalance(balance.subtract(actual.getTotal()));
    }

    private void setBalance(final BigDecimal balance) {
        this.balance = balance;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public List<String> getCategoryNames() {
        // Names from both sides are merged and sorted by the expense-category comparator, and
        // names that compare equal appear once; budget and actual must both be set before this
        // call.
        final Set<String> categoryNames = Sets.newTreeSet(new ExpenseCategoryStringComparator());
        categoryNames.addAll(budget.getCategoryNames());
        categoryNames.addAll(actual.getCategoryNames());
        return Lists.newArrayList(categoryNames);
    }

}
