/*
 * Writes planning values into Jira custom fields on issues, then reindexes and saves each changed
 * issue. Iteration changes all go through updateIterationCFValue: a TempoIssue is first turned
 * into a Jira Issue, the field layout item is looked up if the issue has a layout, and the field
 * is given a ModifiedValue whose old side is the current value before reindexIssue runs. Epic
 * status follows the same steps, but with a select option found by its text. clearIteration finds
 * matching issues by a JQL search run as the authenticated user, then clears them one at a time.
 */
package com.pridedor.jira.plan.core.impl;

import com.atlassian.jira.event.type.EventDispatchOption;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.index.IndexException;
import com.atlassian.jira.issue.index.IssueIndexManager;
import com.atlassian.jira.issue.util.DefaultIssueChangeHolder;
import com.atlassian.jira.issue.util.IssueChangeHolder;
import com.atlassian.jira.jql.builder.JqlQueryBuilder;
import com.pridedor.core.fields.api.TempoFieldLayoutManager;
import com.pridedor.core.issues.api.IssueIdsSearcher;
import com.pridedor.core.jiraagile.api.JiraAgileService;
import com.pridedor.jira.plan.core.api.PlanCoreCustomFieldService;
import com.pridedor.jira.plan.core.api.PlanningFieldManager;
import com.pridedor.platform.api.issue.TempoIssue;
import com.pridedor.platform.api.user.UserAuthenticationContext;
import com.pridedor.platform.jira.issue.JiraIssueUtils;
import com.pridedor.platform.jira.user.JiraUserUtils;

import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PlanningJiraCustomFieldManager implements PlanningFieldManager {

    protected final Log log = LogFactory.getLog(getClass());

    private final TempoFieldLayoutManager fieldLayoutManager;
    private final PlanCoreCustomFieldService planCoreCustomFieldService;
    private final JiraAgileService jiraAgileService;
    private final OptionsManager optionsManager;
    private final IssueIndexManager issueIndexManager;
    private final IssueManager issueManager;
    /**
     * The authenticated user runs the clearIteration search and is recorded as the user on every
     * issue update made by reindexIssue.
     */
    private final UserAuthenticationContext auth;
    private final IssueIdsSearcher issueIdsSearcher;

    public PlanningJiraCustomFieldManager(TempoFieldLayoutManager fieldLayoutManager,
                                          PlanCoreCustomFieldService planCoreCustomFieldService,
                                          JiraAgileService jiraAgileService,
                                          OptionsManager optionsManager,
                                          IssueIndexManager issueIndexManager,
                                          IssueManager issueManager,
                                          UserAuthenticationContext auth,
                                          IssueIdsSearcher issueIdsSearcher) {
        this.fieldLayoutManager = fieldLayoutManager;
        this.planCoreCustomFieldService = planCoreCustomFieldService;
        this.jiraAgileService = jiraAgileService;
        this.optionsManager = optionsManager;
        this.issueIndexManager = issueIndexManager;
        this.issueManager = issueManager;
        this.auth = auth;
        this.issueIdsSearcher = issueIdsSearcher;
    }

    @Override
    public void setIssueIteration(TempoIssue issue, int iterationId) {
        // The id is stored as its decimal text, so iteration 42 is written as "42".
        updateIterationCFValue(issue, String.valueOf(iterationId));
    }

    @Override
    public void clearIssueIteration(TempoIssue issue) {
        // A null new value empties the iteration field rather than setting it to some value.
        updateIterationCFValue(issue, null);
    }

    @Override
    public void updateEpicStatusCFValue(MutableIssue issue, String epicStatus) {
        final CustomField epicStatusCF = jiraAgileService.getEpicStatusCF();
        // Without an epic status field the method returns before writing anything, so no reindex
        // or update happens either.
        if (epicStatusCF == null) {
            return;
        }
        // Options are matched by their text alone. When several options match, the first one
        // returned is used. When none match, the selected option is null and the field is cleared.
        List<Option> epicOptions = optionsManager.findByOptionValue(epicStatus);
        IssueChangeHolder changeHolder = new DefaultIssueChangeHolder();
        final FieldLayout fieldLayout = fieldLayoutManager.getFieldLayout(issue);
        FieldLayoutItem fieldLayoutItem = null;
        if (fieldLayout != null) {
            // fieldLayoutItem stays null when the issue has no field layout, and updateValue is
            // called with null in that case.
            fieldLayoutItem = fieldLayout.getFieldLayoutItem(epicStatusCF.getId());
        }
        Option selectedOption = epicOptions.size() > 0 ? epicOptions.get(0) : null;
        ModifiedValue modifiedValue = new ModifiedValue(issue.getCustomFieldValue(epicStatusCF), selectedOption);
        epicStatusCF.updateValue(fieldLayoutItem, issue, modifiedValue, changeHolder);
        // Reindexing after the write makes the new status visible to searches and saves the issue
        // with an update event.
        reindexIssue(issue);
    }

    @Override
    public void clearIteration(int iterationId) {
        final JqlQueryBuilder builder = JqlQueryBuilder.newBuilder();
        // The query compares the iteration field to the id as a long number, although
        // setIssueIteration writes the id as text.
        builder.where().customField(planCoreCustomFieldService.getIterationCF().getIdAsLong()).eq((long) iterationId);
        final Set<Long> issueIds = issueIdsSearcher.getIssueIds(auth.getAuthenticatedUser(), builder.buildQuery());

        // Each issue is written, reindexed and updated separately, so clearing an iteration with
        // 10 issues makes 10 separate reindex and update calls.
        for (Long issueId : issueIds) {
            final Issue issue = issueManager.getIssueObject(issueId);
            updateIterationCFValue(issue, null);
        }
    }

    @Override
    public void reindexIssue(Issue issue) {
        if (issue == null) {
            return;
        }

        // The issue is reloaded by id, so the reindex works on the state held by IssueManager
        // rather than on the object passed in.
        MutableIssue mIssue = issueManager.getIssueObject(issue.getId());

        try {
            issueIndexManager.reIndex(mIssue);
            // The update fires an ISSUE_UPDATED event and passes false for sending mail. The issue
            // is looked up again for this call.
            issueManager.updateIssue(JiraUserUtils.toApplicationUser(auth.getAuthenticatedUser()), issueManager.getIssueObject(issue.getId()), EventDispatchOption.Factory.get(EventType.ISSUE_UPDATED_ID), false);
        } catch (IndexException e) {
            // If reIndex throws, updateIssue is skipped. The failure is only logged and never
            // reaches the caller.
            log.error("Re-indexing failed for issue " + mIssue.getKey());
        }
    }

    private void updateIterationCFValue(TempoIssue issue, String updatedValue) {
        updateIterationCFValue(JiraIssueUtils.toIssue(issue), updatedValue);
    }

    /**
     * Every iteration write ends here, whether it sets, clears, or comes from clearIteration. A
     * fresh change holder is used for each write and is not returned.
     */
    private void updateIterationCFValue(Issue issue, String updatedValue) {
        CustomField iterationCF = planCoreCustomFieldService.getIterationCF();

        final FieldLayout fieldLayout = fieldLayoutManager.getFieldLayout(issue);
        FieldLayoutItem fieldLayoutItem = null;
        if (fieldLayout != null) {
            fieldLayoutItem = fieldLayout.getFieldLayoutItem(iterationCF.getId());
        }

        iterationCF.updateValue(
                fieldLayoutItem,
                issue,
                new ModifiedValue(issue.getCustomFieldValue(iterationCF), updatedValue),
                new DefaultIssueChangeHolder()
        );

        reindexIssue(issue);
    }

}
