// Replacement for the team add-on's TeamDeletedEvent: published when a team is deleted.
package com.pridedor.team.api.event;

import com.pridedor.team.api.Team;

public class TeamDeletedEvent
{
    private final Team team;

    public TeamDeletedEvent(Team team)
    {
        this.team = team;
    }

    public Team getTeam()
    {
        return team;
    }
}
