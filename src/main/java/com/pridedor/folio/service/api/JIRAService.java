package com.pridedor.folio.service.api;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.bc.ServiceOutcome;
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
import com.atlassian.jira.workflow.JiraWorkflow;
import com.atlassian.query.Query;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.issue.IssueDetails;
import com.pridedor.folio.model.issue.Scope;
import com.pridedor.folio.model.permission.PermissionGroup;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.jira.FolioWorklog;
import com.pridedor.folio.service.jira.IssueProvider;
import com.pridedor.folio.service.jira.IssueTypeStats;
import com.pridedor.folio.service.jira.collectors.IssueDataCallback;
import com.pridedor.folio.service.jira.collectors.ScopeIssueStats;
import com.pridedor.folio.service.jira.collectors.duedates.IssuesByAssignee;
import com.pridedor.folio.service.portfolio.PortfolioScopeIssueStats;
import com.pridedor.folio.web.rest.folio.config.LabelEntry;
import com.pridedor.folio.web.rest.folio.report.IssueTypeEntry;
import com.pridedor.platform.api.issue.IssueFilter;
import com.pridedor.platform.api.issue.IssueFilterShare;
import com.pridedor.platform.api.project.TempoProject;
import com.pridedor.platform.api.user.TempoUser;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Single entry point onto the JIRA APIs for filters, queries, fields, users, groups, history and
 * projects.
 */
public interface JIRAService extends IssueProvider {

    /**
     * Name of the JIRA setting that controls ISO 8601 date pickers; the identifier keeps the
     * spelling of the setting key as JIRA stores it.
     */
    String ISO8061 = "jira.date.time.picker.use.iso8061";

    /**
     * Keys into the i18n bundle used for error and description messages, not the messages
     * themselves.
     */
    String PROJECT_REQUIRED = "kt.folio.create.project.required";
    String FILTER_NOT_VISIBLE = "kt.folio.error.filter.notvisible";
    String FILTER_NOT_FOUND = "kt.folio.error.filter.invalid";
    String SAMPLE_PROJECT_DESC = "kt.sample.project.desc";
    String CREATE_PROJECT_NOT_PERMITTED = "kt.sample.error.project.not_permitted";
    String CREATE_PROJECT_ISSUE_NOT_PERMITTED = "kt.sample.error.project.issue.creation.not_permitted";
    String CREATE_PROJECT_LEADER_NOT_PERMITTED = "kt.sample.error.project.leader.not_found";


    /**
     * Resolves a saved filter by id.
     *
     * @param filterId saved filter id
     * @return the saved filter
     */
    IssueFilter getSavedFilter(Long filterId);

    /**
     * Renders the given wiki markup.
     * @param input the wiki markup to parse
     * @return The html after parsing the wiki markup
     */
    String parseWikiMarkup(String input);

    /**
     * Retrieves the {@link IssueFilter}s for the given user
     *
     * @param user the user whose saved filters to be returned
     * @return a service outcome with the {@link IssueFilter}s that were found
     */
    ServiceOutcome<List<IssueFilter>> getSavedFiltersForUser(FolioUser user);

    /**
     * Retrieves the {@link IssueFilter} for the given id, if allowed for the user
     *
     * @param user the user whose saved filters to be returned
     * @param id the id of the {@code IssueFilter} to be returned
     * @return a service outcome with the {@link IssueFilter} that was found
     */
    ServiceOutcome<IssueFilter> getSavedFilter(FolioUser user, Long id);

    /**
     * Creates a saved filter with the given parameters
     * @param user user creating the filter
     * @param name filter name
     * @param query query based on which filter will be created
     * @param sharePermissions specifies additional permissions to the filter
     * @return service outcome with created {@link SearchRequest}
     */
    ServiceOutcome<SearchRequest> createSavedFilter(FolioUser user, String name, Query query, SharedEntity.SharePermissions sharePermissions);

    /**
     * Saves the JQL string as a named filter with the given share permissions and returns the id
     * of the new filter.
     */
    ServiceOutcome<Long> createFilterFromJql(FolioUser user, String name, String issueKeyJQL, SharedEntity.SharePermissions permissions);

