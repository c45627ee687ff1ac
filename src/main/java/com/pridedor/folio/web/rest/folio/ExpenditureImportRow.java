/*
 * Holds one parsed row of an expenditure import, tied to its source line through the index passed
 * to ImportRow. Most members are plain values, but several getters derive results from other
 * fields. A row counts as a position when wage or worked hours is set, which forces category OPEX
 * and frequency HOURLY. A missing frequency reads as ONCE and a missing start date as today.
 * Weekly and monthly recurrence details are exposed only when the effective frequency matches.
 */
package com.pridedor.folio.web.rest.folio;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.folio.model.expense.ExpenseCategory;
import com.pridedor.folio.model.expense.Frequency;
import com.pridedor.folio.model.expense.MonthlyBy;
import com.pridedor.folio.service.api.EffortService;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;

public class ExpenditureImportRow extends ImportRow {
    private String category;
    private String type;
    private String name;

    private String frequency;
    private String recurrenceBy;

    private BigDecimal effort;
    private BigDecimal workedHours;
    private BigDecimal otWorkedHours;

    private String description;

    private String account;
    private boolean actual;
    private boolean revenue;
    private boolean synchedWithJIRA;

    private String reporter;

    private BigDecimal amount;
    private String expenseCurrency;

    private boolean amortized;

    private BigDecimal wage;
    private BigDecimal weight;

    private LocalDate startDate;
    private LocalDate endDate;

    private String member;

    /**
     * Defaults to 1 so a row that never sets an interval recurs every period of its frequency.
     */
    private int interval = 1; //interval based on frequency
    private int occurrences;

    /**
     * Filled one entry at a time through addCustomFieldValues; there is no setter, so the list is
     * never replaced.
     */
    private List<CustomFieldEntry> customFieldValues = Lists.newArrayList();
    private int[] recurrenceOn;

    /**
     * A TreeSet keeps labels unique and sorted, but setLabels can replace it with any set the
     * caller supplies.
     */
    private Set<String> labels = Sets.newTreeSet();

    private String otRule;
    private Integer holidaySchemeId;
    private Integer workloadSchemeId;

    private String issue;

