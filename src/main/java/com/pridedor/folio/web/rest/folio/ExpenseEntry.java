/*
 * Extends the expenditure payload with an amortized flag and a linked issue. Its two amount
 * setters always pass 2 as the second argument of the inherited two-argument setters.
 */
package com.pridedor.folio.web.rest.folio;

import com.pridedor.folio.util.I18n;
import com.pridedor.folio.web.rest.jira.IssueEntry;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ExpenseEntry extends ExpenditureEntry {
    @XmlElement
    public boolean amortized;
    
    @XmlElement
    public IssueEntry issue;
    
    /**
     * Protected so that only subclasses and frameworks using reflection can build an entry without
     * an I18n.
     */
    protected ExpenseEntry() { }

    public ExpenseEntry(I18n i18n) {
        super(i18n);
    }

    public void setAmount(BigDecimal amount)
    {
        setAmount(amount, 2);
    }

    public void setConvertedAmount(BigDecimal amount)
    {
        setConvertedAmount(amount, 2);
    }
}
