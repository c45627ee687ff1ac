/*
 * Connects folios and portfolios, each tied to a saved filter by id, to the Jira platform behind
 * the JIRAService interface. Most methods resolve that id into a SearchRequest through
 * getSavedFilter and take its JQL query. They may narrow it with extra clauses: remaining work, a
 * positive current estimate, assignee, labels or issue type. The result is either rendered as a
 * "filter=...&jql=..." string or run against the "issues" Lucene index, where an
 * IssueDataCollector feeds each hit to an IssueDataCallback. Many searches run as the filter's
 * owner through impersonation rather than as the caller. Other methods create, clone and
 * synchronize saved filters, build and roll back sample projects, and pass lookups of users,
 * groups, fields, statuses, labels and change history through to Jira managers.
 */
package com.pridedor.folio.p2.service.jira;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.bc.issue.label.LabelService;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.bc.project.ProjectCreationData;
import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.jira.bc.projectroles.ProjectRoleService;
import com.atlassian.jira.bc.user.UserService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.config.util.AttachmentPathManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.RendererManager;
import com.atlassian.jira.issue.changehistory.ChangeHistory;
import com.atlassian.jira.issue.changehistory.ChangeHistoryManager;
import com.atlassian.jira.issue.customfields.impl.DateCFType;
import com.atlassian.jira.issue.customfields.impl.DateTimeCFType;
import com.atlassian.jira.issue.customfields.impl.NumberCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.renderer.IssueRenderContext;
import com.atlassian.jira.issue.history.ChangeItemBean;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.label.Label;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchProvider;
import com.atlassian.jira.issue.search.SearchProviderFactory;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.search.SearchRequestManager;
import com.atlassian.jira.issue.security.IssueSecuritySchemeManager;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.jql.builder.JqlClauseBuilder;
import com.atlassian.jira.jql.builder.JqlQueryBuilder;
import com.atlassian.jira.jql.context.IssueTypeContext;
import com.atlassian.jira.jql.context.ProjectContext;
import com.atlassian.jira.jql.context.QueryContext;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.project.version.VersionManager;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.sharing.SharePermission;
import com.atlassian.jira.sharing.SharedEntity;
import com.atlassian.jira.sharing.SharedEntityColumn;
import com.atlassian.jira.sharing.search.SharedEntitySearchParameters;
import com.atlassian.jira.sharing.search.SharedEntitySearchParametersBuilder;
import com.atlassian.jira.sharing.search.SharedEntitySearchResult;
import com.atlassian.jira.sharing.type.ShareType;
import com.atlassian.jira.sharing.type.ShareTypeFactory;
import com.atlassian.jira.sharing.type.ShareTypePermissionChecker;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.UserHistoryItem;
import com.atlassian.jira.user.UserHistoryManager;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.jira.util.collect.CollectionBuilder;
import com.atlassian.jira.util.mime.MimeManager;
import com.atlassian.jira.web.FieldVisibilityManager;
import com.atlassian.jira.web.action.util.sharing.SharedEntitySearchAction;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.jira.web.bean.StatisticAccessorBean;
import com.atlassian.jira.workflow.JiraWorkflow;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.jira.workflow.WorkflowSchemeManager;
import com.atlassian.query.Query;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.folio.global.AbstractLoggable;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.issue.IssueDetails;
import com.pridedor.folio.model.issue.Scope;
import com.pridedor.folio.model.permission.PermissionGroup;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.ErrorCollectionUtils;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.folio.service.api.PermissionService;
import com.pridedor.folio.service.jira.FolioWorklog;
import com.pridedor.folio.service.jira.IssueTypeStats;
import com.pridedor.folio.service.jira.collectors.CategorizeOriginaldEstimateByAssigneeCallback;
import com.pridedor.folio.service.jira.collectors.EstimateByAssigneeCallback;
import com.pridedor.folio.service.jira.collectors.IssueBasicInfoWithEarnedValueCallback;
import com.pridedor.folio.service.jira.collectors.IssueDataCallback;
import com.pridedor.folio.service.jira.collectors.IssueDataCollector;
import com.pridedor.folio.service.jira.collectors.IssueDataFieldSelector;
import com.pridedor.folio.service.jira.collectors.IssueIdCallBack;
import com.pridedor.folio.service.jira.collectors.IssueKeyCallBack;
import com.pridedor.folio.service.jira.collectors.IssueTypeStatsCallback;
import com.pridedor.folio.service.jira.collectors.OriginalEstimateByAssigneeCallback;
import com.pridedor.folio.service.jira.collectors.ScopeIssueStats;
import com.pridedor.folio.service.jira.collectors.duedates.DueDateByAssigneeCallback;
import com.pridedor.folio.service.jira.collectors.duedates.IssuesByAssignee;
import com.pridedor.folio.service.portfolio.PortfolioScopeIssueStats;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.web.rest.folio.config.LabelEntry;
import com.pridedor.folio.web.rest.folio.report.IssueTypeEntry;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.issue.IssueFilter;
import com.pridedor.platform.api.issue.IssueFilterShare;
import com.pridedor.platform.api.project.ProjectRepository;
import com.pridedor.platform.api.project.TempoProject;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAvatarService;
import com.pridedor.platform.api.user.UserRepository;
import com.pridedor.platform.jira.issue.JiraIssueFilter;
import com.pridedor.platform.jira.issue.JiraIssueFilterShare;
import com.pridedor.platform.jira.project.JiraProjectUtils;
import com.pridedor.platform.jira.user.JiraUserUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.collections.comparators.NullComparator;
import org.apache.commons.lang.StringUtils;
import org.apache.lucene.search.IndexSearcher;
import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * This Class is a hook service implementation class to delegate methods to JIRA.
 */
@Service
public class JIRAServiceImpl extends AbstractLoggable implements JIRAService {

   /**
    * Page size handed to searchRequestService.search in getSavedFiltersForUser; at
    * Integer.MAX_VALUE the whole result of the shared-filter search is requested as a single page
    * starting at offset 0.
    */
   private static final int MAX_FILTERS_DISPLAYED = Integer.MAX_VALUE;

   /**
    * Project type and template key given to ProjectCreationData in createSampleProject; the pair
    * selects which Jira project template builds the sample project, so changing one without the
    * other can make validation fail.
    */
   private static final String DEFAULT_PROJECT_TYPE = "business";
   private static final String DEFAULT_PROJECT_TEMPLATE = "com.atlassian.jira-core-project-templates:jira-core-project-management";
   @Autowired
   protected I18nResources i18nFactoryService;

   @Autowired
   private SearchRequestService searchRequestService;
   /**
    * Looks up filters by id with no user context, so getSavedFilter(Long), savedFilterExist and
    * every caller of them see a filter regardless of who may view it, unlike the user-aware
    * overload.
    */
   @Autowired
   private SearchRequestManager searchRequestManager;
   @Autowired
   private IssueSecuritySchemeManager issueSecuritySchemeManager;
   @Autowired
   private PermissionSchemeManager permissionSchemeManager;
   @Autowired
   private AttachmentPathManager attachmentPathManager;
   @Autowired
   private SearchService searchService;
   @Autowired
   private JqlHelper jqlHelper;
   /**
    * Runs a Query for a user and streams each hit to a collector; paired with
    * searchProviderFactory, which supplies the IndexSearcher over the "issues" index that the
    * collector reads document fields from.
    */
   @Autowired
   private SearchProvider searchProvider;
   @Autowired
   private SearchProviderFactory searchProviderFactory;
   /**
    * Used for project creation, scheme updates, deletion and id lookups; the projectService field
    * below has the same type and is used only to validate project creation in createSampleProject.
    */
   @Autowired
   private ProjectService jiraProjectService;
   @Autowired
   private ProjectRepository projectRepository;
   @Autowired
   private ProjectManager projectManager;
   @Autowired
   private ConstantsManager constantsManager;
   @Autowired
   private IssueTypeManager issueTypeManager;
   @Autowired
   private VersionManager versionManager;
   @Autowired
   private WorkflowSchemeManager workflowSchemeManager;
   @Autowired
   private WorkflowManager workflowManager;
   @Autowired
   private FolioWorklogManager folioWorklogManager;
   @Autowired
   private UserRepository userRepository;
   @Autowired
   private GroupManager groupManager;
   @Autowired
   protected UserAvatarService avatarService;
   @Autowired
   protected UserService userService;
   @Autowired
   protected UserManager userManager;

   @Autowired
   private PermissionService permissionService;
   @Autowired
   private ApplicationProperties applicationProperties;
   @Autowired
   private UserHistoryManager userHistoryManager;
   @Autowired
   private RendererManager rendererManager;
   @Autowired
   private IssueManager issueManager;
   @Autowired
   private CustomFieldManager customFieldManager;
   @Autowired
   private FieldVisibilityManager fieldVisibilityManager;
   @Autowired
   private FieldManager fieldManager;
   @Autowired
   private LabelService labelService;
   @Autowired
   private ChangeHistoryManager changeHistoryManager;
   @Autowired
   private AccountService accountService;
   @Autowired
   private ShareTypeFactory shareTypeFactory;
   @Autowired
   private ProjectRoleService projectRoleService;
   @Autowired
   private ProjectService projectService;

