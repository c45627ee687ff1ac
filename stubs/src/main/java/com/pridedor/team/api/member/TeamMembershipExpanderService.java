// Replacement for the team add-on's TeamMembershipExpanderService: team members with groups expanded into users.
package com.pridedor.team.api.member;

public interface TeamMembershipExpanderService
{
    ExpandedTeamMembers expandTeamMembers(Long[] teamIds);
}
