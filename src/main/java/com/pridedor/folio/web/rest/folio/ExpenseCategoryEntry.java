/*
 * Summarizes one expense category for display. The constructor picks localized names from the
 * collection type. The setters for expense types and position roles store their input and roll its
 * costs, effort and counts into category totals. Each setter ignores empty input, computes its own
 * partial total, then recomputes totalCost from whichever partial totals are set. Counts are added
 * with +=, so calling a setter twice counts its entries twice.
 */
package com.pridedor.folio.web.rest.folio;

import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.ExpenseCategory;
import com.pridedor.folio.service.i18n.labels.Labels;
import com.pridedor.folio.util.I18n;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ExpenseCategoryEntry {

    @XmlElement
    public String name;
    @XmlElement
    public String displayName;
    @XmlElement
    public String shortDisplayName;
    @XmlElement
    public String salarySectionName;
    @XmlElement
    private List<ExpenseTypeEntry> expenseTypes;
    @XmlElement
    private Set<PositionRoleEntry> positionRoles;
    @XmlElement
    public int expensesCount;
    @XmlElement
    public int positionsCount;
    @XmlElement
    private BigDecimal totalCost;

    @XmlElement
    private BigDecimal positionsTotalCost;

    @XmlElement
    private BigDecimal expensesTotalCost;

    @XmlElement
    private BigDecimal totalEffort;


    public ExpenseCategoryEntry() {
    }

    public ExpenseCategoryEntry(ExpenseCategory expenseCategory, I18n i18n) {
        this(expenseCategory, null, i18n);
    }

    public ExpenseCategoryEntry(ExpenseCategory expenseCategory, ExpenditureCollectionType type, I18n i18n) {
        this.name = expenseCategory.name();
        // REVENUE or PLANNED types use revenue labels: OPEX gets the revenue-OPEX text and any
        // other category the revenue-CAPEX text, for both names, and the salary section is
        // labelled consulting. Null or other types use the category's own key, its enum name as
        // short name and the salary label.
        if (type != null && (type.equals(ExpenditureCollectionType.REVENUE) || type.equals(ExpenditureCollectionType.PLANNED))) {
            this.displayName = this.shortDisplayName = expenseCategory.equals(ExpenseCategory.OPEX) ? i18n.getText(Labels.CATEGORY_REVENUE_OPEX.getKey()) : i18n.getText(Labels.CATEGORY_REVENUE_CAPEX.getKey());
            this.salarySectionName = i18n.getText(Labels.CONSULTING.getKey());
        } else {
            this.displayName = i18n.getText(expenseCategory.getKey());
            this.shortDisplayName = expenseCategory.name();
            this.salarySectionName = i18n.getText(Labels.SALARY.getKey());
        }
    }

    public BigDecimal getTotalCost() {
        return totalCost;
    }

    public List<ExpenseTypeEntry> getExpenseTypes() {
        return expenseTypes;
    }

    public Set<PositionRoleEntry> getPositionRoles() {
        return positionRoles;
    }

    public void setExpenseTypes(List<ExpenseTypeEntry> expenseTypeEntries) {
        // Empty input returns early, leaving expenseTypes null and totals untouched; a null list
        // throws NullPointerException.
        if (expenseTypeEntries.isEmpty()) return;
        this.expenseTypes = expenseTypeEntries;
        computeExpenseTotals();
    }

    public void setPositionRoles(Set<PositionRoleEntry> positionTitleEntries) {
        if (positionTitleEntries.isEmpty()) return;
        this.positionRoles = positionTitleEntries;
        computePositionTotals();
    }

    public boolean hasNoExpenses() {
        // True when both expense types and position roles are null or empty, which is also the
        // state left by setters given only empty input.
        return (getExpenseTypes() == null || getExpenseTypes().isEmpty()) && (getPositionRoles() == null || getPositionRoles().isEmpty());
    }

    private void setExpensesTotalCost(BigDecimal totalCost) {
        this.expensesTotalCost = totalCost;
    }

    private void setPositionsTotalCost(BigDecimal totalCost) {
        this.positionsTotalCost = totalCost;
    }

    private void setTotalCost(BigDecimal totalCost) {
        this.totalCost = totalCost;
    }

    private void setTotalEffort(BigDecimal totalEffort) {
        this.totalEffort = totalEffort;
    }

    private void computePositionTotals() {
        BigDecimal cost = BigDecimal.ZERO;
        BigDecimal effort = BigDecimal.ZERO;
        for (PositionRoleEntry positionRoleEntry : positionRoles) {
            cost = cost.add(positionRoleEntry.getTotalCost());
            effort = effort.add(positionRoleEntry.getTotalEffort());
            // Positions count towards both counters. Example: a role with 3 positions plus types
            // holding 5 expenses gives positionsCount 3 and expensesCount 8.
            positionsCount += positionRoleEntry.positionsCount;
            expensesCount += positionRoleEntry.positionsCount;
        }
        setPositionsTotalCost(cost);
        setTotalEffort(effort);
        computeTotal();
    }

    private void computeExpenseTotals() {
        BigDecimal cost = BigDecimal.ZERO;
        for (ExpenseTypeEntry expenseTypeEntry : expenseTypes) {
            cost = cost.add(expenseTypeEntry.getTotalCost());
            expensesCount += expenseTypeEntry.expensesCount;
        }
        setExpensesTotalCost(cost);
        computeTotal();
    }

    private void computeTotal() {
        // Null partial totals are skipped. Example: positions 100 and expenses unset give 100;
        // positions 100 and expenses 50 give 150.
        BigDecimal total = BigDecimal.ZERO;
        if (positionsTotalCost != null) {
            total = total.add(positionsTotalCost);
        }
        if (expensesTotalCost != null) {
            total = total.add(expensesTotalCost);
        }
        setTotalCost(total);

    }

}
