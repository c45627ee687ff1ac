/*
 * A mutable holder for plan search criteria: a date range plus arrays of worker, issue, project,
 * team, account, filter, customer, category and epic identifiers. Each with-method assigns one
 * field and returns the same instance, so calls can be chained. Getters return the stored arrays
 * as they are, so an unset criterion reads as null. The translators in this document read these
 * criteria, and toAccountSearchParams hands the account-related subset on to account search.
 */
package com.pridedor.jira.plan.core.search.api;

import com.pridedor.accounts.search.api.AccountSearchParams;
import com.pridedor.core.datetime.range.LocalDateRange;

import org.apache.commons.lang3.ArrayUtils;
import org.joda.time.LocalDate;

public class PlanSearchParams
{

    /**
     * Bounds of the search period; getDateRange passes to as the inclusive end.
     */
    private LocalDate from;
    private LocalDate to;
    private String[] workerKeys;
    private Long[] issueIds;
    private String[] issueKeys;
    private Long[] projectIds;
    private String[] projectKeys;
    /**
     * The assignee translator expands these into the team members active in the date range.
     */
    private Long[] teamIds;
    /**
     * These account ids and keys, together with customerIds, categoryIds and categoryTypeIds, are
     * read only by toAccountSearchParams.
     */
    private Long[] accountIds;
    private String[] accountKeys;
    private Long[] filterIds;
    private Integer[] customerIds;
    private Integer[] categoryIds;
    private Integer[] categoryTypeIds;
    private String[] epicKeys;

    /**
     * Builds a new range on each call from the current from and to, with to treated as inclusive.
     */
    public LocalDateRange getDateRange()
    {
        return LocalDateRange.withEndInclusive(from, to);
    }

    public LocalDate getFrom()
    {
        return from;
    }

    public LocalDate getTo()
    {
        return to;
    }

    public String[] getIssueKeys()
    {
        return issueKeys;
    }

    public Long[] getProjectIds()
    {
        return projectIds;
    }

    public Long[] getTeamIds()
    {
        return teamIds;
    }

    public Long[] getAccountIds()
    {
        return accountIds;
    }

    public String[] getAccountKeys()
    {
        return accountKeys;
    }

    public String[] getProjectKeys()
    {
        return projectKeys;
    }

    public String[] getWorkerKeys()
    {
        return workerKeys;
    }

    public Long[] getIssueIds()
    {
        return issueIds;
    }

    public Long[] getFilterIds()
    {
        return filterIds;
    }

    public Integer[] getCustomerIds()
    {
        return customerIds;
    }

    public Integer[] getCategoryIds()
    {
        return categoryIds;
    }

    public Integer[] getCategoryTypeIds()
    {
        return categoryTypeIds;
    }

    public String[] getEpicKeys()
    {
        return epicKeys;
    }


    /**
     * Stores the caller's array reference without copying, so later changes to that array are
     * visible through the getter.
     */
    public PlanSearchParams withAccountIds(Long[] accountIds)
    {
        this.accountIds = accountIds;
        return this;
    }


    public PlanSearchParams withTeamIds(Long[] teamIds)
    {
        this.teamIds = teamIds;
        return this;
    }

    public PlanSearchParams withIssueIds(Long[] issueIds)
    {
        this.issueIds = issueIds;
        return this;
    }

    public PlanSearchParams withIssueKeys(String[] issueKeys)
    {
        this.issueKeys = issueKeys;
        return this;
    }

    public PlanSearchParams withProjectIds(Long[] projectIds)
    {
        this.projectIds = projectIds;
        return this;
    }


    public PlanSearchParams withProjectKeys(String[] projectKeys)
    {
        this.projectKeys = projectKeys;
        return this;
    }

    public PlanSearchParams withFilterIds(Long[] filterIds)
    {
        this.filterIds = filterIds;
        return this;
    }

    public PlanSearchParams withWorkerKeys(String[] workerKeys)
    {
        this.workerKeys = workerKeys;
        return this;
    }

    public PlanSearchParams withFrom(LocalDate from)
    {
        this.from = from;
        return this;
    }

    public PlanSearchParams withTo(LocalDate to)
    {
        this.to = to;
        return this;
    }

    public PlanSearchParams withCustomerIds(Integer[] ids)
    {
        this.customerIds = ids;
        return this;
    }
    public PlanSearchParams withCategoryIds(Integer[] ids)
    {
        this.categoryIds = ids;
        return this;
    }
    public PlanSearchParams withCategoryTypeIds(Integer[] ids){
        this.categoryTypeIds = ids;
        return this;
    }

    public PlanSearchParams withEpicKeys(String[] epicKeys)
    {
        this.epicKeys = epicKeys;
        return this;
    }

    /**
     * Builds a fresh AccountSearchParams on each call carrying only the five account-related
     * criteria; dates, issues, projects, teams and workers are not passed on.
     */
    public AccountSearchParams toAccountSearchParams(){
    	return new AccountSearchParams().withAccountIds(this.accountIds)
                                        .withAccountKeys(this.accountKeys)
                                        .withCustomerIds(this.customerIds)
                                        .withCategoryIds(this.categoryIds)
                                        .withCategoryTypeIds(this.categoryTypeIds);
    }

    /**
     * ArrayUtils.isEmpty treats null as empty, so this is true only when at least one of project
     * ids, project keys, issue ids, issue keys, filter ids or epic keys has an element. For
     * example, projectIds = {} with the rest null gives false. Team, worker and account criteria
     * do not count here.
     */
    public boolean isFilteringOnIssuesOrProjects(){
        return !ArrayUtils.isEmpty(getProjectIds()) || !ArrayUtils.isEmpty(getProjectKeys()) || !ArrayUtils.isEmpty(getIssueIds()) || !ArrayUtils.isEmpty(getIssueKeys()) || !ArrayUtils.isEmpty(getFilterIds())
                || !ArrayUtils.isEmpty(getEpicKeys());
    }


}
