/*
 * Builds and tears down Jira test data: users and groups, issues with worklogs, expenses, labels
 * and workflow transitions, and the removal of projects, versions, groups, users and the issues
 * assigned to them. Most methods act as a TempoUser converted to an ApplicationUser and use Jira's
 * validate-then-act service pairs, so an invalid validation result quietly skips the action. Where
 * a service method may exist with more than one signature, ReflectionUtils looks it up at runtime
 * and the code falls back to the direct call. Dates that Jira stamps itself are then overwritten
 * through TestDatabasePassThrough. initialize must run before getJiraDbInfo, which reads
 * connectionFactory.
 */
package com.pridedor.folio.p2.service.jira;

import com.atlassian.core.AtlassianCoreException;
import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.group.GroupService;
import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.bc.issue.worklog.WorklogInputParameters;
import com.atlassian.jira.bc.issue.worklog.WorklogInputParametersImpl;
import com.atlassian.jira.bc.issue.worklog.WorklogResult;
import com.atlassian.jira.bc.issue.worklog.WorklogService;
import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.jira.bc.user.UserService;
import com.atlassian.jira.config.util.DefaultJiraHome;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.label.LabelManager;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.jql.builder.JqlQueryBuilder;
import com.atlassian.jira.ofbiz.DefaultOfBizConnectionFactory;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.project.version.VersionManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.preferences.UserPreferencesManager;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.jira.workflow.JiraWorkflow;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.query.Query;
import com.google.common.collect.Lists;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.pridedor.core.expense.api.Expense;
import com.pridedor.core.expense.api.ExpenseCategory;
import com.pridedor.core.expense.api.ExpenseService;
import com.pridedor.folio.global.AbstractLoggable;
import com.pridedor.folio.service.api.I18nFactoryService;
import com.pridedor.folio.service.api.JiraTestService;
import com.pridedor.folio.service.folio.testservice.TestDatabasePassThrough;
import com.pridedor.folio.service.folio.testservice.TestWorklog;
import com.pridedor.folio.service.jira.DatabaseInfoForTest;
import com.pridedor.folio.util.ReflectionUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.jira.user.JiraUserUtils;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.ofbiz.core.entity.config.DatasourceInfo;
import org.ofbiz.core.entity.config.JdbcDatasourceInfo;
import org.ofbiz.core.entity.jdbc.dbtype.DatabaseType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;

@Service // Mark for component scanning
public class JiraTestServiceImpl extends AbstractLoggable implements JiraTestService {

    /**
     * Parses expense date strings made of a four-digit year, two-digit month and two-digit day
     * joined by hyphens; any other shape makes parseLocalDate throw.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd");

    @Autowired
    protected I18nFactoryService i18nFactoryService;

    @Autowired
    protected ExpenseService tempoExpenseService;

    @Autowired
    protected LabelManager labelManager;

    @Autowired
    private SearchService searchService;

    @Autowired
    IssueService issueService;

    @Autowired
    WorkflowManager workflowManager;

    @Autowired
    WorklogService worklogService;

    @Autowired
    private ProjectManager projectManager;

    @Autowired
    private VersionManager versionManager;

    @Autowired
    private GroupService groupService;

    @Autowired
    private UserManager userManager;

    @Autowired
    private ProjectService jiraProjectService;

    @Autowired
    private GroupManager groupManager;

    @Autowired
    protected AvatarService avatarService;

    @Autowired
    protected UserService userService;

    @Autowired
    private IssueManager issueManager;

    @Autowired
        private UserPreferencesManager userPreferencesManager;

    @Autowired
    private UserUtil userUtils;

    private DefaultOfBizConnectionFactory connectionFactory;

    @PostConstruct
    public void initialize() {
        connectionFactory = new DefaultOfBizConnectionFactory();
    }

    /**
     * Creates the user from an already validated request without sending a notification, then adds
     * it to the named group and to the two default groups. If UserService has a
     * createUserNoNotification found by ReflectionUtils with count 1 that returns ApplicationUser,
     * that method is invoked reflectively; otherwise the direct call is used.
     */
    private void createJiraTestUserNoNotification(UserService.CreateUserValidationResult validUser,
                                                  String groupName) throws Exception {
        // A null result from getGroup means that group is skipped below, so a missing default
        // group does not stop the user from being created.
        Group jiraDevGroup = groupManager.getGroup("jira-software-users");
        Group jiraCoreGroup = groupManager.getGroup("jira-core-users");
        Group group = null;

        if (groupName != null) {
            group = groupManager.getGroup(groupName);
        }

        Method createUserNoNotificationMethod = ReflectionUtils.getMethod(UserService.class, "createUserNoNotification", 1);

        if (createUserNoNotificationMethod != null
                && createUserNoNotificationMethod.getReturnType() == ApplicationUser.class) {
            ApplicationUser newUser = (ApplicationUser) createUserNoNotificationMethod.invoke(userService, validUser);

            // If no addUserToGroup method is found this way, the user is still created but joins
            // no group.
            Method addUserToGroupMethod = ReflectionUtils.getMethod(GroupManager.class, "addUserToGroup", 2);
            if (addUserToGroupMethod != null) {
                if (group != null)
                    addUserToGroupMethod.invoke(groupManager, newUser, group);

                if (jiraDevGroup != null) {
                    addUserToGroupMethod.invoke(groupManager, newUser, jiraDevGroup);
                }

                if (jiraCoreGroup != null) {
                    addUserToGroupMethod.invoke(groupManager, newUser, jiraCoreGroup);
                }
            }

        } else {
            ApplicationUser newUser = userService.createUserNoNotification(validUser);

            if (group != null) {
                groupManager.addUserToGroup(newUser, group);
            }

            if (jiraDevGroup != null) {
                groupManager.addUserToGroup(newUser, jiraDevGroup);

            }
            if (jiraCoreGroup != null) {
                groupManager.addUserToGroup(newUser, jiraCoreGroup);
            }
        }
    }

