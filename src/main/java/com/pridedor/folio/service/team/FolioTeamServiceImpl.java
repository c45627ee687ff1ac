/*
 * Manages a folio's team: it reads members with their logged work and counts, edits members, their
 * roles, schemes, allocations and wages, keeps members linked to external teams in step with those
 * teams, and turns the team into planned BUDGET positions. Most public methods wrap their work in
 * a CommandWithReturn passed to one of the inherited permission helpers. Inside, they load
 * Position objects through positionDao, change them through DAOs and other services, and build the
 * reply through teamFactory or budgetFactory with the roles from getTeamRoles. Reading the team
 * through getTeamMembers first runs synchronizeTeams, so a read can add, update, mark or delete
 * members. Adding and updating go through addMember and updateMember, which external team
 * synchronization also calls with a system user. After injection the service registers as a rate
 * observer, and rate changes evict the affected positions from cachedPosition.
 */
package com.pridedor.folio.service.team;

import static com.atlassian.jira.bc.ServiceOutcomeImpl.error;
import static com.atlassian.jira.bc.ServiceOutcomeImpl.from;
import static com.atlassian.jira.bc.ServiceOutcomeImpl.ok;
import static com.google.common.collect.Lists.newArrayList;
import static com.pridedor.folio.model.expense.ExpenditureCollectionType.ACTUAL;
import static com.pridedor.folio.model.expense.ExpenditureCollectionType.BUDGET;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.customfield.CustomFieldDao;
import com.pridedor.folio.model.expense.Expenditure;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Expenditures;
import com.pridedor.folio.model.expense.ExpenseCategory;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.expense.PositionPredicates;
import com.pridedor.folio.model.member.Allocation;
import com.pridedor.folio.model.member.PlannedEffort;
import com.pridedor.folio.model.member.Wage;
import com.pridedor.folio.model.member.WageDao;
import com.pridedor.folio.model.member.WorkedHours;
import com.pridedor.folio.model.member.WorkedHoursDao;
import com.pridedor.folio.model.rate.Rate;
import com.pridedor.folio.model.team.ExternalTeam;
import com.pridedor.folio.model.team.TempoTeamMember;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.model.utils.JIRAParticipant;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.AllocationService;
import com.pridedor.folio.service.api.ExpenseService;
import com.pridedor.folio.service.api.ExternalTeamService;
import com.pridedor.folio.service.api.JIRAWorkedHoursProviderService;
import com.pridedor.folio.service.api.RateService;
import com.pridedor.folio.service.api.TeamService;
import com.pridedor.folio.service.api.WageService;
import com.pridedor.folio.service.api.WorkedHoursService;
import com.pridedor.folio.service.budget.BudgetFactory;
import com.pridedor.folio.service.customfield.CustomFieldFactory;
import com.pridedor.folio.service.expense.ExpenditureFactory;
import com.pridedor.folio.service.expense.ExpenseValidator;
import com.pridedor.folio.service.jira.collectors.MemberIssueStats;
import com.pridedor.folio.service.jira.collectors.ScopeIssueStats;
import com.pridedor.folio.service.rate.RateObserver;
import com.pridedor.folio.service.wage.UserWageProvider;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;
import com.pridedor.folio.web.rest.BooleanEntry;
import com.pridedor.folio.web.rest.LocalizedEnumEntry;
import com.pridedor.folio.web.rest.folio.CountEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.ExportRow;
import com.pridedor.folio.web.rest.folio.PositionEditEntry;
import com.pridedor.folio.web.rest.folio.PositionEntry;
import com.pridedor.folio.web.rest.folio.UserEntry;
import com.pridedor.folio.web.rest.folio.WageEntry;
import com.pridedor.folio.web.rest.folio.cost.BudgetEntry;
import com.pridedor.folio.web.rest.folio.plan.StaffPlanEntry;
import com.pridedor.folio.web.rest.folio.team.AllocationEntry;
import com.pridedor.folio.web.rest.folio.team.MergeEntry;
import com.pridedor.folio.web.rest.folio.team.TeamEntry;
import com.pridedor.folio.web.rest.folio.team.TeamMemberRoleEntry;
import com.pridedor.folio.web.rest.folio.workedhours.WorkedHoursEntry;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring injects the fields below. positionDao, folioDao, jiraService, cachedPosition,
 * datePickerHelper and userFactory are used throughout but are inherited through
 * AbstractResultService. Apart from these collaborators the class keeps no state of its own, so
 * one instance serves every call.
 */
@Service
public class FolioTeamServiceImpl extends AbstractResultService implements TeamService, RateObserver {
    @Autowired
    private WorkedHoursDao workedHoursDao;
    @Autowired
    private CustomFieldDao customFieldDao;
    @Autowired
    private WageDao wageDao;
    @Autowired
    private CustomFieldFactory customFieldFactory;
    @Autowired
    private ExpenditureFactory expenditureFactory;
    /**
     * Builds the budget entries returned by the planning methods and by
     * updateTeamMemberFromActual.
     */
    @Autowired
    private BudgetFactory budgetFactory;
    /**
     * Builds the team, staff plan and timeline entries that most reads and edits return.
     */
    @Autowired
    private TeamFactory teamFactory;
    /**
     * Checks team member, role and custom field input before anything is written. Each caller
     * returns the validator's errors without changing data when it reports any.
     */
    @Autowired
    private ExpenseValidator expenseValidator;
    /**
     * Supplies worked hours per user key for a folio and collection type. The logged-work readers
     * and getContributorCount use the keys of this map as the set of users who logged work.
     */
    @Autowired
    private JIRAWorkedHoursProviderService cachedWorkedHours;
    /**
     * Used by addMember to record worked hours for positions that are not synchronized with JIRA.
     */
    @Autowired
    WorkedHoursService workedHoursService;
    @Autowired
    private ExpenseService expenseService;
    @Autowired
    private WageService wageService;
    @Autowired
    private AllocationService allocationService;
    @Autowired
    private ExternalTeamService externalTeamService;
    @Autowired
    private UserRepository userRepository;
    /**
     * Checks and adds rates; also the source of the rate callbacks this class receives once
     * initialize has registered it.
     */
    @Autowired
    private RateService rateService;
    /**
     * Gives default wages for a team member. createPlannedPositionsFromTeamCapacities uses them in
     * place of a user-rate member's wages when the caller can't manage rates.
     */
    @Autowired
    private UserWageProvider userWageProvider;
    /**
     * Reads and maintains planned allocations and planned effort per member, for the planning,
     * capacity and member update paths.
     */
    @Autowired
    private PlanService planService;

    /**
     * Runs once after injection. Without this registration the rate callbacks at the end of the
     * class would never be called, and cached positions would not be evicted after a rate change.
     */
    @PostConstruct
    public void initialize() {
        rateService.registerAsRateObserver(this);
    }

