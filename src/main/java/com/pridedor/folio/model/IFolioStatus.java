package com.pridedor.folio.model;

import com.atlassian.jira.project.version.Version;
import com.pridedor.folio.model.expense.CostOverTime;
import com.pridedor.folio.model.expense.Payment;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.indexes.CPIIndex;
import com.pridedor.folio.model.indexes.CVIndex;
import com.pridedor.folio.model.indexes.CompletionIndex;
import com.pridedor.folio.model.indexes.ProfitabilityIndices;
import com.pridedor.folio.model.indexes.SPIIndex;
import com.pridedor.folio.model.indexes.SVIndex;
import com.pridedor.folio.model.indexes.TCPIIndex;
import com.pridedor.folio.model.indexes.TEACIndex;
import com.pridedor.folio.model.indexes.TETCIndex;
import com.pridedor.folio.model.member.Assignations;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.time.WorkingSchedule;
import com.pridedor.folio.model.user.FolioUser;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.joda.time.LocalDate;

/**
 * Interface for any type of folio status. It is position based.
 *
 */
public interface IFolioStatus {

    /**
     * @return the Folio wrapped by this status object.
     */
    IFolio getFolio();

    /**
     * The total planned cost is the total estimated amount of cost that has been planned for the whole folio. Planned
     * cost is the planned consumption planned cost.
     *
     * @param type
     *            : the type of the expenditure
     * @return the folio's total planned cost
     */
    BigDecimal getTotalPlannedCost(CostOrRevenue type);

    /**
     * The total planned cost is the total estimated amount of cost that has been planned for the whole folio. Planned
     * cost is the planned consumption planned cost.
     *
     * @param type
     *            : the type of the expenditure
     * @return the folio's total planned cost
     */
    BigDecimal getTotalPlannedCostEvm(CostOrRevenue type);

    /**
     * The current progress value is status of the work actually performed to achieve the plan planned for the
     * processed date
     * <ul>
     * <li>[all-evm] : earned value at processed date
     * <li>[position-based] : planned cost at processed date
     * </ul>
     *
     * @param type
     *            : the type of the expenditure
     * @return the current earned value
     */
    BigDecimal getCurrentProgressValue(CostOrRevenue type);

    /**
     * Earned value at processed date
     *
     * @param type
     *            : the type of the expenditure
     * @return the current earned value
     */
    BigDecimal getCurrentEarnedValue(CostOrRevenue type);

    /**
     * Return the earned value on the given date
     *
     * @param type
     *            : the type of the expenditure
     * @param date
     *            : the date to consider
     * @return the earned value on the given date
     */
    BigDecimal getEarnedValueOn(CostOrRevenue type, LocalDate date);

    /**
     * @param type
     *            : the type of the expenditure
     * @return the current actual value at processed date
     */
    BigDecimal getCurrentActualValue(CostOrRevenue type);

    /**
     * @param type
     *            : the type of the expenditure
     * @return the [all-evm] actual value at processed date
     */
    BigDecimal getCurrentActualValueEvm(CostOrRevenue type);

    /**
     * Return the [all-evm] actual value on a given date.
     *
     * @param type
     *            : the type of the expenditure
     * @param date
     *            : the date to consider
     * @return the[all-evm] actual value on a given date.
     */
    BigDecimal getActualValueEvmOn(CostOrRevenue type, LocalDate date);

    /**
     * Current planned cost at processed date and the sum of all daily entries planned cost up to this date.
     *
     * @param type
     *            : the type of the expenditure
     * @return the current planned cost at processed date
     */
    BigDecimal getCurrentPlannedCost(CostOrRevenue type);

    /**
     * Current planned value at processed date.
     *
     * @param type
     *            : the type of the expenditure
     * @return the current planned value at processed date
     */
    BigDecimal getCurrentPlannedValueEvm(CostOrRevenue type);

    /**
     * Current planned value at processed date
     *
     * @param type
     *            : the type of the expenditure
     * @return the current planned value at processed date
     */
    BigDecimal getCurrentPlannedValue(CostOrRevenue type);

    /**
     * Return the planned value on a given date
     *
     * @param type
     *            : the type of the expenditure
     * @param date
     *            : the date to use
     * @return the planned value on a given date
     */
    BigDecimal getPlannedValueOn(CostOrRevenue type, LocalDate date);

