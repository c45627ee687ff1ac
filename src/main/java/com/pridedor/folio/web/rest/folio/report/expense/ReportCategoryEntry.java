/*
 * Groups a category's payments into type entries. addExpense first adds the payment's cost and
 * effort to the category totals. It then hands the payment to the type entry whose type string
 * equals the payment's expenditure type under the current roles, creating that entry if none
 * exists. The types are kept in a TreeSet, so iteration follows ReportTypeEntry's ordering, and an
 * entry that ordering deems equal to an existing one is not added.
 */
package com.pridedor.folio.web.rest.folio.report.expense;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.folio.model.expense.Payment;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.web.rest.LocalizedEnumEntry;

import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ReportCategoryEntry extends AbstractExpensesReportEntry {
    @XmlElement
    public LocalizedEnumEntry category;

    @XmlElement
    private Set<ReportTypeEntry> types = Sets.newTreeSet();

    public ReportCategoryEntry(I18n i18n, String categoryKey, boolean canSeeSensibleData, TempoTeamRoles roles) {
        super(i18n, roles);
        this.category = LocalizedEnumEntry.create(i18n.getText(categoryKey));
        this.canSeeSensibleData = canSeeSensibleData;
    }

    public List<ReportExpenseEntry> getExpenseEntries(String type) {
        List<ReportExpenseEntry> expenseEntries = Lists.newArrayList();
        for (ReportTypeEntry reportTypeEntry : types) {
            // Matching here ignores case, while addExpense matches exactly, so expenses from
            // several type entries that differ only in case are merged into one list.
            if (reportTypeEntry.type.equalsIgnoreCase(type)) {
                expenseEntries.addAll(reportTypeEntry.getExpenses());
            }
        }

        return expenseEntries;
    }

    public List<ReportExpenseEntry> getPositionEntries(Integer roleId) {
        List<ReportExpenseEntry> positionEntries = Lists.newArrayList();
        for (ReportTypeEntry reportTypeEntry : types) {
            // Gathers the expenses of every type entry whose team role id equals roleId.
            if (reportTypeEntry.teamRoleId.equals(roleId)) {
                positionEntries.addAll(reportTypeEntry.getExpenses());
            }
        }

        return positionEntries;
    }

    public void addExpense(Payment expense) {
        this.addCost(expense.getAmount());
        this.addEffort(expense.getRegularHoursEffort(), expense.getOtEffort());
        String type = expense.getExpenditureType(roles);

        // This is a linear scan with exact string equality; the first matching entry takes the
        // payment and the method returns.
        for (ReportTypeEntry reportTypeEntry : types) {
            if (reportTypeEntry.type.equals(type)) {
                reportTypeEntry.addExpense(expense);
                return;
            }
        }

        // A new type entry takes its team role id from the payment under the same roles.
        ReportTypeEntry reportTypeEntry = new ReportTypeEntry(i18n, type, expense.getExpenditureTeamRoleId(roles), canSeeSensibleData);
        reportTypeEntry.addExpense(expense);
        types.add(reportTypeEntry);
    }

    public void addEmptyExpense() {
        // Adds a placeholder type entry with an empty type and a null role id.
        types.add(new ReportTypeEntry(i18n, "", null, canSeeSensibleData));
    }

    public Set<ReportTypeEntry> getTypes() {
        return types;
    }

    /**
     * This also returns true when there are no type entries at all.
     */
    public boolean hasOnlySalariesEntries() {
        for (ReportTypeEntry reportTypeEntry : types) {
            if (!reportTypeEntry.isPositionEntry()) {
                return false;
            }
        }

        return true;
    }

    public List<ReportExpenseEntry> getExpenditures() {
        List<ReportExpenseEntry> expenditureEntries = Lists.newArrayList();
        for (ReportTypeEntry reportTypeEntry : types) {
            expenditureEntries.addAll(reportTypeEntry.getExpenses());
        }

        return expenditureEntries;
    }
}
