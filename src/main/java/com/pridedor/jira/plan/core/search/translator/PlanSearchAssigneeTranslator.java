package com.pridedor.jira.plan.core.search.translator;

import com.google.common.collect.Sets;
import com.pridedor.jira.plan.core.search.api.PlanSearchParams;
import com.pridedor.team.api.member.ExpandedTeamMembers;
import com.pridedor.team.api.member.TeamMembershipExpanderService;

import java.util.Arrays;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PlanSearchAssigneeTranslator implements PlanSearchTranslator
{

    /**
     * Combines worker keys and team membership into the assignee restriction.
     */
    private TeamMembershipExpanderService teamMembershipExpanderService;

    @Autowired
    PlanSearchAssigneeTranslator(TeamMembershipExpanderService teamMembershipExpanderService)
    {
        this.teamMembershipExpanderService = teamMembershipExpanderService;
    }

    @Override
    public boolean translate(PlanSearchParams params, TranslatedPlanSearch translatedSearch)
    {
        Set<String> assigneeKeys = Sets.newHashSet();
        Set<String> keysFromMemberships = Sets.newHashSet();
        if(ArrayUtils.isNotEmpty(params.getWorkerKeys()))
        {
            assigneeKeys.addAll(Arrays.asList(params.getWorkerKeys()));
        }
        if(ArrayUtils.isNotEmpty(params.getTeamIds()))
        {
            ExpandedTeamMembers teamMemberContainer = teamMembershipExpanderService.expandTeamMembers(params.getTeamIds());
            // An empty team expansion means no assignee can match, so the search is stopped.
            if(teamMemberContainer.isEmpty()){
                return false; //this team is empty so there's no need to search
            }else
            {
                keysFromMemberships = teamMemberContainer.getTeamMemberKeysInPeriod(params.getDateRange());
                if(keysFromMemberships.isEmpty()){
                    return false; //no team member in the date range, so no assignee can match
                }
            }

        }
        // With both workers and teams given, only workers who are also team members in the date
        // range remain; an empty intersection stops the search. If the team members in range are
        // none, the search is stopped above. With neither, no assignee restriction is set.
        if(!assigneeKeys.isEmpty() && !keysFromMemberships.isEmpty())  //intersect sets
        {
            assigneeKeys.retainAll(keysFromMemberships);
            if(assigneeKeys.isEmpty()){
                return false; //no worker is a team member in the date range
            }
            translatedSearch.setAssigneeKeys(assigneeKeys);
        }else if(!keysFromMemberships.isEmpty()){
            translatedSearch.setAssigneeKeys(keysFromMemberships);
        }else if(!assigneeKeys.isEmpty())
        {
            translatedSearch.setAssigneeKeys(assigneeKeys);
        }
        return true;
    }
}
