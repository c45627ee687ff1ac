/*
 * Checks that a user may view plans for every team in an export request before handing the request
 * to the PlannerExporter. It reads a comma-separated "teamIds" property. When that property is
 * empty or absent, it falls back to all teams on which the user holds PLAN_VIEW. It writes the
 * resolved list back into the same Properties object, so the exporter receives the final team
 * list. It then checks PLAN_VIEW team by team and returns a FORBIDDEN outcome at the first team
 * that fails.
 */
package com.pridedor.jira.plan.core.export;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.folio.service.ErrorCollectionUtils;
import com.pridedor.jira.plan.core.api.PlannerExportService;
import com.pridedor.pgp.TeamPermissionResolver;
import com.pridedor.pgp.TempoPermission;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.TempoUser;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PlannerExportServiceImpl implements PlannerExportService {
    private final PlannerExporter plannerExporter;
    private final TeamPermissionResolver teamPermissionResolver;
    private final I18nResources i18nResources;

    @Autowired
    public PlannerExportServiceImpl(final PlannerExporter plannerExporter,
                                    final TeamPermissionResolver teamPermissionResolver,
                                    final I18nResources i18nResources) {
        this.plannerExporter = plannerExporter;
        this.teamPermissionResolver = teamPermissionResolver;
        this.i18nResources = i18nResources;
    }

    @Override
    public ServiceOutcome<String> exportReport(final TempoUser user, final String exportName, final String exportFormat, final Properties reportParameters) {
        // parse
        List<String> teamIds = Arrays.stream(
            StringUtils.split(reportParameters.getProperty("teamIds", ""), ","))
            .map(String::trim).collect(Collectors.toList());
        // if no teams passed - fetch all
        if (teamIds.isEmpty()) {
            // No teams were requested, so the export covers every team the resolver reports as
            // having PLAN_VIEW for this user; their ids are turned into strings to match the
            // parsed form.
            teamIds = teamPermissionResolver.getTeamIdsWithPermission(user)
                .teamsWithPermission(TempoPermission.PLAN_VIEW)
                .stream().map(Object::toString).collect(Collectors.toList());
        }
        // This changes the caller's Properties. Downstream, plannerExporter.export reads this
        // normalised list, for example "3,7", instead of the raw input.
        reportParameters.setProperty("teamIds", StringUtils.join(teamIds, ","));

        // Integer.parseInt throws NumberFormatException for a non-numeric id. Duplicate ids
        // collapse, so the request "3,3,7" yields the set {3, 7}.
        final Set<Integer> teamIdInts = teamIds.stream().map(Integer::parseInt).collect(Collectors.toSet());

        // Reached only when no teams were requested and the user has PLAN_VIEW on none.
        if (teamIdInts.isEmpty()) {
            return ServiceOutcomeImpl.error("You are not allowed to view any plans", ErrorCollection.Reason.FORBIDDEN);
        }

        // The set's iteration order is unspecified, so which denied team stops the loop is not
        // fixed; any single missing permission rejects the whole export.
        for (final Integer teamId: teamIdInts) {
            if (!teamPermissionResolver.hasUserTeamPermission(user, teamId, TempoPermission.PLAN_VIEW)) {
                return ServiceOutcomeImpl.from(
                    ErrorCollectionUtils.anErrorMessage(
                        i18nResources.getText("tempo-planning-api.export.permission.view.plans.missing"),
                        ErrorCollection.Reason.FORBIDDEN)); // http403
            }
        }
        // Runs only after every team has passed the check.
        return plannerExporter.export(user, reportParameters);
    }
}
