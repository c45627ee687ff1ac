// Replacement for the platform add-on's IssueQuery: which issues a search wants (all criteria must hold).
package com.pridedor.platform.api.issue;

import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

/**
 * A criterion left out (null, or an empty list of ids or keys) does not restrict. Project ids are the exception:
 * a given empty set matches no issue. Issue ids and issue keys together name the wanted issues.
 */
public final class IssueQuery
{
    private final Set<Long> projectIds;
    private final Long[] issueIds;
    private final String[] issueKeys;
    private final Set<Long> accountIds;
    private final Long[] jqlFilterIds;
    private final String[] epicKeys;
    private final String accountJqlSearchName;

    private IssueQuery(IssueQueryBuilder builder)
    {
        this.projectIds = builder.projectIds;
        this.issueIds = builder.issueIds;
        this.issueKeys = builder.issueKeys;
        this.accountIds = builder.accountIds;
        this.jqlFilterIds = builder.jqlFilterIds;
        this.epicKeys = builder.epicKeys;
        this.accountJqlSearchName = builder.accountJqlSearchName;
    }

    public boolean isEmpty()
    {
        return projectIds == null && ArrayUtils.isEmpty(issueIds) && ArrayUtils.isEmpty(issueKeys)
                && (accountIds == null || accountIds.isEmpty()) && ArrayUtils.isEmpty(jqlFilterIds) && ArrayUtils.isEmpty(epicKeys);
    }

    public Set<Long> getProjectIds()
    {
        return projectIds;
    }

    public Long[] getIssueIds()
    {
        return issueIds;
    }

    public String[] getIssueKeys()
    {
        return issueKeys;
    }

    public Set<Long> getAccountIds()
    {
        return accountIds;
    }

    public Long[] getJqlFilterIds()
    {
        return jqlFilterIds;
    }

    public String[] getEpicKeys()
    {
        return epicKeys;
    }

    /** The JQL name of the Account field. */
    public String getAccountJqlSearchName()
    {
        return accountJqlSearchName;
    }

    public static final class IssueQueryBuilder
    {
        private Set<Long> projectIds;
        private Long[] issueIds;
        private String[] issueKeys;
        private Set<Long> accountIds;
        private Long[] jqlFilterIds;
        private String[] epicKeys;
        private String accountJqlSearchName;

        private IssueQueryBuilder()
        {
        }

        public static IssueQueryBuilder anIssueQuery()
        {
            return new IssueQueryBuilder();
        }

        public IssueQueryBuilder withProjectIds(Set<Long> projectIds)
        {
            this.projectIds = projectIds;
            return this;
        }

        public IssueQueryBuilder withIssueIds(Long[] issueIds)
        {
            this.issueIds = issueIds;
            return this;
        }

        public IssueQueryBuilder withIssueKeys(String[] issueKeys)
        {
            this.issueKeys = issueKeys;
            return this;
        }

        public IssueQueryBuilder withAccountIds(Set<Long> accountIds)
        {
            this.accountIds = accountIds;
            return this;
        }

        public IssueQueryBuilder withJqlFilterIds(Long[] jqlFilterIds)
        {
            this.jqlFilterIds = jqlFilterIds;
            return this;
        }

        public IssueQueryBuilder withEpicKeys(String[] epicKeys)
        {
            this.epicKeys = epicKeys;
            return this;
        }

        public IssueQueryBuilder withAccountJQLSearchName(String accountJqlSearchName)
        {
            this.accountJqlSearchName = accountJqlSearchName;
            return this;
        }

        public IssueQuery build()
        {
            return new IssueQuery(this);
        }
    }
}
