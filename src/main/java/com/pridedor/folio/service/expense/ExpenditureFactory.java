/*
 * Declares the conversions from folio domain objects such as wages, worked hours, positions,
 * expenses, allocations, schedules and costs into REST entry types. It also declares builders of
 * String-to-Object property maps from edit entries, and of export rows. Most methods take the
 * acting FolioUser first, and many take the Folio and a Period that selects the date the entries
 * are built for. Only the signatures are fixed here; implementations supply the behaviour.
 */
package com.pridedor.folio.service.expense;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.customfield.CustomField;
import com.pridedor.folio.model.expense.Cost;
import com.pridedor.folio.model.expense.Expenditures;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.ExpenseCategory;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.member.Allocation;
import com.pridedor.folio.model.member.ResourceEffort;
import com.pridedor.folio.model.member.Wage;
import com.pridedor.folio.model.member.WorkedHours;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.ExpenseCategoryEntry;
import com.pridedor.folio.web.rest.folio.ExpenseEntry;
import com.pridedor.folio.web.rest.folio.ExportRow;
import com.pridedor.folio.web.rest.folio.OTRuleEntry;
import com.pridedor.folio.web.rest.folio.PositionEditEntry;
import com.pridedor.folio.web.rest.folio.PositionEntry;
import com.pridedor.folio.web.rest.folio.PositionRoleEntry;
import com.pridedor.folio.web.rest.folio.WageEntry;
import com.pridedor.folio.web.rest.folio.cost.ExpensePaymentsEntry;
import com.pridedor.folio.web.rest.folio.cost.PositionCostsEntry;
import com.pridedor.folio.web.rest.folio.forecast.CostEntry;
import com.pridedor.folio.web.rest.folio.team.AllocationEntry;
import com.pridedor.folio.web.rest.folio.workedhours.WorkedHoursEntry;
import com.pridedor.folio.web.rest.tempo.HolidaySchemeEntry;
import com.pridedor.folio.web.rest.tempo.TeamRoleEntry;
import com.pridedor.folio.web.rest.tempo.WorkloadDayEntry;
import com.pridedor.folio.web.rest.tempo.WorkloadSchemeEntry;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ExpenditureFactory
{

    /**
     * Returns a Set of team role entries for one username, built from the given team roles.
     */
    Set<TeamRoleEntry> getTeamRoleEntries(String username, TempoTeamRoles teamRoles);

    /**
     * Shorter overload with no date strings; the two booleans are the allocation and rate flags
     * passed through to the entry.
     */
    WageEntry buildWageEntry(final FolioUser actor, final Folio folio, final Wage wage,
        final boolean includeAllocations, boolean includeRates);

    /**
     * Same as the overload above, but also takes actualDate and minDate as plain strings rather
     * than date types.
     */
    WageEntry buildWageEntry(final FolioUser actor, final Folio folio, final Wage wage, String actualDate,
        String minDate, final boolean includeAllocations, boolean includeRates);

    WorkedHoursEntry buildWorkedHoursEntry(final FolioUser actor, final WorkedHours workedHours);
    
    /**
     * Builds a list of wage entries for one position in a folio; the overload below also takes an
     * actualDate string.
     */
    List<WageEntry> buildWageEntries(FolioUser actor, Folio folio, Position position);

    List<WageEntry> buildWageEntries(FolioUser actor, Folio folio, Position position, String actualDate);

    List<WorkedHoursEntry> buildWorkedHoursEntries(FolioUser actor, Folio folio, ResourceEffort input);

    /**
     * Builds the cost entry of one position for the given Period; buildExpenseCostsEntry below
     * does the same for one expense and returns a payments entry.
     */
    PositionCostsEntry buildPositionCostsToDateEntry(FolioUser actor, Folio folio, Position position, Period forDate);

    ExpensePaymentsEntry buildExpenseCostsEntry(FolioUser actor, Folio folio, Expense expense, Period forDate);

    /**
     * The custom field list is passed in as an argument, alongside the Period the entry is built
     * for.
     */
    ExpenseEntry buildExpenseEntry(FolioUser actor, Folio folio, Expense expense,
        List<CustomField> folioCustomFieldsFields, Period forDate);

    PositionEntry buildPositionEntry(FolioUser actor, Folio folio, Position position,
        List<CustomField> folioCustomFieldsFields, Period forDate);

    /**
     * Returns the same PositionEntry type as buildPositionEntry, so revenues are shaped as
     * positions.
     */
    PositionEntry buildRevenueEntry(FolioUser actor, Folio folio, Position position,
        List<CustomField> projectCustomFieldsFields, Period forDate);

    /**
     * Category-level builders: both take an Expenditures set and the team roles, and this one
     * returns a Set of position title entries.
     */
    Set<PositionRoleEntry> buildPositionTitleEntries(FolioUser actor, Folio folio, ExpenseCategory category,
        Expenditures expenditures, List<CustomField> folioCustomFieldsFields, Period forDate, TempoTeamRoles teamRoles);

    ExpenseCategoryEntry buildExpenseCategoryEntry(FolioUser actor, Folio folio, ExpenseCategory category,
        Expenditures expenditures, Period forDate, TempoTeamRoles teamRoles);

    /**
     * The create methods return untyped String-to-Object maps instead of entry types, built from
     * edit entries or existing entries.
     */
    Map<String, Object> createPositionMap(FolioUser actor, Folio folio, PositionEditEntry positionEdit);

    Map<String, Object> createPositionWage(FolioUser actor, PositionEntry position, Long unitPrice);
    
    Map<String, Object> createWageFieldsMap(FolioUser actor, Position position, WageEntry wage);

    Map<String, Object> createExpenseMap(FolioUser actor, Folio folio, ExpenseCategory expenseCategory, String type,
        ExpenseEntry expense);

    Map<String, Object> createTeamMember(FolioUser actor, Folio folio, PositionEditEntry initialProperties);

    Map<String, Object> createConsultingRevenue(FolioUser actor, Folio folio, PositionEditEntry positionEdit);
    
    /**
     * Turns a list of costs into cost entries for one Period, and needs no actor or folio.
     */
    List<CostEntry> buildCostEntriesForPeriod(List<Cost> costs, Period forDate);

    OTRuleEntry buildOvertimeRuleEntry(FolioUser actor, Long entityId);

    WorkloadSchemeEntry buildWorkloadSchemeEntry(FolioUser actor, Position position);

    HolidaySchemeEntry buildHolidaySchemeEntry(FolioUser actor, Position position);

    List<WorkloadDayEntry> buildWeeklyScheduleEntry(FolioUser actor, Folio folio, Long weekScheduleId);

    List<AllocationEntry> buildAllocationEntries(FolioUser actor, Position position);

    AllocationEntry buildAllocationEntry(FolioUser actor, Allocation allocation);

    /**
     * Overload that builds an allocation entry from a ResourceEffort with no actor; the parameter
     * is named wage.
     */
    AllocationEntry buildAllocationEntry(final ResourceEffort wage);

    AllocationEntry buildAllocationEntryForTimeline(FolioUser actor, Allocation allocation);
    
    /**
     * Export builders: one for expenditures, and one for positions that also takes the team roles.
     */
    List<ExportRow> buildExportExpenditureRow(FolioUser actor, Folio folio, Expenditures expenseCollection);

    List<ExportRow> buildExportPositionRow(FolioUser actor, Folio folio, Expenditures expenditures,
            TempoTeamRoles teamMembers);
}