    public ExpenditureImportRow(int lineIndex) {
        super(lineIndex);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        String workCategory = category;
        // Null category or any position row yields OPEX, whatever category was read.
        if (workCategory == null || isPosition()) {
            return ExpenseCategory.OPEX.name();
        }
        // Revenue rows cannot be FINEX: the exact, case-sensitive raw value "FINEX" on a revenue
        // row becomes CAPEX. Any other value, including "FINEX" on a non-revenue row, is resolved
        // through getCategoryByName and returned as the enum name.
        if (isRevenue() && ExpenseCategory.FINEX.name().equals(category)) {
            workCategory = ExpenseCategory.CAPEX.name();
        }
        return ExpenseCategory.getCategoryByName(workCategory).name();
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getFrequency() {
        // Position rows are always HOURLY, overriding any stored frequency.
        if (isPosition()) {
            return Frequency.HOURLY.name();
        }
        if (frequency == null) {
            return Frequency.ONCE.name();
        }
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public void setRecurrenceBy(String recurrenceBy) {
        this.recurrenceBy = recurrenceBy;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public BigDecimal getEffort() {
        return effort;
    }

    public BigDecimal getEffortInHours() {
        // Divides the stored effort by EffortService.SECONDS_PER_HOUR at scale 10; a null effort
        // stays null rather than becoming zero.
        return effort == null ? null : MathUtils.divide(effort, EffortService.SECONDS_PER_HOUR, 10);
    }

    public void setEffort(BigDecimal effort) {
        this.effort = effort;
    }

    public String getOtRule() {
        return otRule;
    }

    public void setOtRule(String otRule) {
        this.otRule = otRule;
    }

    public Integer getHolidaySchemeId() {
        return holidaySchemeId;
    }

    public void setHolidaySchemeId(Integer holidaySchemeId) {
        this.holidaySchemeId = holidaySchemeId;
    }

    public Integer getWorkloadSchemeId() {
        return workloadSchemeId;
    }

    public void setWorkloadSchemeId(Integer workloadSchemeId) {
        this.workloadSchemeId = workloadSchemeId;
    }

    public BigDecimal getWorkedHours() {
        return workedHours;
    }

    public BigDecimal getOtWorkedHours() {
        return otWorkedHours;
    }

    public void setWorkedHours(BigDecimal workedHours) {
        this.workedHours = workedHours;
    }

    public void setOtWorkedHours(BigDecimal otWorkedHours) {
        this.otWorkedHours = otWorkedHours;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public boolean isActual() {
        return actual;
    }

    public void setActual(boolean actual) {
        this.actual = actual;
    }

    public boolean isRevenue() {
        return revenue;
    }

    public void setRevenue(boolean revenue) {
        this.revenue = revenue;
    }

    public boolean isSynchedWithJIRA() {
        return synchedWithJIRA;
    }

    public void setSynchedWithJIRA(boolean synchedWithJIRA) {
        this.synchedWithJIRA = synchedWithJIRA;
    }

    public String getReporter() {
        return reporter;
    }

    public void setReporter(String reporter) {
        this.reporter = reporter;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getExpenseCurrency() {
        return expenseCurrency;
    }

    public void setExpenseCurrency(String expenseCurrency) {
        this.expenseCurrency = expenseCurrency;
    }

    public boolean isAmortized() {
        return amortized;
    }

    public void setAmortized(boolean amortized) {
        this.amortized = amortized;
    }

    public BigDecimal getWage() {
        return wage;
    }

    public void setWage(BigDecimal wage) {
        this.wage = wage;
    }

    public BigDecimal getWeight() {
        return weight;
    }

    public void setWeight(BigDecimal weight) {
        this.weight = weight;
    }

    public LocalDate getStartDate() {
        // The default is computed on every call and never stored, so the stored field stays null.
        if (startDate == null) {
            return TimeUtils.today();
        }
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

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public Set<String> getLabels() {
        return labels;
    }

    public void setLabels(Set<String> labels) {
        this.labels = labels;
    }

    public boolean isPosition() {
        // Either a wage or worked hours marks the row as a position; this drives getCategory and
        // getFrequency.
        return (wage != null) || (workedHours != null);
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getOccurrences() {
        return occurrences;
    }

    public void setOccurrences(int occurrences) {
        this.occurrences = occurrences;
    }

    public List<CustomFieldEntry> getCustomFieldValues() {
        return customFieldValues;
    }

    public int[] getRecurrenceOn() {
        // Days are returned only when the effective frequency is WEEKLY, compared
        // case-insensitively; position rows report HOURLY and so never return them.
        return Frequency.WEEKLY.name().equalsIgnoreCase(getFrequency()) ? recurrenceOn : null;
    }

    public String getRecurrenceBy() {
        // For MONTHLY rows a blank or missing recurrenceBy defaults to DAY_OF_MONTH; for every
        // other frequency the result is null even when a value was set.
        return Frequency.MONTHLY.name().equalsIgnoreCase(getFrequency()) ? StringUtils.isBlank(recurrenceBy) ? MonthlyBy.DAY_OF_MONTH.name() : recurrenceBy : null;
    }

    public void setRecurrenceOn(int[] recurrenceOn) {
        this.recurrenceOn = recurrenceOn;
    }

    public boolean isUnassigned() {
        // Exact, case-sensitive match: "Unassigned" does not count.
        return "unassigned".equals(member);
    }

    public void addCustomFieldValues(CustomFieldEntry customFieldEntry) {
        customFieldValues.add(customFieldEntry);
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public boolean isIssueExpense() {
        // A null, empty or whitespace-only issue means the row is not tied to an issue.
        return StringUtils.isNotBlank(issue);
    }

    public String getIssueUrl(String baseUrl) {
        if (!isIssueExpense()) {
            return null;
        }
        // Plain concatenation: base X and issue "ABC-1" give X + "/browse/ABC-1"; a base ending in
        // "/" yields a double slash.
        return baseUrl + "/browse/" + issue;
    }
}