    @Override
    public void cleanJiraTestProject(TempoUser user, String projectKey) {
        Project project = projectManager.getProjectByCurrentKeyIgnoreCase(projectKey);

        if (project == null)
            return;

        try {

            // Make sure the user language is set to English_en.
            userPreferencesManager.getExtendedPreferences(JiraUserUtils.toApplicationUser(user)).setText("jira.user.locale", "en_US");

            // Delete all issues
            Query query = JqlQueryBuilder.newBuilder().where().project(projectKey).buildQuery();

            // The unlimited pager loads every issue of the project in one result, so none are left
            // behind by paging.
            List<Issue> issuesList = searchService.search(JiraUserUtils.toApplicationUser(user), query, PagerFilter.getUnlimitedFilter()).getIssues();

            for (Issue issue : issuesList) {
                // Only issues whose delete validation passes are removed; the rest stay without
                // any log entry.
                IssueService.DeleteValidationResult validate = issueService.validateDelete(JiraUserUtils.toApplicationUser(user), issue.getId());
                if (validate.isValid()) {
                    issueService.delete(JiraUserUtils.toApplicationUser(user), validate);
                }
            }
        } catch (AtlassianCoreException e) {
            logError("Not able reset user default locale to en_US:", user.getUsername());
        } catch (SearchException e) {
            logError("Not able get project's issues:", user.getUsername());
        }

        // Delete all versions
        Collection<Version> allVersionsForProjects = versionManager.getAllVersionsForProjects(Lists.newArrayList(project), true);

        for (Version version : allVersionsForProjects) {
            versionManager.deleteVersion(version);
        }

        Collection<Group> allGroups = groupManager.getAllGroups();

        JiraServiceContextImpl ctx = new JiraServiceContextImpl(JiraUserUtils.toApplicationUser(user), new SimpleErrorCollection());
        for (Group group : allGroups) {
            // Matches project-scoped groups by name suffix: for key ABC, a group named "Developers
            // [ABC]" is deleted, passing "jira-developers" as the group to swap in.
            if (group.getName().endsWith("[" + projectKey + "]")) {
                groupService.delete(ctx, group.getName(), "jira-developers");
            }
        }
    }

    @Override
    public List<Expense> addIssueExpenses(TempoUser user, List<HashMap> issueExpenses, Long newIssueId) {
        List<Expense> expenses = Lists.newArrayList();
        for (HashMap issueExpense : issueExpenses) {
            ExpenseCategory expenseCategory = new ExpenseCategory.Builder("")
                    .id((Integer) ((HashMap) issueExpense.get("expenseCategory")).get("id"))
                    .build();
            LocalDate date = DATE_TIME_FORMATTER.parseLocalDate((String) issueExpense.get("date"));
            String description = (String) issueExpense.get("description");
            Double amount = (Double) issueExpense.get("amount");
            ServiceOutcome<Expense> expense = tempoExpenseService.createExpense(new Expense.Builder(
                    expenseCategory, date, description, amount, Expense.ScopeType.ISSUE, newIssueId, user, TimeUtils.today())
                    .build());

            expenses.add(expense.getReturnedValue());
        }

        return expenses;
    }