   /**
    * A null input is replaced with an empty string before rendering, so the renderer never sees
    * null; rendering uses the wiki renderer key and a render context that is not tied to any
    * issue.
    */
   @Override
   public String parseWikiMarkup(String wiki) {
      return rendererManager.getRenderedContent("atlassian-wiki-renderer", wiki != null ? wiki : "", getRenderContext());
   }

   @Override
   public ServiceOutcome<List<IssueFilter>> getSavedFiltersForUser(FolioUser user) {
      // The TreeSet both sorts and de-duplicates: filters are ordered by name ignoring case, and
      // equal names are ordered by id, so "Plan" (id 5) and "plan" (id 3) are both kept as 3 then
      // 5, while the same filter gathered twice from favourites, owned and search compares equal
      // and appears once.
      Set<SearchRequest> filters = new TreeSet<SearchRequest>(new NullComparator(new Comparator<SearchRequest>() {
         @Override
         public int compare(SearchRequest o1, SearchRequest o2) {
            if (o1.getName() == null && o2.getName() == null) {
               return 0;
            }
            if (o1.getName() != null && o2.getName() != null) {
               if (o1.getName().equalsIgnoreCase(o2.getName())) {
                  //noinspection ConstantConditions
                  return o1.getId().compareTo(o2.getId());
               }

               return o1.getName().compareToIgnoreCase(o2.getName());
            }
            // A named filter and an unnamed one never compare equal: the unnamed filter sorts
            // first.
            return o1.getName() == null ? -1 : 1;
         }
      }, false));
      // Favourite and owned filters are only added when a user is known; the shared-entity search
      // below still runs, with a null ApplicationUser in the context when there is no user.
      if (user != null) {
         filters.addAll(searchRequestService.getFavouriteFilters(user.getApplicationUser()));
         filters.addAll(searchRequestService.getOwnedFilters(user.getApplicationUser()));
      }
      // No search criteria are set on the builder, so the result is whatever the service's default
      // parameters match for this context.
      SharedEntitySearchParameters parameters = new SharedEntitySearchParametersBuilder().toSearchParameters();
      SharedEntitySearchResult<SearchRequest> results =
                  searchRequestService.search(new JiraServiceContextImpl(user != null ? user.getApplicationUser() : null), parameters, 0, MAX_FILTERS_DISPLAYED);
      filters.addAll(results.getResults());

      List<SearchRequest> result = new ArrayList<SearchRequest>(filters);
      // Lists.transform returns a lazy view, so each SearchRequest is wrapped into a new
      // JiraIssueFilter every time an element is read, not once here.
      return ServiceOutcomeImpl.ok(Lists.transform(result, new Function<SearchRequest, IssueFilter>() {
         @Override
         public IssueFilter apply(SearchRequest searchRequest) {
            return toIssueFilter(searchRequest);
         }
      }));
   }

   @Override
   public ServiceOutcome<IssueFilter> getSavedFilter(FolioUser user, Long id) {
      // The user must be non-null, since its I18n and ApplicationUser are read unconditionally.
      I18n i18n = user.getI18n();
      ErrorCollection errors = new SimpleErrorCollection();

      JiraServiceContextImpl serviceCtx = new JiraServiceContextImpl(user.getApplicationUser());
      errors.addErrorCollection(serviceCtx.getErrorCollection());

      SearchRequest filter = searchRequestService.getFilter(serviceCtx, id);
      // A null result means the filter is missing or not visible to this user; the unchecked id
      // lookup in savedFilterExist tells these apart, giving "notvisible" when it exists and
      // "invalid" when it doesn't, both with the FORBIDDEN reason.
      if (filter == null) {
         errors.addErrorMessage(savedFilterExist(id) ? i18n.getText("kt.folio.error.filter.notvisible") :
                     i18n.getText("kt.folio.error.filter.invalid"),
                     ErrorCollection.Reason.FORBIDDEN);
      }

      // With any error recorded the outcome is invalid, so callers must check isValid before using
      // the wrapped filter.
      return ServiceOutcomeImpl.from(errors, toIssueFilter(filter));
   }

   @Override
   public void computeStats(FolioUser user, Folio folio, IssueDataCallback callback, String labelFilter) {
      ServiceOutcome<IssueFilter> request = getSavedFilter(user, folio.getSavedFilterId());
      if (request.isValid()) {
         try {
            // The callback may rewrite the saved query before the search, for example to restrict
            // or extend it.
            Query query = callback.getQuery(toSearchRequest(request.getReturnedValue()).getQuery());
            // A non-blank labelFilter is ANDed on as a labels clause; for "urgent" the query
            // becomes the saved query AND a labels clause for urgent, while a blank value leaves
            // the query unchanged.
            if (!StringUtils.isBlank(labelFilter)) {
               query = JqlQueryBuilder.newClauseBuilder(query).
                           and().labels(labelFilter).
                           buildQuery();
            }
            IndexSearcher searcher = searchProviderFactory.getSearcher("issues");
            IssueDataFieldSelector fieldSelector = new IssueDataFieldSelector(callback.getFields());
            IssueDataCollector collector = new IssueDataCollector(searcher, fieldSelector, callback);
            // The search runs with the filter owner's permissions, so issues the owner can see are
            // included even if the current user could not find them.
            searchProvider.search(query, JiraUserUtils.toApplicationUser(request.get().getOwner()), collector);
         } catch (SearchException e) {
            logError("Error running search", e);
         }
      } else {
         logWarn("Invalid request: " + request.getErrorCollection());
      }
   }

   @Override
   public ServiceOutcome<List<SearchRequest>> findSavedFilters(TempoUser user, String folioName) {
      JiraServiceContext ctx = new JiraServiceContextImpl(JiraUserUtils.toApplicationUser(user));
      SharedEntitySearchParameters searchParameters = new SharedEntitySearchParametersBuilder()
                  .setTextSearchMode(SharedEntitySearchParameters.TextSearchMode.WILDCARD)
                  .setName(formatQuery(folioName))
                  .setSortColumn(SharedEntityColumn.NAME, true)
                  .toSearchParameters();

      ErrorCollection errors = ctx.getErrorCollection();
      // The validator writes into ctx's error collection, which is the same object as errors, so
      // the check below sees its findings.
      SharedEntitySearchAction.QueryValidator.validate(searchParameters, errors, ctx.getI18nBean());

      if (errors.hasAnyErrors()) {
         return ServiceOutcomeImpl.from(errors, null);
      }
      SharedEntitySearchResult<SearchRequest> result = searchRequestService.search(ctx,
                  searchParameters,
                  0,
                  20);
      return ServiceOutcomeImpl.ok(result.getResults());
   }

   @Override
   public IssueFilter getSavedFilter(Long savedFilterId) {
      SearchRequest searchRequest = searchRequestManager.getSearchRequestById(savedFilterId);
      if (searchRequest == null) {
         return null;
      }
      return new JiraIssueFilter(searchRequest);
   }

   @Override
   public ServiceOutcome<SearchRequest> synchronizeQueries(FolioUser user, Long sourceSavedFilterId, Long destinationSavedFilterId) {
      ErrorCollection errors = new SimpleErrorCollection();
      SearchRequest sourceFilter = toSearchRequest(getSavedFilter(sourceSavedFilterId));
      if (sourceFilter == null) {
         errors.addErrorMessage(user.getI18n().getText("kt.folio.error.filter.invalid"),
                     ErrorCollection.Reason.NOT_FOUND);
         return ServiceOutcomeImpl.from(errors, null);
      }

      SearchRequest destinationFilter = toSearchRequest(getSavedFilter(destinationSavedFilterId));
      if (destinationFilter == null) {
         errors.addErrorMessage(user.getI18n().getText("kt.folio.error.filter.invalid"),
                     ErrorCollection.Reason.NOT_FOUND);
         return ServiceOutcomeImpl.from(errors, null);
      }

      // When the queries are already equal nothing is written and the destination is returned as
      // found.
      if (!sourceFilter.getQuery().equals(destinationFilter.getQuery())) {
         // The context carries the destination owner, so validation and update are judged against
         // the owner's rights, not the caller's.
         JiraServiceContext serviceContext = new JiraServiceContextImpl(destinationFilter.getOwner());
         // This only changes the in-memory object; the filter is stored only if
         // validateFilterForUpdate and updateFilter both finish without errors.
         destinationFilter.setQuery(sourceFilter.getQuery());
         searchRequestService.validateFilterForUpdate(serviceContext, destinationFilter);

         if (serviceContext.getErrorCollection().hasAnyErrors()) {
            errors.addErrorCollection(serviceContext.getErrorCollection());
            return ServiceOutcomeImpl.from(errors, null);
         }

         destinationFilter = searchRequestService.updateFilter(serviceContext, destinationFilter);
         if (serviceContext.getErrorCollection().hasAnyErrors()) {
            errors.addErrorCollection(serviceContext.getErrorCollection());
            return ServiceOutcomeImpl.from(errors, null);
         }
      }

      return ServiceOutcomeImpl.ok(destinationFilter);
   }

