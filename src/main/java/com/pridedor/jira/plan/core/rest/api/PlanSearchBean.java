/*
 * Holds the criteria for a plan search: a date range kept as text, plus optional arrays of
 * workers, issues, projects, teams, accounts, filters, customers, categories and epics. The
 * setters store the given values and the getters hand back those same arrays. Only the date
 * getters transform anything, parsing the stored text into a LocalDate on each call.
 */
package com.pridedor.jira.plan.core.rest.api;

import javax.xml.bind.annotation.XmlAttribute;

import org.joda.time.LocalDate;

public class PlanSearchBean {
    @XmlAttribute private String from;
    @XmlAttribute private String to;

    /**
     * These attribute names are singular forms such as worker or taskId that differ from the field
     * names, and the serialized criteria use these names, not the field names.
     */
    @XmlAttribute(name = "worker") private String[] workerKeys;
    @XmlAttribute(name = "taskId") private Long[] issueIds;
    @XmlAttribute(name = "taskKey") private String[] issueKeys;
    /**
     * Stays false when never set.
     */
    @XmlAttribute(name = "includeSubtasks") private boolean includeSubtasks;
    @XmlAttribute(name = "projectId") private Long[] projectIds;
    @XmlAttribute(name = "projectKey") private String[] projectKeys;
    @XmlAttribute(name = "teamId") private Long[] teamIds;
    @XmlAttribute(name = "accountId") private Long[] accountIds;
    @XmlAttribute(name = "filterId") private Long[] filterIds;
    @XmlAttribute(name = "customerId") private Integer[] customerIds;
    @XmlAttribute(name = "categoryId") private Integer[] categoryIds;
    @XmlAttribute(name = "categoryTypeId") private Integer[] categoryTypeIds;
    @XmlAttribute(name = "epicKey") private String[] epicKeys;

    public void setAccountIds(Long[] accountIds) {
        this.accountIds = accountIds;
    }

    public void setTeamIds(Long[] teamIds) {
        this.teamIds = teamIds;
    }

    public void setIssueIds(Long[] issueIds) {
        this.issueIds = issueIds;
    }

    public void setIssueKeys(String[] issueKeys) {
        this.issueKeys = issueKeys;
    }

    public void setIncludeSubtasks(boolean includeSubtasks) {
        this.includeSubtasks = includeSubtasks;
    }

    public void setProjectIds(Long[] projectIds) {
        this.projectIds = projectIds;
    }

    public void setProjectKeys(String[] projectKeys) {
        this.projectKeys = projectKeys;
    }

    public void setWorkerKeys(String[] workerKeys) {
        this.workerKeys = workerKeys;
    }

    public void setFilterIds(Long[] filterIds) {
        this.filterIds = filterIds;
    }

    public void setCustomerIds(Integer[] customerIds) {
        this.customerIds = customerIds;
    }

    public void setCategoryIds(Integer[] categoryIds) {
        this.categoryIds = categoryIds;
    }

    public void setCategoryTypeIds(Integer[] categoryTypeIds) {
        this.categoryTypeIds = categoryTypeIds;
    }

    public String[] getIssueKeys() {
        return issueKeys;
    }

    /**
     * Its name has no get or is prefix, so JavaBeans introspection does not see it as a property
     * accessor.
     */
    public boolean shouldIncludeSubtasks() {
        return includeSubtasks;
    }

    public Long[] getProjectIds() {
        return projectIds;
    }

    public Long[] getTeamIds() {
        return teamIds;
    }

    public Long[] getAccountIds() {
        return accountIds;
    }

    public String[] getProjectKeys() {
        return projectKeys;
    }

    public String[] getWorkerKeys() {
        return workerKeys;
    }

    public Long[] getIssueIds() {
        return issueIds;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public Long[] getFilterIds() {
        return filterIds;
    }

    public Integer[] getCustomerIds() {
        return customerIds;
    }

    public Integer[] getCategoryIds() {
        return categoryIds;
    }

    public Integer[] getCategoryTypeIds() {
        return categoryTypeIds;
    }

    public String[] getEpicKeys() {
        return epicKeys;
    }

    /**
     * Parses the stored text as an ISO date on every call. Null stays null, while text that is not
     * a valid date makes LocalDate.parse throw IllegalArgumentException when the date is read, not
     * when it is set.
     */
    public LocalDate getFrom() {
        return from == null ? null : LocalDate.parse(from);
    }

    /**
     * Follows the same rule as getFrom; nothing here checks that the end falls on or after the
     * start.
     */
    public LocalDate getTo() {
        return to == null ? null : LocalDate.parse(to);
    }
}
