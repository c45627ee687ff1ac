/*
 * Groups the expenses of one type for REST output and keeps the list sorted by name, with a count
 * and a total. The total is the sum of each expense's actual cost.
 */
package com.pridedor.folio.web.rest.folio;

import com.pridedor.folio.util.CollectionUtils;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ExpenseTypeEntry {
    @XmlElement
    public String id;
    
    @XmlElement
    public String name;
    
    @XmlElement
    public int expensesCount;
    
    @XmlElement
    private List<ExpenseEntry> expenses;
    
    @XmlElement
    private BigDecimal totalCost;
    
    /**
     * Starts the total at zero, so a type whose expense list was never set still reports 0.
     */
    public ExpenseTypeEntry(){
        setTotalCost(BigDecimal.ZERO);
    }
    
    public List<ExpenseEntry> getExpenses() {
        return expenses;
    }
    
    public void setExpenses(List<ExpenseEntry> expenseEntries) {
        // An empty list is ignored, which leaves expenses null, expensesCount 0 and totalCost 0. A
        // null argument throws a NullPointerException here.
        if (expenseEntries.isEmpty()) {
            return;
        }
        
        this.expenses = expenseEntries;
        this.expensesCount = expenseEntries.size();
        // The caller's list is stored as is and sorted in place, so the caller sees the new order.
        sortExpenses();
        computeTotals();
    }

    private void sortExpenses()
    {
        Collections.sort(this.expenses, new Comparator<ExpenseEntry>() {
            @Override
            public int compare(ExpenseEntry expenseEntry, ExpenseEntry expenseEntry2)
            {
                return CollectionUtils.compareWithCollation(expenseEntry.name, expenseEntry2.name);
            }
        });
    }

    public BigDecimal getTotalCost() {
        return totalCost;
    }
    
    public void setTotalCost(BigDecimal totalCost) {
        this.totalCost = totalCost;
    }
    
    /**
     * Adds up getActualCost across all expenses; for example, 12.50 and 7.25 give 19.75.
     */
    private void computeTotals() {
        BigDecimal cost = BigDecimal.ZERO;
        for (ExpenseEntry expenseEntry : expenses) {
            cost = cost.add(expenseEntry.getActualCost());
        }
        
        setTotalCost(cost);
    }
}
