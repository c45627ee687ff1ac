// Part of the Jira host stand-in: the replacements of the maker's "platform" and "pgp" add-ons in the host's Spring parent context.
package jirahost.beans;

import com.atlassian.jira.bc.issue.worklog.TimeTrackingConfiguration;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.security.PermissionManager;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.pgp.TeamPermissionResolver;
import com.pridedor.platform.api.agile.TempoJiraAgileService;
import com.pridedor.platform.api.cache.MemoryObjectCacheFactory;
import com.pridedor.platform.api.event.HostEventPublisher;
import com.pridedor.platform.api.i18n.PluginI18n;
import com.pridedor.platform.api.issue.IssueRepository;
import com.pridedor.platform.api.notifications.NotificationManager;
import com.pridedor.platform.api.project.ProjectAvatarService;
import com.pridedor.platform.api.project.ProjectRepository;
import com.pridedor.platform.api.security.PermissionRepository;
import com.pridedor.platform.api.time.SystemTime;
import com.pridedor.platform.api.time.TimeConverterSource;
import com.pridedor.platform.api.user.GroupRepository;
import com.pridedor.platform.api.user.UserAuthenticationContext;
import com.pridedor.platform.api.user.UserAvatarService;
import com.pridedor.platform.api.user.UserContext;
import com.pridedor.platform.api.user.UserRepository;
import com.pridedor.team.internal.TeamStore;
import jirahost.issues.IssueStore;


import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/** Bean names start with "platform" so that they never replace another family's beans. */
@Configuration
public class PlatformBeans
{
    /** The plug-in's texts in the current user's locale. */
    @Bean
    public PluginI18n platformI18nResources(JiraAuthenticationContext jiraAuthenticationContext)
    {
        return new PluginI18n(jiraAuthenticationContext);
    }

    @Bean
    public MemoryObjectCacheFactory platformObjectCacheFactory()
    {
        return new MemoryObjectCacheFactory();
    }

    @Bean
    public HostEventPublisher platformEventPublisher(com.atlassian.event.api.EventPublisher eventPublisher)
    {
        return new HostEventPublisher(eventPublisher);
    }

    @Bean
    public SystemTime platformSystemTime()
    {
        return new SystemTime();
    }

    @Bean
    public TimeConverterSource platformTimeConverterSource(TimeTrackingConfiguration timeTrackingConfiguration)
    {
        return new TimeConverterSource(timeTrackingConfiguration);
    }

    @Bean
    public UserAuthenticationContext platformUserAuthenticationContext(JiraAuthenticationContext jiraAuthenticationContext)
    {
        return new UserAuthenticationContext(jiraAuthenticationContext);
    }

    @Bean
    public UserContext platformUserContext(UserAuthenticationContext platformUserAuthenticationContext)
    {
        return new UserContext(platformUserAuthenticationContext);
    }

    @Bean
    public UserRepository platformUserRepository(UserManager userManager)
    {
        return new UserRepository(userManager);
    }

    @Bean
    public GroupRepository platformGroupRepository(GroupManager groupManager)
    {
        return new GroupRepository(groupManager);
    }

    @Bean
    public NotificationManager platformNotificationManager()
    {
        return new NotificationManager();
    }

    @Bean
    public TeamPermissionResolver platformTeamPermissionResolver(TeamStore teamStore, UserRepository platformUserRepository)
    {
        return new TeamPermissionResolver(teamStore, platformUserRepository);
    }

    @Bean
    public UserAvatarService platformUserAvatarService(com.atlassian.sal.api.ApplicationProperties salApplicationProperties)
    {
        return new UserAvatarService(salApplicationProperties);
    }

    @Bean
    public ProjectAvatarService platformProjectAvatarService(com.atlassian.sal.api.ApplicationProperties salApplicationProperties)
    {
        return new ProjectAvatarService(salApplicationProperties);
    }

    @Bean
    public ProjectRepository platformProjectRepository(IssueStore issueStore, PermissionManager jiraPermissionManager,
            JiraAuthenticationContext jiraAuthenticationContext)
    {
        return new ProjectRepository(issueStore, jiraPermissionManager, jiraAuthenticationContext);
    }

    @Bean
    public IssueRepository platformIssueRepository(IssueStore issueStore, AccountService accountService)
    {
        return new IssueRepository(issueStore, accountService);
    }

    @Bean
    public com.pridedor.platform.api.security.PermissionManager platformPermissionManager(PermissionManager jiraPermissionManager)
    {
        return new com.pridedor.platform.api.security.PermissionManager(jiraPermissionManager);
    }

    @Bean
    public PermissionRepository platformPermissionRepository(IssueStore issueStore, PermissionManager jiraPermissionManager)
    {
        return new PermissionRepository(issueStore, jiraPermissionManager);
    }

    @Bean
    public TempoJiraAgileService platformTempoJiraAgileService()
    {
        return new TempoJiraAgileService();
    }
}
