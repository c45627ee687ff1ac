/*
 * JAXB-annotated carrier for one payment: a BigDecimal amount behind a getter and setter, plus
 * public xRateDesc and date strings.
 */
package com.pridedor.folio.web.rest.folio.cost;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;

public class ExpensePaymentEntry
{
    @XmlElement
    private BigDecimal amount;

    @XmlElement
    public String xRateDesc;

    @XmlElement
    public String date;

    public BigDecimal getAmount()
    {
        return amount;
    }

    public void setAmount(BigDecimal amount)
    {
        this.amount = amount;
    }
}