    /**
     * Builds the team view with resource load for the evaluation period. getTeamMembers
     * synchronizes external teams first, so the entry reflects members that this step has just
     * added or removed. An invalid period gives an entry built from an empty member set.
     */
    @Override
    public ServiceOutcome<TeamEntry> getTeamFor(final FolioUser user, final Folio folio,
                                                final Period evaluationPeriod, final boolean allocatedOnly) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<TeamEntry>>() {
            @Override
            public ServiceOutcome<TeamEntry> execute() throws Exception {
                Expenditures members = getTeamMembers(user, folio, evaluationPeriod, allocatedOnly);
                TeamEntry teamEntry = teamFactory.buildTeamEntryWithResourceLoad(user, folio, members, evaluationPeriod, getTeamRoles(user));
                return ok(teamEntry);
            }
        });
    }

    /**
     * Returns the staff plan for every member, allocated or not; list(Position.class) narrows the
     * Expenditures to Position objects for the factory. The period only decides whether members
     * are read at all, so an invalid period gives a plan with no members.
     */
    @Override
    public ServiceOutcome<StaffPlanEntry> getStaffPlan(final FolioUser user, final Folio folio, final Period period) {
        return doWithUserWithFolioBrowsePermission(
                user, folio,
                new CommandWithReturn<ServiceOutcome<StaffPlanEntry>>() {
                    @Override
                    public ServiceOutcome<StaffPlanEntry> execute()
                            throws Exception {
                        List<Position> teamMembers = getTeamMembers(user, folio, period, false).list(Position.class);
                        return ok(teamFactory.buildStaffPlanEntry(user, folio, teamMembers, getTeamRoles(user)));
                    }
                });
    }

    // Similar to getTeamFor(), but builds the entry for the timeline
    @Override
    public ServiceOutcome<TeamEntry> getTeamForTimeLine(final FolioUser user, final Folio folio,
                                                        final Period evaluationPeriod, final boolean allocatedOnly) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<TeamEntry>>() {
            @Override
            public ServiceOutcome<TeamEntry> execute() throws Exception {
                // allocatedOnly narrows the members to those assigned and allocated on the
                // reference date computed in getTeamMembers.
                Expenditures members = getTeamMembers(user, folio, evaluationPeriod, allocatedOnly);
                TeamEntry teamEntry = teamFactory.buildTeamEntryForTimeLine(user, folio, members, evaluationPeriod, getTeamRoles(user));
                return ok(teamEntry);
            }
        });
    }

    /**
     * Brings the folio's members in line with its external teams. Members whose external team is
     * no longer linked are deleted first, then each linked team is synchronized.
     * synchronizeExternalTeam returns nothing, so the outcome is true once the command has run.
     */
    @Override
    public ServiceOutcome<Boolean> synchronizeTeams(final FolioUser user, final Folio folio) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                // Runs before the per-team loop, so members of unlinked teams are gone before the
                // remaining links are processed.
                removeMembersOfUnlinkedExternalTeams(user, folio);
                if (folio.hasExternalTeams()) {
                    for (ExternalTeam externalTeam : folio.getExternalTeams()) {
                        synchronizeExternalTeam(user, folio, externalTeam);
                    }
                }
                return ok(true);
            }
        });
    }

    /**
     * Switches one position between user rates and its own wages, then returns that position as a
     * team entry.
     */
    @Override
    public ServiceOutcome<TeamEntry> updateUserRatesMode(final FolioUser user, final Folio folio,
                                                         final Long positionId, final Boolean applyUserRates) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<TeamEntry>>() {
            @Override
            public ServiceOutcome<TeamEntry> execute() throws Exception {
                // A null flag counts as false, so a request without the flag turns user rates off
                // for an assigned position that had them on.
                final boolean doApplyUserRates = Boolean.TRUE.equals(applyUserRates);
                Position position = positionDao.load(folio, positionId);
                // Writes only when the mode actually changes and the position is assigned;
                // unassigned positions keep their mode but are still returned. Example: an
                // assigned position applying user rates, with applyUserRates false, is set to
                // false and replaced by the update result.
                if (position.isApplyingUserRates() != doApplyUserRates && position.isAssigned()) {
                    position.setApplyUserRates(doApplyUserRates);
                    position = positionDao.update(user, folio, position);
                }
                TeamEntry teamEntry = teamFactory.buildTeamEntryWithResourceLoad(user, folio,
                        new Expenditures(ACTUAL).addExpenditures(position), folio.getPeriod(), getTeamRoles(user));
                return ok(teamEntry);
            }
        });
    }

    /**
     * Copies a member's wages into user rates for that member. Returns true only when rates were
     * actually added.
     */
    @Override
    public ServiceOutcome<Boolean> pushWagesToUserRates(final FolioUser user, final Folio folio, final Long positionId) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                // The rate-management check runs inside the command, after the access check, and
                // its errors are returned as they are.
                ErrorCollection errorCollection = assertUserCanManageRates(user);
                if (errorCollection.hasAnyErrors()) {
                    return from(errorCollection, null);
                }

                Position position = positionDao.load(folio, positionId);

                // A missing position, or a member key that the user repository doesn't know, gives
                // false without any change.
                if (position != null && userRepository.getUserByKey(position.getMember()) != null) {
                    ServiceOutcome<Boolean> hasUserRatesOutcome = rateService.hasRates(Rate.LinkType.USER, position.getMember());
                    if (!hasUserRatesOutcome.isValid()) {
                        return from(hasUserRatesOutcome.getErrorCollection(), null);
                    } else if (hasUserRatesOutcome.getReturnedValue()) {
                        return ok(false);
                    } else {
                        // Each wage becomes one user rate. The loop stops at the first failure and
                        // returns its errors; rates added before that failure are not removed
                        // here.
                        for (Wage wage : position.getWages()) {
                            ServiceOutcome<Rate> rateServiceOutcome = rateService.addRate(user, wage.toRate(folio, position.getMember()));
                            if (!rateServiceOutcome.isValid()) {
                                errorCollection.addErrorCollection(rateServiceOutcome.getErrorCollection());
                                return from(errorCollection, null);
                            }
                        }
                        return ok(true);
                    }
                }
                return ok(false);
            }
        });
    }

    /**
     * Deletes members whose external team still exists but is no longer linked to this folio. It
     * works on the raw member list and deletes through expenseService, one position at a time.
     */
    private void removeMembersOfUnlinkedExternalTeams(FolioUser user, Folio folio) {
        List<Position> teamMembers = positionDao.getRawTeamMembers(folio);
        for (Position teamMember : teamMembers) {
            if (teamMember.hasExistingExternalTeam() && !folio.isLinkedToTeamOf(teamMember)) {
                expenseService.deletePosition(user, folio, teamMember.getId());
            }
        }
    }

    /**
     * Collects the folio's ACTUAL positions, or only those assigned and allocated on a reference
     * date when allocatedOnly is set. An invalid period returns an empty collection without
     * synchronizing.
     */
    private Expenditures getTeamMembers(FolioUser user, Folio folio, Period evaluationPeriod, boolean allocatedOnly) {
        Expenditures members = new Expenditures(ACTUAL);
        if (evaluationPeriod.isValid()) {
            // Reference date: the folio start while today is before it; otherwise the earlier of
            // the last active date and today. Example: for a folio whose last active date lies
            // before today, that date is used; for a running folio it is today.
            LocalDate forDate = TimeUtils.today().compareTo(folio.getStartDate()) < 0 ? folio.getStartDate() : DateUtils.earliest(folio.getLastActiveDate(), TimeUtils.today());
            // Synchronizes through the public method, so the access helper runs again, and the
            // outcome is ignored. Positions are read only after this call, so members added or
            // deleted by it are reflected.
            synchronizeTeams(user, folio);
            List<Position> positions = positionDao.getPositions(folio, ACTUAL);
            members.addExpenditures((allocatedOnly ? retrieveAllocatedPositionsOn(positions, forDate, folio) : positions));
        }
        return members;
    }

    /**
     * Lists everyone who logged work in the folio for the given type. Users with a matching folio
     * position are wrapped as in-team participants with their hours; all others become not-in-team
     * participants. Members who logged nothing are not part of the result.
     */
    @Override
    public ServiceOutcome<TeamEntry> getJIRALoggedWork(final FolioUser user, final Folio folio, final ExpenditureCollectionType type) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<TeamEntry>>() {
            @Override
            public ServiceOutcome<TeamEntry> execute() throws Exception {
                // Users outside the team get a role code that depends on the collection type:
                // ACTUAL gives the actual code, and any other type gives the revenue code.
                Integer notTeamMemberRole = type == ACTUAL ? JIRAParticipant.ACTUAL_NOT_IN_TEAM : JIRAParticipant.REVENUE_NOT_IN_TEAM;

                Map<String, WorkedHours> usersEffort = cachedWorkedHours.getWorkedHoursByUsers(folio, type);
                List<Position> folioMembers = positionDao.getPositions(folio, type);
                ArrayList<Position> teamMembers = Lists.newArrayList();
                ArrayList<Position> potentialMembers = Lists.newArrayList();
                for (Map.Entry<String, WorkedHours> entry : usersEffort.entrySet()) {
                    String userKey = entry.getKey();
                    WorkedHours workedHours = entry.getValue();

                    boolean memberAdded = false;
                    // Linear search per user. The first position with the same member key wins, so
                    // when one member has two positions only the first one gets the hours.
                    for (Position aMember : folioMembers) {
                        if (aMember.getMember().equals(userKey)) {
                            teamMembers.add(JIRAParticipant.inTeam(folio, aMember, workedHours));
                            memberAdded = true;
                            break;
                        }
                    }
                    if (!memberAdded) {
                        potentialMembers.add(JIRAParticipant.notInTeam(folio, notTeamMemberRole, userKey, usersEffort.get(userKey)));
                    }
                }

                TeamEntry teamEntry = teamFactory.buildTeamEntry(user, folio,
                        new Expenditures(type).addExpenditures(teamMembers).addExpenditures(potentialMembers),
                        folio.getEvaluationPeriod(), getTeamRoles(user));
                return ok(teamEntry);
            }
        });
    }

    /**
     * Works like getJIRALoggedWork, but returns only the users who logged work without having a
     * position of that type in the folio.
     */
    @Override
    public ServiceOutcome<TeamEntry> getJIRAParticipantLoggedWork(final FolioUser user, final Folio folio, final ExpenditureCollectionType type) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<TeamEntry>>() {
            @Override
            public ServiceOutcome<TeamEntry> execute() throws Exception {
                Integer notTeamMemberRole = type == ACTUAL ? JIRAParticipant.ACTUAL_NOT_IN_TEAM : JIRAParticipant.REVENUE_NOT_IN_TEAM;

                Map<String, WorkedHours> usersEffort = cachedWorkedHours.getWorkedHoursByUsers(folio, type);
                List<Position> folioMembers = positionDao.getPositions(folio, type);
                ArrayList<Position> participants = Lists.newArrayList();
                for (Map.Entry<String, WorkedHours> entry : usersEffort.entrySet()) {
                    String userKey = entry.getKey();
                    WorkedHours workedHours = entry.getValue();

                    boolean isMember = false;
                    for (Position aMember : folioMembers) {
                        if (aMember.getMember().equals(userKey)) {
                            isMember = true;
                            break;
                        }
                    }
                    if (!isMember) {
                        participants.add(JIRAParticipant.notInTeam(folio, notTeamMemberRole, userKey, workedHours));
                    }
                }

                TeamEntry teamEntry = teamFactory.buildTeamEntry(user, folio,
                        new Expenditures(type).addExpenditures(participants),
                        folio.getEvaluationPeriod(), getTeamRoles(user));
                return ok(teamEntry);
            }
        });
    }

    /**
     * The head count comes directly from positionDao.countTeamMembers, with no synchronization
     * first.
     */
    @Override
    public ServiceOutcome<CountEntry> getHeadCount(final FolioUser user, final Folio folio) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<CountEntry>>() {
            @Override
            public ServiceOutcome<CountEntry> execute() throws Exception {
                CountEntry countEntry = CountEntry.of(positionDao.countTeamMembers(folio));
                return ok(countEntry);
            }
        });
    }

    /**
     * Counts users who logged work for the type but have no position of that type in the folio.
     * Example: five users logged hours and three of them have positions, so the count goes from 5
     * down to 2.
     */
    @Override
    public ServiceOutcome<CountEntry> getContributorCount(final FolioUser user, final Folio folio, final ExpenditureCollectionType type) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<CountEntry>>() {
            @Override
            public ServiceOutcome<CountEntry> execute() throws Exception {
                List<Position> folioMembers = positionDao.getPositions(folio, type);
                Set<String> userKeys = cachedWorkedHours.getWorkedHoursByUsers(folio, type).keySet();
                int count = userKeys.size();
                // Each key decrements the count at most once because of the break. The loop stops
                // as soon as the count reaches zero, so the result never goes below zero.
                for (Iterator<String> iterator = userKeys.iterator(); count > 0 && iterator.hasNext(); ) {
                    String userKey = iterator.next();
                    for (Position aMember : folioMembers) {
                        if (aMember.getMember().equals(userKey)) {
                            count--;
                            break;
                        }
                    }
                }

                CountEntry countEntry = CountEntry.of(count);
                return ok(countEntry);
            }
        });
    }

    /**
     * Counts inactive positions: assigned ones that are not allocated on the reference date, plus
     * unassigned ones.
     */
    @Override
    public ServiceOutcome<CountEntry> getInactiveCount(final FolioUser user, final Folio folio, final ExpenditureCollectionType type) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<CountEntry>>() {
            @Override
            public ServiceOutcome<CountEntry> execute() throws Exception {
                List<Position> positions = positionDao.getPositions(folio, ACTUAL);
                // Uses the same reference date rule as getTeamMembers. Example: two assigned
                // members without an allocation on that date and one unassigned position give 3.
                LocalDate forDate = TimeUtils.today().compareTo(folio.getStartDate()) < 0 ? folio.getStartDate() : DateUtils.earliest(folio.getLastActiveDate(), TimeUtils.today());
                int count = retrieveUnAllocatedPositionsOn(positions, forDate, folio).size();
                count += retrieveUnassignedPositions(positions).size();
                CountEntry countEntry = CountEntry.of(count);
                return ok(countEntry);
            }
        });
    }

    @Override
    public ServiceOutcome<BooleanEntry> isATeamMember(Folio folio, String member) {
        // The member key "unassigned" never counts as a member. Any other key counts when
        // positionDao finds a position for it in the folio.
        return ok(new BooleanEntry(!member.equals("unassigned") && positionDao.getMember(folio, member) != null));
    }

    /**
     * Copies the source folio's team into the destination folio. The outer helper covers the
     * destination with update permission; the source is loaded inside it and wrapped in the edit
     * permission helper, so the copy sits inside both.
     */
    @Override
    public ServiceOutcome<TeamEntry> mergeTeams(final FolioUser user, final Folio destinationFolio, final MergeEntry entry) {
        return doWithUserWithFolioUpdatePermission(user, destinationFolio, new CommandWithReturn<ServiceOutcome<TeamEntry>>() {
            @Override
            public ServiceOutcome<TeamEntry> execute() throws Exception {
                final Folio sourceFolio = folioDao.load(entry.folioId);
                return doWithUserWithFolioEditPermission(user,
                        sourceFolio, new CommandWithReturn<ServiceOutcome<TeamEntry>>() {
                    @Override
                    public ServiceOutcome<TeamEntry> execute() throws Exception {
                        List<Position> positionsToAdd = newArrayList();
                        List<Position> currentMembers = positionDao.getTeamMembers(destinationFolio);
                        for (Position candidate : positionDao.getTeamMembers(sourceFolio)) {
                            // Only assigned source members are copied, and only when their member
                            // key is not already in the destination.
                            if (candidate.isAssigned() && !Iterables.any(currentMembers, PositionPredicates.hasSameMemberAs(candidate))) {
                                // An external member whose team isn't linked to the destination is
                                // copied and then unlinked. The source position object stays
                                // unchanged, and the new member arrives as a plain member.
                                if (candidate.isExternal() && !destinationFolio.isLinkedToTeamOf(candidate)) {
                                    candidate = candidate.copy();
                                    candidate.unlink();
                                }
                                positionsToAdd.add(candidate);
                            }
                        }
                        // Copying runs as user.sudo(). Whether worked hours and attachments are
                        // copied comes from the merge entry, and the two null arguments are passed
                        // through unchanged.
                        ServiceOutcome<List<Position>> listServiceOutcome = expenseService.copyPositions(user.sudo(), sourceFolio,
                                destinationFolio, positionsToAdd, null, null, entry.workedHours, entry.attachments);
                        if (!listServiceOutcome.isValid()) {
                            return from(listServiceOutcome.getErrorCollection(), null);
                        }
                        List<Position> addedPositions = listServiceOutcome.getReturnedValue();

                        // The reply lists only the newly added positions, not the whole
                        // destination team.
                        return ok(teamFactory.buildTeamEntryWithResourceLoad(user, destinationFolio,
                                new Expenditures(ACTUAL).addExpenditures(addedPositions), destinationFolio.getPeriod(), getTeamRoles(user)));
                    }
                });
            }
        });
    }

    /**
     * Applies the access helper here, then addMember applies the folio update helper and does the
     * work. The reply is a team entry holding just the new member.
     */
    @Override
    public ServiceOutcome<TeamEntry> addTeamMember(final FolioUser user, final Folio folio, final PositionEditEntry entry) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<TeamEntry>>() {
            @Override
            public ServiceOutcome<TeamEntry> execute() throws Exception {
                ServiceOutcome<Position> positionServiceOutcome = addMember(user, folio, entry);
                if (!positionServiceOutcome.isValid()) {
                    return from(positionServiceOutcome.getErrorCollection(), null);
                }
                Position position = positionServiceOutcome.getReturnedValue();

                TeamEntry teamEntry = teamFactory.buildTeamEntryWithResourceLoad(user, folio,
                        new Expenditures(ACTUAL).addExpenditures(newArrayList(position)),
                        folio.getPeriod(), getTeamRoles(user));
                return ok(teamEntry);
            }
        });
    }

    /**
     * Creates a team member from an edit entry. It validates the entry, persists the position and
     * its work schedule, then stores wages and allocations, custom field values and worked hours.
     * Each failing step returns its errors at once; steps completed before it are not undone here.
     */
    @Override
    public ServiceOutcome<Position> addMember(final FolioUser user, final Folio folio, final PositionEditEntry entry) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<Position>>() {
            @Override
            public ServiceOutcome<Position> execute() throws Exception {
                ErrorCollection errorCollection = new SimpleErrorCollection();
                // A missing user-rates flag takes the folio's setting. This happens before
                // validation, so the validator sees the final value.
                if (entry.isApplyingUserRates == null) {
                    entry.isApplyingUserRates = folio.isApplyingUserRates();
                }
                errorCollection.addErrorCollection(expenseValidator.validateTeamMember(user, entry, folio));
                if (errorCollection.hasAnyErrors()) {
                    return from(errorCollection, null);
                }
                // The position name is taken from the member's display name, whatever name the
                // entry carried.
                entry.name = entry.getMember().displayName;
                // A member key the user repository doesn't know can't be synchronized with JIRA,
                // and the key is stored in lowercase, as updateMember also does for unknown keys.
                if (userRepository.getUserByKey(entry.getMember().userKey) == null) {
                    entry.isSynchedWithJIRA = false;
                    entry.getMember().userKey = StringUtils.lowerCase(entry.getMember().userKey);
                }
                // The work schedule is initialized right after persisting and before any
                // allocation or wage is added.
                Position position = positionDao.persist(user, expenditureFactory.createTeamMember(user, folio, entry));
                positionDao.initializeWorkSchedule(folio, position);
                // User-rates mode: the entry's wages are ignored. Allocations are added first,
                // default wages are created, and the stored wages are read back onto the position.
                if (entry.isApplyingUserRates()) {
                    ServiceOutcome<Boolean> addAllocationsOutcome =
                            allocationService.addAllocations(user, folio, position, entry.getAllocations());
                    if (!addAllocationsOutcome.isValid()) {
                        return from(addAllocationsOutcome.getErrorCollection(), null);
                    }
                    ServiceOutcome<List<Wage>> createDefaultWagesOutcome =
                            wageService.createDefaultWages(user, folio, position);
                    if (!createDefaultWagesOutcome.isValid()) {
                        return from(createDefaultWagesOutcome.getErrorCollection(), null);
                    }
                    ServiceOutcome<List<Wage>> wages = wageService.getWages(user, folio, position);
                    if (!wages.isValid()) {
                        return from(wages.getErrorCollection(), null);
                    }
                    position.setWages(wages.getReturnedValue());
                } else {
                    // Own-wages mode: each wage from the entry is stored and attached, then the
                    // allocations are added. A failing wage stops the method before the
                    // allocations are added.
                    for (WageEntry wageEntry : entry.getWages()) {
                        ServiceOutcome<Wage> wageServiceOutcome = wageService.addWage(user, folio, position, wageEntry);
                        if (!wageServiceOutcome.isValid()) {
                            return from(wageServiceOutcome.getErrorCollection(), null);
                        }
                        position.addWage(wageServiceOutcome.getReturnedValue());
                    }
                    ServiceOutcome<Boolean> addAllocationsOutcome =
                            allocationService.addAllocations(user, folio, position, entry.getAllocations());
                    if (!addAllocationsOutcome.isValid()) {
                        return from(addAllocationsOutcome.getErrorCollection(), null);
                    }
                }
                // Custom field values are written whichever branch ran above.
                customFieldDao.setCustomFieldValues(folio, position,
                        customFieldFactory.mapCustomFieldEntryToMap(user, entry.customFieldValues));
                // A position synchronized with JIRA gets its worked hours from the DAO. Otherwise
                // the worked hours from the entry are created, when there are any.
                if (position.isSynchedWithJIRA()) {
                    position.setWorkedHours(workedHoursDao.getWorkedHours(folio, position));
                } else if (!entry.getWorkedHours().isEmpty()) {
                    for (WorkedHoursEntry workedHoursEntry : entry.getWorkedHours()) {
                        // The reporter is overwritten with the acting user, so any reporter sent
                        // by the client is not kept.
                        workedHoursEntry.reporter = UserEntry.create(user);
                        ServiceOutcome<WorkedHours> createWorkedHoursOutcome =
                                workedHoursService.createWorkedHours(user, folio, position, workedHoursEntry);
                        if (!createWorkedHoursOutcome.isValid()) {
                            return from(createWorkedHoursOutcome.getErrorCollection(), null);
                        }
                    }
                }
                return ok(position);
            }
        });
    }

    /**
     * Works like addTeamMember but goes through updateMember; the reply holds only the updated
     * member.
     */
    @Override
    public ServiceOutcome<TeamEntry> updateTeamMember(final FolioUser user, final Folio folio, final PositionEditEntry entry) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<TeamEntry>>() {
            @Override
            public ServiceOutcome<TeamEntry> execute() throws Exception {
                ServiceOutcome<Position> positionServiceOutcome = updateMember(user, folio, entry);
                if (!positionServiceOutcome.isValid()) {
                    return from(positionServiceOutcome.getErrorCollection(), null);
                }
                Position member = positionServiceOutcome.getReturnedValue();
                TeamEntry teamEntry = teamFactory.buildTeamEntryWithResourceLoad(user, folio,
                        new Expenditures(ACTUAL).addExpenditures(newArrayList(member)),
                        folio.getPeriod(), getTeamRoles(user));
                return ok(teamEntry);
            }
        });
    }

    /**
     * Links a member to an external team member, or removes that link, and returns the member as a
     * team entry.
     */
    @Override
    public ServiceOutcome<TeamEntry> updateExternalTeamLinkOfTeamMember(final FolioUser user, final Folio folio, final PositionEditEntry entry, final boolean allocatedOnly) {
        return doWithUserWithFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<TeamEntry>>() {
            @Override
            public ServiceOutcome<TeamEntry> execute() throws Exception {
                Position teamMember = positionDao.load(folio, entry.id);

                // An entry without an external team gives a null id, which leads to unlinking
                // below.
                Integer externalTeamId = entry.externalTeam != null ? entry.externalTeam.teamId : null;
                Maybe<TempoTeamMember> externalTeamMember = externalTeamService.getExternalTeamMember(user, folio, externalTeamId, teamMember.getMember());
                // Unlinks the member when no id was given or when the member isn't found in that
                // external team.
                if (!externalTeamMember.isDefined() || externalTeamId == null) {
                    teamMember.unlink();
                } else {
                    Maybe<ExternalTeam> externalTeam = folio.getExternalTeam(externalTeamId);
                    // The external team must be linked to the folio. Otherwise a NOT_FOUND error
                    // is returned and nothing is written.
                    if (!externalTeam.isDefined()) {
                        return error(user.getI18n().getText("kt.folio.external.team.not.linked"), ErrorCollection.Reason.NOT_FOUND);
                    }
                    // The external member is turned into a position, with the default team role
                    // passed in. Its external member id and role are then copied onto the folio
                    // member.
                    Position externalTeamMemberAsPosition = externalTeamMember.get().asPosition(folio, externalTeam.get(), getTeamRoles(user).getDefaultTeamRole());
                    teamMember.setExternalTeamId(externalTeamId);
                    teamMember.setExternalTeamMemberId(externalTeamMemberAsPosition.getExternalTeamMemberId());
                    teamMember.setTeamRoleId(externalTeamMemberAsPosition.getTeamRoleId());
                    // The link ids are set before this call because synchronizeTeamMember only
                    // updates a folio position that is external and has the same external id as
                    // the external member.
                    synchronizeTeamMember(user, folio, externalTeamMemberAsPosition, teamMember);
                }
                // This update persists the link fields set above, after synchronization.
                teamMember = positionDao.update(user, folio, teamMember);

                // The filter flag is true only when allocatedOnly is set and the member is
                // allocated today. Example: allocatedOnly true with no allocation today gives
                // false, so the member is returned unfiltered instead of being dropped.
                TeamEntry teamEntry = getTeamEntry(user, folio, newArrayList(teamMember), allocatedOnly && teamMember.isAllocatedOn(TimeUtils.today(), folio));
                return ok(teamEntry);
            }
        });
    }

    /**
     * Same update path as updateTeamMember, but the reply is a budget entry for the ACTUAL
     * collection.
     */
    @Override
    public ServiceOutcome<BudgetEntry> updateTeamMemberFromActual(final FolioUser user, final Folio folio, final PositionEditEntry entry) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
            @Override
            public ServiceOutcome<BudgetEntry> execute() throws Exception {
                ServiceOutcome<Position> positionServiceOutcome = updateMember(user, folio, entry);
                if (!positionServiceOutcome.isValid()) {
                    return from(positionServiceOutcome.getErrorCollection(), null);
                }
                Position member = positionServiceOutcome.getReturnedValue();
                return ok(budgetFactory.buildEntry(user, folio,
                        new Expenditures(ACTUAL).addExpenditures(newArrayList(member)),
                        folio.getPeriod(), getTeamRoles(user)));
            }
        });
    }

    /**
     * Deletes the members listed in the team entry, which are grouped by role, and returns the
     * deleted ones as a team entry.
     */
    @Override
    public ServiceOutcome<TeamEntry> deleteMembers(final FolioUser user, final Folio folio, final TeamEntry team) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<TeamEntry>>() {
            @Override
            public ServiceOutcome<TeamEntry> execute() throws Exception {
                List<Position> deletedMembers = newArrayList();
                // A null role list deletes nothing and returns an entry built from an empty list.
                if (team.getTeamMemberRoles() != null) {
                    for (TeamMemberRoleEntry teamMemberRole : team.getTeamMemberRoles()) {
                        for (PositionEntry teamMember : teamMemberRole.getTeamMembers()) {
                            Position member = positionDao.load(folio, teamMember.id);
                            // External members are skipped unless hasAnExternalBrokenLink reports
                            // a broken link for them.
                            if (member.isExternal() && !member.hasAnExternalBrokenLink()) {
                                continue;
                            }
                            // Consulting positions of this member take over its workload and
                            // holiday schemes before the member is deleted.
                            resetSchemesOfAllConsultingPositionsForDeletedMember(user, folio, member);
                            expenseService.deletePosition(user, folio, member.getId());
                            deletedMembers.add(member);
                        }
                    }
                }
                // The entry is built from the positions as they were loaded before deletion, with
                // no allocation filter.
                TeamEntry teamEntry = getTeamEntry(user, folio, deletedMembers, false);
                return ok(teamEntry);
            }
        });
    }

    /**
     * Returns one member as a team entry, or a NOT_FOUND error when the position id doesn't
     * resolve in this folio.
     */
    @Override
    public ServiceOutcome<TeamEntry> getTeamMemberEntry(final FolioUser user, final Folio folio, final Long positionId) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<TeamEntry>>() {
            @Override
            public ServiceOutcome<TeamEntry> execute() throws Exception {
                Position position = positionDao.load(folio, positionId);
                if (position == null) {
                    return error("kt.folio.error.member.not.found", ErrorCollection.Reason.NOT_FOUND);
                }
                TeamEntry teamEntry = teamFactory.buildTeamEntryWithResourceLoad(user, folio,
                        new Expenditures(ACTUAL).addExpenditures(newArrayList(position)),
                        folio.getPeriod(), getTeamRoles(user));
                return ok(teamEntry);
            }
        });
    }

    /**
     * Adds an allocation through allocationService, then returns the position reloaded from
     * positionDao so the entry shows the new allocation.
     */
    @Override
    public ServiceOutcome<TeamEntry> addAllocation(final FolioUser user, final Folio folio, final Long positionId, final AllocationEntry entry) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<TeamEntry>>() {
            @Override
            public ServiceOutcome<TeamEntry> execute() throws Exception {
                ServiceOutcome<Boolean> booleanServiceOutcome = allocationService.addAllocation(user, folio, positionId, entry);
                if (!booleanServiceOutcome.isValid()) {
                    return from(booleanServiceOutcome.getErrorCollection(), null);
                }
                TeamEntry teamEntry = teamFactory.buildTeamEntryWithResourceLoad(user, folio,
                        new Expenditures(ACTUAL).addExpenditures(positionDao.reloadPosition(folio, positionId)),
                        folio.getPeriod(), getTeamRoles(user));
                return ok(teamEntry);
            }
        });
    }

    /**
     * Same shape as addAllocation, for changing an existing allocation.
     */
    @Override
    public ServiceOutcome<TeamEntry> updateAllocation(final FolioUser user, final Folio folio, final Long positionId, final AllocationEntry entry) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<TeamEntry>>() {
            @Override
            public ServiceOutcome<TeamEntry> execute() throws Exception {
                ServiceOutcome<Boolean> booleanServiceOutcome = allocationService.updateAllocation(user, folio, positionId, entry);
                if (!booleanServiceOutcome.isValid()) {
                    return from(booleanServiceOutcome.getErrorCollection(), null);
                }
                TeamEntry teamEntry = teamFactory.buildTeamEntryWithResourceLoad(user, folio,
                        new Expenditures(ACTUAL).addExpenditures(positionDao.reloadPosition(folio, positionId)),
                        folio.getPeriod(), getTeamRoles(user));
                return ok(teamEntry);
            }
        });
    }

    /**
     * The allocation is deleted by its own id; positionId only selects the position to reload for
     * the reply.
     */
    @Override
    public ServiceOutcome<TeamEntry> deleteAllocation(final FolioUser user, final Folio folio, final Long positionId, final Long allocationId) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<TeamEntry>>() {
            @Override
            public ServiceOutcome<TeamEntry> execute() throws Exception {
                ServiceOutcome<Boolean> booleanServiceOutcome = allocationService.deleteAllocation(user, folio, allocationId);
                if (!booleanServiceOutcome.isValid()) {
                    return from(booleanServiceOutcome.getErrorCollection(), null);
                }
                TeamEntry teamEntry = teamFactory.buildTeamEntryWithResourceLoad(user, folio,
                        new Expenditures(ACTUAL).addExpenditures(positionDao.reloadPosition(folio, positionId)),
                        folio.getPeriod(), getTeamRoles(user));
                return ok(teamEntry);
            }
        });
    }

    /**
     * Changes the team role of one member, or of every member holding a given role, and returns
     * the members that changed.
     */
    @Override
    public ServiceOutcome<TeamEntry> updateRole(final FolioUser user, final Folio folio, final PositionEditEntry request, final boolean allocatedOnly) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<TeamEntry>>() {
            @Override
            public ServiceOutcome<TeamEntry> execute() throws Exception {
                ErrorCollection errorCollection = new SimpleErrorCollection();
                // The target role is validated before any member is touched.
                errorCollection.addErrorCollection(expenseValidator.validateRole(user, request.teamRoleId));
                if (errorCollection.hasAnyErrors()) {
                    return from(errorCollection, null);
                }

                List<Position> members = newArrayList();
                if (request.id != null) {
                    Position member = positionDao.load(folio, request.id);
                    // External members are left alone in both modes and are not included in the
                    // reply.
                    if (!member.isExternal()) {
                        updateMemberRole(user, folio, member, request.teamRoleId);
                        members.add(member);
                    }
                } else { // update role for all members of the role
                    // Bulk mode starts from a list holding only the old role id.
                    List<Integer> roleIds = newArrayList(request.oldTeamRoleId);
                    TempoTeamRoles roles = getTeamRoles(user);
                    // For the default role, the list is handed to convertToSelectedRoles together
                    // with the role ids used by the folio's ACTUAL positions. That method may
                    // change the list before the query.
                    if (roles.isDefaultRole(request.oldTeamRoleId)) {
                        roles.convertToSelectedRoles(roleIds, positionDao.getTeamRoleIds(folio, ACTUAL));
                    }
                    for (Position member : positionDao.getPositionsByRoleIds(folio, roleIds, ACTUAL)) {
                        if (!member.isExternal()) {
                            updateMemberRole(user, folio, member, request.teamRoleId);
                            members.add(member);
                        }
                    }
                }
                // With allocatedOnly, the reply keeps only members that are assigned and allocated
                // today.
                TeamEntry teamEntry = getTeamEntry(user, folio, members, allocatedOnly);
                return ok(teamEntry);
            }
        });
    }

    /**
     * Sets the role, refreshes the wages from wageDao for positions applying user rates, then
     * persists. The position object passed in is changed in place, and the caller adds that same
     * object to the reply.
     */
    private void updateMemberRole(FolioUser user, Folio folio, Position position, Integer teamRoleId) {
        position.setTeamRoleId(teamRoleId);
        if (position.isApplyingUserRates()) {
            position.setWages(wageDao.getWages(folio, position));
        }
        positionDao.update(user, folio, position);
    }

    @Override
    public ServiceOutcome<TeamEntry> updateDescription(final FolioUser user, final Folio folio, final PositionEditEntry request) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<TeamEntry>>() {
            @Override
            public ServiceOutcome<TeamEntry> execute() throws Exception {
                Position member = positionDao.load(folio, request.id);
                member.setDescription(request.description);
                positionDao.update(user, folio, member);
                TeamEntry teamEntry = teamFactory.buildTeamEntryWithResourceLoad(user, folio,
                        new Expenditures(ACTUAL).addExpenditures(newArrayList(member)), folio.getPeriod(), getTeamRoles(user));
                return ok(teamEntry);
            }
        });
    }

    /**
     * Sets or clears the overtime rule id. Clearing it first merges the position's overtime effort
     * into its regular effort through workedHoursDao, then the position is updated.
     */
    @Override
    public ServiceOutcome<TeamEntry> updateOTRule(final FolioUser user, final Folio folio, final PositionEditEntry request) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<TeamEntry>>() {
            @Override
            public ServiceOutcome<TeamEntry> execute() throws Exception {
                Position member = positionDao.load(folio, request.id);
                member.setOTRuleId(request.otRule != null ? request.otRule.id : null);
                if (request.otRule == null) {
                    workedHoursDao.mergeEffortAndOtEffort(request.id);
                }
                member = positionDao.update(user, folio, member);
                TeamEntry teamEntry = teamFactory.buildTeamEntryWithResourceLoad(user, folio,
                        new Expenditures(ACTUAL).addExpenditures(newArrayList(member)), folio.getPeriod(), getTeamRoles(user));
                return ok(teamEntry);
            }
        });
    }

    /**
     * A null workload scheme in the request clears the scheme id.
     */
    @Override
    public ServiceOutcome<TeamEntry> updateWorkloadScheme(final FolioUser user, final Folio folio, final PositionEditEntry request) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<TeamEntry>>() {
            @Override
            public ServiceOutcome<TeamEntry> execute() throws Exception {
                Position member = positionDao.load(folio, request.id);
                member.setWorkloadSchemeId(request.workloadScheme != null ? request.workloadScheme.id : null);
                member = positionDao.update(user, folio, member);
                TeamEntry teamEntry = teamFactory.buildTeamEntryWithResourceLoad(user, folio,
                        new Expenditures(ACTUAL).addExpenditures(newArrayList(member)), folio.getPeriod(), getTeamRoles(user));
                return ok(teamEntry);
            }
        });
    }

    /**
     * A null holiday scheme in the request clears the scheme id.
     */
    @Override
    public ServiceOutcome<TeamEntry> updateHolidayScheme(final FolioUser user, final Folio folio, final PositionEditEntry request) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<TeamEntry>>() {
            @Override
            public ServiceOutcome<TeamEntry> execute() throws Exception {
                Position member = positionDao.load(folio, request.id);
                member.setHolidaySchemeId(request.holidayScheme != null ? request.holidayScheme.id : null);
                member = positionDao.update(user, folio, member);
                TeamEntry teamEntry = teamFactory.buildTeamEntryWithResourceLoad(user, folio,
                        new Expenditures(ACTUAL).addExpenditures(newArrayList(member)), folio.getPeriod(), getTeamRoles(user));
                return ok(teamEntry);
            }
        });
    }

    /**
     * Validates the single custom field value, converts it and writes it for the member. The
     * position itself is not updated; only the custom field store is.
     */
    @Override
    public ServiceOutcome<TeamEntry> updateCustomField(final FolioUser user, final Folio folio,
                                                       final Long memberId, final CustomFieldEntry request) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<TeamEntry>>() {
            @Override
            public ServiceOutcome<TeamEntry> execute() throws Exception {
                ErrorCollection errorCollection = new SimpleErrorCollection();
                errorCollection.addErrorCollection(expenseValidator.validateCustomFields(user, newArrayList(request)));
                if (errorCollection.hasAnyErrors()) {
                    return from(errorCollection, null);
                }

                Position member = positionDao.load(folio, memberId);
                customFieldDao.setCustomFieldValue(
                        folio, member, request.id,
                        customFieldFactory.convertCustomFieldValue(user, request));
                TeamEntry teamEntry = teamFactory.buildTeamEntryWithResourceLoad(user, folio,
                        new Expenditures(ACTUAL).addExpenditures(newArrayList(member)), folio.getPeriod(), getTeamRoles(user));
                return ok(teamEntry);
            }
        });
    }

    /**
     * Builds export rows for all ACTUAL positions. Each position gets its custom field values
     * loaded first, so the rows can include them.
     */
    @Override
    public ServiceOutcome<List<ExportRow>> getTeamExportData(final FolioUser user, final Folio folio) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<List<ExportRow>>>() {
            @Override
            public ServiceOutcome<List<ExportRow>> execute() throws Exception {
                List<ExportRow> rows = newArrayList();
                Expenditures positions = new Expenditures(ACTUAL);
                for (Position position : positionDao.getPositions(folio, ACTUAL)) {
                    position.setCustomFieldValues(customFieldDao.getCustomFieldValues(position));
                    positions.addExpenditures(position);
                }
                // With no positions the factory isn't called and the list stays empty.
                if (!positions.getExpenditures().isEmpty()) {
                    rows.addAll(expenditureFactory.buildExportPositionRow(user, folio, positions, getTeamRoles(user)));
                }

                return ok(rows);
            }
        });
    }

    /**
     * Replaces the folio's plan with one planned position per team member, based on each member's
     * capacity.
     */
    @Override
    public ServiceOutcome<BudgetEntry> createPlannedPositionsFromTeamCapacities(final FolioUser user, final Folio folio) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
            @Override
            public ServiceOutcome<BudgetEntry> execute() throws Exception {
                // Every existing BUDGET position is soft-deleted first, so each run replaces the
                // previous plan rather than adding to it.
                for (Position position : positionDao.getPositions(folio, BUDGET)) {
                    positionDao.softDelete(user, position);
                }
                // Uses all members, synchronized first, over the whole folio period.
                Expenditures teamMembers = getTeamMembers(user, folio, folio.getPeriod(), false);
                Expenditures plannedPositions = new Expenditures(BUDGET);
                for (Position teamMember : teamMembers.list(Position.class)) {
                    boolean isApplyingUserRates = teamMember.isApplyingUserRates();
                    // When the caller can't manage rates, a user-rate member is planned with
                    // default wages instead of its user rates.
                    if (isApplyingUserRates && !user.canManageRates()) {
                        List<Wage> defaultWages = userWageProvider.getDefaultWages(user, folio, teamMember);
                        teamMember = teamMember.withWages(defaultWages);
                    }
                    Position plannedPositionFromTeamMember = teamMember.asPlannedPosition(folio);
                    // The planned position is converted to an edit entry because
                    // expenseService.addPosition takes one.
                    PositionEditEntry positionEditEntry = com.pridedor.folio.web.rest.api.model.position.Position.fromModel(plannedPositionFromTeamMember).toEditEntry(user, folio, datePickerHelper, userFactory);

                    ServiceOutcome<Position> addPositionOutcome = expenseService.addPosition(user, folio, positionEditEntry);
                    if (!addPositionOutcome.isValid()) {
                        // The first failure ends the run. The soft-deletes, and any positions
                        // added before the failure, stay.
                        return from(addPositionOutcome.getErrorCollection(), null);
                    } else {
                        plannedPositions.addExpenditures((Expenditure) addPositionOutcome.getReturnedValue());
                    }
                }
                return ok(budgetFactory.buildEntry(user, folio, plannedPositions, folio.getPeriod(), getTeamRoles(user)));
            }
        });
    }

    /**
     * Replaces the plan with positions sized by each member's planned effort over the folio
     * period.
     */
    @Override
    public ServiceOutcome<BudgetEntry> createPlannedPositionsFromTeamPlannedEfforts(final FolioUser user, final Folio folio) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
            @Override
            public ServiceOutcome<BudgetEntry> execute() throws Exception {

                for (Position position : positionDao.getPositions(folio, BUDGET)) {
                    positionDao.softDelete(user, position);
                }
                Expenditures teamMembers = getTeamMembers(user, folio, folio.getPeriod(), false);

                // Planned allocations are read for all members at once, keyed by member key. A
                // failure returns its errors before any position is created, although the
                // soft-deletes above have already run.
                ServiceOutcome<Map<String, PlannedEffort>> plannedEffortsPerMember = planService.getPlannedAllocations(user, folio, Option.some(folio.getPeriod()), teamMembers.list(Position.class));
                if (!plannedEffortsPerMember.isValid()) {
                    return from(plannedEffortsPerMember.getErrorCollection());
                }

                Expenditures plannedPositions = new Expenditures(BUDGET);
                for (Position teamMember : teamMembers.list(Position.class)) {
                    PlannedEffort plannedEffortForTeamMember = plannedEffortsPerMember.getReturnedValue().get(teamMember.getMember());
                    // Hours are computed before the period check. An invalid hours outcome plans
                    // zero hours rather than failing.
                    ServiceOutcome<BigDecimal> plannedHours = planService.getPlannedEffort(user, plannedEffortForTeamMember, Option.some(folio.getPeriod()));
                    Maybe<Period> allocationPeriod = plannedEffortForTeamMember.getAllocationPeriodInFolioTimeFrame();
                    // Members without an allocation period inside the folio time frame get no
                    // planned position.
                    if (!allocationPeriod.isDefined()) {
                        continue;
                    }
                    // The position is sized by the planned hours and limited to the member's
                    // allocation period.
                    ServiceOutcome<Position> addPositionOutcome = asPlannedPosition(user, folio, teamMember, plannedHours.isValid() ? plannedHours.get() : BigDecimal.ZERO, allocationPeriod.get(), false);
                    if (!addPositionOutcome.isValid()) {
                        return from(addPositionOutcome.getErrorCollection(), null);
                    } else {
                        plannedPositions.addExpenditures((Expenditure) addPositionOutcome.getReturnedValue());
                    }
                }
                return ok(budgetFactory.buildEntry(user, folio, plannedPositions, folio.getPeriod(), getTeamRoles(user)));
            }
        });
    }

    /**
     * Replaces the plan with positions sized by the original estimates of the folio's issues, per
     * member.
     */
    @Override
    public ServiceOutcome<BudgetEntry> createPlannedPositionsBasedOnAssignations(final FolioUser user, final Folio folio) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<BudgetEntry>>() {
            @Override
            public ServiceOutcome<BudgetEntry> execute() throws Exception {

                for (Position position : positionDao.getPositions(folio, BUDGET)) {
                    positionDao.softDelete(user, position);
                }
                boolean unassignedAdded = false;
                // Issue statistics are read once, then looked up by member key.
                ScopeIssueStats stats = jiraService.getScopeIssueOriginalEstimatesStats(user, folio);
                Expenditures teamMembers = getTeamMembers(user, folio, folio.getPeriod(), false);
                Expenditures plannedPositions = new Expenditures(BUDGET);
                for (Position teamMember : teamMembers.list(Position.class)) {
                    if (teamMember.getMember().equals("unassigned")) { // the unassigned member is planned only once
                        if (unassignedAdded) {
                            continue;
                        }
                        unassignedAdded = true;
                    }
                    // Members with no statistics are skipped.
                    MemberIssueStats userStats = stats.getMemberIssueStats(teamMember.getMember());
                    if (userStats != null) {
                        BigDecimal estimate = userStats.getEstimate();
                        // The regular and capex estimates each give their own position, and only
                        // when above zero. Example: an estimate of 40 hours and a capex estimate
                        // of 16 give two positions, the second in the CAPEX category; 40 and 0
                        // give just one.
                        if (estimate.compareTo(BigDecimal.ZERO) > 0) {
                            ServiceOutcome<Position> addPositionOutcome = asPlannedPosition(user, folio, teamMember, estimate, folio.getPeriod(), false);
                            if (!addPositionOutcome.isValid()) {
                                return from(addPositionOutcome.getErrorCollection(), null);
                            } else {
                                plannedPositions.addExpenditures((Expenditure) addPositionOutcome.getReturnedValue());
                            }
                        }
                        BigDecimal capexEstimate = userStats.getCapexEstimate();
                        if (capexEstimate.compareTo(BigDecimal.ZERO) > 0) {
                            ServiceOutcome<Position> addPositionOutcome = asPlannedPosition(user, folio, teamMember, capexEstimate, folio.getPeriod(), true);
                            if (!addPositionOutcome.isValid()) {
                                return from(addPositionOutcome.getErrorCollection(), null);
                            } else {
                                plannedPositions.addExpenditures((Expenditure) addPositionOutcome.getReturnedValue());
                            }
                        }
                    }
                }
                return ok(budgetFactory.buildEntry(user, folio, plannedPositions, folio.getPeriod(), getTeamRoles(user)));
            }
        });
    }

    /**
     * Builds a planned position from a member with the given effort and period, converts it to an
     * edit entry, and sets the CAPEX category when asked. It then adds the position through
     * expenseService.
     */
    private ServiceOutcome<Position> asPlannedPosition(FolioUser user, Folio folio, Position teamMember, BigDecimal effort, Period period, boolean asCapex) {
        Position plannedPositionFromTeamMember = teamMember.asPlannedPosition(folio, effort, period);
        PositionEditEntry positionEditEntry = com.pridedor.folio.web.rest.api.model.position.Position.fromModel(plannedPositionFromTeamMember).toEditEntry(user, folio, datePickerHelper, userFactory);
        if (asCapex) {
            positionEditEntry.category = LocalizedEnumEntry.create(ExpenseCategory.CAPEX.name());
        }
        return expenseService.addPosition(user, folio, positionEditEntry);
    }

    /**
     * Returns the member's capacity in hours over the folio's future evaluation period, minus the
     * effort already planned for that span.
     */
    @Override
    public ServiceOutcome<BigDecimal> getRemainingPlanCapacity(final FolioUser user, final Folio folio, final String userName) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<BigDecimal>>() {
            @Override
            public ServiceOutcome<BigDecimal> execute() throws Exception {
                // Without a future evaluation period the result is zero.
                Maybe<Period> periodUntilEndOfFolio = folio.getFutureEvaluationPeriod();
                if (!periodUntilEndOfFolio.isDefined()) {
                    return ok(BigDecimal.ZERO);
                }

                TempoUser teamMemberUser = userRepository.getUserByNameEvenWhenUnknown(userName);
                // The name is resolved to a user even when that user is unknown, and the member is
                // looked up by the user's key.
                Position member = positionDao.getMember(folio, teamMemberUser != null ? teamMemberUser.getKey() : "", true);

                ServiceOutcome<BigDecimal> plannedEffortUntilEndOfFolio = planService.getPlannedEffort(user,
                        folio,
                        folio.getFutureEvaluationPeriod(),
                        member);
                if (!plannedEffortUntilEndOfFolio.isValid()) {
                    return from(plannedEffortUntilEndOfFolio.getErrorCollection());
                }
                BigDecimal plannedCapacityInHoursUntilFolioEnd =
                        member.getCapacity(
                                folio.getFutureEvaluationPeriod().get(),
                                folio)
                                .inHours();
                // Example: 120 capacity hours and 80 planned hours give 40. Planning 130 hours
                // gives -10, so the value is negative when the member is overplanned.
                return ok(plannedCapacityInHoursUntilFolioEnd.subtract(plannedEffortUntilEndOfFolio.get()));
            }
        });
    }

    /**
     * Moves the planned allocations of every ACTUAL member after the folio start has changed,
     * given the previous start date.
     */
    @Override
    public ServiceOutcome<Boolean> reschedulePlannedEfforts(final FolioUser user, final Folio folio, final LocalDate originalStartDate) {
        return doWithUserWithFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                List<Position> teamMembers = positionDao.getPositions(folio, ACTUAL);
                ErrorCollection errors = new SimpleErrorCollection();
                for (Position teamMember : teamMembers) {
                    ServiceOutcome<Boolean> outcome =
                            planService.reschedulePlannedAllocations(user, folio, originalStartDate, teamMember);
                    // Errors are collected and the loop continues, so one failing member doesn't
                    // stop the others. Any error makes the outcome false and carries all the
                    // errors.
                    errors.addErrorCollection(outcome.getErrorCollection());
                }
                return errors.hasAnyErrors()
                        ? from(errors, false)
                        : ok(true);
            }
        });
    }

    /**
     * Builds a team entry for the given positions over the folio period. With allocatedOnly it
     * keeps only positions that are assigned and allocated today.
     */
    private TeamEntry getTeamEntry(FolioUser user, Folio folio, List<Position> members, boolean allocatedOnly) {
        members = allocatedOnly
                ? retrieveAllocatedPositionsOn(members, TimeUtils.today(), folio)
                : members;
        return teamFactory.buildTeamEntryWithResourceLoad(user, folio,
                new Expenditures(ACTUAL).addExpenditures(members), folio.getPeriod(), getTeamRoles(user));
    }

    /**
     * Applies an edit entry to a stored position and updates its planned allocations. Both the
     * update endpoints and external team synchronization use it.
     */
    private ServiceOutcome<Position> updateMember(final FolioUser user, final Folio folio, final PositionEditEntry entry) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<Position>>() {
            @Override
            public ServiceOutcome<Position> execute() throws Exception {
                Position position = positionDao.load(folio, entry.id);
                // A copy of the position from before the changes is kept, so planService can
                // compare the old and new position when it updates planned allocations.
                final Position originalPosition = position.copy();
                // Validation sees the stored position and the entry before any field is changed.
                ErrorCollection errorCollection = expenseValidator.validateTeamMember(user, position, entry, folio);
                if (errorCollection.hasAnyErrors()) {
                    return from(errorCollection, null);
                }
                if (userRepository.getUserByKey(entry.getMember().userKey) == null) {
                    entry.getMember().userKey = StringUtils.lowerCase(entry.getMember().userKey);
                }
                position.setMember(entry.getMember().userKey);
                position.setName(entry.getMember().displayName);
                position.setDescription(entry.description);
                // The type field mirrors the team role id as text.
                position.setType(String.valueOf(entry.teamRoleId));
                position.setWorkloadSchemeId(entry.workloadScheme != null ? entry.workloadScheme.id : null);
                position.setHolidaySchemeId(entry.holidayScheme != null ? entry.holidayScheme.id : null);
                position.setExternalTeamId(entry.externalTeam != null ? entry.externalTeam.teamId : null);
                position.setExternalTeamMemberId(entry.externalTeamMemberId);
                position.setTeamRoleId(entry.teamRoleId);
                position.setOTRuleId(entry.otRule != null ? entry.otRule.id : null);
                // Without an overtime rule, the position's overtime effort is merged into regular
                // effort, as updateOTRule does. This happens before the position is updated.
                if (entry.otRule == null) {
                    workedHoursDao.mergeEffortAndOtEffort(entry.id);
                }
                position.setCustomFieldValues(customFieldFactory.mapCustomFieldEntryToMap(user, entry.customFieldValues));
                // The sync and user-rates flags change only when the entry sends them, and both
                // end up false for an entry that is not assigned.
                if (entry.isSynchedWithJIRA != null) {
                    position.setSynchedWithJIRA(entry.isSynchedWithJIRA() && entry.assigned());
                }
                if (entry.isApplyingUserRates != null) {
                    position.setApplyUserRates(entry.isApplyingUserRates() && entry.assigned());
                }
                ServiceOutcomeImpl<Position> updatePositionOutcome = ok(positionDao.update(user, folio, position));
                if (!updatePositionOutcome.isValid()) {
                    return updatePositionOutcome;
                }

                // Planning is updated after the position, using the copy taken before the changes
                // and the changed position.
                ServiceOutcome<Boolean> updatePlannedAllocationsOutcome = planService.updatePlannedAllocations(user, folio, originalPosition, position);
                if (!updatePlannedAllocationsOutcome.isValid()) {
                    // A planning failure returns its errors together with the position that has
                    // already been updated.
                    return from(updatePlannedAllocationsOutcome.getErrorCollection(), position);
                }
                return updatePositionOutcome;
            }
        });
    }

    /**
     * Keeps positions that are assigned and allocated on the date. Unassigned positions are
     * dropped even when they are allocated.
     */
    private List<Position> retrieveAllocatedPositionsOn(List<Position> allPositions, LocalDate date, Folio folio) {
        List<Position> allocatedPositions = newArrayList();
        for (Position position : allPositions) {
            if (position.isAssigned() && position.isAllocatedOn(date, folio)) {
                allocatedPositions.add(position);
            }
        }
        return allocatedPositions;
    }

    /**
     * Keeps assigned positions that are not allocated on the date. Unassigned positions are left
     * to retrieveUnassignedPositions, so the two lists never overlap.
     */
    private List<Position> retrieveUnAllocatedPositionsOn(List<Position> allPositions, LocalDate date, Folio folio) {
        List<Position> allocatedPositions = newArrayList();
        for (Position position : allPositions) {
            if (position.isAssigned() && !position.isAllocatedOn(date, folio)) {
                allocatedPositions.add(position);
            }
        }
        return allocatedPositions;
    }

    /**
     * Keeps the positions that are not assigned, whatever their allocations.
     */
    private List<Position> retrieveUnassignedPositions(List<Position> allPositions) {
        List<Position> unassignedPositions = newArrayList();
        for (Position position : allPositions) {
            if (!position.isAssigned()) {
                unassignedPositions.add(position);
            }
        }
        return unassignedPositions;
    }

    /**
     * Copies the deleted member's workload and holiday scheme ids onto every consulting position
     * for that member in the folio, updating each one.
     */
    private void resetSchemesOfAllConsultingPositionsForDeletedMember(FolioUser user, Folio folio, Position member) {
        for (Position consulting : positionDao.getConsultingForMember(folio.getId(), member.getMember())) {
            consulting.setWorkloadSchemeId(member.getWorkloadSchemeId());
            consulting.setHolidaySchemeId(member.getHolidaySchemeId());
            positionDao.update(user, folio, consulting);
        }
    }

    private void synchronizeExternalTeam(FolioUser user, Folio folio, ExternalTeam externalTeam) {
        // The system user does the import. The browse check below uses the calling user.
        FolioUser systemUser = FolioUser.systemUser(user.getI18n());
        if (!externalTeamService.canBrowseTeam(user, externalTeam.getExternalTeamId())) {
            // the current user may not browse the external team, so its members are left as they are
            return;
        }

        // Folio members are read once and used both for matching and for marking.
        List<Position> folioTeamMembers = positionDao.getTeamMembers(folio);
        // For a team that no longer exists, its members get the deleted team and member markers,
        // then the team is unlinked from the folio and nothing is imported.
        if (!externalTeamService.isExistingTeam(externalTeam.getExternalTeamId())) {
            markMembersOfDeletedTeam(user, folio, externalTeam, folioTeamMembers);
            externalTeamService.unLinkTeam(user, folio, externalTeam.getId());
            return;
        }

        // Each imported position is matched to a folio member by member key. A null match makes
        // synchronizeTeamMember add the member.
        List<Position> tempoTeamMembers = externalTeamService.importTeamAsPositions(systemUser, folio, externalTeam);
        for (Position tempoTeamPosition : tempoTeamMembers) {
            Position matchingFolioPosition = Iterables.find(folioTeamMembers, PositionPredicates.hasSameMemberAs(tempoTeamPosition), null);
            synchronizeTeamMember(user, folio, tempoTeamPosition, matchingFolioPosition);
        }

        // Runs after the loop with the member list read before it. Members added in this run are
        // not in that list, so they aren't checked.
        markDeletedMembersOfExternalTeam(user, folio, externalTeam, folioTeamMembers, tempoTeamMembers);
    }

    /**
     * Applies one external team member to the folio. It adds the member, leaves an unrelated folio
     * member alone, or updates the linked member and its allocations.
     */
    private void synchronizeTeamMember(FolioUser user, Folio folio, Position tempoTeamPosition, Position matchingFolioPosition) {

        if (folio.isClosed()) {
            // members of a closed folio are not synchronized
            return;
        }

        // All writes in this method run as the system user.
        FolioUser systemUser = FolioUser.systemUser(user.getI18n());
        // Converted to an edit entry because addMember and updateTeamMember take one.
        PositionEditEntry tempoTeamPositionEditEntry =
                com.pridedor.folio.web.rest.api.model.position.Position.fromModel(tempoTeamPosition).toEditEntry(systemUser, folio, datePickerHelper, userFactory);
        if (matchingFolioPosition == null) {
            // Goes through addMember, so the new member is validated and gets wages, allocations,
            // custom fields and worked hours as addMember handles them.
            addMember(systemUser, folio, tempoTeamPositionEditEntry);
        } else if (!matchingFolioPosition.isExternal() || !matchingFolioPosition.hasSameExternalId(tempoTeamPosition)) {
            // do nothing - the matching folio member is not linked to this external team member
        } else {
            // Starts from the folio member's own data, so any field not copied below keeps the
            // folio member's value.
            PositionEditEntry folioTeamPositionEditEntry =
                    com.pridedor.folio.web.rest.api.model.position.Position.fromModel(matchingFolioPosition).toEditEntry(systemUser, folio, datePickerHelper, userFactory);

            // take the external team member's data (worked hours stay as they are)
            folioTeamPositionEditEntry.setAllocations(tempoTeamPositionEditEntry.getAllocations());
            folioTeamPositionEditEntry.type = tempoTeamPositionEditEntry.type;
            folioTeamPositionEditEntry.teamRoleId = tempoTeamPositionEditEntry.teamRoleId;
            folioTeamPositionEditEntry.name = tempoTeamPositionEditEntry.name;
            folioTeamPositionEditEntry.setMember(tempoTeamPositionEditEntry.getMember());
            folioTeamPositionEditEntry.reporter = tempoTeamPositionEditEntry.reporter;
            folioTeamPositionEditEntry.holidayScheme = tempoTeamPositionEditEntry.holidayScheme;
            folioTeamPositionEditEntry.workloadScheme = tempoTeamPositionEditEntry.workloadScheme;

            // the first wage must not start after the first allocation
            makeSurePositionHasWageAtAllocationStart(user, tempoTeamPosition, matchingFolioPosition, folioTeamPositionEditEntry);

            // The member is updated only when the role, name, member, reporter or schemes differ.
            // A change that affects only allocations skips this update and is handled by
            // replaceAllocations below.
            if (hasSynchronizationChanges(matchingFolioPosition, tempoTeamPosition)) {
                updateTeamMember(systemUser, folio, folioTeamPositionEditEntry);
            }

            // replace the allocations when they differ from the external team member's
            if (!tempoTeamPosition.hasSameAllocationsAs(matchingFolioPosition)) {
                // Replaces the folio member's allocations with the ones taken from the external
                // member.
                allocationService.replaceAllocations(systemUser, folio, matchingFolioPosition, folioTeamPositionEditEntry.getAllocations());
            }
        }
    }

    /**
     * Compares the fields copied during synchronization, except allocations. Nullable ids are
     * compared with ObjectUtils.equals; name, member and reporter are compared with equals on the
     * folio position. Example: if only the holiday scheme id differs, the result is true.
     */
    private boolean hasSynchronizationChanges(Position originalPosition, Position tempoTeamPosition) {
        return !ObjectUtils.equals(originalPosition.getTeamRoleId(), tempoTeamPosition.getTeamRoleId()) ||
                !originalPosition.getName().equals(tempoTeamPosition.getName()) ||
                !originalPosition.getMember().equals(tempoTeamPosition.getMember()) ||
                !originalPosition.getReporter().equals(tempoTeamPosition.getReporter()) ||
                !ObjectUtils.equals(originalPosition.getHolidaySchemeId(), tempoTeamPosition.getHolidaySchemeId()) ||
                !ObjectUtils.equals(originalPosition.getWorkloadSchemeId(), tempoTeamPosition.getWorkloadSchemeId());
    }

    /**
     * Moves the folio member's first wage back to the start of the external member's first
     * allocation when the wage starts later. Example: a wage starting on the 10th and an
     * allocation starting on the 1st of the same month move the wage start to the 1st. A wage
     * starting on or before the 1st is left alone.
     */
    private void makeSurePositionHasWageAtAllocationStart(FolioUser user, Position tempoTeamPosition, Position matchingFolioPosition, PositionEditEntry folioTeamPositionEditEntry) {
        Maybe<Allocation> firstAllocation = tempoTeamPosition.getFirstAllocation();
        Wage firstWage = matchingFolioPosition.getFirstWage();
        if (firstAllocation.isDefined() && firstWage.getStartDate().isAfter(firstAllocation.get().getStartDate())) {
            // A persisted wage is also updated in storage through the first wage entry of the edit
            // entry, with the date formatted by datePickerHelper.
            if (!firstWage.isTransient()) {
                // modify persisted wage
                WageEntry firstWageEntry = folioTeamPositionEditEntry.getWages().get(0);
                firstWageEntry.startDate = datePickerHelper.parseDateToString(firstAllocation.get().getStartDate());
                wageService.updateWage(user, firstWageEntry.id, firstWageEntry);
            }
            // The in-memory wage is moved in both cases, whether it is persisted or transient.
            firstWage.setStartDate(firstAllocation.get().getStartDate());
        }
    }

    /**
     * Marks the folio members of this external team whose external id is missing from the imported
     * members. They are marked, not deleted.
     */
    private void markDeletedMembersOfExternalTeam(FolioUser user, Folio folio, ExternalTeam externalTeam, List<Position> folioTeam, List<Position> tempoTeam) {
        for (Position folioPosition : folioTeam) {
            if (folioPosition.isFromTeam(externalTeam.getExternalTeamId())) {
                Position matchingTempoPosition = Iterables.find(tempoTeam, PositionPredicates.hasSameExternalIdAs(folioPosition), null);
                if (matchingTempoPosition == null) {
                    markDeletedExternalTeamMember(user, folio, folioPosition);
                }
            }
        }
    }

    /**
     * Sets the deleted-member marker on the external member id and persists it; the team id is
     * kept.
     */
    private void markDeletedExternalTeamMember(FolioUser user, Folio folio, Position folioPosition) {
        folioPosition.setExternalTeamMemberId(Position.DELETED_EXTERNAL_TEAM_MEMBER_ID);
        positionDao.update(user, folio, folioPosition);
    }

    /**
     * For a team that no longer exists, marks each of its folio members.
     */
    private void markMembersOfDeletedTeam(FolioUser user, Folio folio, ExternalTeam deletedTeam, List<Position> folioTeam) {
        for (Position folioTeamPosition : folioTeam) {
            if (folioTeamPosition.isFromTeam(deletedTeam.getExternalTeamId())) {
                markDeletedExternalTeam(user, folio, folioTeamPosition);
            }
        }
    }

    /**
     * Both the team id and the member id get deleted markers, then the position is persisted.
     */
    private void markDeletedExternalTeam(FolioUser user, Folio folio, Position folioTeamPosition) {
        folioTeamPosition.setExternalTeamId(Position.DELETED_EXTERNAL_TEAM_ID);
        folioTeamPosition.setExternalTeamMemberId(Position.DELETED_EXTERNAL_TEAM_MEMBER_ID);
        positionDao.update(user, folio, folioTeamPosition);
    }

    /**
     * Evicts the cached positions a rate affects: a user rate evicts that user's memberships, a
     * role rate the positions with that role, and a default rate every member using user rates.
     * Other rates evict nothing.
     */
    @Override
    public void rateModified(Rate rate) {
        if (rate.isUserRate()) {
            cachedPosition.remove(positionDao.getMembershipsFor(rate.getLinkKey()));
        } else if (rate.isRoleRate()) {
            // The link key is parsed as a role id; NumberUtils.toInt gives 0 for text that isn't a
            // number.
            cachedPosition.remove(positionDao.getPositionsForRole(NumberUtils.toInt(rate.getLinkKey())));
        } else if (rate.isDefaultRate()) {
            cachedPosition.remove(positionDao.getTeamMembersUsingUserRates());
        }
    }

    /**
     * An added rate evicts the same positions as a modified one.
     */
    @Override
    public void rateAdded(Rate rate) {
        rateModified(rate);
    }

    /**
     * A deleted rate evicts the same positions as a modified one.
     */
    @Override
    public void rateDeleted(Rate rate) {
        rateModified(rate);
    }
}
