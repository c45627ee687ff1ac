/*
 * Abstract API model shared by planned and actual expenses and revenues. fromModel picks the
 * concrete subclass from the domain record's actual and revenue flags. The constructor copies the
 * common fields and works out a converted amount from the folio's exchange rates. In the other
 * direction, toCreateEntry and toUpdateEntry build entry objects. Subclasses override both to set
 * the actual and revenue flags and, for updates, the localized category. When Jackson reads a JSON
 * body, it picks the concrete subclass from its kind property.
 */
package com.pridedor.folio.web.rest.api.model.expense;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.exchangerate.CurrencyRates;
import com.pridedor.folio.model.expense.ExpenseCategory;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.web.rest.api.model.CustomFieldsValues;
import com.pridedor.folio.web.rest.api.model.Expenditure;
import com.pridedor.folio.web.rest.api.model.recurrence.Once;
import com.pridedor.folio.web.rest.api.model.recurrence.Recurrence;
import com.pridedor.folio.web.rest.folio.AccountEntry;
import com.pridedor.folio.web.rest.folio.ExpenseEditEntry;
import com.pridedor.folio.web.rest.folio.ExpenseEntry;
import com.pridedor.folio.web.rest.folio.UserEntry;

import java.math.BigDecimal;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.joda.time.LocalDate;

@XmlRootElement
@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS, include = JsonTypeInfo.As.PROPERTY, property = "kind")
@JsonSubTypes({
        @JsonSubTypes.Type(value = PlannedExpense.class),
        @JsonSubTypes.Type(value = PlannedRevenue.class),
        @JsonSubTypes.Type(value = ActualExpense.class),
        @JsonSubTypes.Type(value = ActualRevenue.class)
})
public abstract class Expense extends Expenditure {

    public Expense() {
    }

    public Expense(com.pridedor.folio.model.expense.Expense expense, Folio folio) {
        super(expense);
        this.type = expense.getType();
        this.amount = expense.getAmount();
        // This must run before the date choice below, which checks the recurrence type and reads
        // its start date.
        this.recurrence = Recurrence.fromModel(expense);
        CurrencyRates rates = folio.getExchangeRates().forCurrency(expense.getCurrencyCode());
        // one-time expenses are converted at the rate of their own date, recurring ones at today's rate
        LocalDate date = recurrence instanceof Once ?
            new LocalDate(recurrence.startDate) : TimeUtils.today();
        BigDecimal exchangeRate = rates.forDate(date);
        // For example, an amount of 100 at a rate of 1.1 gives 110.0, and the product keeps the
        // combined scale of both BigDecimals.
        this.convertedAmount = expense.getAmount().multiply(exchangeRate);
        this.currencyCode = expense.getCurrencyCode();
        this.amortized = expense.isAmortized();
        this.labels = expense.getLabels();
        this.customFields = new CustomFieldsValues(expense.getCustomFieldValues());
        this.accountKey = expense.getAccountKey();
    }

    @XmlElement
    public String type;

    @XmlElement
    public BigDecimal amount;

    @XmlElement
    public BigDecimal convertedAmount;

    @XmlElement
    public String currencyCode;

    // The model constructor does not fill this field; it is only copied from a request into the
    // entries.
    @XmlElement
    public String xRateDesc;

    @XmlElement
    public Recurrence recurrence;

    @XmlElement
    public boolean amortized;

    @XmlElement
    public Set<String> labels;

    @XmlElement
    public CustomFieldsValues customFields;

    // Each subclass constructor checks the flags again, so the four flag combinations map one to
    // one onto ActualRevenue, ActualExpense, PlannedRevenue and PlannedExpense.
    public static Expense fromModel(com.pridedor.folio.model.expense.Expense expense, Folio folio) {
        if (expense.isActual()) {
            return expense.isRevenue() ? new ActualRevenue(expense, folio) : new ActualExpense(expense, folio);
        } else {
            return expense.isRevenue() ? new PlannedRevenue(expense, folio) : new PlannedExpense(expense, folio);
        }
    }

    // Create entries carry no id or type. The recurrence must be set, or its conversion below
    // throws.
    public ExpenseEntry toCreateEntry(FolioUser user, Folio folio, DateFormattingService datePickerHelper) {
        I18n i18n = user.getI18n();
        ExpenseEntry expenseEntry = new ExpenseEntry(i18n);
        expenseEntry.amortized = amortized;
        expenseEntry.setAmount(amount);
        expenseEntry.setConvertedAmount(convertedAmount);
        expenseEntry.xRateDesc = xRateDesc;
        expenseEntry.currencyCode = currencyCode;
        expenseEntry.description = description;
        expenseEntry.labels = labels;
        expenseEntry.name = name;
        // The recurrence converts itself, using the user and the date formatter, into the entry's
        // form.
        expenseEntry.recurrence = recurrence.toRecurrenceEntry(user, datePickerHelper);
        expenseEntry.reporter = UserEntry.create(reporter, reporter);
        if (customFields != null) {
            expenseEntry.customFieldValues = customFields.toCustomFieldEntries(folio);
        }
        // A null or blank account key leaves the entry with no account.
        expenseEntry.account = StringUtils.isNotBlank(accountKey) ? AccountEntry.createAccountEntry(accountKey) : null;

        return expenseEntry;
    }

    // Copies the same fields as toCreateEntry, plus the record's id and type.
    public ExpenseEditEntry toUpdateEntry(FolioUser user, Folio folio, DateFormattingService datePickerHelper) {
        I18n i18n = user.getI18n();
        ExpenseEditEntry expenseEditEntry = new ExpenseEditEntry(i18n);
        expenseEditEntry.id = id;
        expenseEditEntry.type = type;
        expenseEditEntry.amortized = amortized;
        expenseEditEntry.setAmount(amount);
        expenseEditEntry.setConvertedAmount(convertedAmount);
        expenseEditEntry.xRateDesc = xRateDesc;
        expenseEditEntry.currencyCode = currencyCode;
        expenseEditEntry.description = description;
        expenseEditEntry.id = id;
        expenseEditEntry.labels = labels;
        expenseEditEntry.name = name;
        expenseEditEntry.recurrence = recurrence.toRecurrenceEntry(user, datePickerHelper);
        expenseEditEntry.reporter = UserEntry.create(reporter, reporter);
        if (customFields != null) {
            expenseEditEntry.customFieldValues = customFields.toCustomFieldEntries(folio);
        }
        expenseEditEntry.account = StringUtils.isNotBlank(accountKey) ? AccountEntry.createAccountEntry(accountKey) : null;

        return expenseEditEntry;
    }

    // Returns the domain category of this record, and the revenue subclasses translate their
    // RevenueCategory back to produce it.
    public abstract ExpenseCategory modelCategory();

}
