/*
 * Gathers the members of one team, each with availability spans, and turns them into folio
 * Positions. addMember checks every member against the wrapped team's id. convertToPositions later
 * builds one Position per member, in the order they were added, from the folio, the external team
 * link and a default role.
 */
package com.pridedor.folio.model.team;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.team.api.Team;
import com.pridedor.team.api.member.TeamMember;
import com.pridedor.team.api.role.TeamRole;

import java.util.List;

public class TempoTeam {

    private Team tempoTeam;
    private List<TempoTeamMember> teamMembers = Lists.newArrayList();

    public TempoTeam(Team tempoTeam) {
        this.tempoTeam = tempoTeam;
    }

    public List<Position> convertToPositions(Folio folio, ExternalTeam externalTeam, TeamRole defaultRole) {
        List<Position> positions = Lists.newArrayList();
        for (TempoTeamMember teamMember : teamMembers) {
            Position teamMemberAsPosition = teamMember.asPosition(folio, externalTeam, defaultRole);
            positions.add(teamMemberAsPosition);
        }
        return positions;
    }

    public void addMember(TeamMember teamMember, TempoUser user, List<TeamMemberAvailability> availabilities) {
        // A member from another team is rejected with IllegalArgumentException and is not added.
        if (teamMember.getTeamId() != tempoTeam.getId()) {
            throw new IllegalArgumentException("Team member " + teamMember.getMemberName() + " does not belong to that team (" + tempoTeam.getId() + " <->" + teamMember.getTeamId() + ")");
        }
        teamMembers.add(new TempoTeamMember(teamMember, availabilities, user));
    }
}
