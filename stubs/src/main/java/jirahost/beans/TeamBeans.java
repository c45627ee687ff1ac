// Replacement for the team add-on's services in the host's Spring context: teams of the seed data, in memory.
package jirahost.beans;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.util.UserManager;
import com.pridedor.team.api.DefaultTeamCustomFieldService;
import com.pridedor.team.api.DefaultTeamManager;
import com.pridedor.team.api.DefaultTeamService;
import com.pridedor.team.api.TeamCustomFieldService;
import com.pridedor.team.api.TeamManager;
import com.pridedor.team.api.TeamService;
import com.pridedor.team.api.indexing.DefaultMembershipIndexingService;
import com.pridedor.team.api.indexing.MembershipIndexingService;
import com.pridedor.team.api.link.DefaultTeamLinkService;
import com.pridedor.team.api.link.TeamLinkService;
import com.pridedor.team.api.member.DefaultTeamMembershipExpanderService;
import com.pridedor.team.api.member.TeamMembershipExpanderService;
import com.pridedor.team.api.permission.DefaultTeamPermissionManager;
import com.pridedor.team.api.permission.TeamPermissionManager;
import com.pridedor.team.api.role.DefaultTeamRoleService;
import com.pridedor.team.api.role.TeamRoleService;
import com.pridedor.team.internal.TeamStore;
import com.pridedor.team.service.visibility.DefaultTeamVisibilityService;
import com.pridedor.team.service.visibility.TeamVisibilityService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TeamBeans
{
    @Bean
    public TeamStore teamStore(UserManager userManager, GroupManager groupManager)
    {
        return new TeamStore(userManager, groupManager);
    }

    @Bean
    public TeamService teamService(TeamStore teamStore, EventPublisher eventPublisher)
    {
        return new DefaultTeamService(teamStore, eventPublisher);
    }

    @Bean
    public TeamManager teamManager(TeamStore teamStore)
    {
        return new DefaultTeamManager(teamStore);
    }

    @Bean
    public TeamRoleService teamRoleService(TeamStore teamStore)
    {
        return new DefaultTeamRoleService(teamStore);
    }

    @Bean
    public TeamLinkService teamLinkService(TeamStore teamStore, ProjectManager projectManager)
    {
        return new DefaultTeamLinkService(teamStore, projectManager);
    }

    @Bean
    public TeamPermissionManager teamPermissionManager(TeamStore teamStore)
    {
        return new DefaultTeamPermissionManager(teamStore);
    }

    @Bean
    public TeamVisibilityService teamVisibilityService(TeamStore teamStore, UserManager userManager,
            GlobalPermissionManager globalPermissionManager)
    {
        return new DefaultTeamVisibilityService(teamStore, userManager, globalPermissionManager);
    }

    @Bean
    public TeamCustomFieldService teamCustomFieldService(TeamStore teamStore)
    {
        return new DefaultTeamCustomFieldService(teamStore);
    }

    @Bean
    public TeamMembershipExpanderService teamMembershipExpanderService(TeamStore teamStore)
    {
        return new DefaultTeamMembershipExpanderService(teamStore);
    }

    @Bean
    public MembershipIndexingService membershipIndexingService(TeamStore teamStore)
    {
        return new DefaultMembershipIndexingService(teamStore);
    }
}
