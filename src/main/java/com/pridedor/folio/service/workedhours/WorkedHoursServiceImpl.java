/*
 * Records, edits, soft-deletes and re-synchronises worked hours against folio positions, then
 * returns a refreshed view of the affected position. Most public methods run their work inside a
 * permission-checked command from the base service. The by-id variants instead find the position
 * and folio from the record id and check update permission themselves. Actual hours produce a team
 * entry over the folio period, and billable hours produce a revenue budget entry over the
 * evaluation period. Create and update both validate first, then build a field map through
 * getWorkedHoursMap, which spreads effort over a week for positions synchronised with JIRA.
 */
package com.pridedor.folio.service.workedhours;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.exceptions.EntityNotFoundException;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Expenditures;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.member.WorkedHours;
import com.pridedor.folio.model.member.WorkedHoursAO;
import com.pridedor.folio.model.member.WorkedHoursDao;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.time.WorkingSchedule;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.WorkedHoursService;
import com.pridedor.folio.service.budget.BudgetFactory;
import com.pridedor.folio.service.team.TeamFactory;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.folio.web.rest.folio.UserEntry;
import com.pridedor.folio.web.rest.folio.cost.BudgetEntry;
import com.pridedor.folio.web.rest.folio.team.TeamEntry;
import com.pridedor.folio.web.rest.folio.workedhours.WorkedHoursEntry;
import com.pridedor.platform.api.user.UserRepository;

import java.math.BigDecimal;
import java.util.Map;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service with the default singleton scope. The autowired collaborators are its only
 * fields, and every per-call value travels in parameters or in the anonymous commands.
 */
@Service
public class WorkedHoursServiceImpl extends AbstractResultService implements WorkedHoursService {

    /**
     * Produces an ErrorCollection for an entry. Any error stops a create or update before anything
     * is persisted or changed.
     */
    @Autowired
    private WorkedHoursValidator workedHoursValidator;

    @Autowired
    private BudgetFactory budgetFactory;

    @Autowired
    private TeamFactory teamFactory;

    @Autowired
    private WorkedHoursDao workedHoursDao;

    @Autowired
    private UserRepository userRepository;

    /**
     * Resolves the position by id within the folio, then shares the create-and-rebuild path with
     * the member variant below.
     */
    @Override
    public ServiceOutcome<TeamEntry> addWorkedHours(final FolioUser user, final Folio folio, final Long positionId, final WorkedHoursEntry workedHoursEntry) {
        final Position position = positionDao.load(folio, positionId);
        return addWorkedHours(user, folio, position, workedHoursEntry, getTeamRoles(user));
    }

    /**
     * Same flow as the id variant, except that the position is located from the member value.
     */
    @Override
    public ServiceOutcome<TeamEntry> addWorkedHours(final FolioUser user, final Folio folio, final String member, final WorkedHoursEntry workedHoursEntry) {
        final Position position = positionDao.getMember(folio, member, true);
        return addWorkedHours(user, folio, position, workedHoursEntry, getTeamRoles(user));
    }

