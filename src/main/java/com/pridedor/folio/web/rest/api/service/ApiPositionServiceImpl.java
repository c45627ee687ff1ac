/*
 * Implements the position API by turning REST model objects into the edit, hours, wage and
 * allocation entries that the domain services take, and turning their results back into REST
 * values. Each method runs its work as a command inside the inherited
 * doWithUserWithAccessFolioPermission. Most methods return the first failing outcome's errors with
 * a null value. Methods given only a position id first find its folio through
 * FolioService.getFolioByPositionId and pass that folio on. Create and update branch on the
 * runtime subtype of Position. TeamMember goes to TeamService, ConsultingRevenue goes to
 * ExpenseService followed by WorkedHoursService, and any other subtype goes to the generic
 * ExpenseService calls.
 */
package com.pridedor.folio.web.rest.api.service;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.PositionDao;
import com.pridedor.folio.model.member.Wage;
import com.pridedor.folio.model.member.WorkedHours;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.AllocationService;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.EffortService;
import com.pridedor.folio.service.api.ExpenseService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.TeamService;
import com.pridedor.folio.service.api.WageService;
import com.pridedor.folio.service.api.WorkedHoursService;
import com.pridedor.folio.service.team.TempoTeamRoleService;
import com.pridedor.folio.service.user.UserFactory;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.web.rest.api.model.Allocation;
import com.pridedor.folio.web.rest.api.model.Payment;
import com.pridedor.folio.web.rest.api.model.Rate;
import com.pridedor.folio.web.rest.api.model.position.ConsultingRevenue;
import com.pridedor.folio.web.rest.api.model.position.Position;
import com.pridedor.folio.web.rest.api.model.position.TeamMember;
import com.pridedor.folio.web.rest.folio.PositionEditEntry;
import com.pridedor.folio.web.rest.folio.UserEntry;
import com.pridedor.folio.web.rest.folio.workedhours.WorkedHoursEntry;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ApiPositionServiceImpl extends AbstractResultService implements ApiPositionService {

    @Autowired
    private FolioService folioService;

    @Autowired
    private PositionDao positionDao;

    @Autowired
    private ExpenseService expenseService;

    @Autowired
    private TeamService teamService;

    @Autowired
    private EffortService effortService;

    @Autowired
    private WorkedHoursService workedHoursService;

    @Autowired
    private WageService wageService;

    @Autowired
    private AllocationService allocationService;

    /**
     * Despite its name, this field holds the DateFormattingService. Each toEditEntry,
     * toWorkedHoursEntry, toWageEntry and toAllocationEntry conversion here receives it to handle
     * dates.
     */
    @Autowired
    private DateFormattingService datePickerHelper;

    @Autowired
    private TempoTeamRoleService tempoTeamRoleService;

    @Autowired
    private UserFactory userFactory;

    @Override
    public ServiceOutcome<Long> addPosition(final FolioUser user, final Folio folio, final Position position) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Long>>() {
            @Override
            public ServiceOutcome<Long> execute() throws Exception {
                // Validation comes first. If it finds any error, the method skips roles and
                // services entirely and returns that collection at the end.
                ErrorCollection errorCollection = position.validate(user);
                if (!errorCollection.hasAnyErrors()) {
                    // Roles are loaded here only so that a missing team role id can be filled in
                    // below.
                    TempoTeamRoles roles = tempoTeamRoleService.getTempoTeamRoles(user);
                    Long positionId;
                    PositionEditEntry positionEntry = position.toEditEntry(user, folio, datePickerHelper, userFactory);
                    // When the converted entry names no team role, the role is resolved from the
                    // position's title among the user's team roles.
                    if (positionEntry.teamRoleId == null) {
                        positionEntry.teamRoleId = roles.getTeamRole(position.title).getId();
                    }

                    if (position instanceof TeamMember) {
                        // Team members are created through TeamService, and the id of the created
                        // model position becomes the result.
                        ServiceOutcome<com.pridedor.folio.model.expense.Position> addMemberOutcome = teamService.addMember(user, folio, positionEntry);
                        if (!addMemberOutcome.isValid()) {
                            return ServiceOutcomeImpl.from(addMemberOutcome.getErrorCollection(), null);
                        }
                        positionId = addMemberOutcome.getReturnedValue().getId();
                    }
                    else if (position instanceof ConsultingRevenue) {
                        // fromImport is set only for consulting revenue, and it is set before the
                        // entry reaches addConsultingRevenue.
                        positionEntry.fromImport = true;
                        ServiceOutcome<com.pridedor.folio.model.expense.Position> addConsultingRevenueOutcome = expenseService.addConsultingRevenue(user, folio, positionEntry);
                        if (!addConsultingRevenueOutcome.isValid()) {
                            return ServiceOutcomeImpl.from(addConsultingRevenueOutcome.getErrorCollection(), null);
                        }
                        positionId = addConsultingRevenueOutcome.getReturnedValue().getId();
                        // Hours carried in the entry become billable hours only when the position
                        // is not synchronised with JIRA and the list is not empty. A synchronised
                        // position skips them.
                        if (!positionEntry.isSynchedWithJIRA && !positionEntry.getWorkedHours().isEmpty()) {
                            for (WorkedHoursEntry workedHoursEntry : positionEntry.getWorkedHours()) {
                                // Each hours entry is recorded with the calling user as reporter,
                                // replacing any reporter sent by the client.
                                workedHoursEntry.reporter = UserEntry.create(user);
                                ServiceOutcome<WorkedHours> createBillableHoursOutcome = workedHoursService.createBillableHours(user, folio, positionId, workedHoursEntry);
                                // The loop returns at the first failing entry, after the
                                // consulting revenue and any earlier hours have already been
                                // created, and later entries are not processed.
                                if (!createBillableHoursOutcome.isValid()) {
                                    return ServiceOutcomeImpl.from(createBillableHoursOutcome.getErrorCollection(), null);
                                }
                            }
                        }
                    }
                    else {
                        // Any subtype other than TeamMember and ConsultingRevenue uses the generic
                        // position creation.
                        ServiceOutcome<com.pridedor.folio.model.expense.Position> addPositionOutcome = expenseService.addPosition(user, folio, positionEntry);
                        if (!addPositionOutcome.isValid()) {
                            return ServiceOutcomeImpl.from(addPositionOutcome.getErrorCollection(), null);
                        }
                        positionId = addPositionOutcome.getReturnedValue().getId();
                    }
                    return ServiceOutcomeImpl.ok(positionId);
                }
                return ServiceOutcomeImpl.from(errorCollection, null);
            }
        });
    }

    @Override
    public ServiceOutcome<Position> updatePosition(final FolioUser user, final Folio folio, final Position position) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Position>>() {
            @Override
            public ServiceOutcome<Position> execute() throws Exception {
                // The update applies the same team-role fallback as addPosition, filling a missing
                // teamRoleId from the role that matches the title.
                TempoTeamRoles roles = tempoTeamRoleService.getTempoTeamRoles(user);

                PositionEditEntry positionEntry = position.toEditEntry(user, folio, datePickerHelper, userFactory);
                if (positionEntry.teamRoleId == null) {
                    positionEntry.teamRoleId = roles.getTeamRole(position.title).getId();
                }

                // The wildcard type lets each branch hold an outcome of a different value type,
                // since only validity and errors are read afterwards.
                ServiceOutcome<?> updatePositionOutcome;
                if (position instanceof TeamMember) {
                    updatePositionOutcome = teamService.updateTeamMember(user, folio, positionEntry);
                }
                else if (position instanceof ConsultingRevenue) {
                    updatePositionOutcome = expenseService.updateConsultingRevenue(user, folio, positionEntry);
                    // The JIRA synchronisation flag for billable hours is updated only after the
                    // consulting revenue update succeeds. Its outcome then replaces the first one,
                    // so any failure reported is the synchronisation's.
                    if (updatePositionOutcome.isValid()) {
                        // The position id here comes from the incoming Position, not from the
                        // converted entry.
                        updatePositionOutcome = workedHoursService.updateBillableSynchronisation(user, folio, position.id, positionEntry.isSynchedWithJIRA);
                    }
                }
                else {
                    updatePositionOutcome = expenseService.updatePosition(user, folio, positionEntry);
                }
                if (!updatePositionOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(updatePositionOutcome.getErrorCollection(), null);
                }
                // The value returned is the incoming Position object, not one read back from
                // storage, so changes made by the services are not reflected in it.
                return ServiceOutcomeImpl.ok(position);
            }
        });
    }

    @Override
    public ServiceOutcome<Boolean> deletePosition(final FolioUser user, final Long positionId) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                // Deletion hands the id straight to ExpenseService and returns its outcome
                // unchanged, with no folio lookup.
                return expenseService.deletePosition(user, positionId);
            }
        });
    }

    @Override
    public ServiceOutcome<Position> getPosition(final FolioUser user, final Long positionId) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Position>>() {
            @Override
            public ServiceOutcome<Position> execute() throws Exception {
                // The folio is looked up from the position id first, because
                // ExpenseService.getPosition needs the folio as well as the id.
                ServiceOutcome<Folio> folio = folioService.getFolioByPositionId(user, positionId);
                if (!folio.isValid()) {
                    return ServiceOutcomeImpl.from(folio.getErrorCollection(), null);
                }

                ServiceOutcome<com.pridedor.folio.model.expense.Position> position = expenseService.getPosition(user, folio.getReturnedValue(), positionId);
                if (!position.isValid()) {
                    return ServiceOutcomeImpl.from(position.getErrorCollection(), null);
                }
                // The stored model is turned into its REST subtype by Position.fromModel.
                return ServiceOutcomeImpl.ok(Position.fromModel(position.getReturnedValue()));
            }
        });
    }

    @Override
    public ServiceOutcome<Long> addWorkedHoursToTeamMember(final FolioUser user, final Long positionId, final com.pridedor.folio.web.rest.api.model.WorkedHours workedHours) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Long>>() {
            @Override
            public ServiceOutcome<Long> execute() throws Exception {
                ServiceOutcome<Folio> folio = folioService.getFolioByPositionId(user, positionId);
                if (!folio.isValid()) {
                    return ServiceOutcomeImpl.from(folio.getErrorCollection(), null);
                }
                // This method loads the position directly from PositionDao rather than through
                // ExpenseService. createWorkedHours receives the loaded object, whereas billable
                // hours take only the id.
                com.pridedor.folio.model.expense.Position position = positionDao.load(folio.getReturnedValue(), positionId);

                // The REST hours are converted with the caller and the date service before they
                // are created against the folio and position.
                ServiceOutcome<WorkedHours> addedWorkedHours = workedHoursService.createWorkedHours(user, folio.getReturnedValue(), position, workedHours.toWorkedHoursEntry(user, datePickerHelper));
                if (!addedWorkedHours.isValid()) {
                    return ServiceOutcomeImpl.from(addedWorkedHours.getErrorCollection(), null);
                }
                // The result is the id of the created worked-hours record, not the position id.
                return ServiceOutcomeImpl.ok(addedWorkedHours.getReturnedValue().getId());
            }
        });
    }

    @Override
    public ServiceOutcome<Long> addBillableHoursToConsultingRevenue(final FolioUser user, final Long positionId, final com.pridedor.folio.web.rest.api.model.WorkedHours workedHours) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Long>>() {
            @Override
            public ServiceOutcome<Long> execute() throws Exception {
                ServiceOutcome<Folio> folio = folioService.getFolioByPositionId(user, positionId);
                if (!folio.isValid()) {
                    return ServiceOutcomeImpl.from(folio.getErrorCollection(), null);
                }

                // Billable hours need only the folio and the position id, so no position is loaded
                // here.
                ServiceOutcome<WorkedHours> addBilledHoursOutcome = workedHoursService.createBillableHours(user, folio.getReturnedValue(), positionId, workedHours.toWorkedHoursEntry(user, datePickerHelper));
                if (!addBilledHoursOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(addBilledHoursOutcome.getErrorCollection(), null);
                }
                return ServiceOutcomeImpl.ok(addBilledHoursOutcome.getReturnedValue().getId());
            }
        });
    }

    @Override
    public ServiceOutcome<Long> addRateToTeamPosition(final FolioUser user, final Long positionId, final Rate rate) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Long>>() {
            @Override
            public ServiceOutcome<Long> execute() throws Exception {
                ServiceOutcome<Folio> folio = folioService.getFolioByPositionId(user, positionId);
                if (!folio.isValid()) {
                    return ServiceOutcomeImpl.from(folio.getErrorCollection(), null);
                }

                // The Rate becomes a wage entry on the position, and the id of the created Wage is
                // returned.
                ServiceOutcome<Wage> addWageOutcome = wageService.addWage(user, folio.getReturnedValue(), positionId, rate.toWageEntry(user, datePickerHelper));
                if (!addWageOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(addWageOutcome.getErrorCollection(), null);
                }
                return ServiceOutcomeImpl.ok(addWageOutcome.getReturnedValue().getId());
            }
        });
    }

    @Override
    public ServiceOutcome<Boolean> addAllocationToTeamPosition(final FolioUser user, final Long positionId, final Allocation allocation) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                ServiceOutcome<Folio> folio = folioService.getFolioByPositionId(user, positionId);
                if (!folio.isValid()) {
                    return ServiceOutcomeImpl.from(folio.getErrorCollection(), null);
                }

                // The position is loaded so that its kind can be checked before any allocation is
                // made.
                com.pridedor.folio.model.expense.Position position = positionDao.load(folio.getReturnedValue(), positionId);
                // An allocation is accepted only for a position that is actual and not revenue.
                // For example, a revenue position falls through to the validation error below.
                if (position.isActual() && !position.isRevenue()) {
                    // The allocation service's outcome, including its Boolean value, is returned
                    // as is.
                    return allocationService.addAllocation(user, folio.getReturnedValue(), positionId, allocation.toAllocationEntry(user, datePickerHelper));
                }

                // The refusal is a VALIDATION_FAILED error whose message key is translated through
                // the user's i18n.
                return ServiceOutcomeImpl.error(user.getI18n().getText("kt.allocation.error.add.team.member.only"), ErrorCollection.Reason.VALIDATION_FAILED);
            }
        });
    }


    @Override
    public ServiceOutcome<List<Payment>> getPositionPayments(final FolioUser user, final Long positionId) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<List<Payment>>>() {
            @Override
            public ServiceOutcome<List<Payment>> execute() throws Exception {

                ServiceOutcome<Folio> folioOutcome = folioService.getFolioByPositionId(user, positionId);
                if (!folioOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(folioOutcome.getErrorCollection(), null);
                }
                Folio folio = folioOutcome.getReturnedValue();

                // The position is read through ExpenseService, and any failure there is returned
                // before payments are computed.
                ServiceOutcome<com.pridedor.folio.model.expense.Position> position = expenseService.getPosition(user, folio, positionId);
                if (!position.isValid()) {
                    return ServiceOutcomeImpl.from(position.getErrorCollection(), null);
                }

                // Payments are computed by the position model from the folio, today's date from
                // TimeUtils and the folio's period, then converted one-to-one by
                // Payment.fromModels.
                List<com.pridedor.folio.model.expense.Payment> payments = position.getReturnedValue().getPayments(folio, TimeUtils.today(), folio.getPeriod());
                return ServiceOutcomeImpl.ok(Payment.fromModels(payments));
            }
        });
    }
}
