/*
 * Builds flat rows for an export file from a folio's expenses and positions, and renders every
 * column as a string. The static factories turn a team-member position into one row per wage, one
 * per allocation and one per non-transient worked-hours record. Any other position yields a single
 * wage row merged with its first allocation, followed by its worked-hours rows. Each row copies
 * the folio's date format and number separators, so the string getters format values the folio's
 * way. Rows for positions must be built with the TempoTeamRoles constructor, because filling in
 * the position data looks up the team role name.
 */
package com.pridedor.folio.web.rest.folio;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.CategorySelection;
import com.pridedor.folio.model.expense.DayOfWeek;
import com.pridedor.folio.model.expense.Expenditure;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.ExpenseCategory;
import com.pridedor.folio.model.expense.Frequency;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.member.Allocation;
import com.pridedor.folio.model.member.Wage;
import com.pridedor.folio.model.member.WorkedHours;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.expense.RecurrenceHelper;
import com.pridedor.folio.util.format.NumberFormat;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.web.rest.LocalizedEnumEntry;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;

/**
 * Represents a row in an export file
 */
public class ExportRow {
    /**
     * TRUE is used by every boolean column getter. FALSE is used only by isSynchWithJIRA; the
     * other boolean columns render false as an empty string.
     */
    private static final String TRUE = "true";
    private static final String FALSE = "false";

    private String name;
    private LocalizedEnumEntry category;
    private LocalizedEnumEntry frequency;
    private LocalizedEnumEntry recurrenceBy;
    private String type;
    private String otRuleName;
    private Integer holidaySchemeId;
    private Integer workloadSchemeId;
    private BigDecimal effort;
    private BigDecimal workedHours;
    private String description;
    private boolean actual;
    private boolean revenue;
    private String reporter;
    private BigDecimal amount;
    /**
     * Position rows never set a currency code, so they export this empty default.
     */
    private String currencyCode = "";
    private boolean amortized;
    private BigDecimal wage;
    private BigDecimal weight;
    private LocalDate startDate;
    private LocalDate endDate;
    private String member;
    private boolean position;
    private int interval;
    private int occurrences;
    /**
     * setCustomFieldValues replaces this list with the caller's list.
     */
    private List<CustomFieldEntry> customFieldValues = Lists.newArrayList();
    /**
     * Holds weekday ordinals, which getRecurrenceOn renders as iCal abbreviations.
     */
    private int[] recurrenceOn;
    private String labels;
    private boolean synchWithJIRA;
    private boolean isApplyingUserRates; 
    /**
     * These format and separator defaults apply only until setCommonExpenditureData overwrites
     * them with the folio's settings.
     */
    private String dateFormat = "yyyy/MM/dd";
    private char groupingSeparator = ',';
    private char decimalSeparator = '.';
    private BigDecimal otWorkedHours;
    private String account;
    private String issue;
    /**
     * Null for rows built with the no-argument constructor. In this class that is only the expense
     * row, which never calls setCommonPositionData.
     */
    private TempoTeamRoles roles;

    public ExportRow(){
    }
    
    public ExportRow(TempoTeamRoles teamRoles){
        this.roles = teamRoles;
    }
    
    /**
     * Team members may have several wages and allocations, so they get separate rows; other
     * positions are collapsed into one wage row.
     */
    public static List<ExportRow> createPositionExportRows(FolioUser user, Folio folio, Position position, List<CustomFieldEntry> customFieldValues, TempoTeamRoles teamRoles) {
        return position.isTeamMember() ?
            createTeamMemberExportRows(user, folio, position, customFieldValues, teamRoles) :
            createNonTeamMemberExportRows(user, folio, position, customFieldValues, teamRoles);
    }
    
    /**
     * Rows come out in this order: all wage rows, then all allocation rows, then the worked-hours
     * rows. Each wage row carries only a start date.
     */
    public static List<ExportRow> createTeamMemberExportRows(FolioUser user, Folio folio, Position position, List<CustomFieldEntry> customFieldValues, TempoTeamRoles teamRoles) {
        List<ExportRow> rows = Lists.newArrayList();
        
        for (Wage wage : position.getWages()) {
            rows.add(createWageExportRow(user, folio, position, wage, customFieldValues, teamRoles));
        }
        
        for (Allocation allocation : position.getAllocations()) {
            rows.add(createAllocationExportRow(folio, position, allocation, customFieldValues, teamRoles));
        }
        
        rows.addAll(createWorkedHoursExportRows(folio, position, customFieldValues, teamRoles));
        
        return rows;
    }

