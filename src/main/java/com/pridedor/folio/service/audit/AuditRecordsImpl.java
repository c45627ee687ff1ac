/*
 * Gathers audit change records for portfolios, folios and their expenses and positions, and can
 * report whether any exist or delete them. Each public method wraps its work in a command run
 * behind a permission check from AbstractResultService and returns a ServiceOutcome. Private
 * overloads walk the owned entities through the injected DAOs and merge each entity's records from
 * entityChangeDao into one ChangeSet. The boolean and delete methods reuse the public per-type
 * collector, so they first pass its browse check and pass its errors on before using the set.
 */
package com.pridedor.folio.service.audit;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.pridedor.folio.currency.ao.CurrencyAOService;
import com.pridedor.folio.currency.api.Currency;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioFormat;
import com.pridedor.folio.model.FolioFormatDao;
import com.pridedor.folio.model.Nwd;
import com.pridedor.folio.model.NwdDao;
import com.pridedor.folio.model.Status;
import com.pridedor.folio.model.StatusDao;
import com.pridedor.folio.model.WorkingDay;
import com.pridedor.folio.model.WorkingDayDao;
import com.pridedor.folio.model.attachment.Attachment;
import com.pridedor.folio.model.attachment.AttachmentDao;
import com.pridedor.folio.model.audit.ChangeSet;
import com.pridedor.folio.model.audit.EntityChangeDao;
import com.pridedor.folio.model.customfield.CustomField;
import com.pridedor.folio.model.customfield.CustomFieldDao;
import com.pridedor.folio.model.exchangerate.ExchangeRate;
import com.pridedor.folio.model.exchangerate.ExchangeRateDao;
import com.pridedor.folio.model.expense.Baseline;
import com.pridedor.folio.model.expense.BaselineDao;
import com.pridedor.folio.model.expense.Expenditure;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.ExpenseDao;
import com.pridedor.folio.model.expense.OTRule;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.foliocustomfield.FolioCustomField;
import com.pridedor.folio.model.foliocustomfield.FolioCustomFieldDao;
import com.pridedor.folio.model.member.Allocation;
import com.pridedor.folio.model.member.AllocationDao;
import com.pridedor.folio.model.member.Wage;
import com.pridedor.folio.model.member.WageDao;
import com.pridedor.folio.model.member.WorkedHours;
import com.pridedor.folio.model.member.WorkedHoursDao;
import com.pridedor.folio.model.permission.FolioAdmin;
import com.pridedor.folio.model.permission.FolioAdminDao;
import com.pridedor.folio.model.permission.PermissionGroup;
import com.pridedor.folio.model.permission.PermissionGroupDao;
import com.pridedor.folio.model.permission.PortfolioAdmin;
import com.pridedor.folio.model.permission.PortfolioAdminDao;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.portfolio.PortfolioDynamicCF;
import com.pridedor.folio.model.portfolio.PortfolioDynamicCFDao;
import com.pridedor.folio.model.rate.CostRateDao;
import com.pridedor.folio.model.rate.Rate;
import com.pridedor.folio.model.team.ExternalTeam;
import com.pridedor.folio.model.team.ExternalTeamDao;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.AuditRecords;
import com.pridedor.folio.util.CommandWithReturn;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AuditRecordsImpl extends AbstractResultService implements AuditRecords {

    /**
     * Every change and deletion record below is read from this DAO, and it is also the only store
     * the delete methods act on, receiving a whole ChangeSet at once.
     */
    @Autowired
    private EntityChangeDao entityChangeDao;

    @Autowired
    private WorkedHoursDao workedHoursDao;

    @Autowired
    private AllocationDao allocationDao;

    @Autowired
    private WageDao wageDao;

    @Autowired
    private StatusDao statusDao;
    @Autowired
    private PortfolioAdminDao portfolioAdminDao;
    @Autowired
    private PortfolioDynamicCFDao portfolioDynamicCFDao;
    @Autowired
    private FolioAdminDao folioAdminDao;
    @Autowired
    private CustomFieldDao customFieldDao;
    @Autowired
    private FolioCustomFieldDao folioCustomFieldsDao;
    @Autowired
    private WorkingDayDao workingDayDao;
    @Autowired
    private NwdDao nonWorkingDayDao;
    @Autowired
    private FolioFormatDao folioFormatDao;
    @Autowired
    private ExpenseDao expenseDao;
    @Autowired
    private ExternalTeamDao externalTeamDao;
    @Autowired
    private AttachmentDao attachmentDao;
    @Autowired
    private BaselineDao baselineDao;
    @Autowired
    private PermissionGroupDao permissionGroupDao;
    @Autowired
    private ExchangeRateDao exchangeRateDao;
    @Autowired
    private CostRateDao costRateDao;
    /**
     * Supplies the currencies whose changes are added only for folios with the default
     * configuration.
     */
    @Autowired
    private CurrencyAOService currencyAoService;

    @Override
    public ServiceOutcome<ChangeSet> getAuditRecord(final FolioUser user, final Folio folio, final Expenditure expenditure) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<ChangeSet>>() {
            @Override
            public ServiceOutcome<ChangeSet> execute() throws Exception {
                // Dispatch is on runtime type: an Expense gets its attachment records plus its own
                // changes, and anything else is cast to Position and also gets allocations, wages
                // and worked hours, so a subtype that is neither would throw ClassCastException at
                // the cast. Both branches pass a null since.
                if (expenditure instanceof Expense) {
                    return ServiceOutcomeImpl.ok(getAuditRecord((Expense) expenditure));
                }
                return ServiceOutcomeImpl.ok(getAuditRecord(folio, (Position) expenditure));

            }
        });
    }

    @Override
    public ServiceOutcome<ChangeSet> getAuditRecord(final FolioUser user, final Portfolio portfolio) {
        // Portfolio history requires edit rights on the portfolio, while the folio reads in this
        // class require only browse rights.
        return doWithUserWithPortfolioEditPermission(user, portfolio, new CommandWithReturn<ServiceOutcome<ChangeSet>>() {
            @Override
            public ServiceOutcome<ChangeSet> execute() throws Exception {
                return ServiceOutcomeImpl.ok(getAuditRecord(portfolio));
            }
        });
    }

    @Override
    public ServiceOutcome<ChangeSet> getAuditRecord(final FolioUser user, final Folio folio) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<ChangeSet>>() {
            @Override
            public ServiceOutcome<ChangeSet> execute() throws Exception {
                return ServiceOutcomeImpl.ok(getAuditRecord(folio));
            }
        });
    }

    @Override
    public ServiceOutcome<ChangeSet> getAuditRecord(final FolioUser user, final Folio folio, final ExpenditureCollectionType expenditureType) {
        // Forwards a null since, so the undated and dated queries share one collector.
        return getAuditRecord(user, folio, expenditureType, null);
    }

    @Override
    public ServiceOutcome<ChangeSet> getAuditRecord(final FolioUser user, final Folio folio, final ExpenditureCollectionType expenditureType, final Date since) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<ChangeSet>>() {
            @Override
            public ServiceOutcome<ChangeSet> execute() throws Exception {
                // Records from every matching expenditure go into this one set; a folio with no
                // matching expenses or positions yields an ok outcome holding an empty set, not an
                // error.
                final ChangeSet changes = new ChangeSet();

                // Only draft expenses are scanned, whereas all positions of the type are; expense
                // records are added first, then position records.
                final List<Expense> expenses = expenseDao.getAllDraftExpenses(folio, expenditureType);
                for (final Expense expense : expenses) {
                    changes.addChanges(getAuditRecord(expense, since));
                }
                final List<Position> positions = positionDao.getAllPositions(folio, expenditureType);
                for (final Position position : positions) {
                    changes.addChanges(getAuditRecord(folio, position, since));
                }
                return ServiceOutcomeImpl.ok(changes);
            }
        });
    }

    @Override
    public ServiceOutcome<Boolean> hasRecordedChangesSince(final FolioUser user, final Folio folio, final ExpenditureCollectionType expenditureType, final Date since) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                ServiceOutcome<ChangeSet> auditRecord = getAuditRecord(user, folio, expenditureType, since);
                // Errors from the inner collector, such as a failed browse check, are copied into
                // a Boolean outcome with a null value instead of being reported as false.
                if (!auditRecord.isValid()) {
                    return ServiceOutcomeImpl.<Boolean>from(auditRecord.getErrorCollection(), null);
                }
                final ChangeSet returnedValue = getAuditRecord(user, folio, expenditureType, since).getReturnedValue();
                // True once at least one record is in the window, e.g. a single wage change after
                // since gives size 1 and true, while none gives 0 and false.
                return ServiceOutcomeImpl.ok(returnedValue.size() > 0);
            }
        });
    }

    @Override
    public ServiceOutcome<Boolean> hasRecordedChanges(final FolioUser user, final Folio folio, final ExpenditureCollectionType expenditureType) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                final ServiceOutcome<ChangeSet> auditRecord = getAuditRecord(user, folio, expenditureType);
                if (!auditRecord.isValid()) {
                    return ServiceOutcomeImpl.<Boolean>from(auditRecord.getErrorCollection(), null);
                }
                // Same test without a date bound: any record at all for the type's expenditures
                // makes the result true.
                return ServiceOutcomeImpl.ok(auditRecord.getReturnedValue().size() > 0);
            }
        });
    }

    @Override
    public ServiceOutcome<Boolean> deleteRecordedChangesSince(final FolioUser user, final Folio folio, final ExpenditureCollectionType expenditureType, final Date date) {
        // Deleting requires folio edit rights, on top of the browse check the inner getAuditRecord
        // call performs.
        return doWithUserWithFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                final ServiceOutcome<ChangeSet> changeSetServiceOutcome = getAuditRecord(user, folio, expenditureType, date);
                if (!changeSetServiceOutcome.isValid()) {
                    return ServiceOutcomeImpl.<Boolean>from(changeSetServiceOutcome.getErrorCollection(), null);
                }
                // The whole collected set is removed, including attachment records and each
                // position's allocation, wage and worked-hours records, not only the expense or
                // position rows; an empty set still returns true.
                entityChangeDao.delete(changeSetServiceOutcome.getReturnedValue());
                return ServiceOutcomeImpl.ok(true);
            }
        });
    }

    @Override
    public ServiceOutcome<Boolean> deleteRecordedChanges(final FolioUser user, final Folio folio, final ExpenditureCollectionType expenditureType) {
        return doWithUserWithFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                final ServiceOutcome<ChangeSet> changeSetServiceOutcome = getAuditRecord(user, folio, expenditureType);
                if (!changeSetServiceOutcome.isValid()) {
                    return ServiceOutcomeImpl.<Boolean>from(changeSetServiceOutcome.getErrorCollection(), null);
                }
                // Identical to the dated delete except the set comes from the undated collector,
                // which passes a null since to every DAO query.
                entityChangeDao.delete(changeSetServiceOutcome.getReturnedValue());
                return ServiceOutcomeImpl.ok(true);
            }
        });
    }

    /**
     * Portfolio history covers the portfolio itself, its admins and its dynamic custom fields, the
     * last two looked up by portfolio id, with no date bound.
     */
    private ChangeSet getAuditRecord(final Portfolio portfolio) {
        final ChangeSet changeSet = new ChangeSet();
        changeSet.addChanges(entityChangeDao.findChangesFor(portfolio));
        for (final PortfolioAdmin portfolioAdmin : portfolioAdminDao.getAllAdmins(portfolio.getId())) {
            changeSet.addChanges(entityChangeDao.findChangesFor(portfolioAdmin));
        }
        for (final PortfolioDynamicCF portfolioDynamicCF : portfolioDynamicCFDao.findAllDynamicCustomFields(portfolio.getId())) {
            changeSet.addChanges(entityChangeDao.findChangesFor(portfolioDynamicCF));
        }
        return changeSet;
    }

    /**
     * Builds a folio's configuration history: the folio, then each folio-scoped settings entity
     * found by folio id or folio, then deletion records, then global tables. Expenses and
     * positions that still exist are not read here; the per-expenditure overloads cover them.
     */
    private ChangeSet getAuditRecord(final Folio folio) {
        final ChangeSet changeSet = new ChangeSet();
        changeSet.addChanges(entityChangeDao.findChangesFor(folio));
        for (final Status status : statusDao.getAllStatuses(folio.getId())) {
            changeSet.addChanges(entityChangeDao.findChangesFor(status));
        }
        for (final FolioAdmin folioAdmin : folioAdminDao.getAllAdmins(folio.getId())) {
            changeSet.addChanges(entityChangeDao.findChangesFor(folioAdmin));
        }
        for (final PermissionGroup permissionGroup : permissionGroupDao.getAllGroups(folio.getId())) {
            changeSet.addChanges(entityChangeDao.findChangesFor(permissionGroup));
        }
        for (final CustomField customField : customFieldDao.getAllCustomFields(folio.getId())) {
            changeSet.addChanges(entityChangeDao.findChangesFor(customField));
        }
        for (final WorkingDay workingDay : workingDayDao.getAllWorkingDays(folio.getId())) {
            changeSet.addChanges(entityChangeDao.findChangesFor(workingDay));
        }
        for (final Nwd nonWorkingDay : nonWorkingDayDao.getAllNonWorkingDays(folio.getId())) {
            changeSet.addChanges(entityChangeDao.findChangesFor(nonWorkingDay));
        }
        for (final FolioFormat folioFormat : folioFormatDao.getAllFormats(folio.getId())) {
            changeSet.addChanges(entityChangeDao.findChangesFor(folioFormat));
        }
        for (final Baseline baseline : baselineDao.getAllBaselines(folio.getId())) {
            changeSet.addChanges(entityChangeDao.findChangesFor(baseline));
        }
        for (final ExternalTeam externalTeam : externalTeamDao.getAllExternalTeams(folio)) {
            changeSet.addChanges(entityChangeDao.findChangesFor(externalTeam));
        }
        // Removed positions and expenses are read with findDeletionsFor rather than
        // findChangesFor; positionDao, like otRuleDao below, is inherited from the superclass.
        for (final Position deletedPosition : positionDao.getDeletedPositions(folio)) {
            changeSet.addChanges(entityChangeDao.findDeletionsFor(deletedPosition));
        }
        for (final Expense deletedExpense : expenseDao.getDeletedExpenses(folio)) {
            changeSet.addChanges(entityChangeDao.findDeletionsFor(deletedExpense));
        }
        // Overtime rules, folio custom fields and currencies are fetched with no folio key, so
        // they are added only to the history of a folio using the default configuration.
        if (folio.isDefaultConfig()) {
            for (final OTRule overtimeRule : otRuleDao.getAllOvertimeRules()) {
                changeSet.addChanges(entityChangeDao.findChangesFor(overtimeRule));
            }
            for (final FolioCustomField folioCustomField : folioCustomFieldsDao.getAllFolioCustomFields()) {
                changeSet.addChanges(entityChangeDao.findChangesFor(folioCustomField));
            }
            for (final Currency currency : currencyAoService.getAllCurrencies()) {
                changeSet.addChanges(entityChangeDao.findChangesFor(currency));
            }
        }
        // Cost rates and exchange rates are also fetched with no folio key, yet they are added for
        // every folio, default configuration or not.
        for (final Rate rate : costRateDao.getAllRates()) {
            changeSet.addChanges(entityChangeDao.findChangesFor(rate));
        }
        for (final ExchangeRate exchangeRate : exchangeRateDao.getAllExchangeRates()) {
            changeSet.addChanges(entityChangeDao.findChangesFor(exchangeRate));
        }
        return changeSet;
    }

    /**
     * Undated variant used by the single-expenditure read; it forwards null as since.
     */
    private ChangeSet getAuditRecord(final Expense expense) {
        return getAuditRecord(expense, null);
    }

    /**
     * The set starts with attachment records, so they come before the expense's own changes; the
     * same since bounds both queries.
     */
    private ChangeSet getAuditRecord(final Expense expense, final Date since) {
        ChangeSet changeSet = getExpenditureAuditRecord(expense, since);
        changeSet.addChanges(entityChangeDao.findChangesFor(expense, since));
        return changeSet;
    }

    private ChangeSet getAuditRecord(final Folio folio, final Position position) {
        return getAuditRecord(folio, position, null);
    }

    /**
     * Collects a position's attachment records, its own changes, then its allocations (looked up
     * by folio and position), wages (by folio and position id) and worked hours (by position id
     * only), passing the same since to every query.
     */
    private ChangeSet getAuditRecord(final Folio folio, final Position position, final Date since) {
        final ChangeSet changeSet = getExpenditureAuditRecord(position, since);
        changeSet.addChanges(entityChangeDao.findChangesFor(position, since));
        for (final Allocation allocation : allocationDao.getAllAllocations(folio, position)) {
            changeSet.addChanges(entityChangeDao.findChangesFor(allocation, since));
        }
        for (final Wage wage : wageDao.getAllWages(folio, position.getId())) {
            changeSet.addChanges(entityChangeDao.findChangesFor(wage, since));
        }
        for (final WorkedHours workedHours : workedHoursDao.getAllWorkedHours(position.getId())) {
            changeSet.addChanges(entityChangeDao.findChangesFor(workedHours, since));
        }
        return changeSet;
    }

    /**
     * Attachments are looked up by the expenditure's runtime class together with its id, so an
     * Expense and a Position that share an id keep separate attachment lists; each attachment's
     * changes are bounded by since.
     */
    private ChangeSet getExpenditureAuditRecord(final Expenditure<?> expenditure, Date since) {
        final ChangeSet changeSet = new ChangeSet();
        for (final Attachment attachment : attachmentDao.getAllAttachments(expenditure.getClass(), expenditure.getId())) {
            changeSet.addChanges(entityChangeDao.findChangesFor(attachment, since));
        }
        return changeSet;
    }

}
