/*
 * Grants per-user global rights to the members of Jira groups named in the default folio's
 * permission groups. It makes two passes over the same list of permission groups. The first pass
 * takes groups that pass the write predicate and makes each of their members a super admin through
 * the global configuration service. The second pass takes groups that pass the rates predicate and
 * gives each member access to the rates table. A grant that fails is logged, and the task carries
 * on with the next user.
 */
package com.pridedor.folio.upgrade;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.user.ApplicationUser;
import com.google.common.collect.Iterables;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioDao;
import com.pridedor.folio.model.permission.PermissionGroup;
import com.pridedor.folio.model.permission.PermissionGroupDao;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.ErrorCollectionUtils;
import com.pridedor.folio.service.api.GlobalConfigurationService;
import com.pridedor.folio.service.api.I18nFactoryService;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.folio.web.rest.folio.config.FolioAdminsEntry;

import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FolioUpgradeTask021 extends AbstractFolioUpgradeTask {

    @Autowired
    private PermissionGroupDao permissionGroupDao;

    @Autowired
    private FolioDao folioDao;

    @Autowired
    private JIRAService jiraService;

    @Autowired
    private GlobalConfigurationService globalConfigurationService;

    @Autowired
    private I18nFactoryService i18nFactoryService;

    @Override
    protected void performUpgrade() throws Exception {
        // Only the default folio's permission groups are read; groups defined on other folios are
        // not part of this migration.
        Folio defaultFolio = folioDao.loadDefaultFolio();
        List<PermissionGroup> permissionGroups = permissionGroupDao.getGroups(defaultFolio.getId());
        // The super admin pass runs before the rates pass, and a group that passes both predicates
        // has its members handled in both.
        migrateSuperAdminRights(permissionGroups);
        migrateCostRatesManagerRights(permissionGroups);
    }

    private void migrateSuperAdminRights(List<PermissionGroup> permissionGroups) {
        // Iterables.filter returns a lazy view, so the write predicate is applied to each group as
        // the loop reaches it.
        final Iterable<PermissionGroup> superAdminGroups = Iterables.filter(permissionGroups, PermissionGroup.Predicates.canWrite());
        for (PermissionGroup superAdminGroup : superAdminGroups) {
            // Member lists can only be read for names that resolve to a Jira group, so other names
            // are skipped without logging.
            if (!jiraService.isJiraGroup(superAdminGroup.getName())) {
                continue;
            }
            // A user who belongs to several matching groups is passed to addSuperAdmins once for
            // each group; how a repeat grant turns out is up to the service.
            final Collection<ApplicationUser> superAdmins = jiraService.getUsersInGroup(superAdminGroup.getName());
            for (ApplicationUser superAdmin : superAdmins) {
                // The request is made as a system user built from the current i18n for each call,
                // and the user is identified by key rather than by name.
                final ServiceOutcome<FolioAdminsEntry> grantSuperAdminRightsOutcome = globalConfigurationService.addSuperAdmins(
                        FolioUser.systemUser(i18nFactoryService.getI18n()), superAdmin.getKey()
                );
                // Neither outcome stops the loops, so one failed grant still lets every other
                // member and group be processed.
                if (grantSuperAdminRightsOutcome.isValid()) {
                    log.info("Super admin rights granted to " + superAdmin);
                } else {
                    log.error("Super admin rights could not be granted to user " + superAdmin + " : " + ErrorCollectionUtils.allErrorMessagesOf(grantSuperAdminRightsOutcome.getErrorCollection()));
                }
            }
        }
    }

    private void migrateCostRatesManagerRights(List<PermissionGroup> permissionGroups) {
        // Same pattern as the super admin pass, but groups are selected by the rates predicate.
        final Iterable<PermissionGroup> costRatesManagersGroups = Iterables.filter(permissionGroups, PermissionGroup.Predicates.canAccessRates());
        for (PermissionGroup costRatesManagerGroup : costRatesManagersGroups) {
            if (!jiraService.isJiraGroup(costRatesManagerGroup.getName())) {
                continue;
            }
            final Collection<ApplicationUser> costRatesManagers = jiraService.getUsersInGroup(costRatesManagerGroup.getName());
            for (ApplicationUser costRatesManager : costRatesManagers) {
                // The outcome is checked the same way as in the super admin pass: failures are
                // logged and the loop continues.
                final ServiceOutcome<FolioAdminsEntry> grantCostRatesManagerRightsOutcome = globalConfigurationService.grantAccessToTheRatesTable(
                        FolioUser.systemUser(i18nFactoryService.getI18n()), costRatesManager.getKey()
                );
                if (grantCostRatesManagerRightsOutcome.isValid()) {
                    log.info("Cost rates manager rights granted to " + costRatesManager);
                } else {
                    log.error("Cost rates manager rights could not be granted to user " + costRatesManager + " : " + ErrorCollectionUtils.allErrorMessagesOf(grantCostRatesManagerRightsOutcome.getErrorCollection()));
                }
            }
        }
    }
}