    /**
     * Only the first wage and the first allocation are exported for non-team-member positions.
     */
    public static List<ExportRow> createNonTeamMemberExportRows(FolioUser user, Folio folio, Position position, List<CustomFieldEntry> customFieldValues, TempoTeamRoles teamRoles) {
        return createWageAndAllocationExportRow(user, folio, position, position.getFirstWage(), position.getFirstAllocation(), customFieldValues, teamRoles);
    }

    private static List<ExportRow> createWageAndAllocationExportRow(FolioUser user, Folio folio, Position position, Wage wage, Maybe<Allocation> allocation, List<CustomFieldEntry> customFieldValues, TempoTeamRoles teamRoles) {
        List<ExportRow> rows = Lists.newArrayList();
        
        ExportRow row = createWageExportRow(user, folio, position, wage, customFieldValues, teamRoles);
        
        // With no allocation, the row keeps only the wage's start date and has no weight. When an
        // allocation is present, it is applied after the wage data, so its start date replaces the
        // wage's and its end date and percentage are added.
        if (allocation.isDefined()) {
            row.setAllocationData(allocation.get());
        }
        
        rows.add(row);
        
        rows.addAll(createWorkedHoursExportRows(folio, position, customFieldValues, teamRoles));
        
        return rows;
    }
    
    public static ExportRow createExpenseExportRow(Folio folio, Expense expense, List<CustomFieldEntry> customFieldValues) {
        ExportRow exportRow = new ExportRow();
        
        exportRow.setCommonExpenditureData(folio, expense, customFieldValues);
        exportRow.setAmount(expense.getAmount());
        exportRow.setCurrencyCode(expense.getCurrencyCode());
        exportRow.setType(expense.getType());
        // Stores the frequency's enum name, which isOnce compares case-insensitively against ONCE.
        exportRow.setFrequency(LocalizedEnumEntry.create(expense.getFrequency().name()));
        exportRow.setAmortized(expense.isAmortized());
        exportRow.setStartDate(expense.getStartDate());
        exportRow.setEndDate(expense.getEndDate());
        exportRow.setInterval(expense.getInterval());
        exportRow.setOccurrences(expense.getNumberOfOccurrences());
        // Monthly-by is optional; when it is null, the recurrenceBy column exports empty.
        exportRow.setRecurrenceBy(expense.getMonthlyBy() != null ? LocalizedEnumEntry.create(expense.getMonthlyBy().name()) : null);
        exportRow.setRecurrenceOn(RecurrenceHelper.recurrenceOnWeekDays(expense.getOnWeekDays()));
        exportRow.setIssue(expense.getIssueKey());
        
        return exportRow;
    }

    private static List<ExportRow> createWorkedHoursExportRows(Folio folio, Position position, List<CustomFieldEntry> customFieldValues, TempoTeamRoles teamRoles) {
        List<ExportRow> rows = Lists.newArrayList();
        
        for (WorkedHours someWorkedHours : position.getWorkedHours()) {
            // Transient worked-hours records are left out of the export.
            if (!someWorkedHours.isTransient()) {
                rows.add(createWorkedHoursExportRow(folio, position, someWorkedHours, customFieldValues, teamRoles));
            }
        }
        
        return rows;
    }

    private static ExportRow createAllocationExportRow(Folio folio, Position position, Allocation allocation, List<CustomFieldEntry> customFieldValues, TempoTeamRoles teamRoles) {
        ExportRow exportRow = new ExportRow(teamRoles);
        
        exportRow.setCommonExpenditureData(folio, position, customFieldValues);
        exportRow.setCommonPositionData(position);
        exportRow.setAllocationData(allocation);
        
        return exportRow;
    }

    private void setAllocationData(Allocation allocation) {
        this.setWeight(allocation.getPercentage());
        this.setStartDate(allocation.getStartDate());
        this.setEndDate(allocation.getEndDate());
    }