    /**
     * Return the [all-evm] planned value on a given date
     *
     * @param type
     *            : the type of the expenditure
     * @param date
     *            : the date to use
     * @return the[all-evm] planned value on a given date
     */
    BigDecimal getPlannedValueEvmOn(CostOrRevenue type, LocalDate date);

    /**
     * Remaining cost to perform the remaining work.
     * <ul>
     * <li>[position-based] remaining load: current planned cost - currentPlannedCost
     * <li>[position-based] EVM remaining cost: estimate to complete EVM - current actual cost * currentTotalPlannedCost
     * <li>[all-evm] human remaining load: currentPlannedLoad - currentProgressLoad (= violet green gap = remaining
     * expected load)
     * <li>[all-evm] remaining cost: current remaining human load * hourly rate (= violet green gap in costs)
     * </ul>
     *
     * @param type
     *            : the type of the expenditure
     * @return the remaining cost to perform the remaining work
     */
    BigDecimal getBurnRate(CostOrRevenue type);

    /**
     * Current team size
     *
     * @return the current team size
     */
    int getCurrentTeamSize();

    /**
     * The working schedule used by this folio
     *
     * @return the working schedule used by this folio
     */
    WorkingSchedule getWorkingSchedule();

    /**
     * Tolerance used for cost calculation
     *
     * @return the tolerance
     */
    BigDecimal getTolerance();

    /**
     * Reserve used for cost calculation
     *
     * @return the reserve
     */
    BigDecimal getReserve();

    /**
     * Contingency used for cost calculation
     *
     * @return the contingency
     */
    BigDecimal getContingency();

    /**
     * Total working days is the whole available time between folio's earliest planned working day and latest planned
     * working day.
     *
     * @return the total working days
     */
    BigDecimal getTotalWorkingDays();

    /**
     * Completed days is the sum of all elapsed working days since the folio's start date.
     *
     * @return the completed days
     */
    BigDecimal getCompletedDays();

    /**
     * Remaining days from today (or end date if finished) until latest folio's planned working day.
     *
     * @return the remaining days
     */
    BigDecimal getRemainingDays();

    /**
     * The current remaining scope is the padding between the current progress and the folio's total scope
     *
     * @return the current remaining scope
     */
    BigDecimal getCurrentRemainingScope();

    /**
     * Return the worked hours, i.e. the sum of hours reported on all working days of the period.
     *
     * @return the worked hours
     */
    BigDecimal getWorkedHours();

    /**
     * The remaining capacity
     *
     * @return the remaining capacity
     */
    BigDecimal getRemainingCapacity();

    /**
     * Get the remaining capacity by users
     *
     * @return the remaining capacity by users
     */
    Map<String, ResourceCapacity> getRemainingCapacityByUsers();

    /**
     * Estimated Completion Date is estimated date of the completion of the folio. This date is used to forecast
     * potential schedule delays and costs adjustments.
     *
     * @param type
     *            : the type of the expenditure
     *
     * @return the estimated completion date
     **/
    LocalDate getEstimatedCompletionDate(CostOrRevenue type);

    /**
     * @return the JIRA versions of all the projects referenced by the folio, for the ones being synced.
     */
    Set<Version> getProjectsVersions();

    /**
     * Computes the completion index, based on today's date. This index gives the average daily progress, considering
     * capacity and productivity assumptions defined at folio level.
     *
     * @return the folio completion index.
     */
    CompletionIndex getCompletionIndex();

    /**
     * Computes the completion index as of a given date. This index gives the average daily progress, considering
     * capacity and productivity assumptions defined at folio level.
     *
     * @param processedDate
     *            : the date to use
     * @return the folio completion index.
     */
    CompletionIndex getCompletionIndexAsOf(LocalDate processedDate);

    /**
     * The EAC estimates a case where they're no variance (no favorable or unfavorable variance) for the remaining work
     * from the point reached up to the completion of the folio. The EAC is calculated as the budget at completion as
     * adjusted by the cumulative variance.
     * <ul>
     * <li>[position-based] = planned cost (as adjusted by assumptions) + EVM cost variance
     * <li>[all-evm] = Actual Cost at processed date + planned remaining cost (as adjusted by assumptions) + EVM cost
     * variance
     * </ul>
     *
     * Formula: [cost] TODO warn on the fact that EAC for EVM unavoidably integrates planned cost
     *
     * @param type
     *            : the type of the expenditure
     * @return the estimate at completion considering actual and planned costs.
     */
    BigDecimal getEstimateAtCompletion(CostOrRevenue type);

