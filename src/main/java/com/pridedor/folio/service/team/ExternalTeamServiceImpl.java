/*
 * Links a folio to teams held by the team service, reads and counts those links, and turns a
 * linked team into folio positions. Link writes (link, update, unlink) run inside
 * doWithUserWithFolioEditPermission, validate or check ownership against the folio's stored links,
 * persist through ExternalTeamDao, and then re-initialize the folio's external teams with
 * folioDao. Reads fetch a team through teamService and pass it to ExternalTeamFactory at LIGHT,
 * NORMAL or DETAILED level, returning none when the team does not count as existing. Import
 * resolves each member's user and availabilities, builds a TempoTeam, converts it to positions and
 * sets each position's default wages.
 */
package com.pridedor.folio.service.team;

import static com.atlassian.jira.bc.ServiceOutcomeImpl.error;
import static com.atlassian.jira.bc.ServiceOutcomeImpl.from;
import static com.atlassian.jira.bc.ServiceOutcomeImpl.ok;
import static com.pridedor.folio.util.fugue.Option.none;
import static com.pridedor.folio.util.fugue.Option.some;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.util.ErrorCollection;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.team.ExternalTeam;
import com.pridedor.folio.model.team.ExternalTeamDao;
import com.pridedor.folio.model.team.TeamMemberAvailability;
import com.pridedor.folio.model.team.TempoTeam;
import com.pridedor.folio.model.team.TempoTeamMember;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.ExternalTeamService;
import com.pridedor.folio.service.wage.UserWageProvider;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.web.rest.ValueEntry;
import com.pridedor.folio.web.rest.folio.team.ExternalTeamEntry;
import com.pridedor.folio.web.rest.folio.team.ExternalTeamsEntry;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;
import com.pridedor.team.api.Team;
import com.pridedor.team.api.TeamService;
import com.pridedor.team.api.member.TeamMember;
import com.pridedor.team.api.member.TeamMembership;
import com.pridedor.team.api.role.TeamRole;

import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Default implementation of {@link ExternalTeamService}.
 *
 */
@Service
public class ExternalTeamServiceImpl extends AbstractResultService implements ExternalTeamService {

    /**
     * Source of teams, members and memberships; every call returns a ServiceOutcome that the
     * methods below check with isValid before reading its value.
     */
    @Autowired
    private TeamService teamService;

    @Autowired
    private ExternalTeamFactory externalTeamFactory;

    @Autowired
    private ExternalTeamDao externalTeamDao;

    @Autowired
    private UserRepository userRepository;

    @Autowired
    private TempoTeamRoleService tempoTeamRoleService;

    @Autowired
    private UserWageProvider userWageProvider;

    /**
     * Checks an ExternalTeamEntry against the folio before linkTeam or updateAssociatedTeam write
     * anything; any error stops the write.
     */
    @Autowired
    private ExternalTeamValidator externalTeamValidator;

    /**
     * Throws TeamSynchronizationError when the team, its member list or a member's memberships
     * cannot be read, instead of returning an outcome.
     */
    @Override
    public List<Position> importTeamAsPositions(final FolioUser user, final Folio folio, final ExternalTeam externalTeam) {
        final ServiceOutcome<Team> teamResponse = teamService.getTeam(externalTeam.getExternalTeamId());
        if (!teamResponse.isValid()) {
            throw new TeamSynchronizationError(teamResponse.getErrorCollection());
        }
        final Team team = teamResponse.getReturnedValue();
        // The same external team id is used for the team and for its members, so both lookups
        // refer to one team.
        final ServiceOutcome<Collection<TeamMember>> teamMembersResponse = teamService.getAllUsers(externalTeam.getExternalTeamId(), true);
        if (!teamMembersResponse.isValid()) {
            throw new TeamSynchronizationError(teamMembersResponse.getErrorCollection());
        }
        final List<TeamMember> teamMembers = Lists.newArrayList(teamMembersResponse.getReturnedValue());

        // Roles are read once per import, and their default role is used for every member's
        // availability and for the position conversion.
        final TempoTeamRoles roles = tempoTeamRoleService.getTempoTeamRoles(user);
        final TempoTeam tempoTeam = new TempoTeam(team);
        for (final TeamMember teamMember : teamMembers) {
            // externalTeam Folio Position will not be created for groups
            if (teamMember.getType() == TeamMember.Type.GROUP) {
                continue;
            }
            // Each remaining member is resolved to a user by member name before availabilities are
            // attached.
            final TempoUser tempoUser = userRepository.getUserByNameEvenWhenUnknown(teamMember.getMemberName());
            final List<TeamMemberAvailability> teamMemberAvailabilities = getAvailabilitiesOf(folio, teamMember, roles.getDefaultTeamRole());
            tempoTeam.addMember(teamMember, tempoUser, teamMemberAvailabilities);
        }

        // Positions are produced only after all non-group members have been added, so a member's
        // availabilities are already in place during conversion.
        List<Position> positions = tempoTeam.convertToPositions(folio, externalTeam, roles.getDefaultTeamRole());
        for (Position position : positions) {
            //Tempo specifics - apply the default wages of the position
            position.setWages(userWageProvider.getDefaultWages(user.sudo(), folio, position));
        }
        return positions;
    }