    @Override
    public ServiceOutcome<WorkedHours> createWorkedHours(final FolioUser user, final Folio folio, final Position position, final WorkedHoursEntry workedHoursEntry) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<WorkedHours>>() {
            @Override
            public ServiceOutcome<WorkedHours> execute() throws Exception {
                // Validation runs inside the permission check, so a user without update rights
                // gets the permission error rather than field errors.
                ErrorCollection errorCollection = workedHoursValidator.validateWorkedHours(user, folio, workedHoursEntry, position);
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }
                // Must happen before getWorkedHoursMap, which reads reporter.userKey. It also
                // replaces any reporter the client sent with the calling user.
                workedHoursEntry.reporter = UserEntry.create(user);
                // For a JIRA-synchronised position the stored dates and effort may differ from the
                // entry, because getWorkedHoursMap rescales them to a week.
                WorkedHours workedHours = workedHoursDao.persist(user, getWorkedHoursMap(user, folio, position, workedHoursEntry));
                // Attaches the new record to the in-memory position, so later reads of this object
                // in the same call include it.
                position.addWorkedHours(workedHours);
                return ServiceOutcomeImpl.ok(workedHours);
            }
        });
    }

    @Override
    public ServiceOutcome<TeamEntry> updateWorkedHours(FolioUser user, final Folio folio, Long positionId, WorkedHoursEntry workedHoursEntry) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<TeamEntry>>() {
            @Override
            public ServiceOutcome<TeamEntry> execute() throws Exception {
                // The position is loaded only after update permission on the given folio has
                // passed.
                Position position = positionDao.load(folio, positionId);
                return updateWorkedHours(user, workedHoursEntry, position, folio, getTeamRoles(user));
            }
        });
    }

    @Override
    public ServiceOutcome<TeamEntry> updateWorkedHours(FolioUser user, Long workedHoursId, WorkedHoursEntry workedHoursEntry) {
        // No folio is passed in, so it is derived from the position that owns the record, and
        // permission is checked here instead of through a command wrapper.
        ErrorCollection errorCollection = new SimpleErrorCollection();
        Position position = positionDao.findByWorkedHoursId(workedHoursId);
        if (position != null) {
            Folio folio = folioDao.findByPositionId(position.getId());
            // Merging the permission errors into a fresh collection lets a single hasAnyErrors
            // check decide whether to stop.
            errorCollection.addErrorCollection(assertUserCanUpdateFolio(user, folio));
            if (errorCollection.hasAnyErrors()) {
                return ServiceOutcomeImpl.from(errorCollection, null);
            }
            // The id from the call overrides any id in the body, so the record being updated is
            // always the one that was located.
            workedHoursEntry.id = workedHoursId;
            // Wages and worked hours are loaded onto the position before validation and lookup,
            // because doUpdateWorkedHours searches the position's own worked hours for the record.
            positionDao.initializeWages(folio, position);
            positionDao.initializeWorkedHours(folio, position);
            return updateWorkedHours(user, workedHoursEntry, position, folio, getTeamRoles(user));
        }
        // An unknown record id ends here with NOT_FOUND and localized text, before any permission
        // check.
        return ServiceOutcomeImpl.error(user.getI18n().getText("kt.folio.error.position.not.found"), ErrorCollection.Reason.NOT_FOUND);
    }

    @Override
    public ServiceOutcome<TeamEntry> deleteWorkedHours(final FolioUser user, final Folio folio, final Long positionId, final Long workedHoursId) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<TeamEntry>>() {
            @Override
            public ServiceOutcome<TeamEntry> execute() throws Exception {
                // Refuses ids that belong to another position or another folio, because permission
                // was checked only for the folio that was passed in.
                if (!isHeldBy(folio, positionId, workedHoursId)) {
                    return ServiceOutcomeImpl.error(new EntityNotFoundException(WorkedHoursAO.class, workedHoursId).getMessage(), ErrorCollection.Reason.NOT_FOUND);
                }
                // Soft delete: the record is flagged through the DAO instead of being removed.
                workedHoursDao.softDelete(user, workedHoursId);
                // The position is reloaded after the delete, so the returned team entry reflects
                // the remaining hours.
                TeamEntry teamEntry = teamFactory.buildTeamEntryWithResourceLoad(user, folio, new Expenditures(ExpenditureCollectionType.ACTUAL).addExpenditures(positionDao.reloadPosition(folio, positionId)), folio.getPeriod(), getTeamRoles(user));
                return ServiceOutcomeImpl.ok(teamEntry);
            }
        });
    }

    @Override
    public ServiceOutcome<Boolean> deleteWorkedHours(final FolioUser user, final Long workedHoursId) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                // Only folio access is checked at this level. The nested deleteWorkedHours then
                // checks update permission on the folio that owns the record.
                Position position = positionDao.findByWorkedHoursId(workedHoursId);
                if (position == null) {
                    return ServiceOutcomeImpl.error(user.getI18n().getText("kt.folio.error.position.not.found"), ErrorCollection.Reason.NOT_FOUND);
                }
                Folio folio = folioDao.findByPositionId(position.getId());
                deleteWorkedHours(user, folio, position.getId(), workedHoursId);
                return ServiceOutcomeImpl.ok(true);
            }
        });
    }

    @Override
    public ServiceOutcome<TeamEntry> updateSynchronisation(final FolioUser user, final Folio folio, final Long positionId, final boolean synchronise) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<TeamEntry>>() {
            @Override
            public ServiceOutcome<TeamEntry> execute() throws Exception {

                Position position = positionDao.load(folio, positionId);
                // Only assigned positions have their hours cleared and their flag changed. An
                // unassigned position passes through and is returned unchanged.
                if (position.isAssigned()) {
                    // Switching synchronisation discards every existing hours record of the
                    // position, whichever direction it switches.
                    workedHoursDao.deleteAllPositionWorkedHours(positionId);
                    position.setSynchedWithJIRA(synchronise);

                    // The result of update replaces the local reference, so the team entry below
                    // is built from the saved position rather than from a reload.
                    position = positionDao.update(user, folio, position);
                }
                TeamEntry teamEntry = teamFactory.buildTeamEntryWithResourceLoad(user, folio, new Expenditures(ExpenditureCollectionType.ACTUAL).addExpenditures(position), folio.getPeriod(), getTeamRoles(user));
                return ServiceOutcomeImpl.ok(teamEntry);
            }
        });
    }

    @Override
    public ServiceOutcome<BudgetEntry> addBillableHours(FolioUser user, final Folio folio, final Long positionId, final WorkedHoursEntry workedHoursEntry) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
            @Override
            public ServiceOutcome<BudgetEntry> execute() throws Exception {
                // Permission to create is enforced inside createBillableHours. Its errors are
                // passed on with a null value.
                ServiceOutcome<WorkedHours> billableHours = createBillableHours(user, folio, positionId, workedHoursEntry);
                if (!billableHours.isValid()) {
                    return ServiceOutcomeImpl.from(billableHours.getErrorCollection(), null);
                }
                // Billable hours count as REVENUE and are shown over getEvaluationPeriod(folio,
                // true), unlike actual hours, which are shown over the folio period.
                return ServiceOutcomeImpl.ok(
                        budgetFactory.buildEntry(
                                user,
                                folio,
                                new Expenditures(ExpenditureCollectionType.REVENUE).addExpenditures(positionDao.reloadPosition(folio, positionId)),
                                getEvaluationPeriod(folio, true),
                                getTeamRoles(user)
                        )
                );
            }
        });
    }

    @Override
    public ServiceOutcome<WorkedHours> createBillableHours(FolioUser user, final Folio folio, final Long positionId, final WorkedHoursEntry workedHoursEntry) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<WorkedHours>>() {

            @Override
            public ServiceOutcome<WorkedHours> execute() throws Exception {
                Position position = positionDao.load(folio, positionId);
                // Billable hours go through validateBillableHours, but otherwise follow the same
                // persist path as createWorkedHours.
                ErrorCollection errorCollection = workedHoursValidator.validateBillableHours(user, folio, workedHoursEntry, position);
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }
                // Set before getWorkedHoursMap for the same reason as in createWorkedHours.
                workedHoursEntry.reporter = UserEntry.create(user);
                WorkedHours workedHours = workedHoursDao.persist(user, getWorkedHoursMap(user, folio, position, workedHoursEntry));
                position.addWorkedHours(workedHours);
                return ServiceOutcomeImpl.ok(workedHours);
            }
        });
    }

    @Override
    public ServiceOutcome<BudgetEntry> updateBillableHours(FolioUser user, final Folio folio, Long positionId, WorkedHoursEntry workedHoursEntry) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
            @Override
            public ServiceOutcome<BudgetEntry> execute() throws Exception {
                Position position = positionDao.load(folio, positionId);
                return updateBillableHours(user, workedHoursEntry, position, folio);
            }
        });
    }

    @Override
    public ServiceOutcome<BudgetEntry> updateBillableHours(FolioUser user, Long billableHoursID, WorkedHoursEntry workedHoursEntry) {
        ErrorCollection errorCollection = new SimpleErrorCollection();
        // A billable record is found through the same worked-hours lookup, because both kinds are
        // stored as worked hours.
        Position position = positionDao.findByWorkedHoursId(billableHoursID);
        if (position != null) {
            Folio folio = folioDao.findByPositionId(position.getId());
            errorCollection.addErrorCollection(assertUserCanUpdateFolio(user, folio));
            if (errorCollection.hasAnyErrors()) {
                return ServiceOutcomeImpl.from(errorCollection, null);
            }
            // Allocations are loaded here as well as wages and worked hours, so billable
            // validation can use them. The worked-hours update path does not load allocations.
            positionDao.initializeWages(folio, position);
            positionDao.initializeAllocations(folio, position);
            positionDao.initializeWorkedHours(folio, position);
            // As in the worked-hours variant, the id from the call overrides the body's id.
            workedHoursEntry.id = billableHoursID;
            return updateBillableHours(user, workedHoursEntry, position, folio);
        }
        return ServiceOutcomeImpl.error(user.getI18n().getText("kt.folio.error.position.not.found"), ErrorCollection.Reason.NOT_FOUND);
    }

    @Override
    public ServiceOutcome<BudgetEntry> deleteBillableHours(FolioUser user, final Folio folio, final Long positionId, final Long workedHoursId) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
            @Override
            public ServiceOutcome<BudgetEntry> execute() throws Exception {
                // Applies the same ownership check as deleteWorkedHours, so a record from another
                // folio or position is reported as not found.
                if (!isHeldBy(folio, positionId, workedHoursId)) {
                    return ServiceOutcomeImpl.error(new EntityNotFoundException(WorkedHoursAO.class, workedHoursId).getMessage(), ErrorCollection.Reason.NOT_FOUND);
                }
                workedHoursDao.softDelete(user, workedHoursId);
                return ServiceOutcomeImpl.ok(
                        budgetFactory.buildEntry(
                                user,
                                folio,
                                new Expenditures(ExpenditureCollectionType.REVENUE).addExpenditures(positionDao.reloadPosition(folio, positionId)),
                                getEvaluationPeriod(folio, true),
                                getTeamRoles(user)
                        )
                );
            }
        });
    }

    /** True when the worked hours belong to this position of this folio. */
    private boolean isHeldBy(Folio folio, Long positionId, Long workedHoursId) {
        Position owner = positionDao.findByWorkedHoursId(workedHoursId);
        return owner != null && owner.getId().equals(positionId) && folio.getId().equals(owner.getFolioId());
    }

    @Override
    public ServiceOutcome<BudgetEntry> updateBillableSynchronisation(FolioUser user, final Folio folio, final Long positionId, final boolean synchronise) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
            @Override
            public ServiceOutcome<BudgetEntry> execute() throws Exception {
                Position position = positionDao.load(folio, positionId);
                // Unlike the single-position updateSynchronisation, this clears hours and sets the
                // flag without checking whether the position is assigned.
                workedHoursDao.deleteAllPositionWorkedHours(positionId);
                position.setSynchedWithJIRA(synchronise);
                // The returned position is ignored, and the budget entry reloads the position
                // instead.
                positionDao.update(user, folio, position);
                return ServiceOutcomeImpl.ok(
                        budgetFactory.buildEntry(
                                user,
                                folio,
                                new Expenditures(ExpenditureCollectionType.REVENUE).addExpenditures(positionDao.reloadPosition(folio, positionId)),
                                getEvaluationPeriod(folio, true),
                                getTeamRoles(user)
                        )
                );
            }
        });
    }

    @Override
    public ServiceOutcome<Boolean> updateSynchronisation(FolioUser user, final Folio folio, final boolean synchronise) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                // Only ACTUAL positions are considered.
                for (Position position : positionDao.getPositions(folio, ExpenditureCollectionType.ACTUAL)) {
                    // Skips unassigned positions, positions whose flag already equals the
                    // requested value, and positions whose member key does not resolve to a user.
                    // Running it twice with the same value changes nothing the second time.
                    if (position.isAssigned() && position.isSynchedWithJIRA() != synchronise && userRepository.getUserByKey(position.getMember()) != null) {
                        position.setSynchedWithJIRA(synchronise);
                        positionDao.update(user, folio, position);
                        // Hours are deleted only for positions whose flag actually changed.
                        workedHoursDao.deleteAllPositionWorkedHours(position.getId());
                        // Called after the update and delete, so the base service's cached data
                        // for the position is refreshed from the new state.
                        resetPositionCaches(folio, position);
                    }
                }
                return ServiceOutcomeImpl.ok(true);
            }
        });
    }

    /**
     * Converts an entry into the persistence field map, and create and update both rely on it.
     * Dates are parsed through the date-picker helper, and the working schedule is narrowed to the
     * entered period.
     */
    private Map<String, Object> getWorkedHoursMap(FolioUser user, Folio folio, Position position, WorkedHoursEntry workedHoursEntry) {
        LocalDate startDate = datePickerHelper.parseToDate(workedHoursEntry.startDate);
        LocalDate endDate = datePickerHelper.parseToDate(workedHoursEntry.endDate);
        Period workedPeriod = new Period(startDate, endDate);
        WorkingSchedule workingSchedule = position.getWorkingSchedule(folio).forPeriod(workedPeriod);
        BigDecimal effort = workedHoursEntry.getEffort();
        // A missing overtime value is stored as zero, while effort is passed on as given.
        BigDecimal otEffort = workedHoursEntry.getOtEffort() == null ? BigDecimal.ZERO : workedHoursEntry.getOtEffort();
        // Synchronised positions store one record per week, so the entered effort is rescaled from
        // the entered period onto its whole week.
        if (position.isSynchedWithJIRA()) {
            // Takes the week containing the start date, using JIRA's ISO-week setting and the
            // schedule's non-working days.
            Period week = Period.weekOf(workedPeriod.start(), jiraService.useISO8061(), workingSchedule.getNonWorkingDays());
            WorkingSchedule workScheduleForWeek = position.getWorkingSchedule(folio).forPeriod(week);
            BigDecimal daysInWorkedPeriod = workingSchedule.countWorkingDays();
            BigDecimal daysInWeek = workScheduleForWeek.countWorkingDays();
            // Effort and overtime are both scaled with the entered period's working-day count and
            // the week's count, using 2 as the scale argument.
            effort = MathUtils.crossMultiply(daysInWorkedPeriod, effort, daysInWeek, 2);
            otEffort = MathUtils.crossMultiply(daysInWorkedPeriod, otEffort, daysInWeek, 2);
            // The stored period becomes the whole week, which replaces the entered dates.
            workedPeriod = week;
        }
        // The reporter's user key and the position id are written into the map alongside the dates
        // and efforts.
        return WorkedHours.createFieldsMap(
                workedPeriod.start(),
                workedPeriod.end(),
                effort,
                otEffort,
                workedHoursEntry.reporter.userKey,
                position.getId()
        );
    }

    private ServiceOutcome<TeamEntry> addWorkedHours(final FolioUser user, final Folio folio, Position position, final WorkedHoursEntry workedHoursEntry, final TempoTeamRoles roles) {
        // Permission and validation happen inside createWorkedHours. A failure is passed on with a
        // null value, and no team entry is built.
        ServiceOutcome<WorkedHours> workedHours = createWorkedHours(user, folio, position, workedHoursEntry);
        if (!workedHours.isValid()) {
            return ServiceOutcomeImpl.from(workedHours.getErrorCollection(), null);
        }
        // The position is reloaded so the team entry includes the new record.
        TeamEntry teamEntry = teamFactory.buildTeamEntryWithResourceLoad(user, folio, new Expenditures(ExpenditureCollectionType.ACTUAL).addExpenditures(positionDao.reloadPosition(folio, position.getId())), folio.getPeriod(), roles);
        return ServiceOutcomeImpl.ok(teamEntry);
    }

    private ServiceOutcome<WorkedHours> doUpdateWorkedHours(final FolioUser user, final Folio folio, final Position position, final WorkedHoursEntry workedHoursEntry) {
        // Looks the record up among the position's loaded worked hours. An id that is not among
        // them gives NOT_FOUND, which is why the by-id path loads them first.
        WorkedHours workedHoursToUpdate = position.getWorkedHours(workedHoursEntry.id);
        if (workedHoursToUpdate == null) {
            return ServiceOutcomeImpl.error(new EntityNotFoundException(WorkedHoursAO.class, workedHoursEntry.id).getMessage(),  ErrorCollection.Reason.NOT_FOUND);
        }
        // Reuses the creation mapping, so an update gets the same week rescaling for synchronised
        // positions.
        Map<String, Object> workedHoursMap = getWorkedHoursMap(user, folio, position, workedHoursEntry);
        workedHoursToUpdate.setStartDate(new LocalDate(workedHoursMap.get("START_DATE")));
        workedHoursToUpdate.setEndDate(new LocalDate(workedHoursMap.get("END_DATE")));
        // Effort and overtime are read from the map as Double values and converted back to
        // BigDecimal.
        workedHoursToUpdate.setEffort(BigDecimal.valueOf((Double)workedHoursMap.get("EFFORT")));
        workedHoursToUpdate.setOtEffort(BigDecimal.valueOf((Double)workedHoursMap.get("OT_EFFORT")));
        // Only dates, effort and overtime are changed. The reporter and the position stay as they
        // were.
        return ServiceOutcomeImpl.ok(workedHoursDao.update(user, workedHoursToUpdate));
    }

    private ServiceOutcome<TeamEntry> updateWorkedHours(final FolioUser user, final WorkedHoursEntry workedHoursEntry, final Position position, final Folio folio, final TempoTeamRoles roles) {
        // Validation runs before the record is looked up, so an invalid entry is rejected even if
        // its id is unknown.
        ErrorCollection errorCollection = workedHoursValidator.validateWorkedHours(user, folio, workedHoursEntry, position);
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }
        ServiceOutcome<WorkedHours> workedHoursServiceOutcome = doUpdateWorkedHours(user, folio, position, workedHoursEntry);
        if (!workedHoursServiceOutcome.isValid()) {
            return ServiceOutcomeImpl.from(workedHoursServiceOutcome.getErrorCollection(), null);
        }
        // Rebuilds the team entry from a reloaded position, so it reflects the saved change.
        TeamEntry teamEntry = teamFactory.buildTeamEntryWithResourceLoad(user, folio, new Expenditures(ExpenditureCollectionType.ACTUAL).addExpenditures(positionDao.reloadPosition(folio, position.getId())), folio.getPeriod(), roles);
        return ServiceOutcomeImpl.ok(teamEntry);
    }

    private ServiceOutcome<BudgetEntry> updateBillableHours(final FolioUser user, final WorkedHoursEntry workedHoursEntry, final Position position, final Folio folio) {
        // Billable counterpart of updateWorkedHours: billable validation, the same record update,
        // then a REVENUE budget entry.
        ErrorCollection errorCollection = workedHoursValidator.validateBillableHours(user, folio, workedHoursEntry, position);
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }
        ServiceOutcome<WorkedHours> workedHoursServiceOutcome = doUpdateWorkedHours(user, folio, position, workedHoursEntry);
        if (!workedHoursServiceOutcome.isValid()) {
            return ServiceOutcomeImpl.from(workedHoursServiceOutcome.getErrorCollection(), null);
        }
        return ServiceOutcomeImpl.ok(
                budgetFactory.buildEntry(
                        user,
                        folio,
                        new Expenditures(ExpenditureCollectionType.REVENUE).addExpenditures(positionDao.reloadPosition(folio, position.getId())),
                        getEvaluationPeriod(folio, true),
                        getTeamRoles(user)
                )
        );
    }
}
