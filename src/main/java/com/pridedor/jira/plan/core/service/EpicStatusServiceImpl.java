/*
 * Sets an epic status custom field value on a Jira issue for the authenticated user.
 * changeEpicStatus parses the issue id, loads the issue through IssueService as that user, then
 * hands it to setEpicStatus, which writes through PlanningFieldManager. Failures come back as
 * ServiceOutcome errors rather than exceptions.
 */
package com.pridedor.jira.plan.core.service;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.index.IndexException;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.jira.plan.core.api.PlanningFieldManager;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.UserAuthenticationContext;
import com.pridedor.platform.jira.user.JiraUserUtils;

import org.apache.commons.lang3.math.NumberUtils;

public class EpicStatusServiceImpl implements EpicStatusService {

    private final PlanningFieldManager planningFieldManager;
    private final IssueService issueService;
    private final UserAuthenticationContext authContext;
    private final I18nResources i18nResources;

    public EpicStatusServiceImpl(PlanningFieldManager planningFieldManager,
                                 IssueService issueService,
                                 UserAuthenticationContext authContext,
                                 I18nResources i18nResources) {

        this.planningFieldManager = planningFieldManager;
        this.issueService = issueService;
        this.authContext = authContext;
        this.i18nResources = i18nResources;
    }

    @Override
    public ServiceOutcome<String> changeEpicStatus(String jiraIssueId, String statusValueId) {
        ErrorCollection errors = new SimpleErrorCollection();

        long issueId;
        try {
            // NumberUtils.toLong returns 0 instead of throwing for null or non-numeric text, so
            // such ids go on to the lookup as issue 0.
            issueId = NumberUtils.toLong(jiraIssueId);
        } catch (Exception e) {
            errors.addError("parseError", e.getMessage());
            return ServiceOutcomeImpl.from(errors);
        }

        ApplicationUser user = JiraUserUtils.toApplicationUser(authContext.getAuthenticatedUser());
        IssueService.IssueResult issueResult = issueService.getIssue(user, issueId);

        // An invalid lookup result is reported under the Issue key with the localized not-found
        // message.
        if (!issueResult.isValid()) {
            errors.addError("Issue", i18nResources.getText("tempo-planning-api.error.not.found"));
            return ServiceOutcomeImpl.from(errors);
        }

        try {
            if (setEpicStatus(issueResult.getIssue(), statusValueId)) {
                return ServiceOutcomeImpl.ok(statusValueId);
            }
            return null;
        } catch (IndexException e) {
            return ServiceOutcomeImpl.error(e.getMessage());
        }
    }

    /**
     * Writes the value through PlanningFieldManager with no permission check of its own; an
     * IndexException from the update propagates to the caller.
     */
    public boolean setEpicStatus(MutableIssue issue, String statusValueId) throws IndexException {
        planningFieldManager.updateEpicStatusCFValue(issue, statusValueId);
        return true;
    }
}
