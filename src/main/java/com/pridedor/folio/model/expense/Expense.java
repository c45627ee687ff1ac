/*
 * Models a recurring expense or revenue item and turns it into dated payments for a folio and
 * period. getPayments builds an ICalendarRecurrence from the frequency, start date, weekdays,
 * occurrence count, interval and monthly rule. It keeps only the occurrences inside the period and
 * gives each one the per-payment amount from getPaymentAmount, converted with the folio's rates
 * for the expense currency. Actual cost and issue costs are sums of those payments.
 * createFieldsMap and the copyToFolio variants flatten the fields into a map keyed by ExpenseAO
 * column names, while copy keeps the id and copyAsTransient drops it.
 */
package com.pridedor.folio.model.expense;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.Label;
import com.pridedor.folio.model.audit.Audited;
import com.pridedor.folio.model.exchangerate.CurrencyRates;
import com.pridedor.folio.model.issue.ExpenseIssueCost;
import com.pridedor.folio.model.issue.IssueDetails;
import com.pridedor.folio.model.issue.Scope;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.calendaring.ICalendarRecurrence;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.platform.annotation.EventType;
import com.pridedor.platform.annotation.PublicApi;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.joda.time.LocalDate;

@PublicApi(basePackageName = "com.pridedor.budget", event = { EventType.CREATED, EventType.UPDATED, EventType.DELETED })
@Label("kt.folio.expense")
public class Expense extends Expenditure<Expense> {
    private static final long serialVersionUID = -8844892222878856435L;

    // When true, amount is a total spread evenly over the payments rather than the amount of each
    // payment; see getPaymentAmount.
    @Audited
    @Label("kt.folio.amortized")
    private boolean amortized;

    // Amount per occurrence in currencyCode, or the whole total when amortized.
    @Audited
    @Label("kt.folio.amount")
    private BigDecimal amount;

    @Audited
    @Label("kt.folio.currency")
    private String currencyCode;

    // May be null: occurrences then start at the caller's default date, and amortization counts
    // from the folio start.
    @Audited
    @Label("kt.folio.startdate")
    private LocalDate startDate;

    // Optional cap on the recurrence; null leaves the end to the caller's limit.
    @Audited
    @Label("kt.folio.enddate")
    private LocalDate endDate;

    @Audited
    @Label("kt.folio.repeat.on")
	private String onWeekDays;

    @Audited
    @Label("kt.folio.repeat.by")
	private MonthlyBy monthlyBy;

    // Passed to the recurrence as its count, and when positive it is also the amortization
    // divisor.
    @Audited
    @Label("kt.folio.occurrences")
	private int numberOfOccurrences;

    @Audited
    @Label("kt.folio.interval")
	private int interval;

    // When set, getCostOnIssue charges the whole period cost to this issue alone; copyFieldsTo
    // does not carry it over.
    private IssueDetails issue;

    // Parent column names followed by the nine expense columns, in the same names createFieldsMap
    // uses as keys.
    public static String[] fields() {
        return (String[]) ArrayUtils.addAll(
                Expenditure.fields(),
                new String[] { ExpenseAO.AMORTIZED,
                        ExpenseAO.AMOUNT,
                        ExpenseAO.CURRENCY_CODE,
                        ExpenseAO.START_DATE,
                        ExpenseAO.END_DATE,
                        ExpenseAO.ON_WEEK_DAYS,
                        ExpenseAO.MONTHLY_BY,
                        ExpenseAO.NUMBER_OF_OCCURRENCES,
                        ExpenseAO.INTERVAL});
    }

    // A null id marks an unsaved copy, as built by copyAsTransient.
    public Expense(Long id) {
        super(id);
    }

