/*
 * Turns Jira issues and IssueDetails records into IssueEntry REST objects, and answers issue
 * searches with an IssueListEntry. Both public buildIssueEntry overloads reduce their input to one
 * private builder. That builder fills the entry, looks up the project's colour, converts any
 * remaining estimate to hours and formats any due date. Project colours come from a cache that
 * loads a project's configured colour on demand and expires after one minute, so a colour change
 * appears within about a minute without a config lookup for every issue. The cache is created in
 * initialize after injection, and the builder depends on it.
 */
package com.pridedor.folio.service.issues;

import com.atlassian.jira.issue.Issue;
import com.pridedor.core.project.config.api.ProjectConfigService;
import com.pridedor.folio.model.issue.IssueDetails;
import com.pridedor.folio.model.issue.IssueType;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.EffortService;
import com.pridedor.folio.service.api.IssueFactory;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.folio.web.rest.jira.IssueEntry;
import com.pridedor.folio.web.rest.jira.IssueListEntry;
import com.pridedor.platform.api.cache.CacheExpirationPolicyBuilder;
import com.pridedor.platform.api.cache.ObjectCache;
import com.pridedor.platform.api.cache.ObjectCacheFactory;

import java.math.BigDecimal;

import javax.annotation.Nonnull;
import javax.annotation.PostConstruct;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IssueFactoryImpl extends AbstractResultService implements IssueFactory
{
    @Autowired
    private ProjectConfigService projectConfigService;
    @Autowired
    private ObjectCacheFactory cacheFactory;
    /**
     * Maps project id to colour; it stays null until initialize runs, so buildIssueEntry cannot be
     * used before the bean is initialised.
     */
    private ObjectCache<Long, String> projectColors;

    @PostConstruct
    public void initialize()
    {
        // Runs after autowiring because creating the cache needs cacheFactory and its loader needs
        // projectConfigService.
        projectColors = createProjectColorsCache();
    }

    private ObjectCache<Long, String> createProjectColorsCache()
    {
        return cacheFactory.getCache("tempo.folio.project.color.cache", new ObjectCache.CacheLoader<Long, String>()
        {
            @Override
            @Nonnull
            public String load(@Nonnull Long projectId)
            {
                // Called only on a cache miss; the loaded colour is reused for that project until
                // the one-minute expiry.
                return projectConfigService.getProjectConfig(projectId).getProjectColor();
            }
        }, CacheExpirationPolicyBuilder.minutes(1L));
    }

    /** {@inheritDoc} */
    @Override
    public IssueListEntry getIssueList(FolioUser user, String query)
    {
        IssueListEntry entry = new IssueListEntry();
        entry.query = query;
        // Issues are appended in the order jiraService returns them, and the query text is echoed
        // back so the client can match the result to its request.
        for (Issue issue : jiraService.getIssues(user.getTempoUser(), query))
        {
            entry.issues.add(buildIssueEntry(issue));
        }

        return entry;
    }

    /** {@inheritDoc} */
    @Override
    public IssueEntry buildIssueEntry(Issue issue)
    {
        if (issue == null)
        {
            return null;
        }
        // The issue type is dereferenced without a null check, unlike the IssueDetails overload;
        // the Jira due date becomes a Joda LocalDate only when present.
        return buildIssueEntry(issue.getId(), issue.getKey(), issue.getIssueType().getName(), issue.getIssueType().getIconUrl(),
                               issue.getSummary(), issue.getEstimate(),
                               issue.getDueDate() != null ? new LocalDate(issue.getDueDate()) : null, issue.getProjectId());
    }

    /** {@inheritDoc} */
    @Override
    public IssueEntry buildIssueEntry(IssueDetails issue)
    {
        if (issue == null)
        {
            return null;
        }
        IssueType issueType = issue.getIssueType();
        // IssueDetails carries no estimate or due date, so both are passed as null and the entry's
        // estimate, estimateInHours and dueDate stay unset; a missing issue type gives a null type
        // and icon.
        return buildIssueEntry(issue.getId(), issue.getKey(), issueType != null ? issueType.getName() : null, issueType != null ? issueType.getIconUrl() : null,
                               issue.getSummary(), null, null, issue.getProjectId());
    }

    private IssueEntry buildIssueEntry(Long issueId, String issueKey, String issueType, String issueTypeIcon, String issueSummary, Long remainingEstimate,
                                       LocalDate dueDate, Long projectId)
    {
        IssueEntry entry = new IssueEntry();
        entry.id = issueId;
        entry.key = issueKey;
        entry.type = issueType;
        entry.typeIcon = issueTypeIcon;
        entry.summary = issueSummary;
        entry.estimate = remainingEstimate;
        // Served from the cache, so only the first issue of each project within the expiry window
        // triggers a config load.
        entry.projectColor = projectColors.get(projectId);

        if (remainingEstimate != null)
        {
            // Divides by EffortService.SECONDS_PER_HOUR with 2 as the scale argument; for example,
            // 5400 over a divisor of 3600 would give 1.50.
            entry.estimateInHours =
                    MathUtils.divide(BigDecimal.valueOf(remainingEstimate), EffortService.SECONDS_PER_HOUR, 2);
        }

        if (dueDate != null)
        {
            // Formatted through the inherited datePickerHelper, so the string matches what the
            // date picker uses.
            entry.dueDate = datePickerHelper.parseDateToString(dueDate);
        }

        return entry;
    }
}
