// Replacement for the core add-on's TempoAccessService: whether a user may use each Tempo product (licence and permission).
package com.pridedor.core.permission.api;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.pridedor.core.license.api.LicenseService;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAuthenticationContext;
import com.pridedor.platform.jira.user.JiraUserUtils;

/**
 * A product needs its licence. Budgets then need the global permission TEMPO_BUDGETS_ACCESS; Timesheets and
 * Planner the permission to use Jira (USE).
 */
public class TempoAccessService
{
    static final GlobalPermissionKey BUDGETS_ACCESS = GlobalPermissionKey.of("TEMPO_BUDGETS_ACCESS");
    static final GlobalPermissionKey USE = GlobalPermissionKey.of("USE");

    private final LicenseService licenseService;
    private final GlobalPermissionManager globalPermissionManager;
    private final UserAuthenticationContext authenticationContext;

    public TempoAccessService(LicenseService licenseService, GlobalPermissionManager globalPermissionManager,
                              UserAuthenticationContext authenticationContext)
    {
        this.licenseService = licenseService;
        this.globalPermissionManager = globalPermissionManager;
        this.authenticationContext = authenticationContext;
    }

    public boolean hasBudgetsAccess(TempoUser user)
    {
        return licenseService.isFolioLicensed() && holds(BUDGETS_ACCESS, user);
    }

    /** For the logged-in user, as the methods below. */
    public boolean hasBudgetsAccess()
    {
        return hasBudgetsAccess(authenticationContext.getAuthenticatedUser());
    }

    public boolean hasTimesheetsAccess()
    {
        return licenseService.isTimesheetsLicensed() && holds(USE, authenticationContext.getAuthenticatedUser());
    }

    public boolean hasPlannerAccess()
    {
        return licenseService.isPlannerLicensed() && holds(USE, authenticationContext.getAuthenticatedUser());
    }

    public boolean hasAnyTempoProductAccess()
    {
        return hasBudgetsAccess() || hasTimesheetsAccess() || hasPlannerAccess();
    }

    private boolean holds(GlobalPermissionKey key, TempoUser user)
    {
        ApplicationUser applicationUser = JiraUserUtils.toApplicationUser(user);
        return applicationUser != null && globalPermissionManager.hasPermission(key, applicationUser);
    }
}
