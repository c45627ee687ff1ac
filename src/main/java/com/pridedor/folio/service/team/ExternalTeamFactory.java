/*
 * Declares how external teams attached to a folio are turned into REST entries at basic, light and
 * detailed levels, and supplies a predicate that tells whether a team member matches a given
 * member key.
 */
package com.pridedor.folio.service.team;

import com.google.common.base.Predicate;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.team.ExternalTeam;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.team.ExternalTeamEntry;
import com.pridedor.team.api.Team;
import com.pridedor.team.api.member.TeamMember;

public interface ExternalTeamFactory {

    ExternalTeamEntry buildExternalTeamEntry(FolioUser user, Folio folio, ExternalTeam externalTeam, Team team);

    ExternalTeamEntry buildLightExternalTeamEntry(FolioUser user, Folio folio, ExternalTeam externalTeam, Team team);

    ExternalTeamEntry buildDetailedExternalTeamEntry(FolioUser user, Folio folio, ExternalTeam externalTeam, Team team);

    Predicate<TeamMember> hasMemberKey(final String member);

}
