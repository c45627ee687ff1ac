/*
 * Carries the fields for creating or editing one expense over REST, adding a free-text type and a
 * base64 attachment to the inherited expense fields. The static initializer fills in a shared
 * example instance with a monthly recurrence, a reporter, an amount and two labels.
 */
package com.pridedor.folio.web.rest.folio;

import com.google.common.collect.Sets;
import com.pridedor.folio.model.expense.ExpenseCategory;
import com.pridedor.folio.model.expense.Frequency;
import com.pridedor.folio.model.expense.MonthlyBy;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.web.rest.LocalizedEnumEntry;
import com.pridedor.folio.web.rest.folio.attachment.AttachmentBase64Entry;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ExpenseEditEntry extends ExpenseEntry {
    @XmlElement
    public String type;
    
    @XmlElement
    public AttachmentBase64Entry attachment;
    
    /**
     * JAXB needs a no-argument constructor; this one passes a null I18n up the chain.
     */
    public ExpenseEditEntry() {
        this(null);
    }
    
    public ExpenseEditEntry(I18n i18n) {
        super(i18n);
    }

    /**
     * Static initializers run in textual order, so this instance exists before the block below
     * fills in its fields.
     */
    public static final ExpenseEditEntry EXPENSE_ENTRY_EXAMPLE = new ExpenseEditEntry();

    static {
        final RecurrenceEntry recurrenceEntry = new RecurrenceEntry();
        recurrenceEntry.frequency = LocalizedEnumEntry.create(Frequency.MONTHLY.name());
        // Recurrence values here are sample data; the dates are plain strings, not parsed dates.
        recurrenceEntry.occurrences = 0;
        recurrenceEntry.interval = 1;
        recurrenceEntry.startDate = "1/Apr/14"; 
        recurrenceEntry.endDate = "31/Oct/14"; 
        recurrenceEntry.recurrenceBy = LocalizedEnumEntry.create(MonthlyBy.DAY_OF_MONTH.name()); 

        final UserEntry userEntry = UserEntry.create("user key", "name");
        
        EXPENSE_ENTRY_EXAMPLE.name = "My expense";
        EXPENSE_ENTRY_EXAMPLE.actual = true;
        EXPENSE_ENTRY_EXAMPLE.revenue = false;
        // Uses the ExpenseEntry override, which passes 2 as the second argument to the inherited
        // two-argument setter.
        EXPENSE_ENTRY_EXAMPLE.setAmount(BigDecimal.valueOf(12.5));
        EXPENSE_ENTRY_EXAMPLE.category = LocalizedEnumEntry.create(ExpenseCategory.OPEX.name());
        EXPENSE_ENTRY_EXAMPLE.type = "Type ABC";
        EXPENSE_ENTRY_EXAMPLE.reporter = userEntry;
        EXPENSE_ENTRY_EXAMPLE.description = "A Description for this expense"; 
        EXPENSE_ENTRY_EXAMPLE.amortized = false;
        EXPENSE_ENTRY_EXAMPLE.recurrence = recurrenceEntry;
        EXPENSE_ENTRY_EXAMPLE.labels = Sets.newHashSet("abc", "def");
    } 
}