    /**
     * The set holds project ids as strings; the next method takes project keys, so the two must
     * not be mixed up.
     */
    ServiceOutcome<Long> createFilterForProjectIds(FolioUser user, String name, Set<String> keys, SharedEntity.SharePermissions sharePermissions);

    ServiceOutcome<Long> createFilterForProjectKeys(FolioUser user, String name, Set<String> keys, SharedEntity.SharePermissions sharePermissions);

    /**
     * Finds an existing matching filter using the filter name+share permissions
     * or if it doesn't exist, clones and returns the id of the cloned filter that matches the parameters.
     */
    ServiceOutcome<Long> getOrCloneFilter(FolioUser user, String name, Long filterId, SharedEntity.SharePermissions sharePermissions);


    /**
     * Clones and returns the id of the cloned filter that matches the parameters.
     */
    ServiceOutcome<Long> cloneFilter(FolioUser user, String name, Long filterId, SharedEntity.SharePermissions sharePermissions);

    /**
     * Synchronizes the queries of two saved filters.
     *
     * @param sourceFilterId id of filter to be synchronized
     * @param targetFilterId into which synchronization will happen
     * @return the synchronized filter
     */
    ServiceOutcome<SearchRequest> synchronizeQueries(FolioUser user, Long sourceFilterId, Long targetFilterId);

    /**
     * Creates a sample project with the given name and key; the assignee is the user to own its
     * issues. Failures are reported through the outcome using the CREATE_PROJECT_* message keys.
     */
    ServiceOutcome<TempoProject> createSampleProject(FolioUser user, String name, String key, String assignee);

    /**
     * Failures come back in the returned ErrorCollection rather than as an exception, so callers
     * must check it.
     */
    ErrorCollection deleteProject(FolioUser user, TempoProject tempoProject);

    ServiceOutcome<List<SearchRequest>> findSavedFilters(TempoUser user, String query);

    /**
     * Computes statistics by running query for an entity and each issue produced by the query calls the {@code callback}
     * to handle the {@link Issue}
     *
     * @param user      the user running the query
     * @param entity    the entity to run the query for
     * @param callback  the callback to pass the issue for handling
     */
    void computeStats(FolioUser user, Folio entity, IssueDataCallback callback, String queryExtension);

    /**
     * Gets all system and custom fields that are of type double (numeric)
     *
     * @return list of all system and custom fields of type double
     */
    List<CustomField> getNumericFields(String jiraString);

    /**
     * Gets all system and custom fields that are of type java.util.Date (dates)
     *
     * @return list of all system and custom fields of type java.util.Date
     */
    List<CustomField> getDateFields(String jiraString);

    /**
     * Finds the {@link Status}es of the issues produced by the given query
     *
     * @param query the query to filter by
     * @return the statuses of the issues produces by the given query
     */
    List<Status> getStatusesForQuery(FolioUser user, Query query);

    /**
     * Returns the {@link Status} for the given key
     *
     * @param key the status key
     * @return the status that was found or {@code Status.MISSING_STATUS_OBJECT} if status does not exist
     */
    Status getStatus(String key);

    /**
     * Gets the {@link CustomField} with a certain name
     *
     * @param fieldName the name of the {@code Field} to be returned
     * @return the {@code Field} or {@code null} if none were found
     */
    CustomField getCustomField(String fieldName);

    /**
     * Looks the field up by numeric id, unlike the name-based overload above.
     */
    CustomField getCustomField(Long id);

    /**
     * Returns a set of {@link Version}s for all the projects of the given folio
     *
     * @param currentUser The user running the query
     * @return the versions of the folio's projects
     */
    Set<Version> getProjectVersions(FolioUser currentUser, Folio folio);

    /**
     * Checks if a saved filter exists.
     *
     * @param filterId saved filter id
     * @return true if filter exist, false if not
     */
    boolean savedFilterExist(Long filterId);

    /**
     * Given a jql string, this method divides the issues bte the different issue types that are contained in its results
     * and fetches the value of the given field for each one of them.
     *
     * @param filterId The id of the jql filter
     * @param field    the field whose values to be returned
     * @return the sum of the values of the given <pre>field</pre> for each issue type in the filter
     */
    List<IssueTypeStats> getIssueValuesByIssueType(FolioUser user, Long filterId, String field);