    @Override
    public Maybe<ExternalTeamEntry> getTempoTeamDetails(FolioUser user, Folio folio, ExternalTeam externalTeam) {
        // Delegates with NORMAL detail; a null team or a team that does not count as existing
        // yields none.
        return getTempoTeamDetails(user, folio, externalTeam, ExternalTeamEntry.DetailLevel.NORMAL);
    }

    @Override
    public Maybe<ExternalTeamEntry> getTempoTeamDetails(FolioUser user, Integer externalTeamId) {
        // With no folio or link known, the detailed entry is built with null folio and null
        // externalTeam arguments.
        if (isExistingTeam(externalTeamId)) {
            ServiceOutcome<Team> teamSO = teamService.getTeam(externalTeamId);
            return some(externalTeamFactory.buildDetailedExternalTeamEntry(user, null, null, teamSO.getReturnedValue()));
        }
        return none();
    }

    /**
     * Link external teams to destination Folio
     */
    @Override
    public void copyExternalTeamLinks(FolioUser user, Folio source, Folio destination) {
        // The caller needs view permission on the source and edit permission on the destination
        // before any copy is persisted.
        assertUserCanSeeFolio(user, source);
        assertUserCanEditFolio(user, destination);
        // One link is persisted per source link, and existing destination links are not checked,
        // so calling twice adds each link twice.
        for (ExternalTeam externalTeam : source.getExternalTeams()) {
            externalTeamDao.persist(user, externalTeam.copyToFolio(user, destination));
        }
    }

    @Override
    public ValueEntry getTeamCount(FolioUser user, Folio folio, Long positionId) {
        // Counts the linked teams that contain the position's member, then renders the count as
        // text; for example, two matching teams give the value "2".
        return new ValueEntry(String.valueOf(getLinkedTeamsOfMember(user, folio, positionId).externalTeams.size()));
    }

    @Override
    public Maybe<ExternalTeamEntry> getTempoTeamDetails(FolioUser user, Folio folio, ExternalTeam externalTeam, ExternalTeamEntry.DetailLevel detailLevel) {
        // A null link gives none before any service call; a null level is treated as NORMAL, and
        // any level other than LIGHT or DETAILED also falls to the NORMAL builder.
        if (externalTeam == null) {
            return none();
        }
        if (detailLevel == null) {
            detailLevel = ExternalTeamEntry.DetailLevel.NORMAL;
        }
        if (isExistingTeam(externalTeam.getExternalTeamId())) {
            // The team is fetched a second time after the existence check, and its returned value
            // is passed to the factory.
            ServiceOutcome<Team> teamSO = teamService.getTeam(externalTeam.getExternalTeamId());
            switch (detailLevel) {
                case LIGHT:
                    return some(externalTeamFactory.buildLightExternalTeamEntry(user, folio, externalTeam, teamSO.getReturnedValue()));
                case DETAILED:
                    return some(externalTeamFactory.buildDetailedExternalTeamEntry(user, folio, externalTeam, teamSO.getReturnedValue()));
                case NORMAL:
                default:
                    return some(externalTeamFactory.buildExternalTeamEntry(user, folio, externalTeam, teamSO.getReturnedValue()));
            }
        }
        return none();
    }

    /**
     * Teams that do not count as existing are skipped, so the list can be shorter than the folio's
     * links.
     */
    @Override
    public List<ExternalTeamEntry> getTempoTeams(FolioUser user, Folio folio, ExternalTeamEntry.DetailLevel detailLevel) {
        List<ExternalTeamEntry> externalTeamEntries = Lists.newArrayList();
        for (ExternalTeam externalTeam : folio.getExternalTeams()) {
            Maybe<ExternalTeamEntry> externalTeamEntry = getTempoTeamDetails(user, folio, externalTeam, detailLevel);
            if (externalTeamEntry.isDefined()) {
                externalTeamEntries.add(externalTeamEntry.get());
            }
        }
        return externalTeamEntries;
    }

