/*
 * Implements FolioWorklog by holding the worklog and account as given and copying the label texts
 * into its own set at construction; hours are computed from the worklog on each call.
 */
package com.pridedor.folio.service.jira;

import com.atlassian.jira.issue.label.Label;
import com.atlassian.jira.issue.worklog.Worklog;
import com.google.common.collect.Sets;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.folio.service.api.EffortService;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;
import java.util.Set;

public class FolioWorklogImpl implements FolioWorklog
{
    private Worklog worklog;
    private Set<String> labels = Sets.newHashSet();
    private Account account;

    public FolioWorklogImpl(Worklog worklog, Set<Label> labels, Account account)
    {
        this.worklog = worklog;
        this.account = account;
        // A null label set leaves labels empty, and labels with the same text collapse into one
        // entry.
        if (labels != null)
        {
            for (Label label : labels)
            {
                this.labels.add(label.getLabel());
            }
        }
    }

    public Worklog getWorklog()
    {
        return worklog;
    }

    public BigDecimal getTimeSpentInHours()
    {
        // Divides the time spent by EffortService.SECONDS_PER_HOUR with 2 as the scale argument,
        // recomputed on every call.
        return MathUtils.divide(new BigDecimal(worklog.getTimeSpent()), EffortService.SECONDS_PER_HOUR, 2);
    }

    public Set<String> getLabels()
    {
        // Returns the internal set itself, so a caller that modifies it changes this object's
        // labels.
        return labels;
    }

    public Account getAccount()
    {
        return account;
    }
}