   @Override
   public ServiceOutcome<SearchRequest> createSavedFilter(FolioUser user, String name, Query query, SharedEntity.SharePermissions share) {
      ServiceOutcome<String> filterNameOutcome = findAvailableFilterName(user, name);
      if (!filterNameOutcome.isValid()) {
         return ServiceOutcomeImpl.from(filterNameOutcome.getErrorCollection(), null);
      }
      SearchRequest savedFilter = new SearchRequest(query, user.getUserName(), filterNameOutcome.getReturnedValue(), null);
      savedFilter.setPermissions(share);
      ErrorCollection errors = new SimpleErrorCollection();
      JiraServiceContext serviceContext = new JiraServiceContextImpl(user.getApplicationUser());

      // validate filter
      searchRequestService.validateFilterForCreate(serviceContext, savedFilter);
      if (serviceContext.getErrorCollection().hasAnyErrors()) {
         errors.addErrorCollection(serviceContext.getErrorCollection());
         return ServiceOutcomeImpl.from(errors, null);
      }

      // create filter
      SearchRequest result = searchRequestService.createFilter(serviceContext, savedFilter);
      if (serviceContext.getErrorCollection().hasAnyErrors()) {
         errors.addErrorCollection(serviceContext.getErrorCollection());
         return ServiceOutcomeImpl.from(errors, null);
      }

      return ServiceOutcomeImpl.ok(result);
   }

   @Override
   public ServiceOutcome<Long> createFilterFromJql(FolioUser user, String name, String jql, SharedEntity.SharePermissions share) {
      ErrorCollection errors = new SimpleErrorCollection();
      // The JQL is parsed for the user's TempoUser; parse errors are returned before any filter is
      // created.
      Query query = jqlHelper.createQuery(user.getTempoUser(), jql, "", errors);
      if (errors.hasAnyErrors()) {
         return ServiceOutcomeImpl.from(errors, null);
      }

      ServiceOutcome<SearchRequest> savedFilter = createSavedFilter(user, name, query, share);
      return toFilterIdResult(savedFilter);
   }

   @Override
   public ServiceOutcome<Long> createFilterForProjectIds(FolioUser user, String name, Set<String> projectIds, SharedEntity.SharePermissions permissions) {
      // Ids that aren't numbers or that the user can't load are dropped by toProjectKeys; when all
      // are dropped, the empty key set produces the "project required" validation error below.
      Set<String> projectKeys = Sets.newHashSet(toProjectKeys(user.getTempoUser(), projectIds));
      return createFilterForProjectKeys(user, name, projectKeys, permissions);
   }

   @Override
   public ServiceOutcome<Long> createFilterForProjectKeys(FolioUser user, String name, Set<String> projectKeys,
               SharedEntity.SharePermissions permissions) {
      // The empty check is also a precondition of buildQueryForProjectKeys, which reads the first
      // key unguarded for a single-key set.
      if (projectKeys.isEmpty()) {
         SimpleErrorCollection errorCollection = new SimpleErrorCollection();
         errorCollection.addErrorMessage(user.getI18n().getText("kt.folio.create.project.required"),
                     ErrorCollection.Reason.VALIDATION_FAILED);
         return ServiceOutcomeImpl.from(errorCollection, null);
      }
      return toFilterIdResult(createSavedFilter(user, name, buildQueryForProjectKeys(projectKeys), permissions));
   }

   /**
    * Several keys give a "project in (...)" clause and a single key gives "project = KEY"; for
    * {"ABC", "XYZ"} the result is project in (ABC, XYZ), in the set's iteration order.
    */
   private Query buildQueryForProjectKeys(Set<String> projectKeys) {
      JqlQueryBuilder query = JqlQueryBuilder.newBuilder();
      if (projectKeys.size() > 1) {
         CollectionBuilder<String> nameBuilder = CollectionBuilder.newBuilder();
         for (String project : projectKeys) {
            nameBuilder.add(project);
         }
         query.where().project().in().strings(nameBuilder.asList());
      } else {
         query.where().project(projectKeys.iterator().next());
      }
      return query.buildQuery();
   }

   /**
    * Reduces a filter outcome to the new filter's id, passing any error collection through
    * unchanged.
    */
   private ServiceOutcomeImpl<Long> toFilterIdResult(ServiceOutcome<SearchRequest> savedFilter) {
      if (!savedFilter.isValid()) {
         return ServiceOutcomeImpl.from(savedFilter.getErrorCollection(), null);
      }
      return ServiceOutcomeImpl.ok(savedFilter.get().getId());
   }

   @Override
   public ServiceOutcome<Long> getOrCloneFilter(FolioUser user, String folioName, Long filterId, SharedEntity.SharePermissions permissions) {
      // A null id is reported as a not-visible validation error before any lookup is attempted.
      if (filterId == null) {
         ErrorCollection errors = new SimpleErrorCollection();
         errors.addErrorMessage(user.getI18n().getText("kt.folio.error.filter.notvisible"),
                     ErrorCollection.Reason.VALIDATION_FAILED);
         return ServiceOutcomeImpl.from(errors, null);
      }
      ServiceOutcome<IssueFilter> filter = getSavedFilter(user, filterId);
      if (!filter.isValid()) {
         return ServiceOutcomeImpl.from(filter.getErrorCollection(), null);
      }
      if (!permissionService.canCreateWith(user, toSearchRequest(filter.getReturnedValue()))) {
         return toFilterIdResult(
                     createSavedFilter(user, folioName, toSearchRequest(filter.getReturnedValue()).getQuery(), SharedEntity.SharePermissions.PRIVATE));
      }
      return ServiceOutcomeImpl.ok(filter.get().getId());
   }

   @Override
   public ServiceOutcome<Long> cloneFilter(FolioUser user, String folioName, Long filterId, SharedEntity.SharePermissions permissions) {
      ServiceOutcome<IssueFilter> filter = getSavedFilter(user, filterId);
      if (!filter.isValid()) {
         return ServiceOutcomeImpl.from(filter.getErrorCollection(), null);
      }

      ServiceOutcome<SearchRequest> searchRequest = createSavedFilter(user, folioName,
                  toSearchRequest(filter.getReturnedValue()).getQuery(), permissions);
      return toFilterIdResult(searchRequest);
   }

   @Override
   public boolean savedFilterExist(Long savedFilterId) {
      return getSavedFilter(savedFilterId) != null;
   }

   @Override
   public List<IssueTypeStats> getIssueValuesByIssueType(FolioUser user, Long savedFilterId, String moneyCustomFieldId) {
      // The callback groups the filter's issues by issue type, using the money custom field id it
      // is given; a null result from a failed or invalid search becomes an empty list.
      Collection<IssueTypeStats> issueData = getIssueData(user, savedFilterId,
                  new IssueTypeStatsCallback(moneyCustomFieldId, issueTypeManager));
      return issueData != null ? Lists.newArrayList(issueData) : Lists.<IssueTypeStats>newArrayList();
   }

   @Override
   public List<IssueDetails> getIssueValuesWithFilter(FolioUser user, long filterId, String moneyCustomFieldId, String newFilterQuery) {
      // Errors are only logged, joined with commas; on every error path of getIssuesWithFilter the
      // outcome still carries an empty list, so callers get an empty result rather than null.
      ServiceOutcome<List<IssueDetails>> issues = getIssuesWithFilter(user, filterId, moneyCustomFieldId, newFilterQuery);
      if (!issues.isValid()) {
         logError(StringUtils.join(ErrorCollectionUtils.allErrorMessagesOf(issues.getErrorCollection()), ","));
      }
      return issues.get();
   }

   @Override
   public ServiceOutcome<List<IssueDetails>> getIssuesWithFilter(FolioUser user, long filterId,
               String moneyCustomFieldId, String newFilterQuery) {
      List<IssueDetails> issueBasicInfo = Lists.newArrayList();

      ServiceOutcome<IssueFilter> request = getSavedFilter(user, filterId);
      if (request.isValid()) {
         Query filteredQuery = null;

         ErrorCollection errors = new SimpleErrorCollection();
         TempoUser filterOwner = request.get().getOwner();

         jqlHelper.validateJql(filterOwner, newFilterQuery, "", errors);
         // Invalid extra JQL returns the errors together with the empty list instead of running
         // the saved filter alone.
         if (errors.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errors, issueBasicInfo);
         }

         if (newFilterQuery != null && newFilterQuery.length() > 0) {
            Query filterQuery = jqlHelper.createQuery(filterOwner, newFilterQuery, "", errors);
            Query query = toSearchRequest(request.getReturnedValue()).getQuery();
            JqlQueryBuilder jqlQueryBuilder = JqlQueryBuilder.newBuilder(query);
            filteredQuery = jqlQueryBuilder.where().and().addClause(filterQuery.getWhereClause()).
                        buildQuery();
         }

         if (filteredQuery == null) {
            filteredQuery = toSearchRequest(request.getReturnedValue()).getQuery();
         }
         return ServiceOutcomeImpl.ok(getIssuesBasicInfoOfFilter(user.impersonate(filterOwner),
                     filteredQuery, moneyCustomFieldId));
      }