    @Override
    public List<ExternalTeamEntry> getTempoTeamsOfPosition(FolioUser user, Folio folio, Position position) {
        List<ExternalTeamEntry> externalTeamEntries = Lists.newArrayList();
        for (ExternalTeam externalTeam : folio.getExternalTeams()) {

            // A team whose member list cannot be read is skipped silently rather than failing the
            // whole lookup.
            final ServiceOutcome<Collection<TeamMember>> externalTeamMembers = teamService.getAllUsers(externalTeam.getExternalTeamId(), true);
            if (externalTeamMembers.isValid() &&
                    Iterables.any(externalTeamMembers.getReturnedValue(), externalTeamFactory.hasMemberKey(position.getMember()))) {
                Maybe<ExternalTeamEntry> tempoTeamDetails = getTempoTeamDetails(user, folio, externalTeam, ExternalTeamEntry.DetailLevel.NORMAL);
                if (tempoTeamDetails.isDefined()) {
                    externalTeamEntries.add(tempoTeamDetails.get());
                }
            }
        }
        return externalTeamEntries;
    }

    @Override
    public boolean isExistingTeam(final Integer teamId) {
        // A null id counts as not existing without calling the service.
        if (teamId == null) {
            return false;
        }
        final ServiceOutcome<Team> teamResponse = teamService.getTeam(teamId);
        final ErrorCollection errors = teamResponse.getErrorCollection();
        // Any error other than NOT_FOUND still counts as existing: an outcome whose reasons are
        // FORBIDDEN gives true, NOT_FOUND gives false, and an invalid outcome with no reasons
        // gives false.
        return teamResponse.isValid()
                || (!errors.getReasons().isEmpty() && !errors.getReasons().contains(ErrorCollection.Reason.NOT_FOUND));
    }

    @Override
    public boolean canBrowseTeam(final FolioUser user, final Integer teamId) {
        // Only a forbidden response means the team cannot be browsed
        final ServiceOutcome<Team> teamResponse = teamService.getTeam(teamId);
        // An invalid outcome still allows browsing unless FORBIDDEN is among its reasons; for
        // example, NOT_FOUND alone returns true.
        return teamResponse.isValid() || !teamResponse.getErrorCollection().getReasons().contains(ErrorCollection.Reason.FORBIDDEN);
    }

    @Override
    public ExternalTeamsEntry getLinkedTeamsOfMember(FolioUser user, Folio folio, Long positionId) {
        // Loads the position by id within the folio, then wraps the teams that contain its member.
        return getExternalTeams(user, folio, getTempoTeamsOfPosition(user, folio, positionDao.load(folio, positionId)));
    }

    @Override
    public ExternalTeamsEntry getExternalTeams(FolioUser user, Folio folio) {
        // The full listing uses DETAILED entries, while the per-member listing uses NORMAL
        // entries.
        return getExternalTeams(user, folio, getTempoTeams(user, folio, ExternalTeamEntry.DetailLevel.DETAILED));
    }

    @Override
    public Maybe<TempoTeamMember> getExternalTeamMember(FolioUser user, Folio folio, Integer teamId, String member) {
        // A null team id or an unreadable member list both give none rather than an error.
        if (teamId == null) {
            return none();
        }
        final ServiceOutcome<Collection<TeamMember>> teamMembersResponse = teamService.getAllUsers(teamId, true);
        if (!teamMembersResponse.isValid()) {
            return none();
        }
        final List<TeamMember> teamMembers = Lists.newArrayList(teamMembersResponse.getReturnedValue());
        // Takes the first member matching the key, or null when no member matches, which leads to
        // none.
        TeamMember teamMember = Iterables.find(teamMembers, externalTeamFactory.hasMemberKey(member), null);
        if (teamMember != null) {
            final TempoUser tempoUser = userRepository.getUserByNameEvenWhenUnknown(teamMember.getMemberName());
            final List<TeamMemberAvailability> teamMemberAvailabilities = getAvailabilitiesOf(folio, teamMember, getTeamRoles(user).getDefaultTeamRole());
            return some(new TempoTeamMember(teamMember, teamMemberAvailabilities, tempoUser));
        }
        return none(TempoTeamMember.class);
    }

