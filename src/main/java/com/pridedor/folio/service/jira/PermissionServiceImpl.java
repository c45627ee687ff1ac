/*
 * Answers Folio permission questions by combining three sources: Tempo budgets access, admin lists
 * from the global configuration, and numbered Jira permissions checked through PermissionManager.
 * Several FolioUser checks require canAccessFolioApplication first. The deprecated ApplicationUser
 * overloads convert the user through FolioUserService and then delegate. Super admins and
 * cost-rate managers are read on every call and filtered to users Jira still recognises. Super
 * admin status grants rates-table access, and either of the two grants global settings editing.
 */
package com.pridedor.folio.service.jira;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.user.ApplicationUser;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.core.permission.api.TempoAccessService;
import com.pridedor.folio.model.permission.FolioAdmin;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.GlobalConfigurationService;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.folio.service.api.PermissionService;
import com.pridedor.platform.api.project.TempoProject;
import com.pridedor.platform.api.security.PermissionManager;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.jira.user.JiraUserUtils;

import java.util.List;

import org.apache.commons.lang.Validate;
import org.springframework.beans.factory.annotation.Autowired;

public class PermissionServiceImpl implements PermissionService
{
    @Autowired
    private PermissionManager permissionManager;
    @Autowired
    private FolioUserService folioUserService;
    @Autowired
    private JIRAService jiraService;
    @Autowired
    private GlobalConfigurationService globalConfigurationService;
    @Autowired
    private TempoAccessService tempoAccessService;

    @Override
    public boolean canAccessFolioApplication(FolioUser user)
    {
        // A null user is rejected before the budgets access check runs.
        return user != null && tempoAccessService.hasBudgetsAccess(user.getTempoUser());
    }

    @Deprecated
    @Override
    public boolean canAccessFolioApplication(ApplicationUser user)
    {
        if (user == null)
        {
            return false;
        }

        // If getFolioUser yields null, the FolioUser overload handles it and returns false.
        return canAccessFolioApplication(folioUserService.getFolioUser(user));
    }

    @Override
    public boolean isFolioSuperAdmin(FolioUser user)
    {
        if (user == null)
        {
            return false;
        }

        final List<FolioAdmin> superAdmins = Lists.newArrayList();

        // Keys that Jira no longer recognises as users are dropped, so a removed user cannot
        // remain a super admin.
        ServiceOutcome<List<FolioAdmin>> admins = globalConfigurationService.getSuperAdmins(user.sudo());
        if (admins.isValid())
        {
            for (FolioAdmin admin : admins.getReturnedValue())
            {
                if (jiraService.isJiraUser(admin.getUserKey()))
                {
                    superAdmins.add(admin);
                }
            }
        } else
        {
            // An invalid outcome denies access even to Jira administrators, because the fallback
            // below is never reached.
            return false;
        }

        // Falls back to Jira administrators only when no valid super admin remains; for example, a
        // list whose single entry is no longer a Jira user filters to empty, so any Jira
        // administrator qualifies.
        return Iterables.any(superAdmins, FolioAdmin.Predicates.hasUserKey(user.getUserKey()))
                || (superAdmins.isEmpty() && isJIRAAdministrator(user.getTempoUser()));
    }

    @Deprecated
    @Override
    public boolean isFolioSuperAdmin(ApplicationUser user)
    {
        if (user == null)
        {
            return false;
        }

        return isFolioSuperAdmin(folioUserService.getFolioUser(user));
    }

    @Override
    public boolean canAccessRatesTable(FolioUser user)
    {
        if (user == null)
        {
            return false;
        }
        if (isFolioSuperAdmin(user))
        {
            // Super admins pass without the cost-rates list being read.
            return true;
        }
        ServiceOutcome<List<FolioAdmin>> costRatesManagers = globalConfigurationService.getCostRatesManagers(user.sudo());
        if (!costRatesManagers.isValid())
        {
            return false;
        }
        List<FolioAdmin> ratesManagers = Lists.newArrayList();
        for (FolioAdmin costRatesManager : costRatesManagers.getReturnedValue())
        {
            if (jiraService.isJiraUser(costRatesManager.getUserKey()))
            {
                ratesManagers.add(costRatesManager);
            }
        }


        // There is no fallback here: with an empty manager list, only super admins get access.
        return Iterables.any(ratesManagers, FolioAdmin.Predicates.hasUserKey(user.getUserKey()));
    }

    @Deprecated
    @Override
    public boolean canAccessRatesTable(ApplicationUser user)
    {
        if (user == null)
        {
            return false;
        }
        return canAccessRatesTable(folioUserService.getFolioUser(user));
    }

    @Override
    public boolean canEditGlobalSettings(FolioUser user)
    {
        return (user != null) && (isFolioSuperAdmin(user) || canAccessRatesTable(user));
    }

    @Override
    public boolean hasPermission(FolioUser user, TempoProject project, int permission)
    {
        // Throws IllegalArgumentException for a null project before any user check runs.
        Validate.notNull(project);
        // The short-circuit keeps getTempoUser from running on a null user, because
        // canAccessFolioApplication is false for null.
        return canAccessFolioApplication(user) && permissionManager.hasPermission(permission, project, user
                .getTempoUser());
    }

    @Override
    public boolean hasGlobalPermission(FolioUser user, int permission)
    {
        return canAccessFolioApplication(user) && permissionManager.hasPermission(permission, user.getTempoUser());
    }

    @Override
    public boolean isJIRAAdministrator(TempoUser user)
    {
        // 0: JIRA administer permission
        return permissionManager.hasPermission(0, user);
    }

    @Override
    public boolean isJIRAAdministrator(ApplicationUser user)
    {
        return isJIRAAdministrator(JiraUserUtils.toTempoUser(user));
    }

    @Override
    public boolean canCreateProject(FolioUser user)
    {
        // Requires the same Jira permission as isJIRAAdministrator, plus budgets access.
        return canAccessFolioApplication(user) && permissionManager.hasPermission(0, user.getTempoUser());
    }

    @Override
    public boolean canCreateWith(FolioUser user, SearchRequest filter)
    {
        // Passes if the filter is private and owned by the user, or if the user may create shared
        // objects; a null user or filter is denied.
        return (user != null && filter != null) &&
                (isPrivateFilterTo(user.getTempoUser(), filter) || canCreateSharedObjects(user));
    }

    /**
     * Checks only the Jira permission, without the Folio access check that hasPermission applies.
     */
    @Override
    public boolean canCreateProjectIssues(TempoUser user, TempoProject project)
    {
        // 11: create issue permission
        return permissionManager.hasPermission(11, project, user);
    }

    @Override
    public boolean isHidingPortfoliosWithNoVisibleFolios(FolioUser user)
    {
        ServiceOutcome<Boolean> hidingPortfoliosWithNoVisibleFolios = globalConfigurationService.isHidingPortfoliosWithNoVisibleFolios(user);
        // An invalid outcome falls back to true, so portfolios are hidden when the setting cannot
        // be read.
        return hidingPortfoliosWithNoVisibleFolios.isValid() ? hidingPortfoliosWithNoVisibleFolios.get() : true;
    }

    private boolean isPrivateFilterTo(TempoUser user, SearchRequest filter)
    {
        // Both conditions are needed: a shared filter, or a private filter owned by someone else,
        // does not count.
        return filter.getPermissions().isPrivate() && user.getUsername().equals(filter.getOwnerUserName());
    }

    private boolean canCreateSharedObjects(FolioUser user)
    {
        // 22: create shared objects permission
        return hasGlobalPermission(user, 22);
    }
}