    @Override
    public Issue createTestIssue(TempoUser user, Map<String, Object> fields, List<TestWorklog> worklogs) {
        Issue newIssue = null;
        try {
            IssueService.CreateValidationResult result = issueService.validateCreate(JiraUserUtils.toApplicationUser(user), setIssueParams(fields));

            if (result.isValid()) {
                newIssue = issueService.create(JiraUserUtils.toApplicationUser(user), result).getIssue();

                addWorklogs(user, worklogs, newIssue);

                TestDatabasePassThrough dbPassThrough = new TestDatabasePassThrough();

                // workflow transition testing
                if (fields.get("status") != null) {
                    IssueService.TransitionValidationResult transitionValidationResult
                            = issueService.validateTransition(JiraUserUtils.toApplicationUser(user), newIssue.getId(), (Integer) fields.get("status"), issueService.newIssueInputParameters());
                    if (transitionValidationResult.isValid()) {
                        issueService.transition(JiraUserUtils.toApplicationUser(user), transitionValidationResult);

                        dbPassThrough.setChangeGroupCreatedDate(newIssue.getId(), (String) fields.get("resolutiondate"));

                    } else {
                        logError("Invalid Transition: %s", fields.get("status"));
                    }
                }

                // reset created date for testing
                if (fields.get("created") != null) {
                    String date = ((String) fields.get("created"));
                    dbPassThrough.setIssueCreatedDate(newIssue.getId(), date);
                    dbPassThrough.setIssueUpdateDate(newIssue.getId(), date);
                }
            } else {
                logError("Not able to create test issue or it's worklogs : %s", fields.get("summary"));
            }
        } catch (Exception e) {
            logError(e, "Not able to create test issue or it's worklogs : %s", fields.get("summary"));
        }

        return newIssue;
    }

    @Override
    public void setIssueLabels(TempoUser user, Issue issue, Set<String> labels) throws Exception {
        for (String label : labels) {
            addLabelToIssue(labelManager, JiraUserUtils.toApplicationUser(user), issue.getId(), label);
        }
    }

    @Override
    public Boolean setIssueTransition(TempoUser user, Long issueId, int transitionId, String transitionDate) {
        MutableIssue currentIssue = issueManager.getIssueObject(issueId);
        JiraWorkflow workflow = workflowManager.getWorkflow(currentIssue);
        Collection<ActionDescriptor> allActions = workflow.getAllActions();
        int actionId = 0;

        for (ActionDescriptor action : allActions) {
            if (action.getId() == (transitionId)) {
                actionId = action.getId();
            }
        }

        IssueService.TransitionValidationResult validator = issueService.validateTransition(JiraUserUtils.toApplicationUser(user),
                currentIssue.getId(),
                actionId,
                issueService.newIssueInputParameters());

        if (validator.isValid()) {
            IssueService.IssueResult result = issueService.transition(JiraUserUtils.toApplicationUser(user), validator);
            if (result.isValid()) {

                TestDatabasePassThrough dbPassThrough = new TestDatabasePassThrough();

                dbPassThrough.setChangeGroupCreatedDate(currentIssue.getId(), transitionDate);
                return true;
            }
        }
        return true;
    }

    /**
     * Adds a label through reflection, handling both addLabel variants: one taking an ApplicationUser
     * and one taking the underlying directory user.
     */
    private void addLabelToIssue(LabelManager labelManager, ApplicationUser user, Long id, String label) throws Exception {
        // Uses the first public LabelManager method named addLabel, in any case, that takes four
        // parameters. When its first parameter accepts an ApplicationUser the user is passed as
        // is; otherwise getDirectoryUser is passed. If no such method exists, nothing happens.
        for (Method method : LabelManager.class.getMethods()) {
            Class<?>[] parameterTypes = method.getParameterTypes();

            if (method.getName().equalsIgnoreCase("addLabel") && parameterTypes.length == 4) {
                if (parameterTypes[0].isInstance(user)) {
                    method.invoke(labelManager, user, id, label, true);
                } else {
                    method.invoke(labelManager, user.getDirectoryUser(), id, label, true);
                }
                return;
            }
        }
    }

