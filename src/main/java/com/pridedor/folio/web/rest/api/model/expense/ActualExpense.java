/*
 * API form of an actual (non-planned) expense, one of the four concrete kinds that
 * Expense.fromModel can build. The constructor rejects planned records and keeps the domain
 * category unchanged. The entry builders mark their result as actual, and the update builder also
 * adds the category localized for the requesting user.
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
public class ActualExpense extends Expense {

    @XmlElement
    public ExpenseCategory category;

    public ActualExpense() {
    }

    public ActualExpense(com.pridedor.folio.model.expense.Expense expense, Folio folio) {
        super(expense, folio);
        // This check runs after the base constructor, so the exchange-rate conversion has already
        // happened by the time a planned record is rejected.
        if (!expense.isActual()) {
            throw new IllegalArgumentException("Attempt to build JSON model for actual expense from a planned expense.");
        }
        this.category = expense.getCategory();
    }

    @Override
    public ExpenseEntry toCreateEntry(FolioUser user, Folio folio, DateFormattingService datePickerHelper) {
        ExpenseEntry expenseEntry = super.toCreateEntry(user, folio, datePickerHelper);
        expenseEntry.actual = true;
        return expenseEntry;
    }

    @Override
    public ExpenseEditEntry toUpdateEntry(FolioUser user, Folio folio, DateFormattingService datePickerHelper) {
        ExpenseEditEntry expenseEditEntry = super.toUpdateEntry(user, folio, datePickerHelper);
        expenseEditEntry.actual = true;
        // The category is localized with the user's I18n, so update entries show it in that user's
        // language.
        expenseEditEntry.category = LocalizedEnumEntry.create(category, user.getI18n());
        return expenseEditEntry;
    }

    @Override
    public ExpenseCategory modelCategory() {
        return category;
    }
}
