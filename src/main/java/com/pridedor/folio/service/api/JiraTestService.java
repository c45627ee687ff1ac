/*
 * Declares setup and teardown helpers for integration tests against a running Jira: creating and
 * removing test users, projects and issues with worklogs and expenses, and changing labels,
 * transitions and locale. Most methods take the TempoUser the action runs as.
 */
package com.pridedor.folio.service.api;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.core.expense.api.Expense;
import com.pridedor.folio.service.folio.testservice.TestWorklog;
import com.pridedor.folio.service.jira.DatabaseInfoForTest;
import com.pridedor.platform.api.user.TempoUser;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A helper service used to run the integration tests.
 * Do not use in production code and plugin functionality.
 */
public interface JiraTestService {

    void cleanJiraTestProject(TempoUser user, String projectName);

    void deleteTestUsers(TempoUser user);

    void deleteTestUsers(TempoUser user, List<String> usernames);

    void setJiraTestUserGroup(String group);

    List<ApplicationUser> getTestUsers();

    DatabaseInfoForTest getJiraDbInfo();

    String createJiraTestUser(TempoUser user, String username, String fullname);

    void setAdminTestUsersLocale(TempoUser user, Locale locale);

    void deleteTestSampleProject(TempoUser user, String key);

    /**
     * Issue fields arrive as a field-to-value map and worklogs as a list, so one call creates the
     * issue together with its logged work.
     */
    Issue createTestIssue(TempoUser user, Map<String, Object> fieldsToSet, List<TestWorklog> worklogs);

    List<Expense> addIssueExpenses(TempoUser user, List<HashMap> fields, Long issueId);

    /**
     * Declared to throw Exception, so callers must catch or rethrow a checked exception.
     */
    void setIssueLabels(TempoUser user, Issue issue, Set<String> labels) throws Exception;

    /**
     * Returns a boxed Boolean, so the type allows null and callers should not unbox it unchecked.
     */
    Boolean setIssueTransition(TempoUser user, Long folioId, int transitionId, String comment);

    ErrorCollection deleteProject(TempoUser user, Project project);
}