    /**
     * @param type
     *            : the type of the expenditure
     * @return the EAC, based on actual costs and remaining planned costs. Remaining planned costs may be unbilled data
     *         from JIRA timesheets + remaining capacity of the folio members.
     */
    BigDecimal getKnownEstimateAtCompletion(CostOrRevenue type);

    /**
     * @param type
     *            : the type of the expenditure
     * @param date
     *            : the date to consider
     * @return EAC to a given date
     */
    BigDecimal getEstimateAtCompletionOn(CostOrRevenue type, LocalDate date);

    /**
     * Compute the standard Indices : CPI,SPI,CSI. The following pre-requisites must be met to calculate statistics:
     * <ul>
     * <li>There must be information regarding progress
     * <li>Start and end dates must be provided
     * </ul>
     *
     * @return all indices for all cost effective families : Human, External, Expense.
     */
    ProfitabilityIndices getProfitabilityIndices();

    /**
     * Answer the question : am I late or early given the spent load and the progress I've made ?
     *
     * @return <code>true</code> if the folio is behind the planned progress you declared on positions' resources and
     *         activities at the given date.
     */
    boolean isBehindSchedule();

    /**
     * Answer the question : am I late or early given the spent load and the progress I've made ?
     *
     * @return mumber of days ahead or behind the planned progress you declared on positions' resources and activities at
     *         the given date.
     */
    BigDecimal getDaysAheadSchedule();

    /**
     * Many groups default their budget control depending on whether the actual spending against the budget and
     * indicators for future spending meet fixed values.
     *
     * In this case, if (Actual_Cost + Estimate_To_Complete) > Budget_At_Completion then we over-spent.
     *
     * @return <code>true</code> if the net budgeted amount is lower than the sum of actual costs and estimate to
     *         complete.
     */
    boolean isOverBudget();

    /**
     * @param type
     *            : the type of the expenditure
     * @return the list of assigned and activated positions on this folio.
     */
    List<Position> getAssignedAndActivatedPositions(CostOrRevenue type);

    /**
     * Get the actual costs over the folio's period. The results costs are grouped by periods according to the provided
     * time resolution.
     *
     * @param type
     *            : the type of the expenditure
     * @return the actual costs over the folio's period. The results costs are grouped by periods according to the
     *         provided time resolution.
     */
    CostOverTime getActualCostsOverPeriod(CostOrRevenue type);

    /**
     * Get the actual costs over the folio's period. The results costs are grouped by periods according to the provided
     * time resolution.
     *
     * @param type
     *            : the type of the expenditure
     * @return the actual costs over the folio's period. The results costs are grouped by periods according to the
     *         provided time resolution.
     */
    CostOverTime getPlannedCostsOverPeriod(CostOrRevenue type);

    /**
     * Get the earned values over the folio's period. The results earned values are cumulated and fit the folio's period,
     * padding at the end. This method considers all earned values entered for the folio, until today or end of
     * execution.
     *
     * @param type
     *            : the type of the expenditure
     * @return the earned values over the folio's period. The results costs are grouped by periods according to the
     *         provided time resolution.
     */
    CostOverTime getEarnedValuesOverPeriod(CostOrRevenue type);

    /**
     * Get the earned values over the folio's period. The results earned values are cumulated and fit the folio's period,
     * padding at the end. This method considers all earned values entered for the folio, until today or end of
     * execution.
     *
     * @param type
     *            : the type of the expenditure
     * @return the earned values over the folio's period. The results costs are grouped by periods according to the
     *         provided time resolution.
     */
    CostOverTime getEarnedValuesOverTime(CostOrRevenue type);

    /**
     * Get the planned costs over the folio's period. The results planned costs are cumulated and fit the folio's
     * period, padding at the end. This method considers all planned costs entered for the folio (excluding JIRA
     * projects).
     *
     * @param type
     *            : the type of the expenditure
     * @return the planned costs over the folio's period. The results costs are grouped by periods according to the
     *         provided time resolution.
     */
    CostOverTime getPlannedCostOverTime(CostOrRevenue type);