      return ServiceOutcomeImpl.from(request.getErrorCollection(), issueBasicInfo);
   }

   @Override
   public Set<String> getIssueKeysOfFilter(FolioUser user, Long savedFilterId) {
      Set<String> issueData = getIssueData(user, savedFilterId, new IssueKeyCallBack());
      return issueData == null ? Sets.<String>newHashSet() : issueData;
   }

   @Override
   public Set<String> getIssueKeysOfFilter(FolioUser user, Query jqlQuery) {
      Set<String> issueData = getIssueData(user, jqlQuery, new IssueKeyCallBack());
      return issueData == null ? Sets.<String>newHashSet() : issueData;
   }

   @Override
   public Set<Long> getIssueIdsOfFilter(FolioUser user, Folio folio) {
      Set<Long> issueData = getIssueData(user, folio, new IssueIdCallBack());
      return issueData == null ? Sets.<Long>newHashSet() : issueData;
   }

   @Override
   public Set<Long> getVisibleIssueIdsOfFilter(FolioUser user, Folio folio) {
      Set<Long> issueData = getIssueData(user, folio.getSavedFilterId(), new IssueIdCallBack(), false);
      return issueData == null ? Sets.<Long>newHashSet() : issueData;
   }

   @Override
   public Scope getScope(FolioUser user, Folio folio, IssueDataCallback<List<IssueDetails>> issueDataCallback) {
      List<IssueDetails> issueDetails = getIssueData(user, folio, issueDataCallback);
      // The Scope always gets a list, empty when the search gives no data.
      return new Scope(folio, issueDetails == null ? Lists.<IssueDetails>newArrayList() : issueDetails);
   }

   private <D> D getIssueData(FolioUser user, Folio folio, IssueDataCallback<D> issueDataCallback) {
      return getIssueData(user, folio.getSavedFilterId(), issueDataCallback);
   }

   private <D> D getIssueData(FolioUser user, Long savedFilterId, IssueDataCallback<D> issueDataCallback) {
      return getIssueData(user, savedFilterId, issueDataCallback, true);
   }

   /**
    * The impersonate flag decides whose permissions limit the search: the filter owner's when
    * true, the caller's when false. An invalid filter is logged and yields null, which the public
    * callers turn into empty collections.
    */
   private <D> D getIssueData(FolioUser user, Long savedFilterId, IssueDataCallback<D> issueDataCallback, boolean impersonate) {
      ServiceOutcome<IssueFilter> request = getSavedFilter(user, savedFilterId);
      if (request.isValid()) {
         Query query = toSearchRequest(request.get()).getQuery();
         return getIssueData(((impersonate) ? user.impersonate(request.get().getOwner()) : user), query, issueDataCallback);
      }
      logWarn("Invalid request: " + request.getErrorCollection());
      return null;
   }

   /**
    * Core search path: the field selector loads only the index fields the callback asks for, the
    * collector passes each hit to the callback, and getCollectedData returns what it built. A
    * SearchException is logged and null is returned.
    */
   private <D> D getIssueData(FolioUser user, Query query, IssueDataCallback<D> issueDataCallback) {
      try {
         IndexSearcher searcher = searchProviderFactory.getSearcher("issues");
         IssueDataFieldSelector fieldSelector = new IssueDataFieldSelector(issueDataCallback.getFields());
         IssueDataCollector<D> issueDataCollector = new IssueDataCollector<D>(searcher, fieldSelector, issueDataCallback);
         searchProvider.search(query, JiraUserUtils.toApplicationUser(user.getTempoUser()), issueDataCollector);
         return issueDataCollector.getCollectedData();
      } catch (SearchException e) {
         logError("Error running search", e);
      }
      return null;
   }

   @Override
   public List<IssueDetails> getIssuesBasicInfoOfFilter(FolioUser user, Long savedFilterId,
               String moneyCustomFieldId) {

      ServiceOutcome<IssueFilter> request = getSavedFilter(user, savedFilterId);
      if (request.isValid()) {
         Query query = toSearchRequest(request.getReturnedValue()).getQuery();
         return getIssuesBasicInfoOfFilter(user.impersonate(request.get().getOwner()),
                     query, moneyCustomFieldId);
      }

      logWarn("Invalid request: " + request.getErrorCollection());
      return Lists.newArrayList();
   }

   @Override
   public TempoUser getUser(String userName) {
      return userRepository.getUserByKey(userName);
   }

   private List<IssueDetails> getIssuesBasicInfoOfFilter(FolioUser user, Query query, String moneyCustomFieldId) {
      // The callback receives the money field id, every issue type known to Jira and the account
      // service, and builds an IssueDetails per matched issue.
      IssueBasicInfoWithEarnedValueCallback issueDataCallback =
                  new IssueBasicInfoWithEarnedValueCallback(moneyCustomFieldId, issueTypeManager.getIssueTypes(), accountService);
      List<IssueDetails> issueData = getIssueData(user, query, issueDataCallback);
      return issueData == null ? Lists.<IssueDetails>newArrayList() : issueData;
   }

   @Override
   public ServiceOutcome<TempoProject> createSampleProject(FolioUser user, String projectKey, String projectName,
               String projectLeadUsername) {
      I18n i18n = user.getI18n();
      ErrorCollection errors = new SimpleErrorCollection();
      String projectDescription = i18n.getText("kt.sample.project.desc");

      // The lead is resolved even when the username isn't known to the repository.
      ApplicationUser projectLead = JiraUserUtils.toApplicationUser(
                  userRepository.getUserByNameEvenWhenUnknown(projectLeadUsername));

      ProjectCreationData projectCreationData = new ProjectCreationData.Builder().
                  withLead(projectLead).
                  withName(projectName).
                  withKey(projectKey).
                  withProjectTemplateKey(DEFAULT_PROJECT_TEMPLATE).
                  withType(DEFAULT_PROJECT_TYPE).
                  withDescription(projectDescription).
                  withAssigneeType(2L).
                  build();

      // Validate project
      ProjectService.CreateProjectValidationResult validationResult =
                  projectService.validateCreateProject(user.getApplicationUser(), projectCreationData);
      errors.addErrorCollection(validationResult.getErrorCollection());
      if (errors.hasAnyErrors()) {
         return ServiceOutcomeImpl.from(errors, null);
      }

      // Create project
      TempoProject project = JiraProjectUtils.toTempoProject(jiraProjectService
                  .createProject(validationResult));

      try {
         // Make sure that the default schemes are selected
         Long permissionSchemeId = getDefaultPermissionSchemeId();
         Long securitySchemeId = getDefaultSecuritySchemeId();

         ProjectService.UpdateProjectSchemesValidationResult schemeValidationResult = jiraProjectService.validateUpdateProjectSchemes(
                     user.getApplicationUser(), permissionSchemeId, null, securitySchemeId);

         errors.addErrorCollection(schemeValidationResult.getErrorCollection());
         if (errors.hasAnyErrors()) {
            cleanUp(user, project);
            return ServiceOutcomeImpl.from(errors, null);
         }

         jiraProjectService.updateProjectSchemes(schemeValidationResult,
                     JiraProjectUtils.toProject(project));

         // If the caller doesn't hold this permission on the new project, it is deleted again and
         // FORBIDDEN is returned.
         if (!permissionService.hasPermission(user, project, 10)) {
            cleanUp(user, project);
            errors.addErrorMessage(i18n.getText("kt.sample.error.project.not_permitted"),
                        ErrorCollection.Reason.FORBIDDEN);
            return ServiceOutcomeImpl.from(errors, null);
         }

         return ServiceOutcomeImpl.ok(project);
      } catch (Exception e) {
         logException(e);
         cleanUp(user, project);
         errors.addErrorMessage("kt.sample.error.project");
         return ServiceOutcomeImpl.from(errors, null);
      }
   }

   @Override
   public ErrorCollection deleteProject(FolioUser user, TempoProject project) {
      ErrorCollection errors = new SimpleErrorCollection();
      if (project == null) {
         return errors;
      }

      ProjectService.DeleteProjectValidationResult deleteValidationResult =
                  jiraProjectService.validateDeleteProject(user.getApplicationUser(), project.getKey());
      errors.addErrorCollection(deleteValidationResult.getErrorCollection());
      if (deleteValidationResult.isValid()) {
         ProjectService.DeleteProjectResult result =
                     jiraProjectService.deleteProject(user.getApplicationUser(), deleteValidationResult);
         errors.addErrorCollection(result.getErrorCollection());
      }

      return errors;
   }

   @Override
   public List<CustomField> getNumericFields(String query) {
      List<CustomField> fields = Lists.newArrayList();
      for (CustomField field : customFieldManager.getCustomFieldObjects()) {
         if (field.getCustomFieldType() instanceof NumberCFType) {
            if (field.getName().toLowerCase().contains(query.toLowerCase())) {
               fields.add(field);
            }
         }
      }
      return fields;
   }

   @Override
   public List<CustomField> getDateFields(String query) {
      List<CustomField> fields = Lists.newArrayList();
      final List<CustomField> customFieldObjects = customFieldManager.getCustomFieldObjects();
      if (customFieldObjects != null) {
         for (CustomField field : customFieldObjects) {
            if (field.getCustomFieldType() instanceof DateCFType) {
               if (field.getName().toLowerCase().contains(query.toLowerCase())) {
                  fields.add(field);
               }
            } else if (field.getCustomFieldType() instanceof DateTimeCFType) {
               if (field.getName().toLowerCase().contains(query.toLowerCase())) {
                  fields.add(field);
               }
            }
         }
      }
      return fields;
   }

   @Override
   public List<Status> getStatusesForQuery(FolioUser user, Query query) {
      QueryContext queryContext = searchService
                  .getQueryContext(user.getApplicationUser(), query);
      Collection<QueryContext.ProjectIssueTypeContexts> projectIssueTypeContexts = queryContext
                  .getProjectIssueTypeContexts();
      boolean globalContext = false;
      Map<Long, Set<String>> projectIssueTypeMappings = new LinkedHashMap<Long, Set<String>>();

      for (QueryContext.ProjectIssueTypeContexts projectIssueTypeContext : projectIssueTypeContexts) {
         ProjectContext projectContext = projectIssueTypeContext
                     .getProjectContext();
         Collection<IssueTypeContext> issueTypeContexts = projectIssueTypeContext
                     .getIssueTypeContexts();

         if (projectContext.isAll()) {
            // Shortcut if project context is all (1 query only!)
            globalContext = true;
            // The loop stops at the first all-projects context; any mappings gathered so far are
            // ignored because globalContext takes over.
            break;
         } else {
            Set<String> issueTypeIds = new HashSet<String>();
            Long projectId = projectContext.getProjectId();

            for (IssueTypeContext issueTypeContext : issueTypeContexts) {
               // Contexts covering all issue types add nothing, so a project that has only such
               // contexts keeps an empty set, which later means every workflow in its scheme.
               if (!issueTypeContext.isAll()) {
                  // Add only specific issue types
                  issueTypeIds.add(issueTypeContext.getIssueTypeId());
               }
            }

            projectIssueTypeMappings.put(projectId, issueTypeIds);
         }
      }

      List<Status> statuses = Lists.newArrayList();
      if (!globalContext) {
         Set<JiraWorkflow> workflows = new HashSet<JiraWorkflow>();
         // Collect the workflows of each project and issue type
         for (Map.Entry<Long, Set<String>> entry : projectIssueTypeMappings
                     .entrySet()) {
            Long projectId = entry.getKey();
            Set<String> issueTypeIds = entry.getValue();

            ServiceOutcome<TempoProject> project = projectRepository.getProject(projectId);

            // Empty set: take every workflow of the project's scheme; otherwise one workflow per
            // listed issue type.
            if (issueTypeIds.isEmpty()) {
               workflows.addAll(getJIRAWorkflows(project.get()));
            } else {
               for (String issueTypeId : issueTypeIds) {
                  workflows.addAll(getJIRAWorkflows(project.get(), issueTypeId));
               }
            }
         }

         for (JiraWorkflow workflow : workflows) {
            statuses.addAll(workflow.getLinkedStatusObjects());
         }
      } else {
         statuses.addAll(constantsManager.getStatusObjects());
      }

      return statuses;
   }

   @Override
   public Status getStatus(String statusId) {
      return constantsManager.getStatusObject(statusId);
   }

   @Override
   public CustomField getCustomField(String customFieldId) {
      // Both overloads return null for a null id without calling the manager.
      return customFieldId != null ? customFieldManager
                  .getCustomFieldObject(customFieldId) : null;
   }

   @Override
   public CustomField getCustomField(Long customFieldId) {
      return customFieldId != null ? (CustomField) customFieldManager.getCustomFieldObject(customFieldId) : null;
   }

   @Override
   public Set<Version> getProjectVersions(FolioUser user, Folio folio) {
      Set<Version> versions = new HashSet<Version>();
      SearchRequest savedFilter = toSearchRequest(getSavedFilter(folio.getSavedFilterId()));
      if (savedFilter != null) {
         Collection<QueryContext.ProjectIssueTypeContexts> projects = getProjectsContext(user.getTempoUser(), savedFilter);
         for (QueryContext.ProjectIssueTypeContexts projectIssueTypeContext : projects) {
            ProjectContext projectContext = projectIssueTypeContext
                        .getProjectContext();
            Long projectId = projectContext.getProjectId();
            if (projectId != null) {
               versions
                           .addAll(versionManager.getVersions(projectId));
            }
         }

      }

      return versions;
   }

   @Override
   public List<FolioWorklog> getWorkLogs(Long issueId) {
      return folioWorklogManager.getWorkLogs(issueId);
   }

   @Override
   public boolean useISO8061() {
      // Reads a boolean application option; the method name's spelling follows the option key.
      return applicationProperties
                  .getOption("jira.date.time.picker.use.iso8061");
   }

   @Override
   public String getAttachmentPath() {
      return attachmentPathManager.getAttachmentPath();
   }

   @Override
   public String getSanitisedMimeType(String originalMimeType,
               String attachmentName) {
      // The MimeManager is fetched from ComponentAccessor on each call instead of being injected
      // like the other components.
      MimeManager mimeManager = ComponentAccessor
                  .getComponent(MimeManager.class);
      return mimeManager.getSanitisedMimeType(originalMimeType, attachmentName);
   }

   @Override
   public TempoUser getTempoUser(String username) {
      return userRepository.getUserByKey(username);
   }

   @Override
   public URI getAvatarURL(String username) {
      // The user is looked up by key and the avatar URL is resolved without a permission check.
      return avatarService.getAvatarUrlNoPermCheck(userRepository.getUserByKey(username));
   }

   @Override
   public ScopeIssueStats getScopeIssueStats(FolioUser user, Folio folio) {
      ServiceOutcome<IssueFilter> request = getSavedFilter(user, folio.getSavedFilterId());
      return buildScopeIssueStats(user, folio, request, new EstimateByAssigneeCallback());

   }

   @Override
   public PortfolioScopeIssueStats getScopeIssueStats(FolioUser user, Portfolio portfolio) {
      PortfolioScopeIssueStats portfolioScopeIssueStats = new PortfolioScopeIssueStats();
      // Statistics are gathered one folio at a time and added to a single portfolio total keyed by
      // folio.
      for (Folio folio : portfolio.expand(false)) {
         portfolioScopeIssueStats.addScopeEstimates(folio, getScopeIssueStats(user, folio));
      }
      return portfolioScopeIssueStats;
   }

   @Override
   public ScopeIssueStats getScopeIssueOriginalEstimatesStats(FolioUser user, Folio folio) {
      ServiceOutcome<IssueFilter> request = getSavedFilter(user, folio.getSavedFilterId());
      // Folios synchronized with accounts use the callback that also categorizes by account; the
      // others use the plain original-estimate callback.
      if (folio.isSynchedWithAccounts()) {
         return buildScopeIssueStats(user, folio, request, new CategorizeOriginaldEstimateByAssigneeCallback(accountService));
      } else {
         return buildScopeIssueStats(user, folio, request, new OriginalEstimateByAssigneeCallback());
      }
   }

   private ScopeIssueStats buildScopeIssueStats(FolioUser user, Folio folio, ServiceOutcome<IssueFilter> request,
               EstimateByAssigneeCallback callback) {
      if (request.isValid()) {
         try {
            Query query = folio.getRemainingIssuesQuery(toSearchRequest(request.getReturnedValue()).getQuery());
            // An issue with no estimate or an estimate of 0 is excluded; only a value strictly
            // greater than 0 passes.
            query = JqlQueryBuilder.newClauseBuilder(query).
                        and().currentEstimate().gt(0L).
                        buildQuery();
            IndexSearcher searcher = searchProviderFactory.getSearcher("issues");
            IssueDataFieldSelector fieldSelector = new IssueDataFieldSelector(callback.getFields());
            IssueDataCollector collector = new IssueDataCollector(searcher, fieldSelector, callback);
            searchProvider.search(query, JiraUserUtils.toApplicationUser(request.get().getOwner()), collector);
            ScopeIssueStats scopeIssueStats = callback.getData();
            Set<String> visibleIssueKeys = getIssueData(user, query, new IssueKeyCallBack());

            scopeIssueStats.setVisibleIssueKeys(visibleIssueKeys);
            return scopeIssueStats;
         } catch (SearchException e) {
            logError("Error running search", e);
         }
      } else {
         logWarn("Invalid request: " + request.getErrorCollection());
      }

      return new ScopeIssueStats();
   }

   @Override
   public IssuesByAssignee getIssueByAssignee(FolioUser user, Folio folio, String jqlFilter, final String accountKey) {
      ServiceOutcome<IssueFilter> request = getSavedFilter(user, folio.getSavedFilterId());
      if (request.isValid()) {
         try {
            Query query = folio.getRemainingIssuesQuery((toSearchRequest(request.getReturnedValue())).getQuery());
            if (!StringUtils.isBlank(jqlFilter)) {
               query = JqlQueryBuilder.newClauseBuilder(query).
                           and().labels(jqlFilter).
                           buildQuery();
            }
            DueDateByAssigneeCallback callback = new DueDateByAssigneeCallback();
            IndexSearcher searcher = searchProviderFactory.getSearcher("issues");
            IssueDataFieldSelector fieldSelector = new IssueDataFieldSelector(callback.getFields());
            // The collector receives the predicate from issuesWithAccount as its issue-id test,
            // alongside the due-date callback.
            IssueDataCollector collector = new IssueDataCollector(searcher, fieldSelector, callback, issuesWithAccount(accountKey));
            searchProvider.search(query, JiraUserUtils.toApplicationUser(request.get().getOwner()), collector);
            return callback.getData();
         } catch (SearchException e) {
            logError("Error running search", e);
         }
      } else {
         logWarn("Invalid request: " + request.getErrorCollection());
      }

      return new IssuesByAssignee();
   }

   /**
    * A blank account key accepts every issue. Otherwise each issue's current account is fetched,
    * one service call per issue tested, and the issue is accepted only when that account exists
    * and its key equals accountKey exactly.
    */
   private Predicate<Long> issuesWithAccount(final String accountKey) {
      return new Predicate<Long>() {
         @Override
         public boolean apply(Long issueId) {
            if (StringUtils.isBlank(accountKey)) {
               return true;
            }
            ServiceOutcome<Account> account = accountService.getCurrentAccountForIssue(issueId);
            if (!account.isValid() || account.get() == null) {
               return false;
            }
            return org.apache.commons.lang3.StringUtils.equals(account.get().getKey(), accountKey);
         }
      };
   }

   @Override
   public String buildQueryStringFor(FolioUser user, Folio folio,
               boolean fetchRemainingOnly) {
      ServiceOutcome<IssueFilter> request = getSavedFilter(user, folio.getSavedFilterId());
      if (request.isValid()) {
         Query folioQuery = (toSearchRequest(request.getReturnedValue())).getQuery();
         if (fetchRemainingOnly) {
            folioQuery = JqlQueryBuilder.newClauseBuilder(folio.getRemainingIssuesQuery(folioQuery)).
                        and().currentEstimate().gt(0L).
                        buildQuery();
         }
         String jqlString = searchService.getJqlString(folioQuery);
         return "filter=" + folio.getSavedFilterId() + "&jql=" + jqlString;
      }
      return null;
   }

   @Override
   public String buildQueryStringForAssignee(FolioUser user, Folio folio, String assignee, boolean fetchRemainingOnly) {
      Query query = buildQueryForAssignee(user, folio, assignee, fetchRemainingOnly);
      if (query == null) {
         return null;
      }
      return "filter=" + folio.getSavedFilterId() + "&jql=" + searchService.getJqlString(query);
   }

   @Override
   public Query buildQueryForAssignee(FolioUser user, Folio folio, String assignee, boolean fetchRemainingOnly) {
      // The assignee clause is added after the optional remaining-work narrowing, so both
      // restrictions apply together.
      return forAssignee(buildQueryFor(user, folio, fetchRemainingOnly), assignee);
   }

   @Override
   public String buildQueryStringForAssignee(FolioUser user, Portfolio portfolio, String assignee, boolean fetchRemainingOnly) {
      Query query = forAssignee(buildQueryFor(user, portfolio, fetchRemainingOnly), assignee);
      if (query == null) {
         return null;
      }
      return "jql=" + searchService.getJqlString(query);
   }

   @Override
   public String buildQueryStringForAssignedIssues(FolioUser user, Folio folio, boolean fetchRemainingOnly) {
      Query query = buildJqlQueryForAssignedIssues(user, folio, fetchRemainingOnly);
      if (query == null) {
         return null;
      }

      return "filter=" + folio.getSavedFilterId() + "&jql=" + searchService.getJqlString(query);
   }

   @Override
   public Query buildQueryFor(FolioUser user, Folio folio, boolean fetchRemainingOnly) {
      ServiceOutcome<IssueFilter> request = getSavedFilter(user, folio.getSavedFilterId());
      if (!request.isValid()) {
         return null;
      }

      Query folioQuery = toSearchRequest(request.getReturnedValue()).getQuery();
      if (fetchRemainingOnly) {
         folioQuery = notCompletedIssues(folioQuery, folio);
      }

      return folioQuery;
   }

   private Query buildJqlQueryForAssignedIssues(FolioUser user, Folio folio, boolean fetchRemainingOnly) {
      return forAssignedIssues(buildQueryFor(user, folio, fetchRemainingOnly));
   }

   /**
    * A null assignee does not mean "anyone": it adds an assignee-is-EMPTY clause, so only
    * unassigned issues match. A null base query propagates as null.
    */
   private Query forAssignee(Query baseQuery, String assignee) {
      Query query = baseQuery;
      if (query == null) {
         return null;
      }
      if (assignee != null) {
         query = JqlQueryBuilder.newClauseBuilder(query).
                     and().assigneeUser(assignee).
                     buildQuery();
      } else {
         query = JqlQueryBuilder.newClauseBuilder(query).
                     and().assigneeIsEmpty().
                     buildQuery();
      }
      return query;
   }

   /**
    * Adds NOT assignee is EMPTY, keeping only issues that have an assignee.
    */
   private Query forAssignedIssues(Query baseQuery) {
      if (baseQuery == null) {
         return null;
      }
      return JqlQueryBuilder.newClauseBuilder(baseQuery)
                  .and().not().assigneeIsEmpty()
                  .buildQuery();
   }

   /**
    * The folio first wraps the base query in its own remaining-issues form, then a current
    * estimate above zero is required.
    */
   private Query notCompletedIssues(Query baseQuery, Folio folio) {
      if (baseQuery == null) {
         return null;
      }
      return JqlQueryBuilder.newClauseBuilder(folio.getRemainingIssuesQuery(baseQuery)).
                  and().currentEstimate().gt(0L).
                  buildQuery();

   }

   @Override
   public String buildQueryStringForAssignedIssues(FolioUser user, Portfolio portfolio, boolean fetchRemainingOnly) {
      Query query = buildQueryForAssignedIssues(user, portfolio, fetchRemainingOnly);

      return query == null ? null : "jql=" + searchService.getJqlString(query);
   }

   @Override
   public Query buildQueryForAssignedIssues(FolioUser user, Portfolio portfolio, boolean fetchRemainingOnly) {
      Query portfolioQuery = buildQueryFor(user, portfolio, fetchRemainingOnly);
      return forAssignedIssues(portfolioQuery);
   }

   @Override
   public String buildQueryStringFor(FolioUser user, Portfolio portfolio, boolean fetchRemainingOnly) {
      Query query = buildQueryFor(user, portfolio, fetchRemainingOnly);
      return query == null ? null : "jql=" + searchService.getJqlString(query);
   }

   @Override
   public Query buildQueryFor(FolioUser user, Portfolio portfolio, boolean fetchRemainingOnly) {
      List<Query> folioQueries = Lists.newArrayList();
      for (Folio folio : portfolio.expand(false)) {
         Query query = buildQueryFor(user, folio, fetchRemainingOnly);
         if (query != null) {
            folioQueries.add(query);
         }
      }
      JqlClauseBuilder portfolioClause = null;
      for (Query query : folioQueries) {
         if (portfolioClause == null) {
            portfolioClause = JqlQueryBuilder.newClauseBuilder()
                        .sub().addClause(JqlQueryBuilder.newClauseBuilder(query).buildClause()).endsub();
         } else {
            portfolioClause = portfolioClause.or()
                        .sub().addClause(JqlQueryBuilder.newClauseBuilder(query).buildClause()).endsub();
         }
      }

      return portfolioClause == null ? null : portfolioClause.buildQuery();
   }

   @Override
   public String buildQueryStringForIssueType(FolioUser user, Folio folio, IssueType issueType, boolean fetchRemainingOnly) {
      ServiceOutcome<IssueFilter> request = getSavedFilter(user, folio.getSavedFilterId());
      if (request.isValid()) {
         Query folioQuery = (toSearchRequest(request.getReturnedValue())).getQuery();
         if (fetchRemainingOnly) {
            folioQuery = JqlQueryBuilder.newClauseBuilder(folio.getRemainingIssuesQuery(folioQuery)).
                        and().currentEstimate().gt(0L).buildQuery();
         }

         folioQuery = JqlQueryBuilder.newClauseBuilder(folioQuery)
                     .and().issueType().in(issueType.getId())
                     .buildQuery();

         String jqlString = searchService.getJqlString(folioQuery);
         return "filter=" + folio.getSavedFilterId() + "&jql=" + jqlString;
      }

      return null;
   }

   @Override
   public List<Issue> getIssues(TempoUser user, String jql) {
      List<Issue> issuesList = Lists.newArrayList();
      try {
         ErrorCollection errors = new SimpleErrorCollection();
         Query query = jqlHelper.createQuery(user, jql, "", errors);
         if (!errors.hasAnyErrors()) {
            issuesList = searchService.search(
                        JiraUserUtils.toApplicationUser(user),
                        query,
                        PagerFilter.getUnlimitedFilter()).getIssues();
         }
      } catch (SearchException e) {
         logError("Could not retrieve issues for" + jql);
      }
      return issuesList;
   }

   @Override
   public List<Issue> getIssues(FolioUser user, Long filterId) {
      List<Issue> issuesList = Lists.newArrayList();
      try {
         IssueFilter savedFilter = getSavedFilter(filterId);
         if (savedFilter == null) {
            return issuesList;
         }
         Query query = toSearchRequest(savedFilter).getQuery();
         issuesList = searchService.search(JiraUserUtils.toApplicationUser(savedFilter.getOwner()),
                     query,
                     PagerFilter.getUnlimitedFilter()).getIssues();
      } catch (SearchException e) {
         logError("Could not retrieve issues for filter with ID " + filterId);
      }

      return issuesList;
   }

   @Override
   public Issue getIssue(Long issueId) {
      return issueManager.getIssueObject(issueId);
   }

   @Override
   public Collection<Group> getAllJiraUserGroups() {
      return groupManager.getAllGroups();
   }

   @Override
   public Collection<ApplicationUser> getUsersInGroup(String group) {
      return groupManager.getUsersInGroup(group);
   }

   @Override
   public boolean isJiraUserInGroups(TempoUser user, List<PermissionGroup> groups) {
      if (user == null) {
         return false;
      }
      Collection<String> userGroup = groupManager.getGroupNamesForUser(user.getUsername());
      for (PermissionGroup g : groups) {
         if (userGroup.contains(g.getName())) {
            return true;
         }
      }
      return false;
   }

   @Override
   public boolean isJiraGroup(String group) {
      return groupManager.getGroup(group) != null;
   }

   @Override
   public boolean isJiraUser(String username) {
      // Checks by user key, so a username that differs from the key will not be found.
      return userManager.getUserByKey(username) != null;
   }

   @Override
   public void addItemToHistory(UserHistoryItem.Type type, FolioUser user, String borderId) {
      // A null user is passed through as a null ApplicationUser for both adding and reading
      // history.
      userHistoryManager.addItemToHistory(type, user == null ? null : user.getApplicationUser(), borderId);
   }

   @Override
   public List<UserHistoryItem> getHistory(UserHistoryItem.Type type, FolioUser user) {
      return userHistoryManager.getHistory(type, user == null ? null : user.getApplicationUser());
   }

   @Override
   public void removeHistoryForUser(FolioUser user) {
      userHistoryManager.removeHistoryForUser(user.getApplicationUser());

   }

   @Override
   public Set<TempoUser> findUsers(String query, int limit) {
      Set<TempoUser> users = Sets.newTreeSet(TempoUser.Comparators.byAscendingDisplayName());
      query = query == null ? "" : query.toLowerCase();
      Iterator<TempoUser> userIterator = userRepository.getAllUsers().iterator();
      while (userIterator.hasNext() && (limit < 0 || (users.size() <= limit))) {
         TempoUser user = userIterator.next();
         if (user.getDisplayName() != null && user.getDisplayName().toLowerCase().indexOf(query) > -1) {
            users.add(user);
         }
      }
      return users;
   }

   @Override
   public boolean userExists(final String id) {
      return userRepository.getUserByKey(id) != null;
   }

   @Override
   public Set<String> getFolioJIRALabels(FolioUser user, Folio folio) {
      Set<String> labels = Sets.newHashSet();
      SearchRequest savedFilter = toSearchRequest(getSavedFilter(folio.getSavedFilterId()));
      if (savedFilter != null) {
         Collection<QueryContext.ProjectIssueTypeContexts> projects = getProjectsContext(user.getTempoUser(), savedFilter);
         for (QueryContext.ProjectIssueTypeContexts context : projects) {
            List<Long> projectIds = getProjectIdsFromContext(context.getProjectContext());
            for (Long projectId : projectIds) {
               try {
                  Field labelField = getLabelField(projectId);
                  if (labelField != null) {
                     labels.addAll(getLabelsForFilter(labelField.getId(), user.getApplicationUser(), savedFilter));
                  }
               } catch (SearchException e) {
                  logError("Unable to find folio's JIRA projects label", e);
               }
            }
         }
      }
      return labels;
   }

   @Override
   public Set<LabelEntry> getAllLabels(FolioUser user, String query) {
      // Suggestions are gathered with no issue id and wrapped as LabelEntry objects in a sorted
      // set, so duplicates collapse and the order follows LabelEntry's ordering.
      Set<LabelEntry> result = Sets.newTreeSet();
      LabelService.SuggestionsResult sr = labelService.getSuggestedLabels(user.getApplicationUser(), null, query);
      Set<String> suggestions = sr.getSuggestions();
      for (String label : suggestions) {
         result.add(new LabelEntry(label));
      }
      return result;
   }

   @Override
   public Set<String> getLabelsForIssue(String issueKey) {
      // An unknown issue key gives an empty set, because the private overload checks for a null
      // issue.
      return getLabelsForIssue(issueManager.getIssueObject(issueKey));
   }

   @Override
   public Set<IssueTypeEntry> getIssueTypeList(FolioUser user, Folio folio) {
      TreeSet<IssueTypeEntry> issueTypes = new TreeSet<IssueTypeEntry>();
      SearchRequest savedFilter = toSearchRequest(getSavedFilter(folio.getSavedFilterId()));
      if (savedFilter != null) {
         Collection<QueryContext.ProjectIssueTypeContexts> projects = getProjectsContext(user.getTempoUser(), savedFilter);
         for (QueryContext.ProjectIssueTypeContexts projectIssueTypeContext : projects) {
            ProjectContext projectContext = projectIssueTypeContext
                        .getProjectContext();
            Long projectId = projectContext.getProjectId();
            Project project = projectManager.getProjectObj(projectId);
            if (project != null) {
               Collection<IssueType> projectIssueTypes = project.getIssueTypes();
               for (IssueType issueType : projectIssueTypes) {
                  issueTypes
                              .add(new IssueTypeEntry(issueType.getId(),
                                          issueType.getNameTranslation(),
                                          issueType.getIconUrl()));
               }
            } else {
               Collection<IssueType> allIssueTypes = issueTypeManager.getIssueTypes();
               for (IssueType issueType : allIssueTypes) {
                  issueTypes
                              .add(new IssueTypeEntry(issueType.getId(),
                                          issueType.getNameTranslation(),
                                          issueType.getIconUrl()));
               }
            }
         }
      }

      return issueTypes;
   }

   @Override
   public IssueType getIssueTypeById(final String id) {
      return issueTypeManager.getIssueType(id);
   }

   @Override
   public Collection<IssueType> getIssueTypes() {
      return issueTypeManager.getIssueTypes();
   }

   @Override
   public JiraWorkflow getDefaultWorkflow() {
      return workflowManager.getDefaultWorkflow();
   }

   @Override
   public List<ChangeItemBean> getStatusChanges(Issue issue) {
      // "status" and "timeestimate" are the change-history field names for status and remaining
      // estimate changes respectively.
      return changeHistoryManager.getChangeItemsForField(issue, "status");
   }

   @Override
   public List<ChangeItemBean> getRemainingEstimateChanges(Issue issue) {
      return changeHistoryManager.getChangeItemsForField(issue, "timeestimate");
   }

   @Override
   public Map<Long, List<ChangeItemBean>> getChangeHistoryPerIssue(final FolioUser user, Long filterId, final List<Issue> issues) {
      Map<Long, List<ChangeItemBean>> changesPerIssue = Maps.newHashMap();
      List<List<Issue>> partitionedIssues = Lists.partition(issues, 100);
      for (List<Issue> issuesPartition : partitionedIssues) {
         for (ChangeHistory issueChange : changeHistoryManager.getChangeHistoriesForUser(issuesPartition, user.getApplicationUser())) {
            if (!changesPerIssue.containsKey(issueChange.getIssueId())) {
               changesPerIssue.put(issueChange.getIssueId(), issueChange.getChangeItemBeans());
            } else {
               // A new list is built from the stored one and then extended, instead of adding to
               // the list already in the map.
               List<ChangeItemBean> changeItemBeans = Lists.newArrayList(changesPerIssue.get(issueChange.getIssueId()));
               changeItemBeans.addAll(issueChange.getChangeItemBeans());
               changesPerIssue.put(issueChange.getIssueId(), changeItemBeans);
            }

         }
      }
      return changesPerIssue;
   }

   @Override
   public List<IssueFilterShare> sortPermissions(List<IssueFilterShare> filterShares) {
      List<IssueFilterShare> sortedShares = Lists.newArrayList(filterShares);
      Collections.sort(sortedShares, new Comparator<IssueFilterShare>() {
         @Override
         public int compare(IssueFilterShare share1, IssueFilterShare share2) {
            return shareTypeFactory.getPermissionComparator().compare(toSharePermission(share1), toSharePermission(share2));
         }
      });
      return sortedShares;
   }

   @Override
   public String getJqlString(Query query) {
      return searchService.getJqlString(query);
   }

   @Override
   public ProjectRole getProjectRole(Long id, ErrorCollection errors) {
      return projectRoleService.getProjectRole(id, errors);
   }

   @Override
   public boolean hasPermission(FolioUser user, IssueFilterShare issueFilterShare) {
      ShareType type = shareTypeFactory.getShareType(toSharePermission(issueFilterShare).getType());
      if (type == null) {
         return false;
      }
      ShareTypePermissionChecker permissionChecker = type.getPermissionsChecker();
      return permissionChecker.hasPermission(user != null ? user.getApplicationUser() : null, toSharePermission(issueFilterShare));
   }

   private Collection<QueryContext.ProjectIssueTypeContexts> getProjectsContext(
               TempoUser user, SearchRequest savedFilter) {
      return searchService
                  .getQueryContext(JiraUserUtils.toApplicationUser(user), savedFilter.getQuery())
                  .getProjectIssueTypeContexts();
   }

   private void cleanUp(FolioUser user, TempoProject project) {
      // A failed deletion is only logged with the project key; the caller still returns its own
      // error outcome.
      ErrorCollection error = deleteProject(user, project);
      if (error.hasAnyErrors()) {
         logWarn(
                     "Failed to delete project. Please manually remove the project through the JIRA administration (key=%1$s)",
                     project.getKey());
      }
   }

   private List<String> toProjectKeys(TempoUser user, Set<String> projectIds) {
      // Ids are parsed and loaded as the user; ids that aren't numbers are logged at debug level,
      // and projects the user can't load are skipped without a message.
      List<String> projects = Lists.newArrayList();
      if (projectIds != null) {
         for (String projectId : projectIds) {
            try {
               ProjectService.GetProjectResult result = jiraProjectService.getProjectById(
                           JiraUserUtils.toApplicationUser(user), Long.parseLong(projectId));
               if (result.isValid()) {
                  projects.add(result.getProject().getKey());
               }
            } catch (NumberFormatException e) {
               logDebug("Shouldn't have gotten a bad project id '%s'. Skipping...", projectId);
            }
         }
      }
      return projects;
   }

   private String formatQuery(String query) {
      // Splits on spaces and the listed punctuation and prefixes each token with "+":
      // "Q3-Release_plan" becomes "+Q3 +Release +plan". A blank input becomes "".
      if (StringUtils.isBlank(query)) {
         query = "";
      } else {
         StringBuilder sb = new StringBuilder();
         StringTokenizer tokenizer = new StringTokenizer(query, "-_/\\,+=&^%$#*@!~`'\":;<> ");
         while (tokenizer.hasMoreElements()) {
            String token = tokenizer.nextToken();
            if (!StringUtils.isBlank(token)) {
               sb.append("+").append(token).append(" ");
            }
         }
         query = sb.toString().trim();
      }
      return query;
   }

   private ServiceOutcome<String> findAvailableFilterName(FolioUser user, String folioName) {
      // Builds the localized base name from the folio name and compares it, ignoring case and
      // surrounding spaces, with the names of all filters the user can reach through
      // getSavedFiltersForUser. If base name B and "B - 1" are taken, the loop tries "B - 1" and
      // "B - 2" and returns "B - 2".
      ServiceOutcome<List<IssueFilter>> outcome = getSavedFiltersForUser(user);
      if (!outcome.isValid()) {
         return ServiceOutcomeImpl.from(outcome.getErrorCollection(), null);
      }
      List<String> filterNames = Lists.newArrayList(Lists.transform(outcome.getReturnedValue(),
                  new Function<IssueFilter, String>() {
                     @Override
                     public String apply(IssueFilter filter) {
                        return filter.getName().trim().toLowerCase();
                     }
                  }));
      String baseName = user.getI18n().getText("kt.folio.create.new.filter.format", folioName).trim();
      String newName = baseName;
      int count = 1;
      while (filterNames.contains(newName.toLowerCase())) {
         newName = baseName + " - " + count++;
      }
      return ServiceOutcomeImpl.ok(newName);
   }

   private Collection<JiraWorkflow> getJIRAWorkflows(TempoProject project) {
      return getJIRAWorkflows(project, null);
   }

   /**
    * A null issue type returns every workflow of the project's scheme; otherwise only the one
    * workflow assigned to that issue type. A GenericEntityException gives an empty set, so that
    * project adds no statuses.
    */
   private Collection<JiraWorkflow> getJIRAWorkflows(TempoProject project, String issueTypeId) {
      try {
         GenericValue workflowScheme = workflowSchemeManager.getWorkflowScheme(
                     JiraProjectUtils.toProject(project).getGenericValue());
         return issueTypeId == null ?
                     workflowManager.getWorkflowsFromScheme(workflowScheme) :
                     Collections.singleton(
                                 workflowManager.getWorkflowFromScheme(workflowScheme, issueTypeId));
      } catch (GenericEntityException e) {
         return Collections.emptySet();
      }
   }

   /**
    * Null when no default scheme exists, which is passed on to the scheme update in
    * createSampleProject.
    */
   private Long getDefaultPermissionSchemeId() {
      Scheme permissionScheme = permissionSchemeManager.getDefaultSchemeObject();
      return permissionScheme != null ? permissionScheme.getId() : null;
   }

   private Long getDefaultSecuritySchemeId() {
      Scheme securityScheme = issueSecuritySchemeManager.getDefaultSchemeObject();
      return securityScheme != null ? securityScheme.getId() : null;
   }

   private Field getLabelField(Long projectId) {
      // Null when the labels field is hidden in every field scheme of the project, which makes
      // getFolioJIRALabels skip it.
      return fieldVisibilityManager.isFieldHiddenInAllSchemes(projectId, "labels") ?
                  null :
                  (Field) fieldManager.getField("labels");
   }

   private Set<String> getLabelsForIssue(Issue issue) {
      Set<String> labelsHasString = Sets.newHashSet();
      if (issue != null) {
         for (Label label : issue.getLabels()) {
            labelsHasString.add(label.getLabel());
         }
      }
      return labelsHasString;
   }

   @VisibleForTesting
   protected Set<String> getLabelsForFilter(String labelFieldId, ApplicationUser user, SearchRequest searchFilter) throws SearchException {
      Set<String> labels = new HashSet<String>();
      StatisticAccessorBean statisticAccessorBean = new StatisticAccessorBean(user, searchFilter);
      Map allFilterBy = statisticAccessorBean.getAllFilterBy(labelFieldId);
      Set keySet = allFilterBy.keySet();
      for (Iterator iterator = keySet.iterator(); iterator.hasNext(); ) {
         Label label = (Label) iterator.next();
         labels.add(label.getLabel());
      }
      return labels;
   }

   /**
    * A render context built with no issue, so rendering doesn't depend on any issue's data.
    */
   private IssueRenderContext getRenderContext() {
      return new IssueRenderContext(null);
   }

   private List<Long> getProjectIdsFromContext(ProjectContext projectContext) {
      // An all-projects context is replaced by the projects from getMyProjects, or an empty list
      // if that lookup fails; a context with a null project id also gives an empty list.
      if (projectContext.isAll()) {
         return getMyProjectIds();
      }

      Long projectId = projectContext.getProjectId();
      return projectId == null ? Collections.<Long>emptyList() : Lists.newArrayList(projectId);
   }

   private List<Long> getMyProjectIds() {
      ServiceOutcome<List<TempoProject>> myProjectsOutcome = projectRepository.getMyProjects();
      if (myProjectsOutcome.isValid()) {
         return myProjectsOutcome.get().stream().map(TempoProject::getId).collect(Collectors.toList());
      }

      return Collections.emptyList();
   }

   /**
    * These converters assume the interface objects are the Jira-backed JiraIssueFilter and
    * JiraIssueFilterShare, and any other implementation causes a ClassCastException. Only
    * toSearchRequest accepts null.
    */
   public static SearchRequest toSearchRequest(IssueFilter filter) {
      return filter == null ? null : ((JiraIssueFilter) filter).getSearchRequest();
   }

   public static SharePermission toSharePermission(IssueFilterShare filterShare) {
      return ((JiraIssueFilterShare) filterShare).getSharePermission();
   }

   public static IssueFilter toIssueFilter(SearchRequest searchRequest) {
      return new JiraIssueFilter(searchRequest);
   }
}
