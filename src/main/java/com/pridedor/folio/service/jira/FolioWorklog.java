/*
 * Read-only view of a Jira worklog, together with its time spent in hours, its label texts and its
 * associated account.
 */
package com.pridedor.folio.service.jira;

import com.atlassian.jira.issue.worklog.Worklog;
import com.pridedor.accounts.account.api.Account;

import java.math.BigDecimal;
import java.util.Set;

public interface FolioWorklog
{
    Worklog getWorklog();

    BigDecimal getTimeSpentInHours();

    Set<String> getLabels();

    Account getAccount();
}