    /**
     * Given a jql string, this method returns a {@link IssueDetails} for each issue contained in the filter and
     * fetches the value of the given field for each one of them.
     *
     * @param filterId The id of the jql filter
     * @param field    the field whose values to be returned
     * @return a list of {@link IssueDetails} containing all issue in the filter and the given field
     */
    @Deprecated
    List<IssueDetails> getIssueValuesWithFilter(FolioUser user, long filterId, String field, String filter);

    /**
     * @param user current user
     * @param filterId The id of the jql filter
     * @param field    the field whose values to be returned
     * @return a list of {@link IssueDetails} containing all issue in the filter and the given field
     */
    ServiceOutcome<List<IssueDetails>> getIssuesWithFilter(FolioUser user, long filterId, String field, String filter);

    /**
     * given a jql string, this method return a set containing the keys of the issues existing for that that query
     *
     * @param filterId the filter for which to get the keys for
     * @return a set of keys for the given query
     */
    Set<String> getIssueKeysOfFilter(FolioUser user, Long filterId);

    /**
     * this method returns a set containing the ids of the issues existing for the folio's query
     *
     * @param folio the folio for which to get the ids for
     * @return a set of ids for the given folio
     */
    Set<Long> getIssueIdsOfFilter(FolioUser user, Folio folio);

    /**
     * given a jql string, this method return a set containing the keys of the issues existing for that that query
     *
     * @param query the query for which to get the keys for
     * @return a set of keys for the given query
     */
    Set<String> getIssueKeysOfFilter(FolioUser user, Query query);

    /**
     * Reads the setting named by ISO8061.
     */
    boolean useISO8061();

    List<FolioWorklog> getWorkLogs(Long issueId);

    String getAttachmentPath();

    /**
     * Works out the MIME type to store for an attachment from the declared type and the file name.
     */
    String getSanitisedMimeType(String mimeType, String filename);

    boolean userExists(String key);

    Set<String> getFolioJIRALabels(FolioUser currentUser, Folio folio);

    Set<LabelEntry> getAllLabels(FolioUser currentUser, String filter);

    /**
     * Returns a set containing the ids of the issues of the folio's query that are visible to the user
     *
     * @param currentUser current user
     * @param folio the folio for which to get the ids for
     * @return a set of ids for the given folio
     */
    Set<Long> getVisibleIssueIdsOfFilter(FolioUser currentUser, Folio folio);

    /**
     * Computes {@link Scope} for a given {@link Folio} and collects issue data for statistics.
     *
     * @param user     the user running the query
     * @param folio    Folio for which to return the {@link Scope}
     * @param callback the optional callback used to handle the {@link Issue} returned by this method
     * @return The scope
     */
    Scope getScope(FolioUser user, Folio folio, IssueDataCallback<List<IssueDetails>> callback);

    /**
     * Retrieves the basic info of issue matching the given filter
     *
     * @param extraFields Other fields that are required to be returned with the basic info
     * @return the list of issues' {@link IssueDetails basic info}
     */
    List<IssueDetails> getIssuesBasicInfoOfFilter(FolioUser user, Long filterId, String extraFields);

    /**
     * Two lookups by username; keep them apart, as this one and getTempoUser may resolve users
     * differently.
     */
    TempoUser getUser(String username);

    TempoUser getTempoUser(String username);

    /**
     * Takes a user key, not a username, and returns the avatar address for that user.
     */
    URI getAvatarURL(String assigneeKey);

    /**
     * In this overload the flag selects assigned issues; in the Portfolio overload below the flag
     * means include subtasks, so check which one you call.
     */
    String buildQueryStringForAssignee(FolioUser currentUser, Folio currentFolio, String assigneeKey, boolean assignedIssue);

    Query buildQueryForAssignee(FolioUser currentUser, Folio currentFolio, String assigneeKey, boolean includeSubtasks);

    String buildQueryStringForAssignee(FolioUser currentUser, Portfolio portfolio, String assigneeKey, boolean includeSubtasks);

    String buildQueryStringForAssignedIssues(FolioUser user, Folio folio, boolean assignedIssues);

