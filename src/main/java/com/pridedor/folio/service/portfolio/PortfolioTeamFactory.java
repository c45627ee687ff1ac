/*
 * Declares two builders that turn a portfolio's staff, a period and the possible team roles into a
 * PortfolioTeamEntry for the logged-in user, with a separate builder for timelines.
 */
package com.pridedor.folio.service.portfolio;

import com.pridedor.folio.model.portfolio.PortfolioStaff;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.portfolio.team.PortfolioTeamEntry;

public interface PortfolioTeamFactory {

    PortfolioTeamEntry buildTeam(FolioUser loggedInUser, PortfolioStaff staff, Period period, TempoTeamRoles possibleRoles);
    PortfolioTeamEntry buildTeamForTimeLine(FolioUser loggedInUser, PortfolioStaff staff, Period period, TempoTeamRoles possibleRoles);
}
