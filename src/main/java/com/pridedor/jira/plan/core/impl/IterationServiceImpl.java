/*
 * Sets or clears the iteration field on a batch of issues. Both public operations first check that
 * the iteration custom field exists and that keys were given. They then resolve every key to an
 * issue, adding a not-found error for each key that does not resolve. If any error was recorded,
 * they return an error outcome before touching any issue. addIssuesToIteration sets each issue's
 * iteration to the allocation id, and for team-assigned allocations also writes the team field;
 * moveIssuesToBacklog clears the iteration. Both return the keys of the issues they handled.
 */
package com.pridedor.jira.plan.core.impl;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.AssigneeType;
import com.pridedor.jira.plan.core.api.IterationService;
import com.pridedor.jira.plan.core.api.PlanCoreCustomFieldService;
import com.pridedor.jira.plan.core.api.PlanningFieldManager;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.issue.IssueRepository;
import com.pridedor.platform.api.issue.TempoIssue;
import com.pridedor.platform.jira.issue.JiraIssueUtils;
import com.pridedor.team.api.TeamCustomFieldService;

import java.util.List;
import java.util.Set;

/**
 * Default implementation of the {@link com.pridedor.jira.plan.core.api.IterationService} interface.
 *
 */
public class IterationServiceImpl implements IterationService {

    private final PlanCoreCustomFieldService planCoreCustomFieldService;
    private final IssueRepository issueRepository;
    private final I18nResources i18nResources;
    private final TeamCustomFieldService teamCustomFieldService;
    /**
     * Performs the actual iteration writes and clears on each issue.
     */
    private final PlanningFieldManager planningFieldManager;

    /**
     * Constructor for the class
     * @param planCoreCustomFieldService Plan Core Custom Field service class object
     * @param issueRepository  The Issue repository object.
     * @param i18nResources  The I18n resources object
     * @param teamCustomFieldService  The TeamCustomFieldService
     * @param planningFieldManager  The PlanningFieldManager
     */
    public IterationServiceImpl(
        PlanCoreCustomFieldService planCoreCustomFieldService,
        IssueRepository issueRepository,
        I18nResources i18nResources,
        TeamCustomFieldService teamCustomFieldService,
        PlanningFieldManager planningFieldManager) {
        this.planCoreCustomFieldService = planCoreCustomFieldService;
        this.issueRepository = issueRepository;
        this.i18nResources = i18nResources;
        this.teamCustomFieldService = teamCustomFieldService;
        this.planningFieldManager = planningFieldManager;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceOutcome<List<String>> addIssuesToIteration(Allocation iterationAllocation, List<String> issueKeys) {
        // A null field is caught by validate, so nothing later runs without it.
        final CustomField iterationCF = planCoreCustomFieldService.getIterationCF();
        final ErrorCollection errors = validate(issueKeys, iterationCF);

        if (errors.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errors);
        }

        // The same error collection is passed in, so lookup failures add to it and the next check
        // sees them.
        final Set<TempoIssue> issues = populateIssuesFromKeys(issueKeys, errors);
        if (errors.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errors);
        }
        // The keys follow the hash set's iteration order, not necessarily the order of issueKeys.
        final List<String> addedIssues = Lists.newArrayList();
        for (final TempoIssue issue : issues) {
            // A null allocation skips every issue, and the result is an ok outcome with an empty
            // list.
            if (iterationAllocation != null) {

                planningFieldManager.setIssueIteration(issue, iterationAllocation.getId());
                addedIssues.add(issue.getKey());
                // Only team assignees also update the team field; other assignee types change the
                // iteration alone.
                if (AssigneeType.TEAM.equals(iterationAllocation.getAssigneeType())) {
                // The assignee key must be a numeric team id; otherwise parseInt throws
                // NumberFormatException before the team field is written.
                int teamId = Integer.parseInt(iterationAllocation.getAssigneeKey());
                teamCustomFieldService.updateTeamCFValue(JiraIssueUtils.toIssue(issue), teamId);
              }
            }
        }
        // By this point every key resolved, so the list holds one key per issue in the set.
        return ServiceOutcomeImpl.ok(addedIssues);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceOutcome<List<String>> moveIssuesToBacklog(List<String> issueKeys) {
        final CustomField iterationCF = planCoreCustomFieldService.getIterationCF();
        final ErrorCollection errors = validate(issueKeys, iterationCF);

        if (errors.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errors);
        }

        final Set<TempoIssue> issues = populateIssuesFromKeys(issueKeys, errors);
        if (errors.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errors);
        }
        final List<String> movedIssues = Lists.newArrayList();
        for (final TempoIssue issue : issues) {
            // Clearing happens only after all keys resolved, so a single unknown key leaves every
            // issue unchanged.
            planningFieldManager.clearIssueIteration(issue);
            movedIssues.add(issue.getKey());
        }
        return ServiceOutcomeImpl.ok(movedIssues);
    }

    /**
     * Validates that the iteration custom field exists and that issue keys were given
     * @param issueKeys Issue Keys
     * @param iterationCF The iteration custom field
     */
    public ErrorCollection validate(final List<String> issueKeys, CustomField iterationCF) {
        final ErrorCollection errors = new SimpleErrorCollection();
        if (iterationCF == null) {
            errors.addError("customfield", getText("tempo-planning-api.allocation.custom-field.not.found"));
            return errors;
        }
        // Null and empty key lists are rejected alike, with the not-found text.
        if (issueKeys == null || issueKeys.isEmpty()) {
            errors.addError("Issue", getText("tempo-planning-api.error.not.found"));
            return errors;
        }
        return errors;
    }

    private String getText(String i18nString) {
        return i18nResources.getText(i18nString);
    }

    /**
     * Records an error for each unresolved key but keeps going, so every key is looked up; the
     * caller decides from the collection whether to continue.
     */
    private Set<TempoIssue> populateIssuesFromKeys(List<String> issueKeys, final ErrorCollection errors) {
        final Set<TempoIssue> issues = Sets.newHashSet();
        for (final String issueKey : issueKeys) {
            // Looks up by key string, unlike the id-based lookup used elsewhere.
            final TempoIssue issue = issueRepository.getIssueObject(issueKey);
            if (issue != null) {
                issues.add(issue);
            } else {
                errors.addError("Issue", getText("tempo-planning-api.error.not.found"));
            }
        }
        return issues;
    }
}
