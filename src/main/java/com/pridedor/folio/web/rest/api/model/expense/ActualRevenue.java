/*
 * API form of revenue that has actually occurred. Unlike expenses, it exposes a RevenueCategory,
 * which is translated from the domain category on the way in. On the way out it is turned back
 * into the domain category through getModelCategory. Every create or update entry it builds is
 * marked as both actual and revenue.
 */
package com.pridedor.folio.web.rest.api.model.expense;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.ExpenseCategory;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.web.rest.LocalizedEnumEntry;
import com.pridedor.folio.web.rest.api.model.CustomFieldsValues;
import com.pridedor.folio.web.rest.folio.ExpenseEditEntry;
import com.pridedor.folio.web.rest.folio.ExpenseEntry;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ActualRevenue extends Expense {

    @XmlElement
    public RevenueCategory category;

    public ActualRevenue() {
    }

    public ActualRevenue(com.pridedor.folio.model.expense.Expense expense, Folio folio) {
        super(expense, folio);
        // Both flags are required, so a planned record or a non-revenue record is rejected with
        // IllegalArgumentException.
        if (!expense.isActual() || !expense.isRevenue()) {
            throw new IllegalArgumentException("Attempt to build JSON model for actual revenue  from a planned revenue  or an expense.");
        }
        // OPEX becomes OPERATING, and any other domain category becomes NON_OPERATING.
        this.category = RevenueCategory.fromModelCategory(expense.getCategory());
        this.customFields = new CustomFieldsValues(expense.getCustomFieldValues());
    }

    @Override
    public ExpenseEntry toCreateEntry(FolioUser user, Folio folio, DateFormattingService datePickerHelper) {
        ExpenseEntry expenseEntry = super.toCreateEntry(user, folio, datePickerHelper);
        expenseEntry.actual = true;
        expenseEntry.revenue = true;
        // Custom fields are optional in a request body, and when they are absent the entry gets no
        // custom field values.
        if (customFields != null) {
            expenseEntry.customFieldValues = customFields.toCustomFieldEntries(folio);
        }
        return expenseEntry;
    }

    @Override
    public ExpenseEditEntry toUpdateEntry(FolioUser user, Folio folio, DateFormattingService datePickerHelper) {
        ExpenseEditEntry expenseEditEntry = super.toUpdateEntry(user, folio, datePickerHelper);
        expenseEditEntry.actual = true;
        expenseEditEntry.revenue = true;
        if (customFields != null) {
            expenseEditEntry.customFieldValues = customFields.toCustomFieldEntries(folio);
        }
        // The category must be non-null here, because an update body without one fails at
        // getModelCategory.
        expenseEditEntry.category = LocalizedEnumEntry.create(category.getModelCategory(), user.getI18n());
        return expenseEditEntry;
    }

    @Override
    public ExpenseCategory modelCategory() {
        return category.getModelCategory();
    }
}