    /**
     * Return all actual costs and planned costs over the folio's period. The results costs are grouped by periods
     * according to the provided time resolution. When the processed date is set, then the result stops at the given
     * processed period.
     *
     * @param type
     *            : the type of the expenditure
     * @return the planned costs over the folio's period. The results costs are grouped by periods according to the
     *         provided time resolution.
     */
    CostOverTime getAllCostsOverTime(CostOrRevenue type);

    /**
     * Create a new folio status for the given period.
     *
     * @param period
     *            : the given period.
     * @return the folio status for the given period
     */
    IFolioStatus forPeriod(Period period);

    /**
     * Get the total planned payments for the given folio. During the payments creation process, each payment is updated
     * with a planned/actual payment type.
     *
     * @param type
     *            : the type of the expenditure
     * @return the list of planned payments for the folio without considering time unit.
     */
    List<Payment> getPlannedPayments(CostOrRevenue type);

    /**
     * Get the total actual payments for the given folio. During the payments creation process, each payment is updated
     * with a planned/actual payment type.
     *
     * @param type
     *            : the type of the expenditure
     * @return the list of actual payments for the folio without considering time unit.
     */
    List<Payment> getActualPayments(CostOrRevenue type);

    /**
     * Estimate the remaining load.
     *
     * Hint1 : end date + safety margin or today if end date undefined
     *
     * Hint2 : Today + working days of completion
     *
     * @return the remaining like estimation
     */
    BigDecimal getRemainingBudgetedEffort();

    /**
     * Return true if: If option for using ISO8061 is enabled
     *
     * @return true if: If option for using ISO8061 is enabled
     */
    boolean isUsingISO8061();

    /**
     * Compute the cost performance index. Index is above 1.0 if spending less than the project scope is worth.
     *
     * @param type
     *            : the type of the expenditure
     *
     * @return the cost performance index, based on today's date.
     */
    CPIIndex getCPIIndex(CostOrRevenue type);

    /**
     * Compute the cost performance index as of the given date. Index is below 1 if spending more than project scope is
     * worth (i.e. if % of completion is lower than % of consumption).
     *
     * @param type
     *            : the type of the expenditure
     * @param processedDate
     *            : the date to perform the calculation against.
     *
     * @return the cost performance index.
     */
    CPIIndex getCPIIndexAt(CostOrRevenue type, LocalDate processedDate);

    /**
     * Compute the schedule performance index. Index is negative if spending less than the project scope is worth.
     *
     * @param type
     *            : the type of the expenditure
     *
     * @return the schedule performance index, based on today's date.
     */
    SPIIndex getSPIIndex(CostOrRevenue type);

    /**
     * Compute the schedule performance index as of the given date. Index is negative if spending less than the project
     * scope is worth.
     *
     * @param type
     *            : the type of the expenditure
     *
     * @param processedDate
     *            : the date to perform the calculation against.
     * @return the schedule performance index.
     */
    SPIIndex getSPIIndexAt(CostOrRevenue type, LocalDate processedDate);

    /**
     * Compute the cost status index. This index informs the state of your budget regarding consumption. 0 means
     * everything is fine and stable. Discrepancies (negative or positive) means that estimations are not realistic or
     * that they were changed.
     *
     * @param type
     *            : the type of the expenditure
     *
     * @return the cost status index, based on today's date.
     */
    @Nonnull
    CVIndex getCostStatusIndex(CostOrRevenue type);

    /**
     * Compute the cost variation index. Compares budgeted cost of work performed with actual cost of work performed.
     *
     * Negative value indicates a cost overrun.
     *
     * positive value indicates a potential saving vs. the initial planned budget
     *
     * @param type
     *            : the type of the expenditure
     *
     * @return the cost variation index, based on today's date.
     */
    CVIndex getCVIndex(CostOrRevenue type);