    /**
     * Each worklog is validated and created in a context built for its author, looked up by key,
     * not for the calling user, and the remaining estimate is adjusted automatically.
     */
    private void addWorklogs(TempoUser user, List<TestWorklog> worklogs, Issue newIssue) {
        for (TestWorklog worklog : worklogs) {


            JiraServiceContextImpl ctx = new JiraServiceContextImpl(userManager.getUserByKey(worklog.getAuthor()));

            WorklogInputParameters params = WorklogInputParametersImpl.issue(newIssue)
                    .startDate(worklog.getLogDate())
                    .timeSpent(worklog.getTimespent())
                    .build();

            WorklogResult result = worklogService.validateCreate(ctx, params);

            worklogService.createAndAutoAdjustRemainingEstimate(ctx, result, true);

            // Reloads the issue after each worklog so the next one is built on the estimate left
            // by the previous one.
            newIssue = issueService.getIssue(JiraUserUtils.toApplicationUser(user), newIssue.getId()).getIssue();
        }
    }

    /**
     * "assignee" must be present: a null value throws a NullPointerException, and "unassigned" in
     * any case leaves the assignee unset. Both estimates are passed as strings. "duedate" is set
     * only when its key exists, and each custom field id maps to its value wrapped in a
     * one-element array.
     */
    private IssueInputParameters setIssueParams(Map<String, Object> fields) {
        IssueInputParameters parameters = issueService.newIssueInputParameters();

        parameters.setSummary((String) fields.get("summary"));
        parameters.setDescription((String) fields.get("description"));

        String assigneeId = (String) fields.get("assignee");

        if (!assigneeId.equalsIgnoreCase("unassigned")) {
            parameters.setAssigneeId(assigneeId);
        }
        parameters.setReporterId((String) fields.get("reporter"));
        parameters.setIssueTypeId((String) fields.get("issuetype"));
        parameters.setProjectId((Long) fields.get("project"));

        String oe = (String) fields.get("timeoriginalestimate");
        String re = (String) fields.get("timeestimate");
        parameters.setOriginalAndRemainingEstimate(oe, re);

        if (fields.containsKey("duedate")) {
            parameters.setDueDate((String) fields.get("duedate"));
        }

        if (fields.containsKey("customFields")) {
            Map<String, String> customFields = (Map<String, String>) fields.get("customFields");

            customFields.forEach((fieldId, fieldValue) -> {
                parameters.addCustomFieldValue(fieldId, new String[]{fieldValue});
            });
        }

        return parameters;
    }

    @Override
    public void setAdminTestUsersLocale(TempoUser user, Locale locale) {
        try {
            // Set the user language to the given locale.
            userPreferencesManager.getExtendedPreferences(JiraUserUtils.toApplicationUser(user)).setText("jira.user.locale", locale.getLanguage() + "_" + locale.getCountry());
        } catch (AtlassianCoreException e) {
            logError(e, "Not able reset user (%s) default locale to %s", user.getUsername(), locale.toString());
        }
    }

    @Override
    public void deleteTestSampleProject(TempoUser user, String testFolioNameTag) {
        // Deletes the project keyed SAMP only if its name ends with the tag, so a sample project
        // whose name lacks it is kept.
        Project project = projectManager.getProjectByCurrentKeyIgnoreCase("SAMP");
        if (project != null && project.getName().endsWith(testFolioNameTag)) {
            deleteProject(user, project);
        }
    }

    @Override
    public void deleteTestUsers(TempoUser user) {
        deleteTestUsers(user, Lists.<String>newArrayList());
    }

    @Override
    public void deleteTestUsers(TempoUser user, List<String> toExclude) {
        Collection<ApplicationUser> allUsers = userManager.getAllApplicationUsers();
        for (ApplicationUser userToDelete : allUsers) {
            String key = userToDelete.getKey();
            if (key.contains("_test") || key.toLowerCase().endsWith("_itg")) {
                if (toExclude.contains(key)) continue;

                removeIssueAssignedTo(JiraUserUtils.toApplicationUser(user), userToDelete);

                userUtils.removeUser(JiraUserUtils.toApplicationUser(user), userManager.getUserByName(userToDelete.getName()));

            }
        }
    }

    @Override
    public List<ApplicationUser> getTestUsers() {
        List<ApplicationUser> testJiraUsers =  Lists.newArrayList();
        Collection<ApplicationUser> allUsers = userManager.getAllApplicationUsers();

        for (ApplicationUser testUser : allUsers) {
            String userKey = testUser.getKey();
            if (userKey.contains("_test")) {
                testJiraUsers.add(testUser);
            }
        }

        return testJiraUsers;
    }

