/*
 * Fills a global permission, looked up by a fixed key, with groups taken from existing folio
 * settings. Nothing happens if the permission type is not registered or already has any group, so
 * running the task again adds nothing. Otherwise the permission goes to the default folio's groups
 * that have neither write nor rates rights, together with the Jira administer groups. If no such
 * group exists, every group of every application role gets the permission instead.
 */
package com.pridedor.folio.upgrade;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.fugue.Option;
import com.atlassian.jira.application.ApplicationRole;
import com.atlassian.jira.application.ApplicationRoleManager;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.permission.GlobalPermissionType;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.google.common.collect.Sets;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioDao;
import com.pridedor.folio.model.permission.PermissionGroup;
import com.pridedor.folio.model.permission.PermissionGroupDao;

import java.util.Collection;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FolioUpgradeTask025MigrateBudgetsAccessPermission extends AbstractFolioUpgradeTask {

    @Autowired
    private GlobalPermissionManager globalPermissionManager;

    @Autowired
    private FolioDao folioDao;

    @Autowired
    private PermissionGroupDao permissionGroupDao;

    @Autowired
    private ApplicationRoleManager applicationRoleManager;

    @Override
    protected void performUpgrade() throws Exception {
        final GlobalPermissionKey permissionKey = GlobalPermissionKey.of("TEMPO_BUDGETS_ACCESS");
        final Option<GlobalPermissionType> globalPermission = globalPermissionManager.getGlobalPermission(permissionKey);

        // An unregistered permission type is logged as an error, and the method returns without
        // failing the task.
        if (globalPermission.isEmpty()) {
            log.error("Global permission Tempo Budgets Access was not found");
            return;
        }

        // Any existing group on the permission counts as configured, so groups already set by an
        // administrator are never added to.
        if (!globalPermissionManager.getGroupNamesWithPermission(permissionKey).isEmpty()) {
            log.info("Global permission Tempo Budgets Access has already been configured, no groups migrated");
            return;
        }

        final Set<String> grantedAccessGroups = getGrantedAccessGroups();

        // Counts addPermission calls for the summary log, one per group name or group.
        int counter = 0;
        // An empty set here covers both a missing default folio and a folio with no read-only
        // groups; in either case application role groups are used.
        if (grantedAccessGroups.isEmpty()) {
            for (Group group : getApplicationAccessGroups()) {
                globalPermissionManager.addPermission(globalPermission.get(), group.getName());
                counter++;
            }
        } else {
            for (String permissionGroup : grantedAccessGroups) {
                globalPermissionManager.addPermission(globalPermission.get(), permissionGroup);
                counter++;
            }
        }

        log.info("Migrated " + counter + " groups to Tempo Budgets Access global permission");
    }

    private Set<String> getGrantedAccessGroups() {
        final Set<String> groups = Sets.newHashSet();
        final Folio defaultFolio = folioDao.loadDefaultFolio();
        // A null default folio leaves the set empty, which sends the caller to the application
        // role fallback.
        if (defaultFolio != null) {
            for (final PermissionGroup group : permissionGroupDao.getGroups(defaultFolio.getId())) {
                // Keeps only groups with neither write nor rates rights.
                if (!group.getCanWrite() && !group.getCanAccessRates()) {
                    groups.add(group.getName());
                }
            }
            // Administer groups are added only when at least one read-only group exists. For
            // example, groups "a" with write rights and "b" with no rights give {"b"} plus the
            // administer groups, while a folio with only "a" gives an empty set.
            if (!groups.isEmpty()) {
                groups.addAll(globalPermissionManager.getGroupNamesWithPermission(GlobalPermissionKey.ADMINISTER));
            }
        }
        return groups;
    }

    private Collection<Group> getApplicationAccessGroups() {
        final Collection<Group> groups = Sets.newHashSet();
        // Groups are collected from every application role into one set.
        for (ApplicationRole applicationRole : applicationRoleManager.getRoles()) {
            groups.addAll(applicationRole.getGroups());
        }

        return groups;
    }
}
