/*
 * Looks up a team by an id given as a string. A non-numeric string gets a validation-failed
 * service outcome with a translated message. Any other input is parsed and passed to the team
 * service.
 */
package com.pridedor.jira.plan.core.util;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.folio.service.ErrorCollectionUtils;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.team.api.Team;
import com.pridedor.team.api.TeamService;

import javax.annotation.Resource;

import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TeamServiceHelper {

    @Resource
    private TeamService teamService;
    @Autowired
    private I18nResources i18nResources;

    public ServiceOutcome<Team> getTeam(final String teamId) {
        // A null or blank id fails this check and returns the error outcome without reaching the
        // team service.
        if (!NumberUtils.isNumber(teamId)) {
            return ServiceOutcomeImpl.from(
                    ErrorCollectionUtils.anErrorMessage(
                            i18nResources.getText("tempo-planning-api.importexport.team.id.not.determined"),
                            ErrorCollection.Reason.VALIDATION_FAILED));
        }
        return teamService.getTeam(NumberUtils.createInteger(teamId));
    }
}