    // Extends the Expenditure map with expense columns in ExpenseAO's storage types: amount as
    // double, dates as java.util.Date and the monthly rule as a string. amount and startDate must
    // be non-null, while endDate may be null.
    public static Map<String, Object> createFieldsMap(String name, boolean isActual, boolean isRevenue,
                                                      BigDecimal amount, String currencyCode, String category, String type,
                                                      String reporter, String description, Long folioId, boolean amortized,
                                                      String frequency,
                                                      LocalDate startDate, LocalDate endDate,
                                                      String recurrenceOnWeekDays, String monthlyRecurrenceBy,
                                                      int numberOfOccurrences, int interval, Set<String> labels,
                                                      Long baselineId, String accountKey) {
        Map<String, Object> map = Expenditure.createFieldsMap(
                name, isActual, isRevenue, category, frequency, type, reporter, description, folioId, labels, baselineId, accountKey);
        map.put(ExpenseAO.AMORTIZED, amortized);
        map.put(ExpenseAO.AMOUNT, amount.doubleValue());
        map.put(ExpenseAO.CURRENCY_CODE, currencyCode);
        map.put(ExpenseAO.START_DATE, startDate.toDate());
        map.put(ExpenseAO.END_DATE, endDate != null ? endDate.toDate() : null);
        map.put(ExpenseAO.ON_WEEK_DAYS, recurrenceOnWeekDays);
        map.put(ExpenseAO.MONTHLY_BY, monthlyRecurrenceBy);
        map.put(ExpenseAO.NUMBER_OF_OCCURRENCES, numberOfOccurrences);
        map.put(ExpenseAO.INTERVAL, interval);
        return map;
    }

    public boolean isAmortized() {
        return amortized;
    }

