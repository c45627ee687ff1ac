/*
 * Declares permission checks for the folio application as boolean queries. They cover application
 * access, super-admin status, the rates table, global settings, project and issue creation, and
 * Jira administration. Several checks come in pairs: one takes a FolioUser and a deprecated one
 * takes a Jira ApplicationUser, so callers holding either user type can ask the same question.
 */
package com.pridedor.folio.service.api;

import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.user.ApplicationUser;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.platform.api.project.TempoProject;
import com.pridedor.platform.api.user.TempoUser;

public interface PermissionService {
    /**
     * Identifier string shared by every implementation, as all interface fields are public, static
     * and final.
     */
    String SERVICE = "kt-permissionService";

    boolean canAccessFolioApplication(FolioUser user);

    @Deprecated
    boolean canAccessFolioApplication(ApplicationUser user);

    boolean isFolioSuperAdmin(FolioUser user);

    @Deprecated
    boolean isFolioSuperAdmin(ApplicationUser user);

    /**
     * @return <code>true</code> if user can browse KT Folio Rates Table
     */
    boolean canAccessRatesTable(FolioUser user);

    /**
     * @return <code>true</code> if user can browse KT Folio Rates Table
     */
    @Deprecated
    boolean canAccessRatesTable(ApplicationUser user);

    boolean canEditGlobalSettings(FolioUser user);

    /**
     * Checks a numeric permission code against one Tempo project.
     */
    boolean hasPermission(FolioUser user, TempoProject tempoProject, int permission);

    /**
     * Same numeric permission check, but not tied to any project.
     */
    boolean hasGlobalPermission(FolioUser user, int permission);

    boolean canCreateProject(FolioUser user);

    boolean canCreateWith(FolioUser user, SearchRequest searchRequest);

    /**
     * Takes a TempoUser rather than a FolioUser, unlike the checks above.
     */
    boolean canCreateProjectIssues(TempoUser user, TempoProject tempoProject);

    boolean isHidingPortfoliosWithNoVisibleFolios(FolioUser user);

    @Deprecated
    boolean isJIRAAdministrator(ApplicationUser user);

    /**
     * Replaces the deprecated ApplicationUser form with a TempoUser one.
     */
    boolean isJIRAAdministrator(TempoUser user);

}