    @Override
    public String createJiraTestUser(TempoUser user, String userKey, String groupName) {
        try {
            if (userManager.getUserByKey(userKey) == null) {
                UserService.CreateUserValidationResult validUser = createJiraTestUserForAdmin(user, userKey);
                createJiraTestUserNoNotification(validUser, groupName);
            }
            return userKey;
        } catch (Exception e) {
            logError(e, "Not able to create jira new user : %s", userKey);
        }

        return null;
    }

    @Override
    public DatabaseInfoForTest getJiraDbInfo() {
        DefaultJiraHome jiraHome = new DefaultJiraHome();

        DatasourceInfo datasourceInfo = connectionFactory.getDatasourceInfo();
        DatabaseType databaseType = datasourceInfo.getDatabaseTypeFromJDBCConnection();
        JdbcDatasourceInfo jdbcDatasource = datasourceInfo.getJdbcDatasource();

        String databaseUrl = "jdbc:h2:file:" + jiraHome.getLocalHomePath() + "/database/h2db";
        String databaseUsername = "sa";
        String databasePassword = "";

        if (jdbcDatasource != null) {
            databaseUrl = jdbcDatasource.getUri();
            databaseUsername = jdbcDatasource.getUsername();
            databasePassword = jdbcDatasource.getPassword();

        }

        DatabaseInfoForTest dbInfo = new DatabaseInfoForTest();

        dbInfo.setType(databaseType.getFieldTypeName());
        dbInfo.setUrl(databaseUrl);
        dbInfo.setUsername(databaseUsername);
        dbInfo.setPassword(databasePassword);

        return dbInfo;
    }

    private void removeIssueAssignedTo(ApplicationUser user, ApplicationUser userToDelete) {

        try {
            Query query = JqlQueryBuilder.newBuilder().where().assigneeUser(userToDelete.getKey()).buildQuery();

            List<Issue> issuesList = searchService.search(user, query, PagerFilter.getUnlimitedFilter()).getIssues();

            for (Issue issue : issuesList) {
                issueManager.deleteIssueNoEvent(issue);
            }
        } catch (Exception e) {
            logError(e, "Could not delete issues assigned to: %s", userToDelete.getDisplayName());
        }
    }

    private String getNodeText(Document doc, String node) {
        return doc.getElementsByTagName(node).item(0).getTextContent();
    }

    private UserService.CreateUserValidationResult createJiraTestUserForAdmin(TempoUser user, String userKey) throws Exception {
        // When the validateCreateUserForAdmin found by ReflectionUtils with count 6 takes an
        // ApplicationUser first, it is invoked reflectively with the converted user. Otherwise the
        // admin is looked up by key and the direct call is used. Both paths pass userKey as both
        // the username and the full name.
        Method validateCreateUserForAdminMethod = ReflectionUtils.getMethod(UserService.class, "validateCreateUserForAdmin", 6);

        if (validateCreateUserForAdminMethod != null
                && validateCreateUserForAdminMethod.getParameterTypes()[0] == ApplicationUser.class)
        {
            return (UserService.CreateUserValidationResult) validateCreateUserForAdminMethod
                    .invoke(userService, JiraUserUtils.toApplicationUser(user), userKey, "1", "1", "an.email+@b.c", userKey);
        } else {
            ApplicationUser applicationUser = userManager.getUserByKey(user.getKey());

            return userService.validateCreateUserForAdmin(applicationUser, userKey, "1", "1", "an.email+@b.c", userKey);
        }
    }

    @Override
    public void setJiraTestUserGroup(String groupName) {
        try {
            if (groupManager.getGroup(groupName) == null) {
                groupManager.createGroup(groupName);
            }
        } catch (Exception e) {
            logError(e, "Not able to create group : %s", groupName);
        }
    }

    @Override
    public ErrorCollection deleteProject(TempoUser user, Project project) {
        ErrorCollection errors = new SimpleErrorCollection();

        if (project == null)
            return errors;

        ProjectService.DeleteProjectValidationResult deleteValidationResult =
                jiraProjectService.validateDeleteProject(JiraUserUtils.toApplicationUser(user), project.getKey());

        errors.addErrorCollection(deleteValidationResult.getErrorCollection());

        if (deleteValidationResult.isValid()) {
            ProjectService.DeleteProjectResult result = jiraProjectService.deleteProject(JiraUserUtils.toApplicationUser(user), deleteValidationResult);
            errors.addErrorCollection(result.getErrorCollection());
        }

        return errors;
    }
}
