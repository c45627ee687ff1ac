/*
 * Jira web action for the app page. It rejects users with no product access, otherwise lets the
 * base action run, and on a "success" result requires the app's web resource on the page. Its
 * public getters expose cached user preferences, the week start day, the user's current UTC
 * offset, the billed-hours permission, the user key and per-product access flags. All
 * collaborators arrive through the constructor.
 */
package com.pridedor.io;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.timezone.TimeZoneManager;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.pridedor.core.global.configuration.services.GlobalConfigurationService;
import com.pridedor.core.permission.api.TempoAccessService;
import com.pridedor.core.preferences.UserPreferences;
import com.pridedor.pgp.TeamPermissionResolver;
import com.pridedor.pgp.TempoPermission;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import java.util.TimeZone;

public class TempoAppViewAction extends JiraWebActionSupport
{
    private UserPreferences userPreferences;
    private PageBuilderService pageBuilderService;
    private TempoAccessService tempoAccessService;
    private TimeZoneManager timeZoneManager;
    private ApplicationProperties properties;
    private UserAuthenticationContext userAuthenticationContext;
    private GlobalConfigurationService globalConfigurationService;
    private TeamPermissionResolver teamPermissionResolver;

    public TempoAppViewAction( UserPreferences userPreferences, PageBuilderService pageBuilderService,
                              TempoAccessService tempoAccessService, TimeZoneManager timeZoneManager,
                              ApplicationProperties properties, UserAuthenticationContext userAuthenticationContext,
                              GlobalConfigurationService globalConfigurationService,
                              TeamPermissionResolver teamPermissionResolver )
    {
        this.userPreferences = userPreferences;
        this.pageBuilderService = pageBuilderService;
        this.tempoAccessService = tempoAccessService;
        this.timeZoneManager = timeZoneManager;
        this.properties = properties;
        this.userAuthenticationContext = userAuthenticationContext;
        this.globalConfigurationService = globalConfigurationService;
        this.teamPermissionResolver = teamPermissionResolver;
    }

    @Override
    public String doExecute() throws Exception
    {
        // Checked before super.doExecute(), so for users without access none of the base action's
        // work runs and no resource is required.
        if(!tempoAccessService.hasAnyTempoProductAccess()) {
            return "permissionviolation";
        }

        final String success = super.doExecute();
        if ("success".equals(success)) {
            // The resource is required only on success. Any other result from the base action is
            // returned unchanged.
            pageBuilderService.assembler().resources().requireWebResource("com.pridedor.tempo-core:tempo-io-app-resource");
            return "success";
        }
        return success;
    }


    public String getCachedPreferences() {
        return this.userPreferences.getCachedPreferencesAsString();
    }

    public int getWeekStartDay() {
        // Returns 1 when the ISO option is on and 7 otherwise, matching Monday and Sunday as
        // described below.
        return isUseISO8061WeekNumbers() ? 1 : 7;
    }

    public int getUtcOffsetMinutes() {
        final TimeZone timeZone = timeZoneManager.getLoggedInUserTimeZone();
        // getOffset gives milliseconds at the current instant, including daylight saving. Dividing
        // by 60 and then by 1000 gives minutes: a +05:30 zone gives 19,800,000 ms, which becomes
        // 330. Zones west of UTC give negative values.
        int utcOffsetMinutes = timeZone.getOffset(System.currentTimeMillis()) / 60 / 1000;
        return utcOffsetMinutes;
    }

    /**
     * True if users in general may change billed hours. Otherwise the admin option must be on and
     * the user must hold worklog approval in at least one team. The team lookup runs only when the
     * first option is off.
     */
    public boolean getUserCanChangeBilledHours()
    {
        if ( globalConfigurationService.isUserCanChangeBilledHours() )
        {
            return true;
        }
        if ( globalConfigurationService.isAdminCanChangeBilledHours() && hasApproveWorklogPermissionInAnyTeam() )
        {
            return true;
        }

        return false;
    }

    public String getUserKey()
    {
        return userAuthenticationContext.getAuthenticatedUser().getKey();
    }

    public boolean isTimesheetsAccess() {
        return tempoAccessService.hasTimesheetsAccess();
    }

    public boolean isPlannerAccess() {
        return tempoAccessService.hasPlannerAccess();
    }

    public boolean isBudgetsAccess() {
        return tempoAccessService.hasBudgetsAccess();
    }

    private boolean isUseISO8061WeekNumbers() {
        // Jira option to overwrite the week start day which defaults to Sunday
        // The option is jira.date.time.picker.use.iso8061, which sets Monday as the week start day
        return properties.getOption("jira.date.time.picker.use.iso8061");
    }

    private boolean hasApproveWorklogPermissionInAnyTeam()
    {
        final TempoUser user = userAuthenticationContext.getAuthenticatedUser();
        // Resolves the teams in which the authenticated user holds a permission, then asks whether
        // WORKLOG_APPROVE is among them for any team.
        return teamPermissionResolver.getTeamIdsWithPermission( user ).hasPermissionInAnyTeam( TempoPermission.WORKLOG_APPROVE );
    }
}
