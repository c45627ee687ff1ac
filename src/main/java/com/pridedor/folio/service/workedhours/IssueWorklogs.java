/*
 * Summarizes one issue's worklogs, grouped by user key, along with the issue's labels, account
 * key, account category type name and a flag for billed hours; CachedWorkedHours stores instances
 * per issue id. Worklogs added for the same user are merged into one entry. isMissingBilledHours
 * combines the flag with the folio's revenue setting.
 */
package com.pridedor.folio.service.workedhours;

import com.google.common.collect.Sets;
import com.pridedor.folio.model.Folio;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IssueWorklogs implements Serializable
{
    private static final long serialVersionUID = -5116456173259237525L;

    private Map<String, UserWorkLogs> worklogs = new HashMap<String, UserWorkLogs>();

    /**
     * The default set is sorted, but setLabels replaces it with whatever set the caller supplies.
     */
    private Set<String> labels = Sets.newTreeSet();

    private String accountCategoryTypeName = null;

    private String accountKey = null;

    private boolean hasBilledHours = false;

    public void addUserWorklog(UserWorkLogs worklog)
    {
        // The flag only moves from false to true: once any added worklog has billed hours it stays
        // set.
        hasBilledHours = hasBilledHours || worklog.hasBilledHours();
        UserWorkLogs userWorkLogs = getWorklogsFor(worklog.getUserKey());
        // For a new user a fresh UserWorkLogs is created and the argument is merged into it, so
        // the passed object itself is never stored in the map.
        if(userWorkLogs == null){
            userWorkLogs = new UserWorkLogs(worklog.getUserKey());
        }
        userWorkLogs.merge(worklog);
        worklogs.put(worklog.getUserKey(), userWorkLogs);
    }

    public UserWorkLogs getWorklogsFor(String user)
    {
        return worklogs.get(user);
    }

    public Map<String, UserWorkLogs> getWorklogs()
    {
        return worklogs;
    }

    public void setLabels(Set<String> labels)
    {
        this.labels = labels;
    }

    public Set<String> getLabels()
    {
        return labels;
    }

    public String getAccountCategoryTypeName()
    {
        return accountCategoryTypeName;
    }

    public void setAccountCategoryTypeName(final String accountCategoryTypeName)
    {
        this.accountCategoryTypeName = accountCategoryTypeName;
    }

    public String getAccountKey()
    {
        return accountKey;
    }

    public void setAccountKey(final String accountKey)
    {
        this.accountKey = accountKey;
    }

    public boolean hasBilledHours()
    {
        return hasBilledHours;
    }

    public boolean hasLoggedHours() {
        return !worklogs.isEmpty();
    }

    /**
     * True only for folios with revenue where at least one user's worklogs were added but none had
     * billed hours.
     */
    public boolean isMissingBilledHours(Folio folio) {
        return folio.isWithRevenue() && hasLoggedHours() && !hasBilledHours();
    }
}
