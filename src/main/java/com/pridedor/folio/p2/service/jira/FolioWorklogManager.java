/*
 * Loads an issue's Jira worklogs and pairs each with the issue's labels and an account. The
 * account is the one set on the worklog through an account work attribute, if any; otherwise it is
 * the issue's current account. Whether account work attributes are in use is cached and reloaded
 * every two seconds. Only when that flag is set are the per-worklog attribute values fetched, in
 * one batch for all the issue's worklogs, with each value's account key resolved through the
 * account service. initialize must run before getWorkLogs, since it creates the cache that
 * findAccountsForWorklogs reads.
 */
package com.pridedor.folio.p2.service.jira;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.label.Label;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.core.workattribute.api.WorkAttributeType;
import com.pridedor.core.workattribute.api.WorkAttributeValue;
import com.pridedor.core.workattribute.internal.WorkAttributeValueManager;
import com.pridedor.folio.service.jira.FolioWorklog;
import com.pridedor.folio.service.jira.FolioWorklogImpl;
import com.pridedor.platform.api.cache.CacheExpirationPolicyBuilder;
import com.pridedor.platform.api.cache.ObjectCache;
import com.pridedor.platform.api.cache.ObjectCacheFactory;
import com.pridedor.platform.api.cache.ValueCache;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Wrapper for JIRA worklogs
 *
 */
@Service
public class FolioWorklogManager {
    /**
     * Cached flag; null until initialize runs.
     */
    private ValueCache<Boolean> isAccountWAUsed;

    @Autowired
    private IssueManager issueManager;
    @Autowired
    private AccountService accountService;
    @Autowired
    private WorklogManager worklogManager;
    @Autowired
    private WorkAttributeValueManager workAttributeValueManager;
    @Autowired
    private ObjectCacheFactory cacheFactory;

    @PostConstruct
    public void initialize() {
        // The two-second expiry bounds how long a change in work attribute usage goes unnoticed,
        // while sparing repeated lookups within that window.
        isAccountWAUsed = cacheFactory.getCachedReference(
                FolioWorklogManager.class,
                "tempo.folio.isAccountWorkAttributeUsed",
                new AccountWorkAttributeCheckLoader(),
                CacheExpirationPolicyBuilder.seconds(2L));
    }

    /**
     * Loader the cache calls on a miss or after expiry to query the work attribute manager.
     */
    public class AccountWorkAttributeCheckLoader implements ObjectCache.ValueLoader<Boolean> {
        @Override
        public Boolean get() {
            return workAttributeValueManager.isWorkAttributeUsedForType(WorkAttributeType.Type.ACCOUNT);
        }
    }

    /**
     * Returns an empty list when no issue has the given id; otherwise it returns one entry per
     * worklog, in the order the worklog manager returns them.
     */
    public List<FolioWorklog> getWorkLogs(final Long issueId) {
        List<FolioWorklog> worklogs = Lists.newArrayList();

        final Issue issue = issueManager.getIssueObject(issueId);
        if (issue != null) {
            final Set<Label> labels = issue.getLabels();
            // The issue account is looked up once and shared by every worklog that has no account
            // of its own; it may be null.
            final Account issueAccount = findIssueAccount(issueId);

            final List<Worklog> issueWorklogs = worklogManager.getByIssue(issue);

            // Build a map of worklog IDs to accounts from WorkAttribute values
            final Map<Long, Account> assignedWorklogAccounts = findAccountsForWorklogs(issueWorklogs);

            for (final Worklog worklog : issueWorklogs) {
                // Choose between the issue default account or a value picked from the WorkAttribute value, if any
                Account worklogAccount = assignedWorklogAccounts.get(worklog.getId());
                // A null here means either no attribute value or a key that did not resolve, and
                // both fall back to the issue account.
                if (worklogAccount == null) {
                    worklogAccount = issueAccount;
                }

                worklogs.add(new FolioWorklogImpl(worklog, labels, worklogAccount));
            }
        }
        return worklogs;
    }

    private Map<Long, Account> findAccountsForWorklogs(List<Worklog> worklogs) {
        // When no account work attribute is in use, the batch query is skipped and every worklog
        // takes the issue account.
        if (!isAccountWAUsed.get()) {
            return Maps.newHashMap();
        }

        final List<Long> worklogIds = worklogs.stream().map(Worklog::getId).collect(Collectors.toList());
        return findAccountsForWorklogIds(worklogIds);
    }

    private Account findIssueAccount(long issueId) {
        ServiceOutcome<Account> currentAccountForIssue = accountService.getCurrentAccountForIssue(issueId);
        // An invalid outcome, such as an issue with no account, gives null rather than an
        // exception.
        return currentAccountForIssue.isValid() ? currentAccountForIssue.get() : null;
    }


    private Map<Long, Account> findAccountsForWorklogIds(List<Long> worklogIds) {
        final Collection<WorkAttributeValue> workAttributeValues = workAttributeValueManager.getWorkAttributeValuesByWorklogsAndType(worklogIds, WorkAttributeType.Type.ACCOUNT);
        final Map<Long, Account> worklogAccounts = Maps.newHashMap();
        workAttributeValues.forEach(wa -> {
            // If one worklog has several values, the last one put wins; an unresolved key stores
            // null.
            final Account account = worklogAccounts.put(wa.getWorklogId(), findWorklogAccount(wa.getValue()));
        });
        return worklogAccounts;
    }

    private Account findWorklogAccount(String accountKey) {
        final ServiceOutcome<Account> accountByKey = accountService.getAccountByKey(accountKey);
        // An unknown or invalid key yields null, so the caller uses the issue account.
        return accountByKey.isValid() ? accountByKey.get() : null;
    }
}
