/*
 * API form of a planned revenue. It accepts only records that are both planned and marked as
 * revenue, and it exposes the category as a RevenueCategory. It converts that value back to the
 * domain ExpenseCategory in two places: in modelCategory, and for the localized category on update
 * entries. The entries it builds are flagged as not actual and as revenue.
 */
package com.pridedor.folio.web.rest.api.model.expense;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.ExpenseCategory;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.web.rest.LocalizedEnumEntry;
import com.pridedor.folio.web.rest.folio.ExpenseEditEntry;
import com.pridedor.folio.web.rest.folio.ExpenseEntry;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PlannedRevenue extends Expense {

    @XmlElement
    public RevenueCategory category;

    public PlannedRevenue() {
    }

    public PlannedRevenue(com.pridedor.folio.model.expense.Expense expense, Folio folio) {
        super(expense, folio);
        // Throws for an actual record, or for a planned record that is not revenue.
        if (expense.isActual() || !expense.isRevenue()) {
            throw new IllegalArgumentException("Attempt to build JSON model for planned revenue from an actual revenue or a planned expense.");
        }
        // For example, OPEX maps to OPERATING and CAPEX maps to NON_OPERATING.
        this.category = RevenueCategory.fromModelCategory(expense.getCategory());
    }

    @Override
    public ExpenseEntry toCreateEntry(FolioUser user, Folio folio, DateFormattingService datePickerHelper) {
        ExpenseEntry expenseEntry = super.toCreateEntry(user, folio, datePickerHelper);
        expenseEntry.actual = false;
        expenseEntry.revenue = true;
        return expenseEntry;
    }

    @Override
    public ExpenseEditEntry toUpdateEntry(FolioUser user, Folio folio, DateFormattingService datePickerHelper) {
        ExpenseEditEntry expenseEditEntry = super.toUpdateEntry(user, folio, datePickerHelper);
        expenseEditEntry.actual = false;
        expenseEditEntry.revenue = true;
        // The category must be non-null, because an update body without one fails at
        // getModelCategory.
        expenseEditEntry.category = LocalizedEnumEntry.create(category.getModelCategory(), user.getI18n());
        return expenseEditEntry;
    }

    @Override
    public ExpenseCategory modelCategory() {
        return category.getModelCategory();
    }
}