    /**
     * Each buildQueryStringFor method has a buildQueryFor twin that returns a Query object instead
     * of JQL text, for the same folio or portfolio.
     */
    String buildQueryStringFor(FolioUser user, Folio folio, boolean includeSubTasks);

    Query buildQueryFor(FolioUser user, Folio folio, boolean includeSubTasks);

    String buildQueryStringForAssignedIssues(FolioUser user, Portfolio portfolio, boolean includeSubTasks);

    Query buildQueryForAssignedIssues(FolioUser user, Portfolio portfolio, boolean includeSubTasks);

    String buildQueryStringFor(FolioUser user, Portfolio portfolio, boolean includeSubTasks);

    Query buildQueryFor(FolioUser user, Portfolio portfolio, boolean includeSubTasks);

    /**
     * Creates jql query string for given issue type - resolving of issue types depends on configuration of given folio.
     */
    String buildQueryStringForIssueType(FolioUser user, Folio folio, IssueType issueType, boolean withSubTasks);

    /**
     * Same statistics computed either for one folio or for a whole portfolio.
     */
    ScopeIssueStats getScopeIssueStats(FolioUser currentUser, Folio currentFolio);
    PortfolioScopeIssueStats getScopeIssueStats(FolioUser currentUser, Portfolio portfolio);

    ScopeIssueStats getScopeIssueOriginalEstimatesStats(FolioUser currentUser, Folio currentFolio);

    /**
     * extraFields lists the additional issue fields to load; customField names the field to group
     * by alongside the assignee.
     */
    IssuesByAssignee getIssueByAssignee(final FolioUser user, final Folio folio, final String extraFields, final String customField);

    /**
     * Runs a JQL string directly; the overload below runs a saved filter by id.
     */
    List<Issue> getIssues(TempoUser currentUser, String jiraString);
    List<Issue> getIssues(FolioUser user, Long filterId);

    Collection<Group> getAllJiraUserGroups();

    Collection<ApplicationUser> getUsersInGroup(String groupName);

    /**
     * True when the user belongs to any of the listed permission groups.
     */
    boolean isJiraUserInGroups(TempoUser user, List<PermissionGroup> groupNames);

    /**
     * Records a visit in the user's JIRA history list; removeHistoryForUser clears that list
     * again.
     */
    void addItemToHistory(UserHistoryItem.Type type, FolioUser user, String itemId);

    List<UserHistoryItem> getHistory(UserHistoryItem.Type type, FolioUser currentUser);
    void removeHistoryForUser(FolioUser user);

    /**
     * Finds users matching the query.
     * @param query matching query
     * @param maxResults limit
     * @return matching users
     */
    Set<TempoUser> findUsers(String query, int maxResults);
    /**
     * Existence checks against JIRA itself, for a group name or a user key.
     */
    boolean isJiraGroup(String group);
    boolean isJiraUser(String key);

    Set<String> getLabelsForIssue(String assigneeKey);

    Set<IssueTypeEntry> getIssueTypeList(FolioUser user, Folio folio);

    IssueType getIssueTypeById(String issueTypeId);

    Collection<IssueType> getIssueTypes();
    /**
     * Returns the workflow JIRA uses when no other is assigned.
     */
    JiraWorkflow getDefaultWorkflow();

    /**
     * Both read an issue's change history, the first for status moves, the second for remaining
     * estimate changes.
     */
    List<ChangeItemBean> getStatusChanges(Issue issue);
    List<ChangeItemBean> getRemainingEstimateChanges(Issue issue);

    /**
     * Change history for the given issues, keyed by issue id.
     */
    Map<Long, List<ChangeItemBean>> getChangeHistoryPerIssue(FolioUser currentUser, Long filterId,  List<Issue> allIssues);

    /**
     * Returns the share entries in a stable order, so saved and compared permission lists line up.
     */
    List<IssueFilterShare> sortPermissions(List<IssueFilterShare> issueFilterShareList);

    String getJqlString(Query query);

    /**
     * Lookup problems are added to the passed-in ErrorCollection.
     */
    ProjectRole getProjectRole(Long id, ErrorCollection errors);

    /**
     * True when the share entry grants the user access.
     */
    boolean hasPermission(FolioUser user, IssueFilterShare shared);
}
