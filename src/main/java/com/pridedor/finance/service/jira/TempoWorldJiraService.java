/*
 * Implements the JIRA service contract on top of the platform's filter, user and avatar
 * repositories, which Spring injects into the fields. Saved filters are read and created through
 * the filter repository for the TempoUser wrapped by a FolioUser. Creating a filter first looks up
 * the user's existing filters to choose a name none of them uses. Issue keys and ids of a filter
 * come from one shared helper that runs the filter and maps each returned issue. Repository
 * results arrive as ServiceOutcome values, which are mostly passed back unchanged or rewrapped
 * with their errors.
 */
package com.pridedor.finance.service.jira;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.history.ChangeItemBean;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.sharing.SharedEntity;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.UserHistoryItem;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.jira.workflow.JiraWorkflow;
import com.atlassian.query.Query;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.issue.IssueDetails;
import com.pridedor.folio.model.issue.Scope;
import com.pridedor.folio.model.permission.PermissionGroup;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.folio.service.jira.FolioWorklog;
import com.pridedor.folio.service.jira.IssueTypeStats;
import com.pridedor.folio.service.jira.collectors.IssueDataCallback;
import com.pridedor.folio.service.jira.collectors.ScopeIssueStats;
import com.pridedor.folio.service.jira.collectors.duedates.IssuesByAssignee;
import com.pridedor.folio.service.portfolio.PortfolioScopeIssueStats;
import com.pridedor.folio.util.jira.JqlQueryFactory;
import com.pridedor.folio.web.rest.folio.config.LabelEntry;
import com.pridedor.folio.web.rest.folio.report.IssueTypeEntry;
import com.pridedor.platform.api.issue.FilterRepository;
import com.pridedor.platform.api.issue.IssueFilter;
import com.pridedor.platform.api.issue.IssueFilterShare;
import com.pridedor.platform.api.issue.IssueRepository;
import com.pridedor.platform.api.issue.TempoIssue;
import com.pridedor.platform.api.project.TempoProject;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAuthenticationContext;
import com.pridedor.platform.api.user.UserAvatarService;
import com.pridedor.platform.api.user.UserRepository;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.NotImplementedException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TempoWorldJiraService implements JIRAService {

    /**
     * Source of saved filters and of the issues they match. Every filter read, filter creation and
     * issue lookup here goes through it.
     */
    @Autowired
    private FilterRepository filterRepository;

    /**
     * Maps a user to avatar URLs keyed by size text. Used by getAvatarURL.
     */
    @Autowired
    private UserAvatarService userAvatarService;

    /**
     * Resolves a user key to a TempoUser before avatar lookup.
     */
    @Autowired
    private UserRepository userRepository;

    /**
     * Turns a set of project keys into a JQL string for createFilterForProjectKeys.
     */
    @Autowired
    private JqlQueryFactory jqlQueryFactory;

    @Autowired
    private IssueRepository issueRepository;

    /**
     * Supplies the current user to getSavedFilter(Long), the one filter lookup here that takes no
     * user argument.
     */
    @Autowired
    private UserAuthenticationContext userAuthenticationContext;

    @Override
    public Issue getIssue(Long issueId) {
        throw new NotImplementedException("Not implemented yet.");
    }

    /**
     * Looks up the filter as the currently authenticated user. Unlike the FolioUser overload, it
     * returns the filter itself rather than a ServiceOutcome.
     */
    @Override
    public IssueFilter getSavedFilter(Long id) {
        TempoUser authenticatedUser = userAuthenticationContext.getAuthenticatedUser();
        return getIssueFilter(authenticatedUser, id);
    }


    @Override
    public String parseWikiMarkup(String wiki) {
        throw new NotImplementedException("Not implemented yet.");
    }

    /**
     * Delegates with the TempoUser wrapped by the FolioUser and returns the repository outcome
     * unchanged, valid or not. Callers must check isValid().
     */
    @Override
    public ServiceOutcome<List<IssueFilter>> getSavedFiltersForUser(FolioUser user) {
        return filterRepository.getSavedFiltersOf(user.getTempoUser());
    }

    /**
     * Passes the repository outcome through unchanged, so callers must check isValid() before
     * reading the filter.
     */
    @Override
    public ServiceOutcome<IssueFilter> getSavedFilter(FolioUser user, Long id) {
        return filterRepository.getSavedFilter(user.getTempoUser(), id);
    }

    /**
     * Shared by getSavedFilter(Long). It takes an explicit TempoUser so the caller decides whose
     * filters are searched, and returns the value obtained through the outcome's get().
     */
    private IssueFilter getIssueFilter(TempoUser user, Long id) {
        return filterRepository.getSavedFilter(user, id).get();
    }

    @Override
    public ServiceOutcome<SearchRequest> createSavedFilter(FolioUser user, String name, Query query, SharedEntity.SharePermissions permissions) {
        throw new NotImplementedException("Not implemented yet.");
    }

    /**
     * Creates a saved filter from raw JQL under a name made unique among the user's filters. For
     * example, name "Alpha" becomes "Scope of Alpha", or "Scope of Alpha - 1" if that name is
     * taken.
     */
    @Override
    public ServiceOutcome<Long> createFilterFromJql(FolioUser user, String name, String jql, SharedEntity.SharePermissions shares) {
        ServiceOutcome<String> availableFilterName = findAvailableFilterName(user, name);
        // If the user's filters could not be listed, no filter is created. Their errors are
        // returned in a new outcome with a null value.
        if (!availableFilterName.isValid()) {
            return ServiceOutcomeImpl.from(availableFilterName.getErrorCollection(), null);
        }
        List<IssueFilterShare> issueFilterShares = Lists.newArrayList();
        // The repository's outcome for the creation is returned as is, whether valid or not.
        return filterRepository.createSavedFilter(user.getTempoUser(), availableFilterName.get(), jql, issueFilterShares);
    }


    /**
     * Builds "Scope of <name>" and appends " - 1", " - 2" and so on until no existing filter of
     * the user has the same name. The comparison ignores case and the surrounding spaces of
     * existing names.
     */
    private ServiceOutcome<String> findAvailableFilterName(FolioUser user, String folioName) {
        ServiceOutcome<List<IssueFilter>> outcome = getSavedFiltersForUser(user);
        if (!outcome.isValid()) {
            return ServiceOutcomeImpl.from(outcome.getErrorCollection(), null);
        }
        // Existing names are trimmed and lower-cased, so an existing "  scope of alpha " blocks
        // the candidate "Scope of Alpha".
        List<String> filterNames = outcome.getReturnedValue().stream()
                .map(filter -> filter.getName().trim().toLowerCase())
                .collect(Collectors.toList());
        // The pattern text comes first, so trim only removes trailing whitespace carried in by
        // folioName. MessageFormat writes a null folioName as the text "null".
        String baseName = MessageFormat.format("Scope of {0}", folioName).trim();
        String newName = baseName;
        int count = 1;
        // Only the comparison uses the lower-cased candidate; the returned name keeps its case.
        // Example: with existing "Scope of Alpha" and "scope of alpha - 1", the base matches, so
        // the candidate becomes " - 1" and count becomes 2. That also matches, so the candidate
        // becomes " - 2", which is free, and "Scope of Alpha - 2" is returned.
        while (filterNames.contains(newName.toLowerCase())) {
            newName = baseName + " - " + count++;
        }
        return ServiceOutcomeImpl.ok(newName);
    }

    @Override
    public ServiceOutcome<Long> createFilterForProjectIds(FolioUser user, String name, Set<String> projectIds, SharedEntity.SharePermissions share) {
        throw new NotImplementedException("Not implemented yet.");
    }

    /**
     * An empty key set is rejected before any JQL is built, and projectKeys must not be null.
     * Otherwise the JQL built from the keys goes through createFilterFromJql, so the same naming
     * rule applies.
     */
    @Override
    public ServiceOutcome<Long> createFilterForProjectKeys(FolioUser user, String name, Set<String> projectKeys, SharedEntity.SharePermissions shares) {
        if (projectKeys.isEmpty()) {
            SimpleErrorCollection errorCollection = new SimpleErrorCollection();
            // The message key is resolved through the user's i18n helper and marked as a
            // validation failure. The outcome carries these errors with a null value.
            errorCollection.addErrorMessage(user.getI18n().getText("kt.folio.create.project.required"), ErrorCollection.Reason.VALIDATION_FAILED);
            return ServiceOutcomeImpl.from(errorCollection, null);
        }
        return createFilterFromJql(user, name, jqlQueryFactory.buildQuery(projectKeys), shares);
    }

    @Override
    public ServiceOutcome<Long> getOrCloneFilter(FolioUser user, String name, Long filterId, SharedEntity.SharePermissions share) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public ServiceOutcome<Long> cloneFilter(FolioUser user, String name, Long filterId, SharedEntity.SharePermissions share) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public ServiceOutcome<SearchRequest> synchronizeQueries(FolioUser user, Long sourceId, Long destinationId) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public ServiceOutcome<TempoProject> createSampleProject(FolioUser user, String key, String name, String leaderUserName) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public ErrorCollection deleteProject(FolioUser user, TempoProject project) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public ServiceOutcome<List<SearchRequest>> findSavedFilters(TempoUser user, String inputQuery) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public void computeStats(FolioUser user, Folio folio, IssueDataCallback callback, String label) {
    }

    @Override
    public List<CustomField> getNumericFields(String inputQuery) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public List<CustomField> getDateFields(String inputQuery) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public List<Status> getStatusesForQuery(FolioUser user, Query query) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public Status getStatus(String id) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public CustomField getCustomField(String fieldId) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public CustomField getCustomField(Long fieldId) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public Set<Version> getProjectVersions(FolioUser user, Folio folio) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public boolean savedFilterExist(Long id) {
        return false;
    }

    @Override
    public List<IssueTypeStats> getIssueValuesByIssueType(FolioUser user, Long savedFilterId, String earnedFieldId) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public List<IssueDetails> getIssueValuesWithFilter(FolioUser user, long savedFilterId, String earnedFieldId, String filter) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public ServiceOutcome<List<IssueDetails>> getIssuesWithFilter(FolioUser user, long savedFilterId, String earnedFieldId, String filter) {
        throw new NotImplementedException("Not implemented yet.");
    }

    /**
     * Returns the keys of all issues the saved filter matches for this user, or null when the
     * repository outcome is invalid.
     */
    @Override
    public Set<String> getIssueKeysOfFilter(FolioUser user, Long savedFilterId) {
        return getForEachIssueOfFilter(user, savedFilterId, TempoIssue::getKey);
    }

    /**
     * Runs the folio's saved filter and collects issue ids. It returns null in the same
     * invalid-outcome case.
     */
    @Override
    public Set<Long> getIssueIdsOfFilter(FolioUser user, Folio folio) {
        return getForEachIssueOfFilter(user, folio.getSavedFilterId(), TempoIssue::getId);
    }

    /**
     * Runs the saved filter as the user's TempoUser and applies function to each issue. The
     * results are collected into a Set, so equal mapped values collapse into one and no order is
     * kept. An invalid outcome gives null, not an empty set, so callers must check for null before
     * iterating.
     */
    private <T> Set<T> getForEachIssueOfFilter(final FolioUser user, final Long savedFilterId, final Function<TempoIssue, T> function) {
        ServiceOutcome<Set<TempoIssue>> issues = filterRepository.getIssuesOfFilter(user.getTempoUser(), savedFilterId);
        if (!issues.isValid()) {
            return null;
        }
        return issues.get().stream().map(function).collect(Collectors.toSet());
    }

    @Override
    public Set<String> getIssueKeysOfFilter(FolioUser user, Query query) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public boolean useISO8061() {
        return false;
    }

    @Override
    public List<FolioWorklog> getWorkLogs(Long issueId) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public String getAttachmentPath() {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public String getSanitisedMimeType(String contentType, String fileName) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public boolean userExists(String userKey) {
        return false;
    }

    @Override
    public Set<String> getFolioJIRALabels(FolioUser user, Folio folio) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public Set<LabelEntry> getAllLabels(FolioUser user, String token) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public Set<Long> getVisibleIssueIdsOfFilter(FolioUser user, Folio folio) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public Scope getScope(FolioUser user, Folio folio, IssueDataCallback<List<IssueDetails>> issueDataCollector) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public List<IssueDetails> getIssuesBasicInfoOfFilter(FolioUser user, Long savedFilterId, String earnedFieldId) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public TempoUser getUser(String key) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public TempoUser getTempoUser(String userKey) {
        throw new NotImplementedException("Not implemented yet.");
    }

    /**
     * Returns the URL of the user's medium-size avatar, looked up by user key in the avatar URL
     * map.
     */
    @Override
    public URI getAvatarURL(String userKey) {
        // The one pixel count is used for both width and height of the map key.
        int avatarSize = Avatar.Size.MEDIUM.getPixels();
        TempoUser user = userRepository.getUserByKey(userKey);
        // The key has the form "NxN", so a size of 32 pixels would give "32x32". If no URL is
        // stored under that key, Map.get yields null.
        return userAvatarService.getAvatarURLs(user).get(String.format("%dx%d", avatarSize, avatarSize));
    }

    @Override
    public String buildQueryStringForAssignee(FolioUser user, Folio folio, String userKey, boolean remainingOnly) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public Query buildQueryForAssignee(FolioUser user, Folio folio, String username, boolean remainingOnly) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public String buildQueryStringForAssignee(FolioUser user, Portfolio portfolio, String username, boolean remainingOnly) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public String buildQueryStringForAssignedIssues(FolioUser user, Folio folio, boolean remainingOnly) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public String buildQueryStringFor(FolioUser user, Folio folio, boolean remainingOnly) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public Query buildQueryFor(FolioUser user, Folio folio, boolean remainingOnly) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public String buildQueryStringForAssignedIssues(FolioUser user, Portfolio portfolio, boolean remainingOnly) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public Query buildQueryForAssignedIssues(FolioUser user, Portfolio portfolio, boolean remainingOnly) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public String buildQueryStringFor(FolioUser user, Portfolio portfolio, boolean remainingOnly) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public Query buildQueryFor(FolioUser user, Portfolio portfolio, boolean remainingOnly) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public String buildQueryStringForIssueType(FolioUser user, Folio folio, IssueType issueType, boolean remainingOnly) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public ScopeIssueStats getScopeIssueStats(FolioUser user, Folio folio) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public PortfolioScopeIssueStats getScopeIssueStats(FolioUser user, Portfolio portfolio) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public ScopeIssueStats getScopeIssueOriginalEstimatesStats(FolioUser user, Folio folio) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public IssuesByAssignee getIssueByAssignee(FolioUser user, Folio folio, String label, String accountKey) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public List<Issue> getIssues(TempoUser user, String query) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public List<Issue> getIssues(FolioUser user, Long filterId) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public Collection<Group> getAllJiraUserGroups() {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public Collection<ApplicationUser> getUsersInGroup(String groupName) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public boolean isJiraUserInGroups(TempoUser user, List<PermissionGroup> groups) {
        return false;
    }

    @Override
    public void addItemToHistory(UserHistoryItem.Type folioType, FolioUser user, String folioId) {
    }

    @Override
    public List<UserHistoryItem> getHistory(UserHistoryItem.Type folioType, FolioUser user) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public void removeHistoryForUser(FolioUser user) {
    }

    @Override
    public Set<TempoUser> findUsers(String query, int max) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public boolean isJiraGroup(String group) {
        return false;
    }

    @Override
    public boolean isJiraUser(String userKey) {
        return false;
    }

    @Override
    public Set<String> getLabelsForIssue(String issueKey) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public Set<IssueTypeEntry> getIssueTypeList(FolioUser user, Folio folio) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public IssueType getIssueTypeById(String id) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public Collection<IssueType> getIssueTypes() {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public JiraWorkflow getDefaultWorkflow() {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public List<ChangeItemBean> getStatusChanges(Issue issue) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public List<ChangeItemBean> getRemainingEstimateChanges(Issue issue) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public Map<Long, List<ChangeItemBean>> getChangeHistoryPerIssue(FolioUser user, Long filterId, List<Issue> issues) {
        throw new NotImplementedException("Not implemented yet.");
    }

    /**
     * Sorts the caller's list in place by ascending share id and returns that same list. The list
     * must therefore be modifiable, and ids must not be null because compareTo is called on them.
     */
    @Override
    public List<IssueFilterShare> sortPermissions(List<IssueFilterShare> permissions) {
        Collections.sort(permissions, new Comparator<IssueFilterShare>() {
            @Override
            public int compare(IssueFilterShare share1, IssueFilterShare share2) {
                return share1.getId().compareTo(share2.getId());
            }
        });
        return permissions;
    }

    @Override
    public String getJqlString(Query query) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public ProjectRole getProjectRole(Long roleId, ErrorCollection errors) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public boolean hasPermission(FolioUser user, IssueFilterShare issueFilterShare) {
        throw new NotImplementedException("Not implemented yet.");
    }

}