    /**
     * Compute the cost variation index as of the given date. Compares budgeted cost of work performed with actual cost
     * of work performed.
     *
     * Negative value indicates a cost overrun.
     *
     * positive value indicates a potential saving vs. the initial planned budget
     *
     * @param type
     *            : the type of the expenditure
     * @param processedDate
     *            : the date to perform the calculation against.
     *
     * @return the cost variation index as of the given date.
     */
    CVIndex getCVIndexAt(CostOrRevenue type, LocalDate processedDate);

    /**
     * Compute the schedule variation index. Compares planned cost of work performed with actual cost of work performed.
     *
     * Negative value indicates a schedule delay.
     *
     * positive value indicates a schedule in advance vs. the initial planned schedule.
     *
     * @param type
     *            : the type of the expenditure
     *
     * @return the schedule variation index, based on today's date.
     */
    SVIndex getSVIndex(CostOrRevenue type);

    /**
     * Compute the schedule variation index. Compares planned cost of work performed with actual cost of work performed.
     *
     * Negative value indicates a schedule delay.
     *
     * positive value indicates a schedule in advance vs. the initial planned schedule.
     *
     * @param type
     *            : the type of the expenditure
     * @param processedDate
     *            : the date to perform the calculation against.
     *
     * @return the schedule variation index as of the given date.
     */
    SVIndex getSVIndexAt(CostOrRevenue type, LocalDate processedDate);

    /**
     * The TEAC extends gap when consuming time is considered. It estimates the costs of the resources consumed on the
     * activities during the whole folio. This index is mainly used to identify cost over-runs as soon as possible.
     *
     * @param type
     *            : the type of the expenditure
     * @return the Estimate At Completion, Time-Enabled.
     */
    TEACIndex getTEACIndex(CostOrRevenue type);

    /**
     * The TETC extends the gap when consuming time is considered. It is the time to complete the remaining experiments
     * depending on the experimental schedule adjustments and the ability of teams to deploy available resources.
     * Resources are the main structure of the folio, they are assigned to tasks. The versatility of individual
     * constraints imposes to build a calendar that allows teams to be time-front aware. In case of significant
     * discrepancies, the TETC is more accurate than the classical PM algorithms.
     *
     * The ETC is a variation and as each variation measures, it requires a basement that is today.
     *
     * This index is mainly used to identify schedule over-runs as soon as possible.
     *
     * @param type
     *            : the type of the expenditure
     *
     * @return the estimate to completion, Time-Enabled. The key indicator for project managers.
     */
    TETCIndex getTETCIndex(CostOrRevenue type);

    /**
     * TCPI is the cost performance required to be reached on the remaining work, starting at a given point in the
     * resource assignment chronology till the folio completion, to meet a specific target Budget at Completion (BAC) or
     * Estimate at Completion (EAC)
     *
     * This makes the TCPI index a very sensitive metric that can help you uncover potential assignment anomaly.
     *
     * @param type
     *            : the type of the expenditure
     * @return the To-Complete Performance Index.
     */
    TCPIIndex getTCPIIndex(CostOrRevenue type);

    /**
     * @param type
     *            : the type of the expenditure
     * @param period
     *            : consider
     *
     * @return the earned value over a weekly to monthly time range.
     */
    BigDecimal getEarnedValueFor(CostOrRevenue type, Period period);

    /**
     * Check whether the given user should see this folio's sensitive data or not. Tells whether:
     * <li>data is not visible to the user
     * <li>data is visible but not editable for this user
     * <li>data is visible and editable for this user
     *
     * Sensitive data are rates, values etc.
     *
     * @param user
     *            the user to check the data for.
     * @return <code>true</code> if the folio's sensitive data must be hidden from the given user.
     */
    boolean hidesSensitiveDataTo(FolioUser user);

    /**
     * @return Task Progress
     */
    BigDecimal getEstimatedWorkingDaysToCompletion();

    /**
     * @return the cumulated assignations for each group of folio's or positions's members Cannot be <code>null</code>.
     */
    Map<String, Assignations> getAssignationsPerMember();

    /**
     * Check if the current folio works with the earned or progress
     *
     * @return true if the folio works with the earned
     */
    boolean isWithEarned();

    /**
     * @return <code>true</code> if this is a all-evm folio, i.e. data related of planned and actual costs will be
     *         ignored.
     */
    boolean isAllEvm();

    /**
     * Currency of the folio
     *
     * @return the currency of the folio
     */
    String getCurrencyCode();

}
