/*
 * Pairs one team membership with a map from dates to capacity values, holding both exactly as
 * given.
 */
package com.pridedor.jira.plan.core.service;

import com.pridedor.team.api.member.TeamMembership;

import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Capacity data related to one team member
 *
 */
public class UserTeamCapacity
{
    private final TeamMembership membership;
    /**
     * Stored and returned as the same reference, so later changes by the caller show through
     * getCapacity.
     */
    private final Map<LocalDate, Double> capacity;

    public UserTeamCapacity(TeamMembership membership, Map<LocalDate, Double> capacity)
    {
        this.membership = membership;
        this.capacity = capacity;
    }

    public TeamMembership getMembership()
    {
        return membership;
    }

    public Map<LocalDate, Double> getCapacity()
    {
        return capacity;
    }
}
