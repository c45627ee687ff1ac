/*
 * Turns per-period payment collections into expense report data: either a report entry with
 * baselines, dates and one period entry per Payments, or a sorted set of flat export rows. Both
 * paths first merge each period's payments by expenditure. When the caller may not see sensitive
 * data, they then fold payments whose expenditure is a Position into one aggregate per expenditure
 * type, so only per-type totals appear. Portfolio exports take custom fields from the portfolio
 * but need the user's default folio for field values, and return that lookup's errors when it
 * fails. Sums use a null-tolerant add, so a missing value is skipped rather than counted as zero.
 */
package com.pridedor.folio.service.expense;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.customfield.CustomField;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Payment;
import com.pridedor.folio.model.expense.Payments;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.GlobalConfigurationService;
import com.pridedor.folio.service.customfield.CustomFieldFactory;
import com.pridedor.folio.service.report.AbstractReportFactory;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.web.rest.folio.AccountEntry;
import com.pridedor.folio.web.rest.folio.report.expense.ExpensesReportDataRow;
import com.pridedor.folio.web.rest.folio.report.expense.ExpensesReportEntry;
import com.pridedor.folio.web.rest.folio.report.expense.ReportParamEntry;
import com.pridedor.folio.web.rest.folio.report.expense.ReportPeriodEntry;
import com.pridedor.platform.api.user.TempoUser;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExpensesReportFactoryImpl extends AbstractReportFactory implements ExpensesReportFactory {

    @Autowired
    private CustomFieldFactory customFieldFactory;
    @Autowired
    private GlobalConfigurationService configurationService;

    /**
     * Fills the header from the folio and the overall period, then adds one period entry per
     * element of paymentsByPeriod, in list order. Dates are turned into display strings by the
     * inherited date helper.
     */
    @Override
    public ExpensesReportEntry buildEntry(FolioUser user, IFolio folio, ExpenditureCollectionType type, Period period, List<Payments> paymentsByPeriod, boolean canSeeSensibleData, TempoTeamRoles roles, ReportParamEntry params) {
        ExpensesReportEntry reportEntry = new ExpensesReportEntry(user.getI18n(), canSeeSensibleData);
        reportEntry.baselines = createBaseLineEntries(user, folio, params);
        reportEntry.folioName = folio.getName();
        reportEntry.displayFrom = datePickerHelper.parseDateToString(period.start());
        reportEntry.displayTo = datePickerHelper.parseDateToString(period.end());
        reportEntry.today = datePickerHelper.parseDateToString(TimeUtils.today());
        reportEntry.type = type;
        for (Payments paymentPeriod : paymentsByPeriod) {
            reportEntry.addPeriod(buildExpensesPeriodEntry(user, paymentPeriod, canSeeSensibleData, roles));
        }
        return reportEntry;
    }

    /**
     * A period without payments gets a placeholder expense rather than an empty expense list.
     */
    @Override
    public ReportPeriodEntry buildExpensesPeriodEntry(FolioUser user, Payments paymentPeriod, boolean canSeeSensibleData, TempoTeamRoles roles) {
        ReportPeriodEntry entry = new ReportPeriodEntry(user.getI18n(), canSeeSensibleData, roles);
        entry.displayFrom = datePickerHelper.parseDateToString(paymentPeriod.getStart());
        entry.displayTo = datePickerHelper.parseDateToString(paymentPeriod.getEnd());
        if (paymentPeriod.hasPayments()) {
            // Keyed by the expenditure type resolved through the roles. For example, two Position
            // payments of 100 and 50 under the same type become one payment with regular-hours
            // amount 150, which keeps the first payment's expenditure and date.
            Map<String, Payment> sensiblePayments = Maps.newHashMap();
            for (Payment payment : paymentPeriod.mergedByExpenditure().getPayments()) {
                boolean isPosition = payment.getExpenditure() instanceof Position;
                if(isPosition && !canSeeSensibleData) {
                    String expenditureType = payment.getExpenditureType(roles);
                    Payment sensiblePayment = sensiblePayments.get(expenditureType);
                    if(sensiblePayment == null) {
                        sensiblePayment = new Payment();
                        sensiblePayment.setExpenditure(payment.getExpenditure());
                        sensiblePayment.setIncurredDate(payment.getDate());
                        sensiblePayments.put(expenditureType, sensiblePayment);
                    }
                    // The payment's amount is accumulated into the aggregate's regular-hours
                    // amount, not into a separate amount field.
                    sensiblePayment.setRegularHoursAmount(nullSafeAdd(sensiblePayment.getRegularHoursAmount(), payment.getAmount()));
                    sensiblePayment.setRegularHoursEffort(nullSafeAdd(sensiblePayment.getRegularHoursEffort(), payment.getRegularHoursEffort()));
                    // Overtime effort only counts when the payment has a wage; otherwise null is
                    // passed and the running total stays as it is.
                    sensiblePayment.setOtEffort(nullSafeAdd(sensiblePayment.getOtEffort(), payment.getWage() != null ? payment.getOtEffort() : null));
                } else {
                    entry.addExpense(payment);
                }
            }
            // Aggregates are added after every individual expense, and HashMap iteration gives
            // them no fixed order among themselves.
            if(!canSeeSensibleData) {
                for(Payment sensiblePayment : sensiblePayments.values()) {
                    entry.addExpense(sensiblePayment);
                }
            }
        } else {
            entry.addEmptyExpense();
        }
        return entry;
    }

	/**
	 * Folio variant: expense and position custom fields are both resolved from the folio itself,
	 * which also supplies the field values.
	 */
	@Override
    public Set<ExpensesReportDataRow> buildExpensesReportData(FolioUser user, Folio folio, ExpenditureCollectionType type, List<Payments> paymentsByPeriod, boolean canSeeSensibleData, TempoTeamRoles roles) {
        List<CustomField> fieldsForExpenses = customFieldFactory.getCustomFieldsForExpenses(folio, type);
        List<CustomField> fieldsForPositions = customFieldFactory.getCustomFieldsForPositions(folio, type);
        return buildExpensesReportData(user, folio, fieldsForExpenses, fieldsForPositions, type, paymentsByPeriod, canSeeSensibleData, roles);
    }

    /**
     * Portfolio variant: the field lists come from the portfolio, but field values are read
     * against the user's default folio.
     */
    @Override
    public ServiceOutcome<Set<ExpensesReportDataRow>> buildExpensesReportData(FolioUser user, Portfolio portfolio, ExpenditureCollectionType type, List<Payments> paymentsByPeriod, boolean canSeeSensibleData, TempoTeamRoles roles) {
        List<CustomField> fieldsForExpenses = customFieldFactory.getCustomFieldsForExpenses(portfolio, type);
        List<CustomField> fieldsForPositions = customFieldFactory.getCustomFieldsForPositions(portfolio, type);
        ServiceOutcome<Folio> defaultFolio = configurationService.getDefaultFolio(user);
        // If the default folio cannot be resolved, its errors are returned with a null value and
        // no rows are built.
        if (!defaultFolio.isValid()) {
            return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
        }
        Folio folio = defaultFolio.getReturnedValue();
        Set<ExpensesReportDataRow> expensesReportDataRows = buildExpensesReportData(user, folio, fieldsForExpenses, fieldsForPositions, type, paymentsByPeriod, canSeeSensibleData, roles);
        return ServiceOutcomeImpl.ok(expensesReportDataRows);
    }

    /**
     * Rows go into a TreeSet, so their order follows ExpensesReportDataRow's natural ordering, and
     * rows that compare as equal collapse into one.
     */
    private Set<ExpensesReportDataRow> buildExpensesReportData(FolioUser user, Folio folio, List<CustomField> fieldsForExpenses, List<CustomField> fieldsForPositions, ExpenditureCollectionType type, List<Payments> paymentsByPeriod, boolean canSeeSensibleData, TempoTeamRoles roles) {
        Set<ExpensesReportDataRow> entries = Sets.newTreeSet();
        // Caches account entries by key across all periods, so each distinct account key is built
        // only once per call.
        Map<String, AccountEntry> accounts = Maps.newHashMap();
        for (Payments paymentPeriod : paymentsByPeriod) {
            if (paymentPeriod.hasPayments()) {
                Map<String, ExpensesReportDataRow> roleEntries = Maps.newHashMap();

                for (Payment payment : paymentPeriod.mergedByExpenditure().getPayments()) {
                    String name = payment.getExpenditure().getName();
                    // A payment with regular-hours effort is treated as belonging to a user. The
                    // expenditure name is looked up as a user key and replaced by the display name
                    // when a user is found; otherwise the raw name stays.
                    if (payment.getRegularHoursEffort() != null) {
                        TempoUser member = userRepository.getUserByKey(payment.getExpenditure().getName());
                        if (member != null) {
                            name = member.getDisplayName();
                        }
                    }

                    ExpensesReportDataRow entry = new ExpensesReportDataRow(user.getI18n(), payment, canSeeSensibleData);
                    entry.from = paymentPeriod.getStart().toDate();
                    entry.to = paymentPeriod.getEnd().toDate();
                    entry.type = payment.getExpenditureType(roles);
                    entry.name = name;

                    String accountKey = payment.getExpenditure().getAccountKey();
                    if (accountKey != null) {
                        AccountEntry account = accounts.get(accountKey);
                        if (account == null) {
                            account = buildAccountValue(payment.getExpenditure().getAccountKey());
                            accounts.put(accountKey, account);
                        }
                        entry.account = account;
                    }

                    // Positions and other expenditures each get their own custom field list.
                    boolean isPosition = payment.getExpenditure() instanceof Position;
                    entry.customFields = customFieldFactory.getCustomFieldExportEntriesFor(user, folio, payment.getExpenditure(), isPosition ? fieldsForPositions : fieldsForExpenses);
                    // The first hidden Position row of each type becomes the aggregate, with its
                    // name and description blanked. Later rows of the same type only add their
                    // amount, effort and overtime into it and are then dropped.
                    if(isPosition && !canSeeSensibleData) {
                        ExpensesReportDataRow roleEntry = roleEntries.get(entry.type);
                        if(roleEntry == null) {
                            entry.name = "";
                            entry.description = "";
                            roleEntries.put(entry.type, entry);
                        } else {
                            roleEntry.amount = nullSafeAdd(roleEntry.amount, entry.amount);
                            roleEntry.effort = nullSafeAdd(roleEntry.effort, entry.effort);
                            roleEntry.otEffort = nullSafeAdd(roleEntry.otEffort, entry.otEffort);
                        }
                    } else {
                        entries.add(entry);
                    }
                }
                // Aggregated role rows join the set only after the whole period has been
                // processed, so they carry that period's totals.
                if(!canSeeSensibleData) {
                    for(ExpensesReportDataRow roleEntry : roleEntries.values()) {
                        entries.add(roleEntry);
                    }
                }
            } else {
                // An empty period yields one placeholder row spanning its dates, labelled with the
                // revenue text for REVENUE and the category text for any other type.
                entries.add(ExpensesReportDataRow.emptyEntry(paymentPeriod.getStart(), paymentPeriod.getEnd(), user.getI18n().getText(ExpenditureCollectionType.REVENUE.equals(type) ? "kt.expense.type.empty.revenue" : "kt.expense.type.empty.category")));
            }
        }
        return entries;
    }

    /**
     * Returns null only when both operands are null; a single null is ignored. For example, (null,
     * 5) gives 5 and (2, 3) gives 5.
     */
    private BigDecimal nullSafeAdd(BigDecimal b1, BigDecimal b2) {
        if(b1 == null && b2 == null)
            return null;
        if(b1 == null)
            return b2;
        if(b2 == null)
            return b1;
        return b1.add(b2);
    }
}
