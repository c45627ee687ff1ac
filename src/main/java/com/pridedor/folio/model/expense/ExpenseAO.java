/*
 * Maps expense rows in the EXPENSE table through Active Objects. The string constants are the
 * column names, which Expense.fields and Expense.createFieldsMap use as map keys. The amount is
 * stored as Double, the dates as java.util.Date and the monthly rule as its name string, so
 * Expense converts values on the way in.
 */
package com.pridedor.folio.model.expense;

import com.pridedor.folio.model.customfield.CustomFieldValueAO;

import java.util.Date;

import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Table("EXPENSE")
@Preload
public interface ExpenseAO extends ExpenditureAO {

    public static final String AMOUNT = "AMOUNT";
    public static final String CURRENCY_CODE = "CURRENCY_CODE";
    public static final String START_DATE = "START_DATE";
    public static final String END_DATE = "END_DATE";
    public static final String AMORTIZED = "AMORTIZED";
    public static final String ON_WEEK_DAYS = "ON_WEEK_DAYS";
    public static final String MONTHLY_BY = "MONTHLY_BY";
    public static final String NUMBER_OF_OCCURRENCES = "NUMBER_OF_OCCURRENCES";
    public static final String INTERVAL = "INTERVAL";

    boolean isAmortized();

    void setAmortized(boolean amortized);

    /**
     * Amount is a required column, so every row must have a value.
     */
    @NotNull
    Double getAmount();

    void setAmount(Double amount);

    String getCurrencyCode();

    void setCurrencyCode(String currencyCode);

    Date getStartDate();

    void setStartDate(Date startDate);

    Date getEndDate();

    void setEndDate(Date endDate);

    String getOnWeekDays();

    void setOnWeekDays(String onWeekDays);

    String getMonthlyBy();

    void setMonthlyBy(String monthlyRecurrenceBy);

    int getNumberOfOccurrences();

    void setNumberOfOccurrences(int numberOfOccurrences);

    int getInterval();

    void setInterval(int interval);

    /**
     * Custom field values linked to this expense through a one-to-many relation.
     */
    @OneToMany
    CustomFieldValueAO[] getValues();
}