    private static ExportRow createWageExportRow(FolioUser user, Folio folio, Position position, Wage wage, List<CustomFieldEntry> customFieldValues, TempoTeamRoles teamRoles) {
        ExportRow exportRow = new ExportRow(teamRoles);
        
        exportRow.setCommonExpenditureData(folio, position, customFieldValues);
        exportRow.setCommonPositionData(position);

        // The wage is set only when the user may see cost rates; otherwise it stays null and the
        // wage column exports empty.
        if (user.canSeeCostRates(folio, position)) {
            exportRow.setWage(wage.getWage());
        }

        exportRow.setStartDate(wage.getStartDate());
        
        return exportRow;
    }
    
    private static ExportRow createWorkedHoursExportRow(Folio folio, Position position, WorkedHours workedHours, List<CustomFieldEntry> customFieldValues, TempoTeamRoles teamRoles) {
        ExportRow exportRow = new ExportRow(teamRoles);
        
        exportRow.setCommonExpenditureData(folio, position, customFieldValues);
        exportRow.setCommonPositionData(position);
        exportRow.setRegularWorkedHours(workedHours.getEffort());
        exportRow.setOtWorkedHours(workedHours.getOtEffort());
        exportRow.setStartDate(workedHours.getStartDate());
        exportRow.setEndDate(workedHours.getEndDate());
        
        return exportRow;
    }
    
    /**
     * Shared by expense and position rows. It copies the folio's export formats first so that
     * later formatting on this row uses them.
     */
    private void setCommonExpenditureData(Folio folio, Expenditure expenditure, List<CustomFieldEntry> customFieldValues) {
        this.setDateFormat(folio.getExportDateFormat());
        this.setGroupingSeparator(folio.getExportGroupingSeparator());
        this.setDecimalSeparator(folio.getExportDecimalSeparator());
        this.setName(expenditure.getName());
        // Positions always get the SALARY name here; getCategory may map it again for revenue
        // rows.
        this.setCategory(LocalizedEnumEntry.create(expenditure instanceof Position ? CategorySelection.SALARY.name() : expenditure.getCategory().name()));
        this.setActual(expenditure.isActual());
        this.setRevenue(expenditure.isRevenue());
        this.setCustomFieldValues(customFieldValues);
        this.setReporter(expenditure.getReporter());
        this.setDescription(expenditure.getDescription());
        this.setLabels(expenditure.getJoinedLabels());
        this.setAccount(expenditure.getAccountKey());
    }

    private void setCommonPositionData(Position position) {
        // An overtime rule name is set only for actual positions that have a rule; every other
        // case exports an empty string.
        this.setOtRuleName(position.isActual() && position.getOtRule() != null ? position.getOtRule().getName() : null);
        this.setMember(position.getMember());
        this.setHolidaySchemeId(position.getHolidaySchemeId());
        this.setWorkloadSchemeId(position.getWorkloadSchemeId());
        this.setPosition(true);
        this.setSynchWithJIRA(position.isSynchedWithJIRA());
        this.setApplyingUserRates(position.isApplyingUserRates());
        // This needs roles to be set. The team role's name becomes the row's type, which is what
        // TypeComparator sorts position rows by.
        this.setType(roles.getTeamRole(position.getTeamRoleId()).getName());
    }

    public boolean isActual() {
        return actual;
    }

    public boolean isRevenue() {
        return revenue;
    }

    public String getReporter() {
        return reporter;
    }

    public boolean isAmortized() {
        return amortized;
    }
    
    public boolean isPosition() {
        return position;
    }
    
    public List<CustomFieldEntry> getCustomFieldValues() {
        return customFieldValues;
    }

