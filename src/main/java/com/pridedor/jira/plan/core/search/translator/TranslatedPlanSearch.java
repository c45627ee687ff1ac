/*
 * Holds the state that the search translators fill in and that PlanSearchTranslationServiceImpl
 * reads to decide on and build a PlanQuery. The current user's key is captured once at
 * construction and compared with the assignee keys to tell whether the search is for the user
 * alone, for the user among others, or for others only. Those answers, together with whether every
 * filtered project is also permitted, decide which project ids the query uses. Sets start empty
 * and flags start false, so shouldSearch stays false unless the service sets it.
 */
package com.pridedor.jira.plan.core.search.translator;

import com.google.common.collect.Sets;
import com.pridedor.jira.plan.core.api.PlanQuery;
import com.pridedor.platform.api.user.UserContext;

import java.util.Set;

/**
 * Contains the filters that will be used to build a PlanQuery
 */
public class TranslatedPlanSearch {
    private String userKey;
    private PlanQuery planQuery;
    private boolean shouldSearch;
    private Set<Long> permittedProjectIds = Sets.newHashSet();
    private Set<Long> permittedIssueIds = Sets.newHashSet();
    private Set<Long> allFilteredProjectIds = Sets.newHashSet();
    private boolean furtherFilteringNeededOnIssues;
    private Set<Long> allFilteredIssueIds = Sets.newHashSet();
    private Set<Long> accountIds = Sets.newHashSet();
    private Set<String> assigneeKeys = Sets.newHashSet();
    private boolean isFilteringOnSpecificIssuesOrProjects;

    TranslatedPlanSearch(UserContext userContext) {
        this.userKey = userContext.currentUserKey();
    }

    public PlanQuery getPlanQuery() {
        return planQuery;
    }

    public Set<Long> getPermittedProjectIds() {
        return permittedProjectIds;
    }

    public Set<Long> getPermittedIssueIds() {
        return permittedIssueIds;
    }

    /**
     * True only when a project restriction exists and the assignees are empty or include the
     * current user; for example, assignees {self, other} with 2 of 3 filtered projects permitted
     * gives true.
     */
    public boolean isFurtherFilteringNeeded() {
        return hasProjectRestriction() && isSearchingForSelfAndOthers();
    }

    public boolean isFurtherFilteringNeededOnIssues() {
        return furtherFilteringNeededOnIssues;
    }

    public boolean isShouldSearch() {
        return shouldSearch;
    }

    public String getUserKey() {
        return userKey;
    }

    // ===== For internal use (i.e. package-protected) to its collaborating translators =====

    boolean isFilteringOnSpecificIssuesOrProjects() {
        return isFilteringOnSpecificIssuesOrProjects;
    }

    Set<Long> getAllFilteredProjectIds() {
        return allFilteredProjectIds;
    }

    Set<Long> getAllFilteredIssueIds() {
        return allFilteredIssueIds;
    }

    Set<String> getAssigneeKeys() {
        return assigneeKeys;
    }

    Set<Long> getAccountIds() {
        return accountIds;
    }

    /**
     * Worked cases: assignees {self} always pick all filtered projects; {self, other} with 2 of 3
     * permitted also does, through further filtering; {other} with 2 of 3 permitted returns false,
     * so the query uses the 2 permitted ids.
     */
    boolean useAllFilteredProjects() {
        return isSearchingOnlyForSelf() || isFurtherFilteringNeeded();
    }

    void setPlanQuery(PlanQuery planQuery) {
        this.planQuery = planQuery;
    }

    void setPermittedProjectIds(Set<Long> permittedProjectIds) {
        this.permittedProjectIds = permittedProjectIds;
    }

    void setPermittedIssueIds(Set<Long> permittedIssueIds) {
        this.permittedIssueIds = permittedIssueIds;
    }

    void setAllFilteredProjectIds(Set<Long> allFilteredProjectIds) {
        this.allFilteredProjectIds = allFilteredProjectIds;
    }

    void setFurtherFilteringNeededOnIssues(boolean isFilteringNeeded) {
        furtherFilteringNeededOnIssues = isFilteringNeeded;
    }

    void setIsFilteringOnSpecificIssuesOrProjects(boolean isFilteringOnSpecificIssuesOrProjects) {
        this.isFilteringOnSpecificIssuesOrProjects = isFilteringOnSpecificIssuesOrProjects;
    }

    void setAllFilteredIssueIds(Set<Long> allFilteredIssueIds) {
        this.allFilteredIssueIds = allFilteredIssueIds;
    }

    void setAssigneeKeys(Set<String> assigneeKeys) {
        this.assigneeKeys = assigneeKeys;
    }

    void setAccountIds(Set<Long> accountIds) {
        this.accountIds = accountIds;
    }

    void setShouldSearch(boolean shouldSearch) {
        this.shouldSearch = shouldSearch;
    }

    /**
     * A restriction exists when the search is not for the current user alone and the permitted and
     * filtered project counts differ.
     */
    boolean hasProjectRestriction() {
        return !isSearchingOnlyForSelf() && !canViewPlansForAllFilteredProjects();
    }

    private boolean isSearchingOnlyForSelf() {
        return assigneeKeys.size() == 1 && assigneeKeys.contains(userKey);
    }

    private boolean canViewPlansForAllFilteredProjects() {
        // Compares sizes only, so 3 permitted against 3 filtered counts as full access.
        return permittedProjectIds.size() == allFilteredProjectIds.size();
    }

    private boolean isSearchingForSelfAndOthers() {
        // An empty assignee set counts as including the current user.
        return assigneeKeys.isEmpty() || assigneeKeys.contains(userKey);
    }
}