    public void setAmortized(boolean amortized) {
        this.amortized = amortized;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getOnWeekDays() {
        return onWeekDays;
    }

    public void setOnWeekDays(String onWeekDays) {
        this.onWeekDays = onWeekDays;
    }

    public int getNumberOfOccurrences() {
        return numberOfOccurrences;
    }

    public void setNumberOfOccurrences(int numberOfOccurrences) {
        this.numberOfOccurrences = numberOfOccurrences;
    }

    public MonthlyBy getMonthlyBy() {
        return monthlyBy;
    }

    public void setMonthlyBy(MonthlyBy monthlyBy) {
        this.monthlyBy = monthlyBy;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public Map<String, Object> copyToFolio(Long folioId, FolioUser reporter) {
        return copyToFolio(folioId, reporter, null);
    }

    // The reporter's user key becomes the reporter recorded on the copy.
    public Map<String, Object> copyToFolio(Long folioId, FolioUser reporter, Long baselineId) {
        return copyToFolio(folioId, reporter.getUserKey(), baselineId);
    }

    // Keeps this expense's folio and reporter and only attaches the given baseline.
    public Map<String, Object> copyToBaseline(Long baselineId) {
        return copyToFolio(getFolioId(), getReporter(), baselineId);
    }

    // Category and frequency are written by enum name, so both must be non-null; a null monthly
    // rule stays null.
    private Map<String, Object> copyToFolio(Long folioId, String reporter, Long baselineId) {
        return createFieldsMap(
                getName(), isActual(), isRevenue(), getAmount(), getCurrencyCode(), getCategory().name(),
                getType(), reporter, getDescription(), folioId, isAmortized(), getFrequency().name(), getStartDate(), getEndDate(), getOnWeekDays(),
                getMonthlyBy() != null ? getMonthlyBy().name() : null, getNumberOfOccurrences(), getInterval(), getLabels(), baselineId, getAccountKey());
    }

    // Actual cost is the sum of this expense's converted payments that fall in the evaluation
    // period.
    @Override
    public ExpenseActualCost actualCostTo(Folio folio, Period evaluationPeriod) {
        return new ExpenseActualCost(getPayments(folio, evaluationPeriod));
    }

    @Override
    public String getCategoryKey() {
        // FINEX has no revenue label key, which is why asPlannedRevenue moves FINEX revenue to
        // CAPEX.
        return isRevenue() ? getCategory().getRevenueKey() : getCategory().getKey();
    }

    @Override
    public ExpenseIssueCost getCostOnIssue(IssueDetails issue, Scope scope, Period period) {
        if (this.issue != null) {
            // Ids that compare equal, including two null ids, give the whole period cost as a
            // direct cost; every other issue gets zero.
            return ObjectUtils.compare(this.issue.getId(), issue.getId()) == 0 ?
                    ExpenseIssueCost.aDirectIssueCost(this, issue).of(getCostForPeriod(period, scope.getFolio())) :
                    ExpenseIssueCost.zeroCost(this, issue);
        } else {
            // Without a linked issue, the scope decides whether the issue shares the cost and by
            // what weight.
            Scope applicableScope = scope.getApplicableScopeFor(this);
            if (!applicableScope.includes(issue)) {
                return ExpenseIssueCost.zeroCost(this, issue);
            } else {
                BigDecimal totalCost = getCostForPeriod(period, scope.getFolio());
                // The weight is applied to the full period cost, so the issue receives only its
                // share of that total.
                BigDecimal issueCost = applicableScope.applyIssueWeight(issue, totalCost);
                return ExpenseIssueCost.anIndirectIssueCost(this, issue).of(issueCost);
            }
        }
    }

    // Sums the converted payments in the period through CostOverTime and takes its final amount.
    private BigDecimal getCostForPeriod(Period period, Folio folio) {
        List<Payment> payments = getPayments(folio, period);
        return CostOverTime.getCostsOverTime(period, payments).finalAmount();
    }

    @Override
    public ExpenseIssueCost getCostOnIssue(IssueDetails issue, Scope scope) {
        // Narrows the inherited result to ExpenseIssueCost; the cast fails if the parent returns
        // any other cost type.
        return (ExpenseIssueCost) super.getCostOnIssue(issue, scope);
    }

    // Collects every occurrence from the period start to the effective end, each one a payment of
    // the same per-payment amount converted to the folio's rates.
    public List<Payment> getPayments(Folio folio, Period paymentPeriod) {
        List<Payment> payments = Lists.newArrayList();
        BigDecimal paymentAmount = getPaymentAmount(folio);
        // Actual expenses in a closed folio stop at its last active date: with a period ending Dec
        // 31 and a last active date of Oct 10, payments end Oct 10. Planned ones still run to Dec
        // 31.
        LocalDate end = isActual() && folio.isClosed() ?
                DateUtils.earliest(paymentPeriod.end(), folio.getLastActiveDate()) : paymentPeriod.end();

        CurrencyRates rates = folio.getExchangeRates().forCurrency(getCurrencyCode());
        Iterator<LocalDate> paymentOccurrences = getOccurrences(paymentPeriod.start(), end);
        while (paymentOccurrences.hasNext()) {
            LocalDate paymentIncurredDate = paymentOccurrences.next();
            // The recurrence starts at the expense's own start date when one is set, so dates
            // before the period appear here. If it yields Jan 15, Feb 15 and Mar 15 for a period
            // starting Mar 1, the first two are skipped.
            if (paymentIncurredDate.isBefore(paymentPeriod.start())) {
                continue;
            }
            // Stops at the first date past the end, which relies on occurrences arriving in
            // ascending order.
            if (paymentIncurredDate.isAfter(end)) {
                break;
            }
            Payment payment = new Payment();
            payment.setIncurredDate(paymentIncurredDate);
            payment.setRegularHoursAmount(paymentAmount);
            payment.setExpenditure(this);
            // The converted payment returned by convert is what gets stored, not the original.
            payments.add(payment.convert(rates));
        }
        return payments;
    }

    // Concatenates each expense's payments in list order; an empty list gives an empty result.
    public static List<Payment> getPayments(Folio folio, Period period, List<Expense> expenses) {
        List<Payment> payments = Lists.newArrayList();
        for (Expense expense : expenses) {
            payments.addAll(expense.getPayments(folio, period));
        }
        return payments;
    }

    // Unsaved planned-revenue copy whose amount is multiplied by the markup, so 200 with a markup
    // of 1.25 gives 250. FINEX becomes CAPEX because FINEX has no revenue key.
    public Expense asPlannedRevenue(BigDecimal markup) {
        Expense revenue = copyAsTransient();
        revenue.setCategory(getCategory() == ExpenseCategory.FINEX ? ExpenseCategory.CAPEX : getCategory());
        revenue.setActual(false);
        revenue.setRevenue(true);
        revenue.setAmount(MathUtils.multiply(amount, markup, 10));
        return revenue;
    }

    // Unsaved copy identical to this one except that it is flagged as actual.
    public Expense asActualExpense(){
        Expense revenue = copyAsTransient();
        revenue.setActual(true);
        return revenue;
    }

    // Without amortization the stored amount is the payment itself. Amortized, 1200 spread over 12
    // counted occurrences gives 100 per payment.
    private BigDecimal getPaymentAmount(Folio folio) {
        BigDecimal payment = getAmount();
        if (isAmortized()) {
            LocalDate paymentsStartDate = startDate != null ? startDate : folio.getStartDate();
            LocalDate paymentsEndDate = endDate != null ? endDate : folio.getEndDate();
            // The explicit occurrence count wins. Otherwise the count comes from the expense
            // dates, or the folio dates where those are null. A count of zero gives a zero
            // payment.
            long numberOfPayments = numberOfOccurrences > 0 ?
                    (long) numberOfOccurrences :
                    numberOfPaymentsInDateRange(paymentsStartDate, paymentsEndDate);
            payment = MathUtils.divide(payment, new BigDecimal(numberOfPayments), 10);
        }
        return payment;
    }

    // Counts the recurrence dates from fromDate to toDate, both inclusive; a null bound throws
    // NullPointerException at once.
    private int numberOfPaymentsInDateRange(LocalDate fromDate, LocalDate toDate) {
        Preconditions.checkNotNull(fromDate);
        Preconditions.checkNotNull(toDate);
        Iterator<LocalDate> expenseOccurrences = getOccurrences(fromDate, toDate);
        int countOccurrences = 0;
        while (expenseOccurrences.hasNext()) {
            LocalDate nextOccurrenceDate = expenseOccurrences.next();
            if (nextOccurrenceDate.isBefore(fromDate)) {
                continue;
            }
            if (nextOccurrenceDate.isAfter(toDate)) {
                break;
            }
            countOccurrences++;
        }
        return countOccurrences;
    }

    // The recurrence starts at the expense start or the given default, and ends at the earlier of
    // endDate and latestEndDate.
    private Iterator<LocalDate> getOccurrences(LocalDate defaultStartDate, LocalDate latestEndDate) {
        ICalendarRecurrence iCalendarRecurrence = ICalendarRecurrence.anICalendarRecurrence(
                getFrequency(), getStartDate(defaultStartDate))
                .on(getOnWeekDays())
                .times(getNumberOfOccurrences())
                .every(getInterval())
                .by(getMonthlyBy())
                .endingOn(getEffectiveEndDate(latestEndDate));
        return iCalendarRecurrence.getOccurrences();
    }

    private LocalDate getStartDate(LocalDate defaultStartDate) {
        return getStartDate() != null ? getStartDate() : defaultStartDate;
    }

    // Takes the earlier of endDate and the limit: with endDate Jun 30, a limit of Dec 31 gives Jun
    // 30 and a limit of Mar 31 gives Mar 31. latestEndDate must be non-null.
    private LocalDate getEffectiveEndDate(LocalDate latestEndDate) {
        return endDate != null && latestEndDate.isAfter(endDate) ? endDate : latestEndDate;
    }

    // Same fields but a null id, so it is treated as a new, unsaved expense.
    public Expense copyAsTransient() {
        Expense copy = new Expense(null);
        copyFieldsTo(copy);
        return copy;
    }

    @Override
    public Expense copy() {
        Expense copy = new Expense(getId());
        copyFieldsTo(copy);
        return copy;
    }

    // Copies the parent's fields through copyTo first, then the expense fields; the issue link is
    // not set here.
    private void copyFieldsTo(Expense expense) {
        copyTo(expense);
        expense.setAmortized(amortized);
        expense.setAmount(amount);
        expense.setCurrencyCode(currencyCode);
        expense.setStartDate(startDate);
        expense.setEndDate(endDate);
        expense.setOnWeekDays(onWeekDays);
        expense.setMonthlyBy(monthlyBy);
        expense.setNumberOfOccurrences(numberOfOccurrences);
        expense.setInterval(interval);
    }

    // Returns a copy with the same id, shifted by the given days; a negative value moves it
    // earlier. Start Mar 1 and end Mar 31 shifted by 7 become Mar 8 and Apr 7. startDate must be
    // non-null.
    public Expense reschedule(int daysDifference) {
        if (isActual()) {
            throw new IllegalStateException("Cannot reschedule an actual expense");
        }
        Expense rescheduled = copy();
        rescheduled.setStartDate(rescheduled.startDate.plusDays(daysDifference));
        if (rescheduled.endDate != null) {
            rescheduled.setEndDate(rescheduled.endDate.plusDays(daysDifference));
        }
        return rescheduled;
    }

    public void setIssue(IssueDetails issue) {
        this.issue = issue;
    }

    public IssueDetails getIssue() {
        return issue;
    }

    public boolean isIssueExpense() {
        return issue != null;
    }

    public String getIssueKey() {
        return issue != null ? issue.getKey() : null;
    }
}