    public void setCustomFieldValues(List<CustomFieldEntry> customFieldValues) {
        this.customFieldValues = customFieldValues;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setCategory(LocalizedEnumEntry category) {
        this.category = category;
    }
    
    public void setFrequency(LocalizedEnumEntry frequency) {
        this.frequency = frequency;
    }
    
    public void setRecurrenceBy(LocalizedEnumEntry recurrenceBy) {
        this.recurrenceBy = recurrenceBy;
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
    public void setAccount(String account) {
        this.account = account;
    }
    
    public void setEffort(BigDecimal effort) {
        this.effort = effort;
    }
    
    public void setRegularWorkedHours(BigDecimal workedHours) {
        this.workedHours = workedHours;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public void setActual(boolean actual) {
        this.actual = actual;
    }
    
    public void setRevenue(boolean revenue) {
        this.revenue = revenue;
    }
    
    public void setReporter(String reporter) {
        this.reporter = reporter;
    }
    
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
    
    public void setCurrencyCode(String code) {
        this.currencyCode = code;
    }
    
    public void setAmortized(boolean amortized) {
        this.amortized = amortized;
    }
    
    public void setWage(BigDecimal wage) {
        this.wage = wage;
    }
    
    public void setWeight(BigDecimal weight) {
        this.weight = weight;
    }
    
    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }
    
    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }
    
    public void setMember(String member) {
        this.member = member;
    }
    
    public void setPosition(boolean position) {
        this.position = position;
    }
    
    public void setInterval(int interval) {
        this.interval = interval;
    }
    
    public void setOccurrences(int occurrences) {
        this.occurrences = occurrences;
    }
    
    public void setRecurrenceOn(int[] recurrenceOn) {
        this.recurrenceOn = recurrenceOn;
    }
    
    /**
     * This and the other string getters below turn a null value into an empty string, so export
     * cells are never null. getIssue is the exception.
     */
    public String getOtRuleName() {
        return this.otRuleName != null ? this.otRuleName : "";
    }
    
    public void setOtRuleName(String otRuleName) {
        this.otRuleName = otRuleName;
    }
    
    public String getHolidaySchemeId() {
        return this.holidaySchemeId == null ? "" : Integer.toString(this.holidaySchemeId);
    }
    
    public void setHolidaySchemeId(Integer holidaySchemeId) {
        this.holidaySchemeId = holidaySchemeId;
    }

    public String getWorkloadSchemeId() {
        return this.workloadSchemeId == null ? "" : Integer.toString(this.workloadSchemeId);
    }
    
    public void setWorkloadSchemeId(Integer workloadSchemeId) {
        this.workloadSchemeId = workloadSchemeId;
    }
    
    public String getLabels() {
        return this.labels;
    }
    
    public void setLabels(String labels) {
        this.labels = labels;
    }
    
    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }
    
    public void setGroupingSeparator(char groupingSeparator) {
        this.groupingSeparator = groupingSeparator;
    }
    
    public void setDecimalSeparator(char decimalSeparator) {
        this.decimalSeparator = decimalSeparator;
    }
    
    public String getActual() {
        return actual ? TRUE : "";
    }

    public String getRevenue() {
        return revenue ? TRUE : "";
    }

    public String getAmortized() {
        return amortized ? TRUE : "";
    }

