/*
 * Carries one folio's budget view for JAXB serialization: folio id, permission flags, counts, the
 * three expense-category breakdowns, a status and two baselines. The category setters ignore a
 * category with no expenses; otherwise they store it and recompute totalCost as the sum of the
 * stored categories. ActualResource also binds this type as the request body when deleting
 * expenses.
 */
package com.pridedor.folio.web.rest.folio.cost;

import com.pridedor.folio.web.rest.LocalizedEnumEntry;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.BaselineEntry;
import com.pridedor.folio.web.rest.folio.ExpenseCategoryEntry;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class BudgetEntry extends RestTemplate {

    @XmlElement
    public Long folioId;
    @XmlElement
    public boolean canEdit;
    @XmlElement
    public boolean canSeeSensibleData;
    @XmlElement
    public int expensesCount;
    @XmlElement
    public int positionsCount;
    @XmlElement
    private ExpenseCategoryEntry opexCategory;
    @XmlElement
    private ExpenseCategoryEntry capexCategory;
    @XmlElement
    private ExpenseCategoryEntry finexCategory;
    /**
     * Starts at zero and changes only in computeTotals, so a budget with no accepted categories
     * reports zero.
     */
    @XmlElement
    private BigDecimal totalCost = BigDecimal.ZERO;
    @XmlElement
    private LocalizedEnumEntry status;
    @XmlElement
    private BaselineEntry baseline;
    @XmlElement
    private BaselineEntry latestBaseline;
    @XmlElement
    public boolean modified;

    public ExpenseCategoryEntry getOpexCategory() {
        return opexCategory;
    }

    public ExpenseCategoryEntry getCapexCategory() {
        return capexCategory;
    }

    public ExpenseCategoryEntry getFinexCategory() {
        return finexCategory;
    }

    /**
     * Passing null throws NullPointerException, since hasNoExpenses is called first. An empty
     * category is dropped without clearing an earlier value. Example: opex with total 100
     * accepted, capex with no expenses skipped and finex 50 accepted gives totalCost 150.
     */
    public void setOpexCategoryEntry(ExpenseCategoryEntry opexCategory) {
        if (opexCategory.hasNoExpenses()) {
            return;
        }
        this.opexCategory = opexCategory;
        computeTotals();
    }

    public void setCapexCategoryEntry(ExpenseCategoryEntry capexCategory) {
        if (capexCategory.hasNoExpenses()) {
            return;
        }
        this.capexCategory = capexCategory;
        computeTotals();
    }

    public void setFinexCategoryEntry(ExpenseCategoryEntry finexCategory) {
        if (finexCategory.hasNoExpenses()) {
            return;
        }
        this.finexCategory = finexCategory;
        computeTotals();
    }

    /**
     * All three slots are summed on each call, so the order of setter calls does not change the
     * final total.
     */
    private void computeTotals() {
        totalCost = totalCostOf(opexCategory).add(totalCostOf(capexCategory)).add(totalCostOf(finexCategory));
    }

    @SuppressWarnings("Duplicates")
    private BigDecimal totalCostOf(ExpenseCategoryEntry categoryEntry) {
        // A null slot counts as zero, so the sum still works when a category was skipped.
        return categoryEntry == null ? BigDecimal.ZERO : categoryEntry.getTotalCost();
    }

    public BaselineEntry getBaseline() {
        return baseline;
    }

    public void setBaseline(BaselineEntry baseline) {
        this.baseline = baseline;
    }

    public BaselineEntry getLatestBaseline() {
        return latestBaseline;
    }

    public void setLatestBaseline(BaselineEntry latestBaseline) {
        this.latestBaseline = latestBaseline;
    }


}
