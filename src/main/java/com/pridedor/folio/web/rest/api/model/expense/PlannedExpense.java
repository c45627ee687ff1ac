/*
 * API form of a planned expense. The constructor rejects actual records and keeps the domain
 * category unchanged. The create and update builders set both actual and revenue to false. The
 * update builder also adds the category localized for the requesting user's language.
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
public class PlannedExpense extends Expense {

    @XmlElement
    public ExpenseCategory category;

    public PlannedExpense() {
    }

    public PlannedExpense(com.pridedor.folio.model.expense.Expense expense, Folio folio) {
        super(expense, folio);
        // The rejection comes after the base constructor has already done its exchange-rate
        // lookup.
        if (expense.isActual()) {
            throw new IllegalArgumentException("Attempt to build JSON model for planned expense from an actual expense.");
        }
        this.category = expense.getCategory();
    }

    @Override
    public ExpenseEntry toCreateEntry(FolioUser user, Folio folio, DateFormattingService datePickerHelper) {
        ExpenseEntry expenseEntry = super.toCreateEntry(user, folio, datePickerHelper);
        expenseEntry.actual = false;
        expenseEntry.revenue = false;
        return expenseEntry;
    }

    @Override
    public ExpenseEditEntry toUpdateEntry(FolioUser user, Folio folio, DateFormattingService datePickerHelper) {
        ExpenseEditEntry expenseEditEntry = super.toUpdateEntry(user, folio, datePickerHelper);
        expenseEditEntry.actual = false;
        expenseEditEntry.revenue = false;
        // The enum category is wrapped with the user's I18n, so the update entry shows it
        // localized.
        expenseEditEntry.category = LocalizedEnumEntry.create(category, user.getI18n());
        return expenseEditEntry;
    }

    @Override
    public ExpenseCategory modelCategory() {
        return category;
    }
}