    /**
     * Amounts use two decimals with the folio's separators; for example, 1234.5 with ',' and '.'
     * separators should come out as 1,234.50.
     */
    public String getAmount() {
        return amount != null ? formatValue(amount) : "";
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getEndDate() {
        return endDate != null ? formatDate(endDate) : "";
    }

    public String getStartDate() {
        return startDate != null ? formatDate(startDate) : "";
    }

    /**
     * Frequency, occurrences and interval are all blank for a one-time expense. Occurrences and
     * interval are also blank when they are zero or less; for example, a monthly expense with
     * interval 1 and occurrences 0 exports "1" and "".
     */
    public String getFrequency() {
        return frequency != null && !isOnce() ? frequency.name : "";
    }

    public String getOccurrences() {
        return isOnce() ? "" : (occurrences > 0 ? Integer.toString(occurrences) : "");
    }

    public String getInterval() {
        return isOnce() ? "" : (interval > 0 ? Integer.toString(interval) : "");
    }

    /**
     * Boxes the ordinals into a list because DayOfWeek.toICalAbbreviationsFromOrdinal takes a
     * List; a null array gives an empty string.
     */
    public String getRecurrenceOn() {
        if (recurrenceOn != null) {
            List<Integer> days = Lists.newArrayList();
            for (int i : recurrenceOn) {
                days.add(i);
            }
            
            return DayOfWeek.toICalAbbreviationsFromOrdinal(days);
        }
        
        return "";
    }

    public String getRecurrenceBy() {
        return recurrenceBy != null ? recurrenceBy.name : "";
    }

    /**
     * A revenue position becomes CONSULTING, a revenue CAPEX becomes NON_OPERATING, a revenue OPEX
     * becomes OPERATING, and a non-revenue position becomes SALARY. Anything else keeps its stored
     * name; for example, a revenue expense stored as OPEX exports "OPERATING", while a budget OPEX
     * expense exports "OPEX".
     */
    public String getCategory() {
        if (category == null) {
            return "";
        }
        
        if (isRevenue()) {
            if (isPosition()) {
                return CategorySelection.CONSULTING.name();
            } else if (ExpenseCategory.CAPEX.name().equals(category.name)) {
                return CategorySelection.NON_OPERATING.name();
            } else if (CategorySelection.OPEX.name().equals(category.name)){
                return CategorySelection.OPERATING.name();
            }
        } else {
            if (isPosition()) {
                return CategorySelection.SALARY.name();
            }
        }
        
        return category.name;
    }

    public String getType() {
        return type != null ? type : "";
    }
    
    public String getAccount() {
        return account != null ? account : "";
    }

    public String getName() {
        return name != null ? name : "";
    }

    public String getDescription() {
        return description != null ? description : "";
    }

    /**
     * Returns the same reporter as getReporter, but as an empty string instead of null.
     */
    public String getUserKey() {
        return reporter != null ? reporter : "";
    }

    /**
     * Wage and weight keep four decimals, unlike the two-decimal amounts and hours.
     */
    public String getWage() {
        return wage != null ? formatValue(wage, 4) : "";
    }

    public String getWeight() {
        return weight != null ? formatValue(weight, 4) : "";
    }

    public String getEffort() {
        return effort != null ? formatValue(effort) : "";
    }
    
    public String getWorkedHours() {
        return workedHours != null ? formatValue(workedHours) : "";
    }
    
    public String getOtWorkedHours() {
        return otWorkedHours != null ? formatValue(otWorkedHours) : "";
    }
    
    public String getMember() {
        return member != null ? member : "";
    }

    /**
     * The checks run in order, so actual wins over revenue: an actual position gives TEAM, an
     * actual expense gives ACTUAL even when it is revenue, a non-actual revenue row gives REVENUE,
     * and everything else gives BUDGET.
     */
    public String getMode() {
        if (actual && position) {
            return "TEAM";
        }
        
        if (actual) {
            return ExpenditureCollectionType.ACTUAL.name();
        }
        
        if (revenue) {
            return ExpenditureCollectionType.REVENUE.name();
        }
        
        return ExpenditureCollectionType.BUDGET.name();
    }
    
    /**
     * A null frequency never counts as ONCE, so recurrence columns stay visible for rows without a
     * frequency.
     */
    private boolean isOnce() {
        return frequency != null && Frequency.ONCE.name().equalsIgnoreCase(frequency.name);
    }
    
    /**
     * Unlike the other boolean columns, false is written out as "false" rather than left blank.
     */
    public String isSynchWithJIRA() {
        return synchWithJIRA ? TRUE : FALSE;
    }
    
    public void setSynchWithJIRA(boolean synchWithJIRA) {
        this.synchWithJIRA = synchWithJIRA;
    }

    public boolean isApplyingUserRates() {
        return isApplyingUserRates;
    }

    public void setApplyingUserRates(boolean isApplyingUserRates) {
        this.isApplyingUserRates = isApplyingUserRates;
    }
    
    /**
     * A new SimpleDateFormat is built on each call. An invalid folio pattern throws while the
     * format is built; that is caught, and the default yyyy/MM/dd pattern is used instead. The
     * Joda date is turned into a java.util.Date with toDate before formatting.
     */
    private String formatDate(LocalDate date){
        SimpleDateFormat sdf;
        try{
            sdf = new SimpleDateFormat(dateFormat);
        }catch(Exception e){
            sdf = new SimpleDateFormat("yyyy/MM/dd");
        }
        return sdf.format(date.toDate());
    }
    
    //By default format only 2 digits particularly for currency amounts
    private String formatValue(BigDecimal amount){
        return formatValue(amount,2);
    }
    
    //For values that need more than two decimals
    public String formatValue(BigDecimal number, int precision){
        // Formats with US locale rules, but with the row's own grouping and decimal separators and
        // the given number of decimals.
        return NumberFormat.formatNumber(Locale.US, number, groupingSeparator, decimalSeparator, precision);
    }

    public void setOtWorkedHours(BigDecimal otWorkedHours)
    {
        this.otWorkedHours = otWorkedHours;
    }

    public void setIssue(String issue)
    {
        this.issue = issue;
    }
    
    /**
     * Returns the issue key unchanged, so a row without one yields null rather than an empty
     * string.
     */
    public String getIssue()
    {
        return issue;
    }
}
