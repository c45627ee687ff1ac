/*
 * Converts a REST plan search bean into search parameters by copying each filter field one to one,
 * except issue keys, which can be widened with the keys of their subtasks looked up through the
 * issue repository.
 */
package com.pridedor.jira.plan.core.rest.mapper;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.jira.plan.core.rest.api.PlanSearchBean;
import com.pridedor.jira.plan.core.search.api.PlanSearchParams;
import com.pridedor.platform.api.issue.IssueRepository;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PlanSearchParamsMapperImpl implements PlanSearchParamsMapper
{

    private final IssueRepository issueRepository;

    @Autowired
    public PlanSearchParamsMapperImpl(IssueRepository issueRepository)
    {
        this.issueRepository = issueRepository;
    }

    @Override
    public PlanSearchParams convert(PlanSearchBean planSearchBean)
    {
        // Every field except issue keys is passed through unchanged.
        return new PlanSearchParams()
                .withAccountIds(planSearchBean.getAccountIds())
                .withFilterIds(planSearchBean.getFilterIds())
                .withIssueIds(planSearchBean.getIssueIds())
                .withIssueKeys(getIssueKeysIncludingSubtaskKeys(planSearchBean))
                .withProjectIds(planSearchBean.getProjectIds())
                .withProjectKeys(planSearchBean.getProjectKeys())
                .withTeamIds(planSearchBean.getTeamIds())
                .withTo(planSearchBean.getTo())
                .withFrom(planSearchBean.getFrom())
                .withCustomerIds(planSearchBean.getCustomerIds())
                .withCategoryIds(planSearchBean.getCategoryIds())
                .withCategoryTypeIds(planSearchBean.getCategoryTypeIds())
                .withWorkerKeys(planSearchBean.getWorkerKeys())
                .withEpicKeys(planSearchBean.getEpicKeys());
    }

    private String[] getIssueKeysIncludingSubtaskKeys(PlanSearchBean planSearchBean)
    {
        // Subtasks are fetched only when the bean asks for them and has at least one issue key;
        // otherwise the bean's array, null or empty included, is returned unchanged.
        if (planSearchBean.shouldIncludeSubtasks() && ArrayUtils.isNotEmpty(planSearchBean.getIssueKeys()))
        {
            // Given keys come first in their original order, followed by the subtask keys in the
            // order the repository returns them.
            List<String> issueKeys = Lists.newArrayList(planSearchBean.getIssueKeys());
            // Repeated given keys are collapsed into a set for the lookup, though the list above
            // keeps them.
            issueKeys.addAll(issueRepository.getSubtaskKeys(Sets.newHashSet(planSearchBean.getIssueKeys())));
            return issueKeys.toArray(
                    new String[issueKeys.size()]
            );
        } else {
            return planSearchBean.getIssueKeys();
        }
    }
}
