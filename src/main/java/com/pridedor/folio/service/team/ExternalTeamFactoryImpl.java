/*
 * Builds REST entries describing an external team linked to a folio, at three levels of detail.
 * The full and detailed entries share buildBasicExternalTeamEntry, which copies the folio id, the
 * link's id, commitment and team id, and the team's name and summary; the detailed one adds the
 * lead, member count and linked-position count, while the light one sets only team id, name and
 * color. Member matching uses the inherited user repository.
 */
package com.pridedor.folio.service.team;

import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.base.Predicate;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.PositionDao;
import com.pridedor.folio.model.team.ExternalTeam;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractFactory;
import com.pridedor.folio.service.i18n.labels.Labels;
import com.pridedor.folio.util.color.ColorScale;
import com.pridedor.folio.web.rest.folio.team.ExternalTeamEntry;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.team.api.Team;
import com.pridedor.team.api.TeamService;
import com.pridedor.team.api.member.TeamMember;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExternalTeamFactoryImpl extends AbstractFactory implements ExternalTeamFactory {

    @Autowired
    private TeamService teamService;
    @Autowired
    private PositionDao positionDao;

    @Override
    public ExternalTeamEntry buildExternalTeamEntry(FolioUser user, Folio folio, ExternalTeam externalTeam, Team team) {
        return buildBasicExternalTeamEntry(user, folio, externalTeam, team);
    }

    @Override
    public ExternalTeamEntry buildLightExternalTeamEntry(FolioUser user, Folio folio, ExternalTeam externalTeam, Team team) {
        ExternalTeamEntry entry = new ExternalTeamEntry();
        entry.teamId = externalTeam.getExternalTeamId();
        // With no team, the name falls back to the unknown-team label translated through the
        // requesting user's i18n, so user must not be null in that case.
        entry.name = (team != null) ? team.getName() : user.getI18n().getText(Labels.UNKNOWN_TEMPO_TEAM.getKey());
        entry.color = ColorScale.colorScale15().getColor(externalTeam.getExternalTeamId());
        return entry;
    }

    @Override
    public ExternalTeamEntry buildDetailedExternalTeamEntry(FolioUser user, Folio folio, ExternalTeam externalTeam, Team team) {
        ExternalTeamEntry externalTeamEntry = buildBasicExternalTeamEntry(user, folio, externalTeam, team);
        // Lead, count and linked stay unset when the team is null.
        if (team != null) {
            externalTeamEntry.lead = (team.getTempoLead() != null) ? buildUserEntry(user, team.getTempoLead().getKey()) : null;
            ServiceOutcome<Collection<TeamMember>> membersSO = teamService.getAllUsers(team.getId(), true);
            // An invalid members outcome counts as zero members rather than failing.
            externalTeamEntry.count = membersSO.isValid() ? membersSO.getReturnedValue().size() : 0;
            // Counts the positions in this folio that are linked to the team's id.
            externalTeamEntry.linked = positionDao.countLinkedPositions(folio, team.getId());
        }
        return externalTeamEntry;
    }

    @Override
    public Predicate<TeamMember> hasMemberKey(final String member) {
        return new Predicate<TeamMember>() {
            @Override
            public boolean apply(TeamMember externalTeamMember) {
                // Matches by resolving the member name to a user, even an unknown one, and
                // comparing its key with the given member key; no user means no match.
                TempoUser user = userRepository.getUserByNameEvenWhenUnknown(externalTeamMember.getMemberName());
                return user != null && user.getKey().equals(member);
            }
        };
    }

    private ExternalTeamEntry buildBasicExternalTeamEntry(FolioUser user, Folio folio, ExternalTeam externalTeam, Team team) {
        ExternalTeamEntry externalTeamEntry = new ExternalTeamEntry();
        externalTeamEntry.folioId = folio != null ? folio.getId() : null;
        // The external-team fields and color are skipped when no link record is given, leaving
        // them unset.
        if (externalTeam != null) {
            externalTeamEntry.id = externalTeam.getId();
            externalTeamEntry.commitment = externalTeam.getCommitment();
            externalTeamEntry.teamId = externalTeam.getExternalTeamId();
            externalTeamEntry.color = ColorScale.colorScale15().getColor(externalTeam.getExternalTeamId());
        }
        if (team != null) {
            externalTeamEntry.name = team.getName();
            externalTeamEntry.summary = team.getSummary();
        } else {
            externalTeamEntry.name = user.getI18n().getText(Labels.UNKNOWN_TEMPO_TEAM.getKey());
        }
        return externalTeamEntry;
    }

}
