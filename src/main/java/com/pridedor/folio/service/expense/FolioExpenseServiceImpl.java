/*
 * Manages a folio's expenses, revenues and staff positions: creating them, editing single fields,
 * copying them between folios and baselines, rescheduling, deleting, and reporting their costs and
 * type lists. Most public operations wrap their work in a CommandWithReturn passed to one of the
 * base class's doWithUser… helpers and answer with a ServiceOutcome, so failures come back as
 * error collections rather than exceptions. Writes follow a common order: validate through
 * ExpenseValidator, load the record and check it belongs to the folio, mutate it, persist it
 * through its DAO, then publish an event or build a BudgetEntry for the changed item. Positions
 * carry wages and allocations stored through their own DAOs, which the private helpers at the end
 * create, copy and update alongside the position.
 */
package com.pridedor.folio.service.expense;

import static com.atlassian.jira.bc.ServiceOutcomeImpl.error;
import static com.atlassian.jira.bc.ServiceOutcomeImpl.ok;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.pridedor.budget.api.event.ExpenseCreatedEvent;
import com.pridedor.budget.api.event.ExpenseDeletedEvent;
import com.pridedor.budget.api.event.ExpenseUpdatedEvent;
import com.pridedor.budget.api.event.PositionCreatedEvent;
import com.pridedor.budget.api.event.PositionDeletedEvent;
import com.pridedor.budget.api.event.PositionUpdatedEvent;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.customfield.CustomFieldDao;
import com.pridedor.folio.model.expense.Baseline;
import com.pridedor.folio.model.expense.BaselineDao;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.ExpenditureSelection;
import com.pridedor.folio.model.expense.Expenditures;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.ExpenseCategory;
import com.pridedor.folio.model.expense.ExpenseDao;
import com.pridedor.folio.model.expense.ExpenseDtoBuilder;
import com.pridedor.folio.model.expense.Frequency;
import com.pridedor.folio.model.expense.IssueExpensesRepository;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.expense.PositionDtoBuilder;
import com.pridedor.folio.model.member.Allocation;
import com.pridedor.folio.model.member.AllocationDao;
import com.pridedor.folio.model.member.Wage;
import com.pridedor.folio.model.member.WageDao;
import com.pridedor.folio.model.member.WorkedHours;
import com.pridedor.folio.model.member.WorkedHoursDao;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.AllocationService;
import com.pridedor.folio.service.api.AttachmentService;
import com.pridedor.folio.service.api.ExpenseService;
import com.pridedor.folio.service.budget.BudgetFactory;
import com.pridedor.folio.service.customfield.CustomFieldFactory;
import com.pridedor.folio.util.CollectionUtils;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.ExpenditureTypesEntry;
import com.pridedor.folio.web.rest.folio.ExpenditureTypesRequestEntry;
import com.pridedor.folio.web.rest.folio.ExpenseEditEntry;
import com.pridedor.folio.web.rest.folio.ExpenseEntry;
import com.pridedor.folio.web.rest.folio.ExpenseTypeEntry;
import com.pridedor.folio.web.rest.folio.PositionEditEntry;
import com.pridedor.folio.web.rest.folio.PositionEntry;
import com.pridedor.folio.web.rest.folio.PositionRoleEntry;
import com.pridedor.folio.web.rest.folio.RecurrenceEntry;
import com.pridedor.folio.web.rest.folio.WageEntry;
import com.pridedor.folio.web.rest.folio.cost.BudgetEntry;
import com.pridedor.folio.web.rest.folio.cost.ExpensePaymentsEntry;
import com.pridedor.folio.web.rest.folio.cost.PositionCostsEntry;
import com.pridedor.folio.web.rest.folio.report.expense.FolioEntry;
import com.pridedor.folio.web.rest.folio.report.expense.RoleEntry;
import com.pridedor.folio.web.rest.folio.report.expense.TypeEntry;
import com.pridedor.folio.web.rest.tempo.TeamRoleEntry;
import com.pridedor.jira.plan.core.ao.AOAllocationService;
import com.pridedor.jira.plan.core.api.AssigneeType;
import com.pridedor.jira.plan.core.api.ScopeType;
import com.pridedor.platform.api.event.EventPublisher;
import com.pridedor.platform.api.user.UserRepository;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service whose collaborators are all field-injected. positionDao, folioDao,
 * datePickerHelper, jiraService, userFactory and cachedPosition are used here but not declared in
 * this class, so they come from AbstractResultService.
 */
@Service
public class FolioExpenseServiceImpl extends AbstractResultService implements ExpenseService {
   @Autowired
   private WorkedHoursDao workedHoursDao;

   @Autowired
   private CustomFieldDao customFieldDao;

   @Autowired
   private CustomFieldFactory customFieldFactory;

   @Autowired
   private ExpenseDao expenseDao;

   /**
    * Source of expenses that come from issues rather than from expense rows. They join only ACTUAL
    * collections and type lists, and deleteExpense addresses them by negated ids.
    */
   @Autowired
   private IssueExpensesRepository issueExpensesRepository;

   @Autowired
   private AllocationDao allocationDao;

   @Autowired
   private BaselineDao baselineDao;

   @Autowired
   private WageDao wageDao;

   /**
    * Builds the persistence field maps for new expenses, positions and wages, and assembles the
    * cost and team-role entries returned to callers.
    */
   @Autowired
   private ExpenditureFactory expenditureFactory;

   @Autowired
   private BudgetFactory budgetFactory;

   /**
    * Consulted before each write that has a validation step; a non-empty error collection is
    * turned straight into a failed outcome, and nothing is written.
    */
   @Autowired
   private ExpenseValidator expenseValidator;

   @Autowired
   private AttachmentService attachmentService;

   @Autowired
   private AllocationService allocationService;

   @Autowired
   private UserRepository userRepository;

   /**
    * Generates the id of each expense-type entry from the type's name in fillFolioRolesAndTypes.
    */
   @Autowired
   private IdHelper idHelper;

   /**
    * Used only by deletePosition, to remove the planned allocations of the deleted position's
    * member within the folio.
    */
   @Autowired
   private AOAllocationService plannedAllocationDao;

   /**
    * Receives created, updated and deleted events from addExpense, updateExpense, the folio-scoped
    * deleteExpense, addPosition, updatePosition and the folio-scoped deletePosition. The revenue
    * variants and the single-field updates publish none; other methods publish only by calling
    * those.
    */
   @Autowired
   private EventPublisher eventPublisher;

