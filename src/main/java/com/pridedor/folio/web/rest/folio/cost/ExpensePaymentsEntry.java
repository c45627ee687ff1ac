/*
 * Serializable total of expense payments: a list of payment entries plus a running sum that
 * addPayment keeps in step with the list. Callers should add payments only through addPayment,
 * because entries put straight into the returned list are not counted.
 */
package com.pridedor.folio.web.rest.folio.cost;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.RestTemplate;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ExpensePaymentsEntry extends RestTemplate {
    @XmlElement
    private List<ExpensePaymentEntry> paymentList = Lists.newArrayList();
    @XmlElement
    private BigDecimal totalCost;

    /**
     * The sum starts at zero so the first addPayment has a value to add to; for example, 0 + 10.50
     * + 4.25 gives 14.75.
     */
    public ExpensePaymentsEntry() {
        updateTotalCost(BigDecimal.ZERO);
    }

    public List<ExpensePaymentEntry> getPaymentList() {
        return paymentList;
    }

    public BigDecimal getTotalCost() {
        return totalCost;
    }

    public void addPayment(ExpensePaymentEntry expensePaymentEntry) {
        paymentList.add(expensePaymentEntry);
        updateTotalCost(totalCost.add(expensePaymentEntry.getAmount()));
    }

    private void updateTotalCost(BigDecimal totalCost) {
        this.totalCost = totalCost;
    }
}