    @Override
    public ServiceOutcome<Boolean> linkTeam(final FolioUser user, final Folio folio, final ExternalTeamEntry entry) {
        return doWithUserWithFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                // Validation runs inside the permission wrapper, so no check happens without edit
                // permission.
                final ErrorCollection errorCollection = externalTeamValidator.validateExternalTeam(user, folio.getId(), entry);
                if (errorCollection.hasAnyErrors()) {
                    // Validation errors come back as an outcome that carries those errors and the
                    // value false; nothing is persisted.
                    return from(errorCollection, false);
                }
                externalTeamDao.persist(user, ExternalTeam.createFieldsMap(folio.getId(), entry.teamId, entry.commitment, user.getUserKey()));
                // Runs only after the write, so re-initialization picks up the new link.
                folioDao.initializeExternalTeam(folio);
                return ok(true);
            }
        });
    }

    @Override
    public ServiceOutcome<Boolean> updateAssociatedTeam(final FolioUser user, final Folio folio, final ExternalTeamEntry entry) {
        return doWithUserWithFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                final ErrorCollection errorCollection = externalTeamValidator.validateExternalTeam(user, folio.getId(), entry);
                if (errorCollection.hasAnyErrors()) {
                    return from(errorCollection, false);
                }
                final ExternalTeam externalTeam = externalTeamDao.load(entry.id);
                // The loaded link must be one of this folio's links; otherwise a NOT_FOUND error
                // is returned and nothing is changed, so an id from another folio cannot be edited
                // here.
                if (!externalTeamDao.getExternalTeams(folio.getId()).contains(externalTeam)) {
                    return error(user.getI18n().getText("kt.folio.external.team.not.linked"), ErrorCollection.Reason.NOT_FOUND);
                }
                // Both the commitment and the target team id are overwritten from the entry before
                // a single update call.
                externalTeam.setCommitment(entry.commitment);
                externalTeam.setExternalTeamId(entry.teamId);
                externalTeamDao.update(user, externalTeam);
                folioDao.initializeExternalTeam(folio);
                return ok(true);
            }
        });
    }

    @Override
    public ServiceOutcome<Boolean> unLinkTeam(final FolioUser user, final Folio folio, final Long externalTeamId) {
        return doWithUserWithFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                final ExternalTeam externalTeam = externalTeamDao.load(externalTeamId);
                // A missing link, or one that belongs to another folio, gives ok(false) rather
                // than an error, so callers must read the value to tell whether anything was
                // removed.
                if (externalTeam != null && externalTeamDao.getExternalTeams(folio.getId()).contains(externalTeam)) {
                    // The link is soft-deleted through the DAO, and the folio's teams are
                    // re-initialized afterwards.
                    externalTeamDao.softDelete(user, externalTeamId);
                    folioDao.initializeExternalTeam(folio);
                    return ok(true);
                }
                return ok(false);
            }
        });
    }

    // ------------------------------------------------------------------------------------------------------ Worker methods

    private ExternalTeamsEntry getExternalTeams(FolioUser user, Folio folio, List<ExternalTeamEntry> externalTeamEntries) {
        // Both public listing paths pass through here, so each one asserts that the user can see
        // the folio, and each result carries whether the folio is open for editing by that user.
        assertUserCanSeeFolio(user, folio);
        ExternalTeamsEntry teams = new ExternalTeamsEntry();
        teams.canEdit = folio.isOpenForEditionBy(user);
        teams.externalTeams = externalTeamEntries;
        return teams;
    }

    private List<TeamMemberAvailability> getAvailabilitiesOf(Folio folio, TeamMember teamMember, final TeamRole defaultTeamRole) {
        // A group user gets one synthetic availability instead of a membership lookup. It starts
        // at the folio's start date, ends one day after the folio's end date, and uses the default
        // team role.
        if (teamMember.getType() == TeamMember.Type.GROUP_USER) {
            // if user is from a group - set his availability to what Folio is and continuous default team position
            final List<TeamMemberAvailability> groupUserAvailability = Lists.newArrayList();
            groupUserAvailability.add(new TeamMemberAvailability(folio.getStartDate(),
                    folio.getEndDate().plusDays(1), defaultTeamRole));
            return groupUserAvailability;
        }
        // Direct members have their availabilities built from all of their team memberships, and a
        // failed lookup throws TeamSynchronizationError, which aborts the whole import.
        final ServiceOutcome<Collection<TeamMembership>> membershipsForMemberResponse = teamService
                .getAllTeamMembershipsForMember(teamMember.getId());
        if (!membershipsForMemberResponse.isValid()) {
            throw new TeamSynchronizationError(membershipsForMemberResponse.getErrorCollection());
        }
        return TeamMemberAvailability.toTeamMemberAvailabilities(membershipsForMemberResponse.get());
    }

}
