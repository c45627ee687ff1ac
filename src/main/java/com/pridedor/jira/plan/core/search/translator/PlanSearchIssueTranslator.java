/*
 * Turns issue, project, account, filter and epic criteria into sets of issue ids on the translated
 * search. It reads the project and account sets that the project and account translators in this
 * document write onto the same object. When the built query has criteria, it either searches
 * issues and splits them into all matches and those in permitted projects, or fetches the matching
 * ids only. It always returns true, so it never stops a search.
 */
package com.pridedor.jira.plan.core.search.translator;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.accounts.customfield.api.AccountsCustomFieldService;
import com.pridedor.jira.plan.core.search.api.PlanSearchParams;
import com.pridedor.platform.api.issue.IssueQuery;
import com.pridedor.platform.api.issue.IssueRepository;
import com.pridedor.platform.api.issue.IssueSearchField;
import com.pridedor.platform.api.issue.SearchResultIssue;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PlanSearchIssueTranslator implements PlanSearchTranslator
{

    private IssueRepository issueRepository;
    private AccountsCustomFieldService accountsCustomFieldService;

    @Autowired
    public PlanSearchIssueTranslator(IssueRepository issueRepository, AccountsCustomFieldService accountsCustomFieldService){
        this.issueRepository = issueRepository;
        this.accountsCustomFieldService = accountsCustomFieldService;
    }

    @Override
    public boolean translate(PlanSearchParams searchParams, TranslatedPlanSearch translatedSearch)
    {

        // The query comes back with no criteria when nothing restricts issues, and then nothing is
        // recorded here.
        IssueQuery issueQuery = getIssueQuery(searchParams, translatedSearch);


        if (!issueQuery.isEmpty()){
            Set<Long> allFilteredIssueIds = Sets.newHashSet();
            if (translatedSearch.isFurtherFilteringNeeded()){
                // Only the issue id and project id fields are requested, which is enough to test
                // each issue against the permitted projects.
                List<SearchResultIssue> issues =  issueRepository.searchIssues(issueQuery, Lists.newArrayList(IssueSearchField.ISSUE_ID, IssueSearchField.PROJECT_ID));
                Set<Long> permittedIssueIds = Sets.newHashSet();
                Set<Long> permittedProjectIds = translatedSearch.getPermittedProjectIds();

                for (SearchResultIssue issue : issues){
                    allFilteredIssueIds.add(issue.getIssueId());
                    if (permittedProjectIds.contains(issue.getProjectId())){
                        permittedIssueIds.add(issue.getIssueId());
                    }
                }
                translatedSearch.setPermittedIssueIds(permittedIssueIds);
                // For example, if the query matches issues {1,2,3} and only 1 and 2 lie in
                // permitted projects, the sizes are 2 against 3, so issue-level filtering stays
                // on. If all three were permitted, the sizes would be equal and every issue
                // allocation would pass in the service.
                translatedSearch.setFurtherFilteringNeededOnIssues(permittedIssueIds.size() != allFilteredIssueIds.size());
            }else{
                // With no permission split needed, only ids are fetched, and permitted issue ids
                // are left untouched.
                allFilteredIssueIds = issueRepository.getIssueIds(issueQuery);
                translatedSearch.setFurtherFilteringNeededOnIssues(false);
            }
            translatedSearch.setAllFilteredIssueIds(allFilteredIssueIds);
            // Set whenever a query with criteria was run, even if it matched no issues.
            translatedSearch.setIsFilteringOnSpecificIssuesOrProjects(true);
        }
        return true;
    }

    private IssueQuery getIssueQuery(PlanSearchParams searchParams, TranslatedPlanSearch translatedSearch){
        if (isNoIssueSearchFilteringNeeded(searchParams, translatedSearch))
        {  //no project restriction, account restriction or specific issue/project restriction
            return IssueQuery.IssueQueryBuilder.anIssueQuery().build();
        }else{
            // useAllFilteredProjects chooses between all filtered projects and the permitted
            // subset as the query's project restriction.
            Set<Long> projectIds = translatedSearch.useAllFilteredProjects() ?
                    translatedSearch.getAllFilteredProjectIds() : translatedSearch.getPermittedProjectIds();
            return IssueQuery.IssueQueryBuilder.anIssueQuery().withProjectIds(projectIds)
                    .withIssueIds(searchParams.getIssueIds())
                    .withIssueKeys(searchParams.getIssueKeys())
                    .withAccountIds(translatedSearch.getAccountIds())
                    .withJqlFilterIds(searchParams.getFilterIds())
                    .withEpicKeys(searchParams.getEpicKeys())
                    .withAccountJQLSearchName(accountsCustomFieldService.getAccountCustomFieldSearchName().get())
                    .build();
        }
    }

    /**
     * True only when there is no project restriction, no account ids and no issue, project, filter
     * or epic criterion. For example, params holding only worker keys and dates give a query with
     * no criteria.
     */
    private boolean isNoIssueSearchFilteringNeeded(PlanSearchParams searchParams, TranslatedPlanSearch translatedSearch)
    {
        return !translatedSearch.hasProjectRestriction() && translatedSearch.getAccountIds().isEmpty() && !searchParams.isFilteringOnIssuesOrProjects();
    }
}
