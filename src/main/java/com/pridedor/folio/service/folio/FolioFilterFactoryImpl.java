/*
 * Builds saved-filter REST entries from the JIRA filter behind a folio or a filter id. Every
 * public method goes through buildSavedFilterEntryCommon, which fetches the filter through
 * JIRAService, copies its id, name, query, owner and edit right, and lists the shares the user may
 * see with translated labels. When the fetch fails it returns a problem entry listing the error
 * messages instead. buildSavedFilterEntryWithRemainingIssues also runs the filter's query through
 * IssueFactory to attach issues.
 */
package com.pridedor.folio.service.folio;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.p2.service.jira.JIRAServiceImpl;
import com.pridedor.folio.service.AbstractFactory;
import com.pridedor.folio.service.ErrorCollectionUtils;
import com.pridedor.folio.service.api.IssueFactory;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.web.rest.folio.FolioFilterEntry;
import com.pridedor.folio.web.rest.folio.SavedFilterEntry;
import com.pridedor.platform.api.issue.IssueFilter;
import com.pridedor.platform.api.issue.IssueFilterGroupShare;
import com.pridedor.platform.api.issue.IssueFilterProjectShare;
import com.pridedor.platform.api.issue.IssueFilterPublicShare;
import com.pridedor.platform.api.issue.IssueFilterShare;
import com.pridedor.platform.api.project.ProjectRepository;
import com.pridedor.platform.api.project.TempoProject;
import com.pridedor.platform.api.user.TempoUser;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FolioFilterFactoryImpl extends AbstractFactory implements FolioFilterFactory {

    @Autowired
    private JIRAService jiraService;
    @Autowired
    private ProjectRepository projectRepository;
    @Autowired
    private IssueFactory issueFactory;

    @Override
    public SavedFilterEntry buildSavedFilterEntry(FolioUser user, Long savedFilterId) {
        return buildSavedFilterEntryCommon(user, savedFilterId);
    }

    @Override
    public SavedFilterEntry buildSavedFilterEntryWithRemainingIssues(FolioUser user, Folio folio) {
        // Looks the filter up here as well as inside the common builder, because the query is
        // needed to load issues; if this lookup fails, the entry is returned without issues.
        ServiceOutcome<IssueFilter> filterOutcome = jiraService.getSavedFilter(user, folio.getSavedFilterId());

        SavedFilterEntry filterEntry = buildSavedFilterEntryCommon(user, folio.getSavedFilterId());
        if (filterOutcome.isValid()) {
            // Turns the filter into a search request, renders its query as JQL, and keeps only the
            // issues field of the IssueFactory result.
            filterEntry.issues = issueFactory.getIssueList(user, jiraService.getJqlString(JIRAServiceImpl.toSearchRequest(filterOutcome.getReturnedValue()).getQuery())).issues;
        }

        return filterEntry;
    }

    @Override
    public FolioFilterEntry buildFolioFilterEntry(FolioUser user, Folio folio) {
        FolioFilterEntry folioFilterEntry = new FolioFilterEntry();

        // A linked folio never allows filter edits here, even for a user who can edit the folio.
        folioFilterEntry.canEdit = !folio.isLinked() && folio.isOpenForEditionBy(user);
        folioFilterEntry.currentFilter = buildSavedFilterEntryCommon(user, folio.getSavedFilterId());
        folioFilterEntry.linkedBoardId = folio.getRapidViewId();

        return folioFilterEntry;
    }


    /**
     * Adds one permission entry per visible share, in the order getViewableSharePermissions
     * returns, and yields an error collection only when a project role lookup fails.
     */
    private ErrorCollection fillPermissionEntries(SavedFilterEntry entry, FolioUser user, IssueFilter savedFilter) {
        for (IssueFilterShare permission : getViewableSharePermissions(user, savedFilter)) {
            SavedFilterEntry.SavedFilterPermissionEntry permissionEntry = new SavedFilterEntry.SavedFilterPermissionEntry();
            I18n i18n = user.getI18n();
            if (permission instanceof IssueFilterPublicShare) {
                // Public shares show the translated everyone text with an empty value.
                permissionEntry.values.add(new SavedFilterEntry.SavedFilterPermissionValue(i18n.getText("common.sharing.shared.template.everyone"), ""));

            } else if (permission instanceof IssueFilterGroupShare) {
                permissionEntry.values.add(new SavedFilterEntry.SavedFilterPermissionValue(i18n.getText("common.sharing.shared.description.group"),
                        ((IssueFilterGroupShare) permission).getGroupName()));

            } else if (permission instanceof IssueFilterProjectShare) {
                IssueFilterProjectShare issueFilterProjectShare = (IssueFilterProjectShare)permission;
                ServiceOutcome<TempoProject> project = projectRepository.getProject(issueFilterProjectShare.getProjectId());
                // A share whose project cannot be found is skipped entirely, so no entry is added
                // for it.
                if (!project.isValid() || project.get() == null) {
                    continue;
                }
                permissionEntry.values.add(new SavedFilterEntry.SavedFilterPermissionValue(i18n.getText("common.words.project"), project.get().getName()));
                if (issueFilterProjectShare.getProjectRoleId() != null) {
                    ErrorCollection errors = new SimpleErrorCollection();
                    ProjectRole projectRole = jiraService.getProjectRole(issueFilterProjectShare.getProjectRoleId(), errors);
                    // Stops at the first role lookup error: the current share and all later ones
                    // are left out of the entry.
                    if (errors.hasAnyErrors()) {
                        return errors;
                    }
                    // A missing role leaves the entry holding the project value alone.
                    if (projectRole != null) {
                        permissionEntry.values.add(new SavedFilterEntry.SavedFilterPermissionValue(i18n.getText("common.words.role"), projectRole.getName()));
                    }
                }

            } else {
                // Share types other than public, group and project are logged and skipped.
                logWarn("Unknown permission type encountered on the Folio creation page, ignoring: [%s]", permission.getType());
                continue;
            }
            entry.permissionEntries.add(permissionEntry);
        }

        return ErrorCollectionUtils.noErrors();
    }

    private List<IssueFilterShare> getViewableSharePermissions(FolioUser user, IssueFilter request) {
        List<IssueFilterShare> permissions;

        // Only the filter's owner, matched by user name against the owner's username, sees every
        // share; a null user, an ownerless filter or any other user gets only the shares that
        // jiraService.hasPermission accepts.
        if (user == null || request.getOwner() == null || !user.getUserName().equals(request.getOwner().getUsername())) {
            permissions = new ArrayList<>();
            for (IssueFilterShare sharePermission : request.getShares()) {
                if (jiraService.hasPermission(user, sharePermission)) {
                    permissions.add(sharePermission);
                }
            }
        } else {
            // Copying gives sortPermissions a list separate from the filter's own share
            // collection.
            permissions = new ArrayList<>(request.getShares());
        }
        return jiraService.sortPermissions(permissions);
    }

    private SavedFilterEntry buildSavedFilterEntryCommon(FolioUser user, Long savedFilterId) {
        SavedFilterEntry filterEntry = new SavedFilterEntry();

        // On a valid outcome, the basic fields are filled before the permission entries.
        ServiceOutcome<IssueFilter> filterOutcome = jiraService.getSavedFilter(user, savedFilterId);
        if (filterOutcome.isValid()) {
            fillBasicSavedFilterEntries(filterEntry, user, filterOutcome.get());
            fillPermissionEntries(filterEntry, user, filterOutcome.get());
        } else {
            // Discards the fresh entry in favour of the problem entry built from the user's
            // translations, then adds the outcome's error messages to it.
            filterEntry = SavedFilterEntry.WithProblems(user.getI18n());
            ErrorCollection errors = filterOutcome.getErrorCollection();

            SavedFilterEntry.SavedFilterPermissionEntry permissionEntry = new SavedFilterEntry.SavedFilterPermissionEntry();
            for (final String errorMessage : ErrorCollectionUtils.allErrorMessagesOf(errors)) {
                // Each error message is translated as a key, while the Error label itself is a
                // fixed, untranslated string.
                permissionEntry.values.add(new SavedFilterEntry.SavedFilterPermissionValue("Error", user.getI18n().getText(errorMessage)));
            }
            // With no error messages, the problem entry carries no permission entries at all.
            if (!permissionEntry.values.isEmpty()) {
                filterEntry.permissionEntries.add(permissionEntry);
            }
        }

        return filterEntry;
    }

    private void fillBasicSavedFilterEntries(SavedFilterEntry entry, FolioUser user, IssueFilter issueFilter) {
        entry.id = issueFilter.getId();
        entry.name = issueFilter.getName();
        entry.query = issueFilter.getQuery();
        // Edit right is granted only when the user's name equals the owner's username; a null user
        // or an ownerless filter gives false, since equals against null is false.
        entry.canEdit = user != null && user.getUserName().equals(issueFilter.getOwner() != null ? issueFilter.getOwner().getUsername() : null);
        TempoUser filterOwner = issueFilter.getOwner();
        if (filterOwner != null) {
            // buildUserEntry is inherited from AbstractFactory and receives the owner's key, not
            // the username.
            entry.owner = buildUserEntry(user, filterOwner.getKey());
        }
    }
}
