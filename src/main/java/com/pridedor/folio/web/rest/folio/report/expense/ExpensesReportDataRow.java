/*
 * One row of a flat expense report. It is built either from a payment or, through emptyEntry, as a
 * placeholder row with a zero amount. The payment and i18n are kept out of the XML output, and the
 * payment drives the ordering in compareTo, which is used when rows are sorted.
 */
package com.pridedor.folio.web.rest.folio.report.expense;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.comparator.ExpenseCategoryComparator;
import com.pridedor.folio.model.expense.Payment;
import com.pridedor.folio.util.CollectionUtils;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.web.rest.LocalizedEnumEntry;
import com.pridedor.folio.web.rest.folio.AccountEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.joda.time.LocalDate;

@XmlRootElement
public class ExpensesReportDataRow implements Comparable<ExpensesReportDataRow> {
    private static final ExpenseCategoryComparator CATEGORY_COMPARATOR = new ExpenseCategoryComparator();

    @XmlElement
    public boolean canSeeSensibleData;
    @XmlElement
    public Date from;
    @XmlElement
    public Date to;
    @XmlElement
    public LocalizedEnumEntry category;
    @XmlElement
    public String type;
    @XmlElement
    public String name;
    @XmlElement
    public BigDecimal wage;
    @XmlElement
    public BigDecimal effort;
    @XmlElement
    public BigDecimal amount;
    @XmlElement
    public String description;
    @XmlElement
    public AccountEntry account;
    @XmlElement
    public List<CustomFieldEntry> customFields = Lists.newArrayList();
    @XmlElement
    public Long folioId;
    @XmlElement
    public List<Long> portfolioIds = Lists.newArrayList();
    @XmlElement
    public BigDecimal otEffort;

    @XmlTransient
    private Payment payment;

    @XmlTransient
    private I18n i18n;

    /**
     * Used by XML binding and by emptyEntry, and leaves payment null.
     */
    public ExpensesReportDataRow() {

    }

    public ExpensesReportDataRow(I18n i18n, Payment payment, boolean canSeeSensibleData) {
        this.canSeeSensibleData = canSeeSensibleData;
        // The category falls back to the empty-category text key when there is no payment.
        this.category = LocalizedEnumEntry.create(i18n.getText(payment == null ? "kt.expense.type.empty.category" : payment.getCategoryKey()));
        // Wage is hidden when the viewer may not see sensitive data.
        this.wage = canSeeSensibleData ? payment.getWage() : null;
        this.effort = payment.getRegularHoursEffort();
        // Overtime effort is reported only for payments that carry a wage.
        this.otEffort = payment.getWage() != null ? payment.getOtEffort() : null;
        this.amount = payment.getAmount();
        this.folioId = payment.getExpenditure().getFolioId();
        this.payment = payment;
        this.description = payment.getExpenditure().getDescription();
        this.i18n = i18n;
    }

    /**
     * The row has no payment, a folio id of 0 and a null effort and wage, so it sorts ahead of
     * every payment-backed row.
     */
    public static ExpensesReportDataRow emptyEntry(LocalDate start, LocalDate end, String category) {
        ExpensesReportDataRow entry = new ExpensesReportDataRow();
        entry.from = start.toDate();
        entry.to = end.toDate();
        entry.category = LocalizedEnumEntry.create(category);
        entry.type = "";
        entry.name = "";
        entry.effort = null;
        entry.otEffort = null;
        entry.wage = null;
        entry.amount = BigDecimal.ZERO;
        entry.description = "";
        entry.account = AccountEntry.createAccountEntry("", "", null);
        entry.customFields = Lists.newArrayList();
        entry.folioId = 0L;

        return entry;
    }

    public void setAccount(AccountEntry account) {
        this.account = account;
    }

    @Override
    public int compareTo(ExpensesReportDataRow other) {
        if (other == null) return 1;
        if (this == other) return 0;

        if (payment == null && other.payment != null) return -1;
        if (payment != null && other.payment == null) return 1;

        if (from == null) return other.from == null ? 0 : -1;
        if (other.from == null) return 1;

        int result = from.compareTo(other.from);
        if (result != 0) return result;

        // The earlier checks mean both rows have a payment here, or neither does.
        if (payment != null) {
            if (payment.isPositionPayment() && !other.payment.isPositionPayment()) {
                return -1;
            }
            if (!payment.isPositionPayment() && other.payment.isPositionPayment()) {
                return 1;
            }
            if (payment.isPositionPayment() == other.payment.isPositionPayment()) {
                result = CATEGORY_COMPARATOR.compare(payment.getExpenditure().getCategory(), other.payment.getExpenditure().getCategory());
            }
        }

        if (result == 0) result = CollectionUtils.compareWithCollation(type, other.type);
        if (result == 0) result = CollectionUtils.compareWithCollation(name, other.name);
        if (result == 0 && payment != null) result = payment.getDate().compareTo(other.payment.getDate());
        // The last tie-break is the expenditure id. For example, two non-position rows with the
        // same from date, category, type, name and payment date are ordered by their expenditures'
        // ids.
        return result == 0 && payment != null ? payment.getExpenditure().getId().compareTo(other.payment.getExpenditure().getId()) : result;
    }

}
