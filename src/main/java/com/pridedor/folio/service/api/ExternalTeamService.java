/*
 * Declares linking of external teams to a folio and turning them into positions. It covers
 * importing a team as positions, reading team details, members and counts, and linking, updating
 * and unlinking team associations. Detail and member lookups return Maybe, other reads return
 * entries or lists directly, and only the three link writes return a ServiceOutcome and are marked
 * @Transactional.
 */
package com.pridedor.folio.service.api;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.team.ExternalTeam;
import com.pridedor.folio.model.team.TempoTeamMember;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.web.rest.ValueEntry;
import com.pridedor.folio.web.rest.folio.team.ExternalTeamEntry;
import com.pridedor.folio.web.rest.folio.team.ExternalTeamsEntry;

import java.util.List;

/**
 * Mapping of positions to/from Tempo teams.
 *
 */
public interface ExternalTeamService {

    public List<Position> importTeamAsPositions(FolioUser currentUser, Folio folio, ExternalTeam externalTeam);

    public Maybe<ExternalTeamEntry> getTempoTeamDetails(FolioUser currentUser, Folio folio, ExternalTeam team);

    /**
     * The DetailLevel from ExternalTeamEntry sets the level of detail requested; the
     * three-argument form takes none.
     */
    public Maybe<ExternalTeamEntry> getTempoTeamDetails(FolioUser currentUser, Folio folio, ExternalTeam team, ExternalTeamEntry.DetailLevel detailLevel);

    public ExternalTeamsEntry getLinkedTeamsOfMember(FolioUser currentUser, Folio folio, Long positionId);

    public ExternalTeamsEntry getExternalTeams(FolioUser currentUser, Folio folio);

    /**
     * Team ids are Integer here and in isExistingTeam, canBrowseTeam and the id-only detail
     * lookup, while getTeamCount takes a Long.
     */
    public Maybe<TempoTeamMember> getExternalTeamMember(FolioUser currentUser, Folio folio, Integer externalId, String username);

    public boolean isExistingTeam(Integer teamId);

    public boolean canBrowseTeam(FolioUser currentUser, Integer teamId);

    public List<ExternalTeamEntry> getTempoTeams(FolioUser currentUser, Folio folio, ExternalTeamEntry.DetailLevel detailLevel);

    public List<ExternalTeamEntry> getTempoTeamsOfPosition(FolioUser currentUser, Folio folio, Position limitToPosition);

    public Maybe<ExternalTeamEntry> getTempoTeamDetails(FolioUser currentUser, Integer teamId);

    public void copyExternalTeamLinks(FolioUser currentUser, Folio sourceFolio, Folio targetFolio);

    public ValueEntry getTeamCount(FolioUser currentUser, Folio folio, Long externalId);

    @Transactional
    public ServiceOutcome<Boolean> linkTeam(FolioUser currentUser, Folio folio, ExternalTeamEntry externalTeamEntry);

    @Transactional
    public ServiceOutcome<Boolean> updateAssociatedTeam(FolioUser currentUser, Folio folio, ExternalTeamEntry externalTeamEntry);

    @Transactional
    public ServiceOutcome<Boolean> unLinkTeam(FolioUser currentUser, Folio folio, Long linkId);

}