   /**
    * Validates the entry against the requested type before anything is written, so a rejected
    * entry leaves no row. The expense is persisted from a field map built by the factory. Its
    * custom field values are then stored against the persisted expense. Only after both steps is
    * the created event published, built from the persisted instance.
    */
   @Override
   public ServiceOutcome<Expense> addExpense(final FolioUser user, final Folio folio, final ExpenseCategory category,
         final String expenseType, final ExpenseEntry entry) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<Expense>>() {
         public ServiceOutcome<Expense> execute() throws Exception {
            ErrorCollection errorCollection = expenseValidator.validateExpense(user, expenseType, entry);
            if (errorCollection.hasAnyErrors()) {
               return ServiceOutcomeImpl.from(errorCollection, null);
            }

            final Expense expense = expenseDao.persist(user, expenditureFactory.createExpenseMap(user, folio, category, expenseType, entry));
            customFieldDao
                  .setCustomFieldValues(folio, expense, customFieldFactory.mapCustomFieldEntryToMap(user, entry.customFieldValues));
            eventPublisher.publish(new ExpenseCreatedEvent(ExpenseDtoBuilder.from(expense)));

            return ServiceOutcomeImpl.ok(expense);
         }
      });
   }

   /**
    * Runs the same validation as creation, taking the type from the entry itself. Every editable
    * field of the loaded expense is replaced by the entry's value in setExpenseValues, so callers
    * send the whole expense and not only the changed fields. The updated event is built from what
    * expenseDao.update returns.
    */
   @Override
   public ServiceOutcome<Expense> updateExpense(final FolioUser user, final Folio folio, final ExpenseEditEntry entry) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<Expense>>() {
         @Override
         public ServiceOutcome<Expense> execute() throws Exception {
            ErrorCollection errorCollection = expenseValidator.validateExpense(user, entry.type, entry);
            if (errorCollection.hasAnyErrors()) {
               return ServiceOutcomeImpl.from(errorCollection, null);
            }

            Expense expense = expenseDao.load(entry.id);
            // An id that loads nothing and an id whose folio differs from the given one give the
            // same NOT_FOUND message, so the caller cannot tell the two apart.
            if (expense == null || !isExpenseOfFolio(folio, entry.id)) {
               return error(user.getI18n().getText("kt.folio.error.expense.not.found"), ErrorCollection.Reason.NOT_FOUND);
            }

            setExpenseValues(user, entry, expense);

            final Expense updatedExpense = expenseDao.update(user, folio, expense);
            eventPublisher.publish(new ExpenseUpdatedEvent(ExpenseDtoBuilder.from(updatedExpense)));

            return ServiceOutcomeImpl.ok(updatedExpense);
         }
      });
   }

   /**
    * Walks the type groups and their expenses, deleting each id through the folio-scoped
    * deleteExpense, so negative issue ids are handled there too. A null list, or a group whose
    * expense list is null, is skipped. The method returns true once the loop ends, whatever each
    * single deletion reported.
    */
   @Override
   public ServiceOutcome<Boolean> deleteExpenses(final FolioUser user, final Folio folio,
         final List<ExpenseTypeEntry> expenseTypes) {
      return doWithUserWithFolioUpdatePermission(user, folio, () -> {
         if (expenseTypes == null) {
            return ok(true);
         }

         // Each expense is deleted as the sudo user
         final FolioUser sudoUser = user.sudo();
         for (ExpenseTypeEntry type : expenseTypes) {
            if (type.getExpenses() != null) {
               for (ExpenseEntry expense : type.getExpenses()) {
                  deleteExpense(sudoUser, folio, expense.id);
               }
            }
         }
         return ok(true);
      });
   }

   @Override
   public ServiceOutcome<Boolean> deleteExpense(final FolioUser user, final Folio folio, final Long expenseId) {
      return doWithUserWithFolioUpdatePermission(user, folio, () -> {
         // Expenses from Issues are stored with negative numbers as IDs
         if (expenseId != null && expenseId < 0L) {
            // Negating restores the issue-side id: -42 becomes -1 * -42 = 42. intValue narrows the
            // Long to int before the multiplication, and the issue repository's outcome is
            // returned as it is.
            return issueExpensesRepository.deleteExpense(-1 * expenseId.intValue());
         }

         // Null and positive ids go to the expense DAO. The row must exist and must belong to this
         // folio; ownership is checked by a second lookup of the folio by expense id in
         // isExpenseOfFolio.
         Expense expense = expenseDao.load(expenseId);
         if (expense == null || !isExpenseOfFolio(folio, expenseId)) {
            final ErrorCollection errorCollection = new SimpleErrorCollection();
            errorCollection.addErrorMessage(user.getI18n().getText("kt.folio.error.expense.not.found"),
                  ErrorCollection.Reason.NOT_FOUND);
            return ServiceOutcomeImpl.from(errorCollection, null);
         }

         expenseDao.softDelete(user, expenseId);
         // The deleted event is built from the expense loaded before the soft delete, so it
         // carries the expense's last state.
         eventPublisher.publish(new ExpenseDeletedEvent(ExpenseDtoBuilder.from(expense)));

         return ok(true);
      });
   }

   /**
    * Resolves the owning folio from the expense id when the caller has none. If no folio is found,
    * the result is NOT_FOUND with the general no-folio message. Otherwise it delegates to the
    * folio-scoped overload, which applies the update-permission and ownership checks again.
    */
   @Override
   public ServiceOutcome<Boolean> deleteExpense(final FolioUser user, final Long expenseId) {
      return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Boolean>>() {
         @Override
         public ServiceOutcome<Boolean> execute() throws Exception {
            Folio folio = folioDao.findByExpenseId(expenseId);
            if (folio == null) {
               return error(user.getI18n().getText("kt.folio.error.none"), ErrorCollection.Reason.NOT_FOUND);
            }
            return deleteExpense(user, folio, expenseId);
         }
      });
   }

   /**
    * Mirrors addExpense but uses the revenue validation and takes the category from the entry by
    * enum valueOf, so an unknown category name throws IllegalArgumentException. Custom field
    * values are stored after the persist, and no event is published.
    */
   @Override
   public ServiceOutcome<Expense> addRevenue(final FolioUser user, final Folio folio, final ExpenseEditEntry entry) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<Expense>>() {
         public ServiceOutcome<Expense> execute() throws Exception {
            ErrorCollection errorCollection = expenseValidator.validateRevenue(user, entry.type, entry);
            if (errorCollection.hasAnyErrors()) {
               return ServiceOutcomeImpl.from(errorCollection, null);
            }
            Expense expense = expenseDao.persist(user,
                  expenditureFactory.createExpenseMap(user, folio, ExpenseCategory.valueOf(entry.category.name), entry.type, entry));

            customFieldDao
                  .setCustomFieldValues(folio, expense, customFieldFactory.mapCustomFieldEntryToMap(user, entry.customFieldValues));
            return ok(expense);
         }
      });
   }

   /**
    * Looks the expense up through getFolioExpense, which rejects ids of other folios and also
    * applies getExpense's access and browse checks. The actual and revenue flags are copied from
    * the entry before setExpenseValues overwrites the remaining fields. The result is what
    * expenseDao.update returns.
    */
   @Override
   public ServiceOutcome<Expense> updateRevenue(final FolioUser user, final Folio folio, final ExpenseEditEntry entry) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<Expense>>() {
         @Override
         public ServiceOutcome<Expense> execute() throws Exception {
            ErrorCollection errorCollection = expenseValidator.validateRevenue(user, entry.type, entry);
            if (errorCollection.hasAnyErrors()) {
               return ServiceOutcomeImpl.from(errorCollection, null);
            }

            ServiceOutcome<Expense> outcome = getFolioExpense(user, folio, entry.id);
            if (!outcome.isValid()) {
               return ServiceOutcomeImpl.from(outcome.getErrorCollection(), null);
            }

            Expense expense = outcome.getReturnedValue();
            expense.setActual(entry.actual);
            expense.setRevenue(entry.revenue);
            setExpenseValues(user, entry, expense);
            return ok(expenseDao.update(user, folio, expense));
         }
      });
   }

   /**
    * Only the first wage entry and the first allocation entry are used. The position is persisted
    * first because both its wage and its allocation reference position.getId(). The wage starts on
    * the first entry's parsed start date with a null end date. The persisted wage is also added to
    * the in-memory position, so the created event built at the end carries it.
    */
   @Override
   public ServiceOutcome<Position> addPosition(final FolioUser user, final Folio folio, final PositionEditEntry entry) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<Position>>() {
         public ServiceOutcome<Position> execute() throws Exception {
            ErrorCollection errorCollection = expenseValidator.validatePosition(user, entry);
            if (errorCollection.hasAnyErrors()) {
               return ServiceOutcomeImpl.from(errorCollection, null);
            }
            final Position position = positionDao.persist(user, expenditureFactory.createPositionMap(user, folio, entry));

            WageEntry wageEntry = entry.getWages().get(0);
            position.addWage(wageDao.persist(user,
                  Wage.createFieldsMap(datePickerHelper.parseToDate(wageEntry.startDate), null, wageEntry.getWage(), position.getId())));

            // Allocation is delegated to AllocationService with the first allocation entry; its
            // returned outcome is not inspected here, unlike in addConsultingRevenue.
            allocationService.addAllocation(user, folio, position, entry.getAllocations().get(0));

            customFieldDao
                  .setCustomFieldValues(folio, position, customFieldFactory.mapCustomFieldEntryToMap(user, entry.customFieldValues));

            eventPublisher.publish(new PositionCreatedEvent(PositionDtoBuilder.from(position)));
            return ok(position);
         }
      });
   }

   /**
    * Creates a member-based position. The entry is adjusted in place before the persist: its name
    * and sync flag may change. The wage map comes from the factory's createWageFieldsMap for the
    * first wage entry. A failed allocation returns its errors; after that the position's custom
    * fields are stored and its worked hours and work schedule are initialised, in that order.
    */
   @Override
   public ServiceOutcome<Position> addConsultingRevenue(final FolioUser user, final Folio folio, final PositionEditEntry entry) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<Position>>() {
         public ServiceOutcome<Position> execute() throws Exception {
            ErrorCollection errorCollection = expenseValidator.validateConsultingRevenue(user, folio, entry);
            if (errorCollection.hasAnyErrors()) {
               return ServiceOutcomeImpl.from(errorCollection, null);
            }

            // A linked member overrides the typed name with the member's display name; without a
            // member the typed name is kept.
            entry.name = entry.getMember() != null ? entry.getMember().displayName : entry.name;
            // The sync flag is forced to false when no member is given or the member's user key
            // resolves to no user. Otherwise, for an entry that is not from an import and has no
            // flag set, it is copied from an existing position of the same member in this folio,
            // or else from the folio's own flag. An imported entry, or one with an explicit flag,
            // keeps what it carries.
            if (entry.getMember() == null || userRepository.getUserByKey(entry.getMember().userKey) == null) {
               entry.isSynchedWithJIRA = false;
            } else if (!entry.fromImport && entry.isSynchedWithJIRA == null) {
               Position position = positionDao.getMember(folio, entry.getMember().userKey);
               entry.isSynchedWithJIRA = position != null ? position.isSynchedWithJIRA() : folio.isSynchedWithJIRA();
            }
            final Position position = positionDao.persist(user, expenditureFactory.createConsultingRevenue(user, folio, entry));

            position.addWage(wageDao
                  .persist(user, expenditureFactory.createWageFieldsMap(user, position, entry.getWages().get(0))));

            ServiceOutcome<Boolean> addAllocationOutcome = allocationService
                  .addAllocation(user, folio, position, entry.getAllocations().get(0));
            if (!addAllocationOutcome.isValid()) {
               return ServiceOutcomeImpl.from(addAllocationOutcome.getErrorCollection(), null);
            }

            customFieldDao
                  .setCustomFieldValues(folio, position, customFieldFactory.mapCustomFieldEntryToMap(user, entry.customFieldValues));

            // Worked hours and the work schedule are initialised last, after the wage, the
            // allocation and the custom fields have been stored for the new position.
            positionDao.initializeWorkedHours(folio, position);
            positionDao.initializeWorkSchedule(folio, position);

            return ok(position);
         }
      });
   }

   /**
    * Loads by folio and id, then overwrites the descriptive fields from the entry. A null category
    * keeps the current one. A missing or blank account value stores a null account key. The first
    * wage and the first allocation are rewritten through their own DAOs before the position itself
    * is saved. The updated event is built from what positionDao.update returns.
    */
   @Override
   public ServiceOutcome<Position> updatePosition(final FolioUser user, final Folio folio, final PositionEditEntry entry) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<Position>>() {
         @Override
         public ServiceOutcome<Position> execute() throws Exception {
            ErrorCollection errorCollection = expenseValidator.validatePosition(user, entry);
            if (errorCollection.hasAnyErrors()) {
               return ServiceOutcomeImpl.from(errorCollection, null);
            }

            Position position = positionDao.load(folio, entry.id);
            position.setCategory(
                  (entry.category != null ? ExpenseCategory.valueOf(entry.category.name) : position.getCategory()));
            position.setActual(entry.actual);
            position.setRevenue(entry.revenue);
            position.setName(entry.name);
            position.setType(entry.type);
            position.setDescription(entry.description);
            position.setLabels(entry.labels);
            position.setCustomFieldValues(customFieldFactory.mapCustomFieldEntryToMap(user, entry.customFieldValues));
            position.setTeamRoleId(entry.teamRoleId);
            position.setAccountKey(
                  entry.account != null && !StringUtils.isBlank(entry.account.value) ? entry.account.value : null);

            updateWage(user, entry, position);
            updateAllocation(user, entry, position);

            final Position updatedPosition = positionDao.update(user, folio, position);
            eventPublisher.publish(new PositionUpdatedEvent(PositionDtoBuilder.from(updatedPosition)));
            return ok(updatedPosition);
         }
      });
   }

   /**
    * Requires a member on the entry, since the user key and the display name are both read from
    * it. The overtime rule, workload scheme and holiday scheme ids become null when their entries
    * are absent. When the entry applies user rates, the first wage is left as stored. The first
    * allocation is rewritten in every case. No event is published.
    */
   @Override
   public ServiceOutcome<Position> updateConsultingRevenue(final FolioUser user, final Folio folio,
         final PositionEditEntry entry) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<Position>>() {
         @Override
         public ServiceOutcome<Position> execute() throws Exception {
            ErrorCollection errorCollection = expenseValidator.validateConsultingRevenue(user, folio, entry);
            if (errorCollection.hasAnyErrors()) {
               return ServiceOutcomeImpl.from(errorCollection, null);
            }

            Position position = positionDao.load(folio, entry.id);
            position.setMember(entry.getMember().userKey);
            position.setName(entry.getMember().displayName);
            position.setDescription(entry.description);
            position.setLabels(entry.labels);
            position.setType(entry.type);
            position.setOTRuleId(entry.otRule != null ? entry.otRule.id : null);
            position.setWorkloadSchemeId(entry.workloadScheme != null ? entry.workloadScheme.id : null);
            position.setHolidaySchemeId(entry.holidayScheme != null ? entry.holidayScheme.id : null);
            position.setCustomFieldValues(customFieldFactory.mapCustomFieldEntryToMap(user, entry.customFieldValues));
            position.setTeamRoleId(entry.teamRoleId);
            position
                  .setAccountKey(entry.account != null && StringUtils.isNotBlank(entry.account.value) ? entry.account.value : null);

            if (!entry.isApplyingUserRates()) {
               updateWage(user, entry, position);
            }

            updateAllocation(user, entry, position);

            return ok(positionDao.update(user, folio, position));
         }
      });
   }

   /**
    * Finds the owning folio from the expense id, then nests a browse-permission check on that
    * folio around the load. Custom field values are read separately through customFieldDao and
    * attached to the returned expense. The getFolioExpense helper and the single-field updates
    * rely on this.
    */
   @Override
   public ServiceOutcome<Expense> getExpense(final FolioUser user, final Long expenseId) {
      return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Expense>>() {
         @Override
         public ServiceOutcome<Expense> execute() throws Exception {
            final Folio folio = folioDao.findByExpenseId(expenseId);
            return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<Expense>>() {
               @Override
               public ServiceOutcome<Expense> execute() throws Exception {
                  Expense expense = expenseDao.load(expenseId);
                  if (expense == null) {
                     return error(user.getI18n().getText("kt.folio.error.expense.not.found"), ErrorCollection.Reason.NOT_FOUND);
                  }

                  expense.setCustomFieldValues(customFieldDao.getCustomFieldValues(expense));
                  return ok(expense);
               }
            });
         }
      });
   }

   /**
    * Same walk as deleteExpenses, but over role groups of positions. Each position is deleted
    * through the folio-scoped deletePosition as user.sudo(). A null set, or a group with null
    * positions, is skipped, and the result is true after the loop.
    */
   @Override
   public ServiceOutcome<Boolean> deletePositions(final FolioUser user, final Folio folio,
         final Set<PositionRoleEntry> positionRoles) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<Boolean>>() {
         @Override
         public ServiceOutcome<Boolean> execute() throws Exception {
            if (positionRoles == null) {
               return ok(true);
            }
            for (PositionRoleEntry title : positionRoles) {
               if (title.getPositions() != null) {
                  for (PositionEntry position : title.getPositions()) {
                     deletePosition(user.sudo(), folio, position.id);
                  }
               }
            }
            return ok(true);
         }
      });
   }

   /**
    * A missing position gives NOT_FOUND. Otherwise the position row is soft-deleted, and the
    * planned allocations of its member at folio scope with assignee type USER are removed.
    * resetPositionCaches then runs for the folio and position. The deleted event is built from the
    * position as loaded before these steps.
    */
   @Override
   public ServiceOutcome<Boolean> deletePosition(final FolioUser user, final Folio folio, final Long positionId) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<Boolean>>() {
         @Override
         public ServiceOutcome<Boolean> execute() throws Exception {
            Position position = positionDao.load(folio, positionId);
            if (position == null) {
               return error(user.getI18n().getText("kt.folio.error.position.not.found"), ErrorCollection.Reason.NOT_FOUND);
            }

            positionDao.softDelete(user, positionId);
            plannedAllocationDao.deleteAllocations(folio.getId(), ScopeType.FOLIO, position.getMember(), AssigneeType.USER);
            resetPositionCaches(folio, position);

            eventPublisher.publish(new PositionDeletedEvent(PositionDtoBuilder.from(position)));
            return ok(true);
         }
      });
   }

   /**
    * Filters the user's team roles by the query text through the factory; no folio is involved.
    */
   @Override
   public ServiceOutcome<Set<TeamRoleEntry>> findPositionRoles(final FolioUser user, final String query) {
      return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Set<TeamRoleEntry>>>() {
         @Override
         public ServiceOutcome<Set<TeamRoleEntry>> execute() throws Exception {
            return ok(expenditureFactory.getTeamRoleEntries(query, getTeamRoles(user)));
         }
      });
   }

   /**
    * Costs run from the folio start up to toDate. Non-working days come from the position's
    * working schedule within this folio, whereas expense costs use the folio's own non-working
    * days.
    */
   @Override
   public ServiceOutcome<PositionCostsEntry> getPositionCostsToDate(final FolioUser user, final Folio folio,
         final Long positionId, final LocalDate toDate) {
      return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<PositionCostsEntry>>() {
         @Override
         public ServiceOutcome<PositionCostsEntry> execute() throws Exception {
            Position position = positionDao.load(folio, positionId);
            final Period evaluationPeriod = new Period(folio.getStartDate(), toDate,
                  position.getWorkingSchedule(folio).getNonWorkingDays());
            return ok(expenditureFactory.buildPositionCostsToDateEntry(user, folio, position, evaluationPeriod));
         }
      });
   }

   /**
    * Unlike the overload above, a missing position gives NOT_FOUND here. The position is first
    * narrowed to the category through forCategory. The evaluation period then uses the narrowed
    * position's working schedule.
    */
   @Override
   public ServiceOutcome<PositionCostsEntry> getPositionCostsToDate(final FolioUser user, final Folio folio,
         final Long positionId, final ExpenseCategory category, final LocalDate toDate) {
      return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<PositionCostsEntry>>() {
         @Override
         public ServiceOutcome<PositionCostsEntry> execute() throws Exception {
            Position position = positionDao.load(folio, positionId);
            if (position == null) {
               return error(user.getI18n().getText("kt.folio.error.position.not.found"), ErrorCollection.Reason.NOT_FOUND);
            }

            position = position.forCategory(folio, category);
            final Period evaluationPeriod = new Period(folio.getStartDate(), toDate,
                  position.getWorkingSchedule(folio).getNonWorkingDays());
            return ok(expenditureFactory.buildPositionCostsToDateEntry(user, folio, position, evaluationPeriod));
         }
      });
   }

   /**
    * Ownership and permissions are checked through getFolioExpense. The period runs from the folio
    * start to toDate and excludes the folio's non-working days.
    */
   @Override
   public ServiceOutcome<ExpensePaymentsEntry> getExpenseCostsToDate(final FolioUser user, final Folio folio,
         final Long expenseId, final LocalDate toDate) {
      return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<ExpensePaymentsEntry>>() {
         @Override
         public ServiceOutcome<ExpensePaymentsEntry> execute() throws Exception {
            final ServiceOutcome<Expense> outcome = getFolioExpense(user, folio, expenseId);
            if (!outcome.isValid()) {
               return ServiceOutcomeImpl.from(outcome.getErrorCollection(), null);
            }
            Expense expense = outcome.getReturnedValue();
            final Period evaluationPeriod = new Period(folio.getStartDate(), toDate, folio.getNonWorkingDays());
            return ok(expenditureFactory.buildExpenseCostsEntry(user, folio, expense, evaluationPeriod));
         }
      });
   }

   /**
    * Unwraps the request's selection and delegates to the selection overload for a single folio.
    */
   @Override
   public ServiceOutcome<ExpenditureTypesEntry> getExpenditureTypesByCategories(final FolioUser user, final Folio folio,
         final ExpenditureTypesRequestEntry expenditureTypesRequest) {
      return getExpenditureTypesByCategories(user, folio, expenditureTypesRequest.getExpenditureSelection());
   }

   /**
    * Fills one entry with the position roles and the expense types of a single folio. Team roles
    * are fetched once and passed down to fillFolioRolesAndTypes.
    */
   @Override
   public ServiceOutcome<ExpenditureTypesEntry> getExpenditureTypesByCategories(final FolioUser user, final Folio folio,
         final ExpenditureSelection selection) {
      return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<ExpenditureTypesEntry>>() {
         @Override
         public ServiceOutcome<ExpenditureTypesEntry> execute() throws Exception {
            final ExpenditureTypesEntry entry = new ExpenditureTypesEntry();
            final TempoTeamRoles roles = getTeamRoles(user);
            fillFolioRolesAndTypes(user, folio, selection, entry, roles);

            return ok(entry);
         }
      });
   }

   @Override
   public ServiceOutcome<ExpenditureTypesEntry> getExpenditureTypesByCategories(final FolioUser user,
         final Portfolio portfolio, final ExpenditureTypesRequestEntry expenditureTypesRequest) {
      return getExpenditureTypesByCategories(user, portfolio, expenditureTypesRequest.getExpenditureSelection());
   }

   /**
    * For a portfolio, each folio from expand(false) adds a FolioEntry with its id, name and earned
    * flag, then its own roles and types. Everything goes into the same shared entry, and team
    * roles are fetched once for the whole loop.
    */
   @Override
   public ServiceOutcome<ExpenditureTypesEntry> getExpenditureTypesByCategories(final FolioUser user,
         final Portfolio portfolio, final ExpenditureSelection selection) {
      return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<ExpenditureTypesEntry>>() {
         @Override
         public ServiceOutcome<ExpenditureTypesEntry> execute() throws Exception {
            final ExpenditureTypesEntry entry = new ExpenditureTypesEntry();
            final TempoTeamRoles roles = getTeamRoles(user);

            for (Folio folio : portfolio.expand(false)) {
               entry.folios.add(new FolioEntry(folio.getId(), folio.getName(), folio.isWithEarned()));
               fillFolioRolesAndTypes(user, folio, selection, entry, roles);
            }

            return ok(entry);
         }
      });
   }

   /**
    * Nests a browse-permission check on the source folio around an update-permission check on the
    * destination. For each source position it resolves the baseline, persists a copy in the
    * destination, then adds custom fields, wages and allocations, and optionally hand-entered
    * worked hours and attachments. It returns the copies reloaded from the destination.
    */
   @Override
   public ServiceOutcome<List<Position>> copyPositions(final FolioUser user, final Folio sourceFolio,
         final Folio destinationFolio, final List<Position> positions, final Map<Long, Long> customFieldsMapping,
         final Map<Long, Long> baselinesMapping, final boolean cloneWorkedHours, final boolean cloneAttachments) {
      return doWithUserWithFolioBrowsePermission(user, sourceFolio, new CommandWithReturn<ServiceOutcome<List<Position>>>() {
         @Override
         public ServiceOutcome<List<Position>> execute() throws Exception {
            return doWithUserWithFolioUpdatePermission(user, destinationFolio,
                  new CommandWithReturn<ServiceOutcome<List<Position>>>() {
                     @Override
                     public ServiceOutcome<List<Position>> execute() throws Exception {
                        List<Position> addedPositions = Lists.newArrayList();

                        for (Position sourcePosition : positions) {
                           // Baseline resolution example: the mapping {7→12} sends a position of
                           // baseline 7 into baseline 12. A position of baseline 9, or any
                           // baselined position when the mapping is null, is skipped below. A
                           // position without a baseline takes mapping.get(null), which is null
                           // unless the mapping has a null key.
                           final Long baselineId = baselinesMapping == null ?
                                 null :
                                 baselinesMapping.get(sourcePosition.getBaselineId());
                           if ((baselineId == null) && sourcePosition.getBaselineId() != null) {
                              // skip positions of a baseline that has no mapped id
                              continue;
                           }
                           final Position positionCopy = positionDao.persist(user,
                                 sourcePosition.copyToFolio(destinationFolio.getId(), user, baselineId));

                           customFieldDao
                                 .setCustomFieldValues(destinationFolio, positionCopy, mapCustomFieldValues(sourcePosition, customFieldsMapping));

                           wageCopiedPosition(user, sourceFolio, destinationFolio, sourcePosition, positionCopy);

                           // Copy allocations
                           allocateCopiedPosition(user, destinationFolio, sourcePosition, positionCopy);

                           // Copy worked hours
                           if (cloneWorkedHours) {
                              // Rows reported as generated are left out; only hand-entered worked
                              // hours are persisted against the copy's id.
                              for (WorkedHours workedHours : sourcePosition.getWorkedHours()) {
                                 if (!workedHours.wasGenerated()) {
                                    workedHoursDao.persist(user, workedHours.copyToPosition(positionCopy.getId()));
                                 }
                              }
                           }

                           if (cloneAttachments) {
                              // Attachments are copied under the sudo user. The first invalid
                              // outcome ends the whole loop and returns that outcome's errors
                              // instead of the list.
                              ServiceOutcome<Boolean> outcome = attachmentService
                                    .copyAttachments(user.sudo(), sourceFolio, sourcePosition, destinationFolio, positionCopy);
                              if (!outcome.isValid()) {
                                 return ServiceOutcomeImpl.from(outcome.getErrorCollection(), null);
                              }
                           }

                           // Drops any cached entry for the new id, so the load below reflects the
                           // wages, allocations and hours just added.
                           cachedPosition.remove(positionCopy.getId());

                           addedPositions.add(positionDao.load(destinationFolio, positionCopy.getId()));
                        }

                        return ok(addedPositions);
                     }
                  });
         }
      });
   }

   /**
    * Same permission nesting and baseline skipping as copyPositions, applied to expenses. There
    * are no wages, allocations or worked hours to copy here. Attachments are copied as the calling
    * user rather than as the sudo user. The persisted copies are returned as they are, without
    * reloading.
    */
   @Override
   public ServiceOutcome<List<Expense>> copyExpenses(final FolioUser user, final Folio sourceFolio,
         final Folio destinationFolio, final List<Expense> expenses, final Map<Long, Long> customFieldsMapping,
         final Map<Long, Long> baselinesMapping, final boolean cloneAttachments) {
      return doWithUserWithFolioBrowsePermission(user, sourceFolio, new CommandWithReturn<ServiceOutcome<List<Expense>>>() {
         @Override
         public ServiceOutcome<List<Expense>> execute() throws Exception {
            return doWithUserWithFolioUpdatePermission(user, destinationFolio,
                  new CommandWithReturn<ServiceOutcome<List<Expense>>>() {
                     @Override
                     public ServiceOutcome<List<Expense>> execute() throws Exception {
                        List<Expense> addedExpenses = Lists.newArrayList();

                        for (Expense sourceExpense : expenses) {
                           final Long baselineId = baselinesMapping == null ?
                                 null :
                                 baselinesMapping.get(sourceExpense.getBaselineId());
                           if ((baselineId == null) && sourceExpense.getBaselineId() != null) {
                              // skip expenses of a baseline that has no mapped id
                              continue;
                           }
                           final Expense expenseCopy = expenseDao.persist(user,
                                 sourceExpense.copyToFolio(destinationFolio.getId(), user, baselineId));

                           customFieldDao
                                 .setCustomFieldValues(destinationFolio, expenseCopy, mapCustomFieldValues(sourceExpense, customFieldsMapping));

                           if (cloneAttachments) {
                              ServiceOutcome<Boolean> outcome = attachmentService
                                    .copyAttachments(user, sourceFolio, sourceExpense, destinationFolio, expenseCopy);
                              if (!outcome.isValid()) {
                                 return ServiceOutcomeImpl.from(outcome.getErrorCollection(), null);
                              }
                           }

                           addedExpenses.add(expenseCopy);
                        }

                        return ok(addedExpenses);
                     }
                  });
         }
      });
   }

   /**
    * Checks ownership through getFolioExpense, drops the label in memory and saves the expense.
    * The returned BudgetEntry covers only the saved expense, placed in a collection created for
    * that expense. It is evaluated over the period getEvaluationPeriod gives for the expense's
    * actual flag.
    */
   @Override
   public ServiceOutcome<BudgetEntry> removeExpenseLabel(final FolioUser user, final Folio folio, final Long expenseId,
         final String label) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
         @Override
         public ServiceOutcome<BudgetEntry> execute() throws Exception {
            ServiceOutcome<Expense> outcome = getFolioExpense(user, folio, expenseId);
            if (!outcome.isValid()) {
               return ServiceOutcomeImpl.from(outcome.getErrorCollection(), null);
            }

            Expense expense = outcome.getReturnedValue();
            expense.removeLabel(label);

            BudgetEntry budgetEntry = budgetFactory.buildEntry(user, folio, getExpenditureCollection(expense)
                  .addExpenditures(Lists.newArrayList(expenseDao.update(user, folio, expense))),
                  getEvaluationPeriod(folio, expense.isActual()), getTeamRoles(user));
            return ok(budgetEntry);
         }
      });
   }

   /**
    * Position counterpart of removeExpenseLabel. It loads by folio and id with no ownership
    * lookup, and the entry covers only the saved position.
    */
   @Override
   public ServiceOutcome<BudgetEntry> removePositionLabel(final FolioUser user, final Folio folio, final Long positionId,
         final String label) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
         @Override
         public ServiceOutcome<BudgetEntry> execute() throws Exception {
            Position position = positionDao.load(folio, positionId);
            position.removeLabel(label);

            return ok(budgetFactory.buildEntry(user, folio, getExpenditureCollection(position)
                  .addExpenditures(Lists.newArrayList(positionDao.update(user, folio, position))),
                  getEvaluationPeriod(folio, position.isActual()), getTeamRoles(user)));
         }
      });
   }

   /**
    * Resolves the owning folio from the position id. If none is found it returns NOT_FOUND;
    * otherwise it delegates to the folio-scoped deletePosition.
    */
   @Override
   public ServiceOutcome<Boolean> deletePosition(final FolioUser user, final Long positionId) {
      return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Boolean>>() {
         @Override
         public ServiceOutcome<Boolean> execute() throws Exception {
            Folio folio = folioDao.findByPositionId(positionId);
            if (folio == null) {
               return error(user.getI18n().getText("kt.folio.error.none"), ErrorCollection.Reason.NOT_FOUND);
            }
            return deletePosition(user, folio, positionId);
         }
      });
   }

   /**
    * Snapshots the draft into the given baseline: a null source selects the records with no
    * baseline id, and the baseline is the target.
    */
   @Override
   public ServiceOutcome<Boolean> setBaseline(final FolioUser user, final Folio folio,
         final ExpenditureCollectionType expenditureType, final Baseline baseline) {
      return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Boolean>>() {
         @Override
         public ServiceOutcome<Boolean> execute() throws Exception {
            return copyBaseline(user, folio, expenditureType, null, baseline);
         }
      });
   }

   /**
    * Reverse of setBaseline: the baseline's records are copied back with a null baseline id,
    * becoming draft records. Records already in the draft are not removed here.
    */
   @Override
   public ServiceOutcome<Boolean> setBaselineAsDraft(final FolioUser user, final Folio folio,
         final ExpenditureCollectionType expenditureType, final Baseline baseline) {
      return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Boolean>>() {
         @Override
         public ServiceOutcome<Boolean> execute() throws Exception {
            return copyBaseline(user, folio, expenditureType, baseline, null);
         }
      });
   }

   /**
    * Copies every expense, then every position, of the collection type from the source baseline
    * into the target within the same folio; a null baseline on either side means the draft. Each
    * copy gets its attachments under sudo. Positions also get wages and allocations through the
    * helpers used for folio copies, with this folio as both source and destination. The first
    * failed attachment copy stops the run with its errors.
    */
   private ServiceOutcome<Boolean> copyBaseline(final FolioUser user, final Folio folio,
         final ExpenditureCollectionType expenditureType, final Baseline from, final Baseline to) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<Boolean>>() {
         @Override
         public ServiceOutcome<Boolean> execute() throws Exception {
            List<Expense> expenses = expenseDao.getExpenses(folio, expenditureType, from != null ? from.getId() : null);
            for (Expense expense : expenses) {
               final Expense copiedExpense = expenseDao.persist(user, expense.copyToBaseline(to != null ? to.getId() : null));

               ServiceOutcome<Boolean> outcome = attachmentService
                     .copyAttachments(user.sudo(), folio, expense, folio, copiedExpense);
               if (!outcome.isValid()) {
                  return ServiceOutcomeImpl.from(outcome.getErrorCollection(), null);
               }

               // Expense custom field values are read through customFieldDao; position values
               // below come from the in-memory position instead.
               customFieldDao.setCustomFieldValues(folio, copiedExpense, customFieldDao.getCustomFieldValues(expense));
            }

            List<Position> positions = positionDao.getPositions(folio, expenditureType, from != null ? from.getId() : null);
            for (Position position : positions) {
               final Position copiedPosition = positionDao.persist(user, position.copyToBaseline(to != null ? to.getId() : null));

               ServiceOutcome<Boolean> outcome = attachmentService
                     .copyAttachments(user.sudo(), folio, position, folio, copiedPosition);
               if (!outcome.isValid()) {
                  return ServiceOutcomeImpl.from(outcome.getErrorCollection(), null);
               }

               wageCopiedPosition(user, folio, folio, position, copiedPosition);

               allocateCopiedPosition(user, folio, position, copiedPosition);

               customFieldDao.setCustomFieldValues(folio, copiedPosition, position.getCustomFieldValues());
            }

            return ok(true);
         }
      });
   }

   /**
    * The folio is loaded from the baseline before the permission check, so that check has a folio
    * to test. Every expense and position stored under the baseline for its collection type is
    * soft-deleted. The baseline row itself is not touched here.
    */
   @Override
   public ServiceOutcome<Boolean> deleteExpenditures(final FolioUser user, final Baseline baseline) {
      Folio folio = folioDao.load(baseline.getFolioId());

      return doWithUserWithFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<Boolean>>() {
         @Override
         public ServiceOutcome<Boolean> execute() throws Exception {
            for (Expense expense : expenseDao.getExpenses(folio, baseline.getExpenditureType(), baseline.getId())) {
               expenseDao.softDelete(user, expense);
            }

            for (Position position : positionDao.getPositions(folio, baseline.getExpenditureType(), baseline.getId())) {
               positionDao.softDelete(user, position);
            }

            return ok(true);
         }
      });
   }

   /**
    * Planned expenses are the BUDGET collection.
    */
   @Override
   public ServiceOutcome<Boolean> reschedulePlannedExpenses(final FolioUser user, final Folio folio, final LocalDate originalStartDate) {
      return rescheduleExpenditures(user, folio, originalStartDate, ExpenditureCollectionType.BUDGET);
   }

   /**
    * Planned revenues are the PLANNED collection.
    */
   @Override
   public ServiceOutcome<Boolean> reschedulePlannedRevenues(final FolioUser user, final Folio folio, final LocalDate originalStartDate) {
      return rescheduleExpenditures(user, folio, originalStartDate, ExpenditureCollectionType.PLANNED);
   }

   /**
    * Shifts the draft expenses and the positions of one collection after the folio's start date
    * has moved. Each item is moved by the same number of days, turned into an edit entry through
    * the REST model classes, and pushed through updateExpense or updatePosition. Rescheduled items
    * therefore pass the same validation and publish the same update events as a user's edit.
    */
   private ServiceOutcome<Boolean> rescheduleExpenditures(final FolioUser user, final Folio folio,
         final LocalDate originalStartDate, final ExpenditureCollectionType expenditureCollectionType) {
      return doWithUserWithFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<Boolean>>() {
         @Override
         public ServiceOutcome<Boolean> execute() throws Exception {
            // Day shift between the original start and the folio's current start, as
            // DateUtils.daysBetween computes it; every item below moves by this amount.
            final int daysDifference = DateUtils.daysBetween(originalStartDate, folio.getStartDate());
            final List<Expense> editableExpenses = expenseDao.getDraftExpenses(folio, expenditureCollectionType);
            for (Expense editableExpense : editableExpenses) {
               final Expense rescheduledExpense = editableExpense.reschedule(daysDifference);
               final ExpenseEditEntry rescheduledExpenseEntry = com.pridedor.folio.web.rest.api.model.expense.Expense.fromModel(rescheduledExpense, folio).toUpdateEntry(user, folio, datePickerHelper);
               updateExpense(user, folio, rescheduledExpenseEntry);
            }

            // Positions come from positionDao.getPositions for the collection type, not from a
            // draft-only query like the expenses above.
            final List<Position> editablePositions = positionDao.getPositions(folio, expenditureCollectionType);
            for (Position editablePosition : editablePositions) {
               Position rescheduledPosition = editablePosition.reschedule(daysDifference);
               final PositionEditEntry rescheduledPositionEntry = com.pridedor.folio.web.rest.api.model.position.Position
                     .fromModel(rescheduledPosition).toEditEntry(user, folio, datePickerHelper,
                           userFactory);
               updatePosition(user, folio, rescheduledPositionEntry);
            }

            // True only when the start actually moved and at least one expense or position was
            // found. A 0-day shift returns false even with items, and a 5-day shift with no items
            // also returns false.
            return ok(daysDifference != 0 && !(editableExpenses.isEmpty() && editablePositions.isEmpty()));
         }
      });
   }

   /**
    * A missing position returns NOT_FOUND with the general no-folio message. The stored type is
    * replaced by the name of the team role looked up by teamRoleId. Custom field values are
    * attached from the DAO. updateMemberCustomField and the position updateCategory rely on both.
    */
   @Override
   public ServiceOutcome<Position> getPosition(final FolioUser user, final Folio folio, final Long positionId) {
      return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<Position>>() {
         @Override
         public ServiceOutcome<Position> execute() throws Exception {
            Position position = positionDao.load(folio, positionId);
            if (position == null) {
               return error(user.getI18n().getText("kt.folio.error.none"), ErrorCollection.Reason.NOT_FOUND);
            }

            TempoTeamRoles roles = getTeamRoles(user);
            position.setType(roles.getTeamRole(position.getTeamRoleId()).getName());
            position.setCustomFieldValues(customFieldDao.getCustomFieldValues(position));

            return ok(position);
         }
      });
   }

   /**
    * Starts from the set returned for the folio's issue labels and adds into it the DAO's expense
    * and position labels. The label DAO calls take no folio argument.
    */
   @Override
   public ServiceOutcome<Set<String>> getAllLabels(final FolioUser user, final Folio folio) {
      return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Set<String>>>() {
         @Override
         public ServiceOutcome<Set<String>> execute() throws Exception {
            Set<String> folioJIRALabels = jiraService.getFolioJIRALabels(user, folio);

            folioJIRALabels.addAll(expenseDao.getExpenseLabels());
            folioJIRALabels.addAll(positionDao.getPositionLabels());

            return ok(folioJIRALabels);
         }
      });
   }

   /**
    * With an id, only that expense's type changes to request.type. Without an id, every expense of
    * the folio in request.category whose type is request.type, within the collection given by the
    * flags, has its type set to request.name; this renames a type for all its expenses. The
    * BudgetEntry covers only the touched expenses.
    */
   @Override
   public ServiceOutcome<BudgetEntry> updateType(final FolioUser user, final Folio folio, final ExpenseEditEntry request) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
         @Override
         public ServiceOutcome<BudgetEntry> execute() throws Exception {
            ErrorCollection errorCollection = expenseValidator.validateType(user, request.type);
            if (errorCollection.hasAnyErrors()) {
               return ServiceOutcomeImpl.from(errorCollection, null);
            }

            // The collection type is derived from the actual and revenue flags. It selects the
            // rows for the bulk rename and also types the returned collection.
            ExpenditureCollectionType expenditureType = ExpenditureCollectionType.getType(request.actual, request.revenue);
            List<Expense> expenses = Lists.newArrayList();
            if (request.id != null) {
               final ServiceOutcome<Expense> outcome = getFolioExpense(user, folio, request.id);
               if (!outcome.isValid()) {
                  return ServiceOutcomeImpl.from(outcome.getErrorCollection(), null);
               }

               Expense expense = outcome.getReturnedValue();
               expense.setType(request.type);
               expenseDao.update(user, folio, expense);
               expenses.add(expense);
            } else {
               expenses = expenseDao.getExpenses(folio, Lists.newArrayList(request.category.name),
                     Lists.newArrayList(request.type), expenditureType);

               for (Expense expense : expenses) {
                  expense.setType(request.name);
                  expenseDao.update(user, folio, expense);
               }
            }

            BudgetEntry budgetEntry = budgetFactory.buildEntry(user, folio, new Expenditures(expenditureType).addExpenditures(expenses),
                  getEvaluationPeriod(folio, request.actual), getTeamRoles(user));
            return ok(budgetEntry);
         }
      });
   }

   /**
    * Single-field updates of an expense share one pattern. Optionally validate the new value,
    * check ownership through getFolioExpense, set the field and save. Then return a BudgetEntry
    * holding only that expense, evaluated over the period chosen by the request's actual flag.
    * Category names go through enum valueOf.
    */
   @Override
   public ServiceOutcome<BudgetEntry> updateCategory(final FolioUser user, final Folio folio, final ExpenseEditEntry request) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
         @Override
         public ServiceOutcome<BudgetEntry> execute() throws Exception {
            final ServiceOutcome<Expense> expenseServiceOutcome = getFolioExpense(user, folio, request.id);
            if (!expenseServiceOutcome.isValid()) {
               return ServiceOutcomeImpl.from(expenseServiceOutcome.getErrorCollection(), null);
            }

            Expense expense = expenseServiceOutcome.getReturnedValue();
            expense.setCategory(ExpenseCategory.valueOf(request.category.name));
            expenseDao.update(user, folio, expense);
            return ok(budgetFactory.buildEntry(user, folio, getExpenditureCollection(expense).addExpenditures(expense),
                  getEvaluationPeriod(folio, request.actual), getTeamRoles(user)));
         }
      });
   }

   @Override
   public ServiceOutcome<BudgetEntry> updateName(final FolioUser user, final Folio folio, final ExpenseEditEntry request) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
         @Override
         public ServiceOutcome<BudgetEntry> execute() throws Exception {
            // Validation runs before the lookup, so an invalid name is reported even when the
            // expense id is wrong.
            ErrorCollection errorCollection = expenseValidator.validateName(user, request.name);
            if (errorCollection.hasAnyErrors()) {
               return ServiceOutcomeImpl.from(errorCollection, null);
            }

            final ServiceOutcome<Expense> expenseServiceOutcome = getFolioExpense(user, folio, request.id);
            if (!expenseServiceOutcome.isValid()) {
               return ServiceOutcomeImpl.from(expenseServiceOutcome.getErrorCollection(), null);
            }
            Expense expense = expenseServiceOutcome.getReturnedValue();

            expense.setName(request.name);
            expenseDao.update(user, folio, expense);
            return ok(budgetFactory.buildEntry(user, folio, getExpenditureCollection(expense).addExpenditures(expense),
                  getEvaluationPeriod(folio, request.actual), getTeamRoles(user)));
         }
      });
   }

   @Override
   public ServiceOutcome<BudgetEntry> updateAmount(final FolioUser user, final Folio folio, final ExpenseEditEntry request) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
         @Override
         public ServiceOutcome<BudgetEntry> execute() throws Exception {
            // The amount is validated as the request reports it through getAmount, and the same
            // value is then stored.
            ErrorCollection errorCollection = expenseValidator.validateAmount(user, request.getAmount());
            if (errorCollection.hasAnyErrors()) {
               return ServiceOutcomeImpl.from(errorCollection, null);
            }

            final ServiceOutcome<Expense> expenseServiceOutcome = getFolioExpense(user, folio, request.id);
            if (!expenseServiceOutcome.isValid()) {
               return ServiceOutcomeImpl.from(expenseServiceOutcome.getErrorCollection(), null);
            }
            Expense expense = expenseServiceOutcome.getReturnedValue();

            expense.setAmount(request.getAmount());
            expenseDao.update(user, folio, expense);
            return ok(budgetFactory.buildEntry(user, folio, getExpenditureCollection(expense).addExpenditures(expense),
                  getEvaluationPeriod(folio, request.actual), getTeamRoles(user)));
         }
      });
   }

   @Override
   public ServiceOutcome<BudgetEntry> updateCurrency(final FolioUser user, final Folio folio, final ExpenseEditEntry request) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
         @Override
         public ServiceOutcome<BudgetEntry> execute() throws Exception {
            // Only the currency code is validated and stored; the amount is left unchanged.
            ErrorCollection errorCollection = expenseValidator.validateCurrency(user, request.currencyCode);
            if (errorCollection.hasAnyErrors()) {
               return ServiceOutcomeImpl.from(errorCollection, null);
            }
            final ServiceOutcome<Expense> expenseServiceOutcome = getFolioExpense(user, folio, request.id);
            if (!expenseServiceOutcome.isValid()) {
               return ServiceOutcomeImpl.from(expenseServiceOutcome.getErrorCollection(), null);
            }
            Expense expense = expenseServiceOutcome.getReturnedValue();

            expense.setCurrencyCode(request.currencyCode);
            expenseDao.update(user, folio, expense);
            return ok(budgetFactory.buildEntry(user, folio, getExpenditureCollection(expense).addExpenditures(expense),
                  getEvaluationPeriod(folio, request.actual), getTeamRoles(user)));
         }
      });
   }

   @Override
   public ServiceOutcome<BudgetEntry> updateDescription(final FolioUser user, final Folio folio,
         final ExpenseEditEntry request) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
         @Override
         public ServiceOutcome<BudgetEntry> execute() throws Exception {
            final ServiceOutcome<Expense> expenseServiceOutcome = getFolioExpense(user, folio, request.id);
            if (!expenseServiceOutcome.isValid()) {
               return ServiceOutcomeImpl.from(expenseServiceOutcome.getErrorCollection(), null);
            }
            Expense expense = expenseServiceOutcome.getReturnedValue();

            expense.setDescription(request.description);
            expenseDao.update(user, folio, expense);
            return ok(budgetFactory.buildEntry(user, folio, getExpenditureCollection(expense).addExpenditures(expense),
                  getEvaluationPeriod(folio, request.actual), getTeamRoles(user)));
         }
      });
   }

   @Override
   public ServiceOutcome<BudgetEntry> updateAccount(final FolioUser user, final Folio folio, final ExpenseEditEntry request) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
         @Override
         public ServiceOutcome<BudgetEntry> execute() throws Exception {
            final ServiceOutcome<Expense> expenseServiceOutcome = getFolioExpense(user, folio, request.id);
            if (!expenseServiceOutcome.isValid()) {
               return ServiceOutcomeImpl.from(expenseServiceOutcome.getErrorCollection(), null);
            }
            Expense expense = expenseServiceOutcome.getReturnedValue();

            // A missing or blank account value clears the account key to null instead of storing
            // an empty string.
            expense.setAccountKey(
                  request.account != null && !StringUtils.isBlank(request.account.value) ? request.account.value : null);
            expenseDao.update(user, folio, expense);
            return ok(budgetFactory.buildEntry(user, folio, getExpenditureCollection(expense).addExpenditures(expense),
                  getEvaluationPeriod(folio, request.actual), getTeamRoles(user)));
         }
      });
   }

   @Override
   public ServiceOutcome<BudgetEntry> updateFirstPaymentDate(final FolioUser user, final Folio folio, final ExpenseEditEntry request) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
         @Override
         public ServiceOutcome<BudgetEntry> execute() throws Exception {
            final ServiceOutcome<Expense> expenseServiceOutcome = getFolioExpense(user, folio, request.id);
            if (!expenseServiceOutcome.isValid()) {
               return ServiceOutcomeImpl.from(expenseServiceOutcome.getErrorCollection(), null);
            }

            final Expense expense = expenseServiceOutcome.getReturnedValue();
            // The date is parsed before validation, because validateFirstPaymentDate checks it
            // against the loaded expense's current values before setStartDate.
            final LocalDate firstDate = datePickerHelper.parseToDate(request.recurrence.startDate);

            final ErrorCollection errorCollection = expenseValidator.validateFirstPaymentDate(user, expense, firstDate);
            if (errorCollection.hasAnyErrors()) {
               return ServiceOutcomeImpl.from(errorCollection, null);
            }

            expense.setStartDate(firstDate);
            expenseDao.update(user, folio, expense);
            return ok(budgetFactory.buildEntry(user, folio, getExpenditureCollection(expense).addExpenditures(expense),
                  getEvaluationPeriod(folio, request.actual), getTeamRoles(user)));
         }
      });
   }

   @Override
   public ServiceOutcome<BudgetEntry> updateLastPaymentDate(final FolioUser user, final Folio folio, final ExpenseEditEntry request) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
         @Override
         public ServiceOutcome<BudgetEntry> execute() throws Exception {
            final ServiceOutcome<Expense> expenseServiceOutcome = getFolioExpense(user, folio, request.id);
            if (!expenseServiceOutcome.isValid()) {
               return ServiceOutcomeImpl.from(expenseServiceOutcome.getErrorCollection(), null);
            }

            final Expense expense = expenseServiceOutcome.getReturnedValue();
            // Same order as the first payment date: parse, validate against the loaded expense,
            // then setEndDate.
            final LocalDate lastDate = datePickerHelper.parseToDate(request.recurrence.endDate);

            final ErrorCollection errorCollection = expenseValidator.validateLastPaymentDate(user, expense, lastDate);
            if (errorCollection.hasAnyErrors()) {
               return ServiceOutcomeImpl.from(errorCollection, null);
            }

            expense.setEndDate(lastDate);
            expenseDao.update(user, folio, expense);
            return ok(budgetFactory.buildEntry(user, folio, getExpenditureCollection(expense).addExpenditures(expense),
                  getEvaluationPeriod(folio, request.actual), getTeamRoles(user)));
         }
      });
   }

   /**
    * The single custom field is validated as a one-element list and converted by the factory
    * before it is set by id. The entry is always evaluated over the actual period, whatever the
    * request or the expense says.
    */
   @Override
   public ServiceOutcome<BudgetEntry> updateExpenseCustomField(final FolioUser user, final Folio folio, final Long expenseId,
         final CustomFieldEntry request) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
         @Override
         public ServiceOutcome<BudgetEntry> execute() throws Exception {
            ErrorCollection errorCollection = expenseValidator.validateCustomFields(user, Lists.newArrayList(request));
            if (errorCollection.hasAnyErrors()) {
               return ServiceOutcomeImpl.from(errorCollection, null);
            }

            final ServiceOutcome<Expense> expenseServiceOutcome = getFolioExpense(user, folio, expenseId);
            if (!expenseServiceOutcome.isValid()) {
               return ServiceOutcomeImpl.from(expenseServiceOutcome.getErrorCollection(), null);
            }
            Expense expense = expenseServiceOutcome.getReturnedValue();

            expense.setCustomFieldValue(request.id, customFieldFactory.convertCustomFieldValue(user, request));
            expense = expenseDao.update(user, folio, expense);
            return ok(budgetFactory.buildEntry(user, folio, getExpenditureCollection(expense).addExpenditures(expense),
                  getEvaluationPeriod(folio, true), getTeamRoles(user)));
         }
      });
   }

   /**
    * The position is fetched through getPosition first, which also sets its role name and custom
    * fields. Validation follows, so a missing member is reported before invalid field data. The
    * entry's period follows the member's own actual flag.
    */
   @Override
   public ServiceOutcome<BudgetEntry> updateMemberCustomField(final FolioUser user, final Folio folio, final Long memberId,
         final CustomFieldEntry request) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
         @Override
         public ServiceOutcome<BudgetEntry> execute() throws Exception {
            final ServiceOutcome<Position> positionServiceOutcome = getPosition(user, folio, memberId);
            if (!positionServiceOutcome.isValid()) {
               return ServiceOutcomeImpl.from(positionServiceOutcome.getErrorCollection(), null);
            }
            Position member = positionServiceOutcome.getReturnedValue();

            ErrorCollection errorCollection = expenseValidator.validateCustomFields(user, Lists.newArrayList(request));
            if (errorCollection.hasAnyErrors()) {
               return ServiceOutcomeImpl.from(errorCollection, null);
            }

            member.setCustomFieldValue(request.id, customFieldFactory.convertCustomFieldValue(user, request));

            member = positionDao.update(user, folio, member);

            return ok(budgetFactory.buildEntry(user, folio, getExpenditureCollection(member).addExpenditures(member),
                  getEvaluationPeriod(folio, member.isActual()), getTeamRoles(user)));
         }
      });
   }

   /**
    * Position category update, looked up through getPosition, so a missing position yields
    * NOT_FOUND. There is no validation step, and the category name goes through enum valueOf.
    */
   @Override
   public ServiceOutcome<BudgetEntry> updateCategory(final FolioUser user, final Folio folio, final PositionEditEntry request) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
         @Override
         public ServiceOutcome<BudgetEntry> execute() throws Exception {
            final ServiceOutcome<Position> positionServiceOutcome = getPosition(user, folio, request.id);
            if (!positionServiceOutcome.isValid()) {
               return ServiceOutcomeImpl.from(positionServiceOutcome.getErrorCollection(), null);
            }
            Position position = positionServiceOutcome.getReturnedValue();

            position.setCategory(ExpenseCategory.valueOf(request.category.name));
            position = positionDao.update(user, folio, position);
            return ok(budgetFactory.buildEntry(user, folio, getExpenditureCollection(position).addExpenditures(position),
                  getEvaluationPeriod(folio, request.actual), getTeamRoles(user)));
         }
      });
   }

   /**
    * With an id, only that position gets the new role. Without one, every position of the folio in
    * the category and collection whose role is among roleIds gets the new role. The BudgetEntry
    * covers only the touched positions.
    */
   @Override
   public ServiceOutcome<BudgetEntry> updateRole(final FolioUser user, final Folio folio, final PositionEditEntry request) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
         @Override
         public ServiceOutcome<BudgetEntry> execute() throws Exception {
            ErrorCollection errorCollection = expenseValidator.validateRole(user, request.teamRoleId);
            if (errorCollection.hasAnyErrors()) {
               return ServiceOutcomeImpl.from(errorCollection, null);
            }

            ExpenditureCollectionType expenditureType = ExpenditureCollectionType.getType(request.actual, request.revenue);
            List<Position> positions = Lists.newArrayList();
            if (request.id != null) {
               final Position position = positionDao.load(folio, request.id);
               updatePositionRole(user, folio, position, request.teamRoleId);

               positions.add(position);
            } else {
               List<Integer> roleIds = Lists.newArrayList(request.oldTeamRoleId);
               final TempoTeamRoles roles = getTeamRoles(user);
               // When the old role is the default role, roleIds is passed as a mutable list,
               // together with the role ids present on this folio's positions of the collection
               // type, for convertToSelectedRoles to adjust before the bulk query.
               if (roles.isDefaultRole(request.oldTeamRoleId)) {
                  roles.convertToSelectedRoles(roleIds,
                        positionDao.getTeamRoleIds(folio, expenditureType));
               }
               positions = positionDao.getPositionsByRoleIds(folio, ExpenseCategory.valueOf(request.category.name), roleIds, expenditureType);

               for (Position position : positions) {
                  updatePositionRole(user, folio, position, request.teamRoleId);
               }
            }

            return ok(budgetFactory.buildEntry(user, folio, new Expenditures(expenditureType).addExpenditures(positions),
                  getEvaluationPeriod(folio, request.actual), getTeamRoles(user)));
         }
      });
   }

   /**
    * Sets the role, and for positions applying user rates reloads their wages from the DAO for the
    * folio, so the saved position carries freshly read wages after the role change.
    */
   private void updatePositionRole(final FolioUser user, final Folio folio, final Position position, final Integer teamRoleId) {
      position.setTeamRoleId(teamRoleId);
      if (position.isApplyingUserRates()) {
         position.setWages(wageDao.getWages(folio, position));
      }

      positionDao.update(user, folio, position);
   }

   @Override
   public ServiceOutcome<BudgetEntry> updateName(final FolioUser user, final Folio folio, final PositionEditEntry request) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
         @Override
         public ServiceOutcome<BudgetEntry> execute() throws Exception {
            ErrorCollection errorCollection = expenseValidator.validateName(user, request.name);
            if (errorCollection.hasAnyErrors()) {
               return ServiceOutcomeImpl.from(errorCollection, null);
            }

            Position position = positionDao.load(folio, request.id);

            position.setName(request.name);
            position = positionDao.update(user, folio, position);
            return ok(budgetFactory.buildEntry(user, folio, getExpenditureCollection(position).addExpenditures(position),
                  getEvaluationPeriod(folio, request.actual), getTeamRoles(user)));
         }
      });
   }

   /**
    * Rewrites the amount of one existing wage. External positions and positions applying user
    * rates are refused as FORBIDDEN. The wage in force today is chosen, falling back to the first
    * wage; with no wage at all the result is VALIDATION_FAILED. Example: with one wage ending last
    * month and one open-ended wage starting this month, the open-ended one is changed.
    */
   @Override
   public ServiceOutcome<BudgetEntry> updateWage(final FolioUser user, final Folio folio, final PositionEditEntry request) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
         @Override
         public ServiceOutcome<BudgetEntry> execute() throws Exception {
            Position position = positionDao.load(folio, request.id);
            if (position.isExternal()) {
               return error(user.getI18n().getText("kt.folio.create.error.not_permitted"), ErrorCollection.Reason.FORBIDDEN);
            }
            if (position.isApplyingUserRates()) {
               return error(user.getI18n().getText("kt.folio.create.error.not_permitted"), ErrorCollection.Reason.FORBIDDEN);
            }

            Wage wage = position.getWageFor(TimeUtils.today());
            if (wage == null) {
               wage = position.getFirstWage();
            }

            if (wage == null) {
               return ServiceOutcomeImpl.error(user.getI18n().getText("kt.wage.error.not.found"),
                     ErrorCollection.Reason.VALIDATION_FAILED);
            }

            // Only the amount of the first requested wage entry is used; start and end dates stay
            // as stored.
            wage.setWage(request.getWages().get(0).getWage());
            wageDao.update(user, wage);
            return ok(budgetFactory.buildEntry(user, folio, getExpenditureCollection(position).addExpenditures(position),
                  getEvaluationPeriod(folio, request.actual), getTeamRoles(user)));
         }
      });
   }

   @Override
   public ServiceOutcome<BudgetEntry> updateDescription(final FolioUser user, final Folio folio,
         final PositionEditEntry request) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
         @Override
         public ServiceOutcome<BudgetEntry> execute() throws Exception {
            // Loads by folio and id and saves the new description; there is no validation or
            // ownership lookup.
            Position position = positionDao.load(folio, request.id);

            position.setDescription(request.description);
            position = positionDao.update(user, folio, position);
            return ok(budgetFactory.buildEntry(user, folio, getExpenditureCollection(position).addExpenditures(position),
                  getEvaluationPeriod(folio, request.actual), getTeamRoles(user)));
         }
      });
   }

   @Override
   public ServiceOutcome<BudgetEntry> updateAccount(final FolioUser user, final Folio folio, final PositionEditEntry request) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
         @Override
         public ServiceOutcome<BudgetEntry> execute() throws Exception {
            Position position = positionDao.load(folio, request.id);

            position.setAccountKey(
                  request.account != null && !StringUtils.isBlank(request.account.value) ? request.account.value : null);
            position = positionDao.update(user, folio, position);
            return ok(budgetFactory.buildEntry(user, folio, getExpenditureCollection(position).addExpenditures(position),
                  getEvaluationPeriod(folio, request.actual), getTeamRoles(user)));
         }
      });
   }

   @Override
   public ServiceOutcome<BudgetEntry> updateOTRule(final FolioUser user, final Folio folio, final PositionEditEntry request) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
         @Override
         public ServiceOutcome<BudgetEntry> execute() throws Exception {
            Position position = positionDao.load(folio, request.id);

            // Removing the overtime rule also merges the position's overtime effort into its
            // regular effort through workedHoursDao, keyed by the request id.
            position.setOTRuleId(request.otRule != null ? request.otRule.id : null);
            if (request.otRule == null) {
               workedHoursDao.mergeEffortAndOtEffort(request.id);
            }

            position = positionDao.update(user, folio, position);

            return ok(budgetFactory.buildEntry(user, folio, getExpenditureCollection(position).addExpenditures(position),
                  getEvaluationPeriod(folio, request.actual), getTeamRoles(user)));
         }
      });
   }

   @Override
   public ServiceOutcome<BudgetEntry> updateWorkloadScheme(final FolioUser user, final Folio folio,
         final PositionEditEntry request) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
         @Override
         public ServiceOutcome<BudgetEntry> execute() throws Exception {
            Position position = positionDao.load(folio, request.id);

            // A missing scheme entry clears the workload scheme id to null.
            position.setWorkloadSchemeId(request.workloadScheme != null ? request.workloadScheme.id : null);
            position = positionDao.update(user, folio, position);
            return ok(budgetFactory.buildEntry(user, folio, getExpenditureCollection(position).addExpenditures(position),
                  getEvaluationPeriod(folio, request.actual), getTeamRoles(user)));
         }
      });
   }

   @Override
   public ServiceOutcome<BudgetEntry> updateHolidayScheme(final FolioUser user, final Folio folio,
         final PositionEditEntry request) {
      return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
         @Override
         public ServiceOutcome<BudgetEntry> execute() throws Exception {
            Position position = positionDao.load(folio, request.id);

            // A missing scheme entry clears the holiday scheme id to null.
            position.setHolidaySchemeId(request.holidayScheme != null ? request.holidayScheme.id : null);
            position = positionDao.update(user, folio, position);
            return ok(budgetFactory.buildEntry(user, folio, getExpenditureCollection(position).addExpenditures(position),
                  getEvaluationPeriod(folio, request.actual), getTeamRoles(user)));
         }
      });
   }

   /**
    * Builds one collection of the given type, optionally tied to a baseline that is loaded when
    * its id is given. Expenses always get their custom field values from the DAO.
    */
   @Override
   public ServiceOutcome<Expenditures> getExpenditureCollection(final FolioUser user, final Folio folio,
         final ExpenditureCollectionType type, final Long baselineId) {
      return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<Expenditures>>() {
         @Override
         public ServiceOutcome<Expenditures> execute() throws Exception {
            Baseline baseline = null;
            if (baselineId != null) {
               baseline = baselineDao.load(baselineId);
            }

            Expenditures expenseCollection = new Expenditures(type, baseline);
            for (Expense expense : expenseDao.getExpenses(folio, type, baselineId)) {
               expense.setCustomFieldValues(customFieldDao.getCustomFieldValues(expense));
               expenseCollection.addExpenditures(expense);
            }

            // Non-ACTUAL collections add the folio's positions, with custom fields, for the same
            // baseline. ACTUAL collections add the issue-backed expenses instead, and no
            // positions.
            if (!type.equals(ExpenditureCollectionType.ACTUAL)) {
               for (Position position : positionDao.getPositions(folio, type, baselineId)) {
                  position.setCustomFieldValues(customFieldDao.getCustomFieldValues(position));
                  expenseCollection.addExpenditures(position);
               }
            } else {
               expenseCollection.addExpenditures(issueExpensesRepository.getIssueExpenses(user, folio));
            }

            return ok(expenseCollection);
         }
      });
   }

   /**
    * Rewrites only the position's first stored wage from the first wage entry: amount, start date
    * and end date. Any further wage entries are ignored.
    */
   private void updateWage(FolioUser user, PositionEditEntry entry, Position position) {
      Wage wage = position.getFirstWage();
      if (wage.isTransient()) {
         // Transient wages are left untouched
         return;
      }
      wage.setWage(entry.getWages().get(0).getWage());
      wage.setStartDate(datePickerHelper.parseToDate(entry.getWages().get(0).startDate));
      wage.setEndDate(datePickerHelper.parseToDate(entry.getWages().get(0).endDate));
      wageDao.update(user, wage);
   }

   /**
    * Rewrites only the first stored allocation from the first allocation entry. The entry's weight
    * becomes the allocation percentage, and its start and end dates are parsed through
    * datePickerHelper.
    */
   private void updateAllocation(FolioUser user, PositionEditEntry entry, Position position) {
      Allocation allocation = position.getAllocations().get(0);
      allocation.setPercentage(entry.getAllocations().get(0).weight);
      allocation.setStartDate(datePickerHelper.parseToDate(entry.getAllocations().get(0).startDate));
      allocation.setEndDate(datePickerHelper.parseToDate(entry.getAllocations().get(0).endDate));
      allocationDao.update(user, allocation);
   }

   /**
    * Copies the wages of the source member, as seen against the destination folio, onto the copy.
    * Only wage periods that overlap the destination period are copied. A wage starting before the
    * destination's start is copied with its start moved to that start: a wage from 20 days before
    * the folio begins is stored starting on the folio's first day.
    */
   private void wageCopiedPosition(FolioUser user, Folio sourceFolio, Folio destinationFolio, Position sourcePosition,
         Position positionCopy) {
      boolean waged = false;
      Map<Period, Wage> wagePeriods = Wage.getWagePeriods(wageDao.getFolioMemberWages(sourceFolio, sourcePosition),
            destinationFolio);
      for (Map.Entry<Period, Wage> entry : wagePeriods.entrySet()) {
         Period wagePeriod = entry.getKey();
         Wage wage = entry.getValue();
         if (destinationFolio.getPeriod().intersect(wagePeriod).isValid()) {
            if (wage.getStartDate().isBefore(destinationFolio.getStartDate())) {
               // The copy keeps the source wage unchanged while its start date is moved.
               wage = wage.copy();
               wage.setStartDate(destinationFolio.getStartDate());
            }
            wageDao.persist(user, wage.copyToPosition(positionCopy.getId()));

            waged = true;
         }
      }
      if (!waged) {
         // No wage period overlaps the destination folio: use the first wage from its start date
         wageDao.persist(user, Wage.createFieldsMap(destinationFolio.getStartDate(), null,
               sourcePosition.getFirstWage().getWage(), positionCopy.getId()));
      }
   }

   /**
    * Copies each source allocation that overlaps the destination folio, narrowed to the folio
    * period through forPeriod. Example: an allocation from day 10 to day 40 copied into a folio of
    * days 1 to 30 is persisted for its part within the folio, while one ending before day 1 is
    * skipped.
    */
   private void allocateCopiedPosition(FolioUser user, Folio destinationFolio, Position sourcePosition,
         Position positionCopy) {
      boolean allocated = false;
      for (Allocation allocation : sourcePosition.getAllocations()) {
         if (destinationFolio.getPeriod().intersect(allocation.getPeriod()).isValid()) {
            Maybe<Allocation> sourceAllocationIntersectingDestinationFolio = allocation
                  .forPeriod(destinationFolio.getPeriod());
            allocationDao.persist(user,
                  sourceAllocationIntersectingDestinationFolio.get().copyToPosition(positionCopy.getId()));
            allocated = true;
         }
      }
      if (!allocated) {
         // No allocation overlaps the destination folio: allocate fully over the whole folio
         allocationDao.persist(user, Allocation.createFieldsMap(destinationFolio.getStartDate(),
               destinationFolio.getEndDate(), BigDecimal.valueOf(100.0), positionCopy.getId()));
      }
   }

   /**
    * False when the expense has no folio, or when its folio id differs from the given folio's id;
    * ids are compared with Objects.equals.
    */
   private boolean isExpenseOfFolio(final Folio folio, final Long expenseId) {
      final Folio expenseFolio = folioDao.findByExpenseId(expenseId);
      return expenseFolio != null && Objects.equals(expenseFolio.getId(), folio.getId());
   }

   /**
    * Rejects ids of other folios before delegating to getExpense, which adds the access and browse
    * checks and attaches custom field values.
    */
   private ServiceOutcome<Expense> getFolioExpense(final FolioUser user, final Folio folio, final Long expenseId) {
      if (!isExpenseOfFolio(folio, expenseId)) {
         return error(user.getI18n().getText("kt.folio.error.expense.not.found"), ErrorCollection.Reason.NOT_FOUND);
      }
      return getExpense(user, expenseId);
   }

   /**
    * Copies every editable field from the entry onto the expense without saving it; callers
    * persist afterwards. Category and frequency names go through enum valueOf, so an unknown name
    * throws IllegalArgumentException.
    */
   private void setExpenseValues(FolioUser user, final ExpenseEditEntry entry, Expense expense) {
      expense.setName(entry.name);
      expense.setAmount(entry.getAmount());
      expense.setCurrencyCode(entry.currencyCode);
      expense.setAmortized(entry.amortized);
      expense.setDescription(entry.description);

      expense.setCategory(ExpenseCategory.valueOf(entry.category.name));
      expense.setType(entry.type);
      RecurrenceEntry recurrence = entry.recurrence;
      expense.setStartDate(datePickerHelper.parseToDate(recurrence.startDate));
      expense.setEndDate(datePickerHelper.parseToDate(recurrence.endDate));
      expense.setFrequency(Frequency.valueOf(recurrence.frequency.name));
      expense.setInterval(recurrence.interval);
      expense.setLabels(entry.labels);
      expense.setAccountKey(
            entry.account != null && !StringUtils.isBlank(entry.account.value) ? entry.account.value : null);

      expense.setMonthlyBy(recurrence.getRecurrenceBy());

      // An end date, when present, governs the recurrence and the occurrence count is stored as 0.
      // Without an end date the entry's occurrence count is used: an open recurrence with 6
      // occurrences keeps 6.
      if (expense.getEndDate() == null) {
         expense.setNumberOfOccurrences(recurrence.occurrences);
      } else {
         expense.setNumberOfOccurrences(0);
      }
      expense.setOnWeekDays(RecurrenceHelper.recurrenceOnWeekDays(recurrence.recurrenceOn));

      expense.setCustomFieldValues(customFieldFactory.mapCustomFieldEntryToMap(user, entry.customFieldValues));
   }

   /**
    * Translates the expense's stored custom field values to destination field ids. Example: with
    * the mapping {3→8} and the value "Q1" on field 3, the result is {8: "Q1"}. A null or empty
    * mapping returns an empty map, so the copy gets no custom field values.
    */
   private Map<Long, String> mapCustomFieldValues(Expense expense, Map<Long, Long> customFieldsMapping) {
      Map<Long, String> mappedValues = Maps.newHashMap();
      if (customFieldsMapping != null && !customFieldsMapping.isEmpty()) {
         Map<Long, String> expenseValues = customFieldDao.getCustomFieldValues(expense);
         expenseValues.forEach((customFieldId, expenseValue) -> mappedValues.put(customFieldsMapping.get(customFieldId), expenseValue));
      }
      return mappedValues;
   }

   /**
    * Same translation for a position's stored custom field values.
    */
   private Map<Long, String> mapCustomFieldValues(Position position, Map<Long, Long> customFieldsMapping) {
      Map<Long, String> mappedValues = Maps.newHashMap();
      if (customFieldsMapping != null && !customFieldsMapping.isEmpty()) {
         Map<Long, String> expenseValues = customFieldDao.getCustomFieldValues(position);
         expenseValues.forEach((customFieldId, expenseValue) -> mappedValues.put(customFieldsMapping.get(customFieldId), expenseValue));
      }
      return mappedValues;
   }

   /**
    * For each requested position collection, the role ids of positions in that collection's
    * current baseline are added as role entries. For each requested expense collection, the sorted
    * type names for its requested categories are added as type entries, with ids generated from
    * the names.
    */
   private void fillFolioRolesAndTypes(final FolioUser user, final Folio folio, final ExpenditureSelection selection,
         final ExpenditureTypesEntry entry, final TempoTeamRoles roles) {
      for (ExpenditureCollectionType expenditureCollectionType : selection.getRequestedPositionCollectionTypes()) {
         final Long currentBaselineId = baselineDao.getCurrentBaselineId(folio.getId(), expenditureCollectionType);
         for (Integer roleId : positionDao
               .getPositionRoleIdsForExpenditureCollectionType(folio, expenditureCollectionType, currentBaselineId)) {
            entry.roles.add(new RoleEntry(roles.getTeamRole(roleId)));
         }
      }

      for (ExpenditureCollectionType expenditureCollectionType : selection.getRequestedExpenseCollectionTypes()) {
         for (String type : getExpenseTypesForCategories(user, folio, expenditureCollectionType,
               selection.getRequestedCategoriesOf(expenditureCollectionType))) {
            entry.expenseTypes.add(new TypeEntry(idHelper.generateIdFromName(type, false), type));
         }
      }
   }

   /**
    * Collects the expense types of the current baseline for the categories. For ACTUAL it also
    * collects the issue expense types. The tree set, ordered by CollectionUtils.COLLATOR, sorts
    * the names and merges those the collator judges equal, so a name present in both sources
    * appears once.
    */
   @Override
   public List<String> getExpenseTypesForCategories(FolioUser user, Folio folio,
         ExpenditureCollectionType expenditureCollectionType, List<String> requestedCategories) {
      Set<String> expenseTypes = Sets.newTreeSet(CollectionUtils.COLLATOR);
      final Long currentBaselineId = baselineDao.getCurrentBaselineId(folio.getId(), expenditureCollectionType);

      expenseTypes
            .addAll(expenseDao.getExpenseTypesForCategories(folio, requestedCategories, expenditureCollectionType, currentBaselineId));
      if (expenditureCollectionType == ExpenditureCollectionType.ACTUAL) {
         expenseTypes.addAll(issueExpensesRepository.getExpenseTypes(user, folio, requestedCategories));
      }

      return Lists.newArrayList(expenseTypes);
   }

   /**
    * Returns the role ids of positions in the collection's current baseline as a new list.
    */
   @Override
   public List<Integer> getPositionRoleIdsForExpenditureCollection(Folio folio,
         ExpenditureCollectionType expenditureCollectionType) {
      final Long currentBaselineId = baselineDao.getCurrentBaselineId(folio.getId(), expenditureCollectionType);
      List<Integer> roles = Lists.newArrayList();
      for (Integer roleId : positionDao
            .getPositionRoleIdsForExpenditureCollectionType(folio, expenditureCollectionType, currentBaselineId)) {
         roles.add(roleId);
      }

      return roles;
   }
}
