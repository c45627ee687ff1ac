// Part of the Jira host stand-in: Jira's user, group, permission, settings and formatting services as host services.
package jirahost.beans;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.application.ApplicationRoleManager;
import com.atlassian.jira.application.DefaultApplicationRoleManager;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.bc.group.DefaultGroupService;
import com.atlassian.jira.bc.group.GroupService;
import com.atlassian.jira.bc.issue.worklog.DefaultTimeTrackingConfiguration;
import com.atlassian.jira.bc.issue.worklog.TimeTrackingConfiguration;
import com.atlassian.jira.bc.projectroles.DefaultProjectRoleService;
import com.atlassian.jira.bc.user.DefaultUserService;
import com.atlassian.jira.bc.user.UserService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.config.properties.DefaultApplicationProperties;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.datetime.DefaultDateTimeFormatterFactory;
import com.atlassian.jira.issue.security.DefaultIssueSecuritySchemeManager;
import com.atlassian.jira.issue.security.IssueSecuritySchemeManager;
import com.atlassian.jira.permission.DefaultPermissionSchemeManager;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.security.DefaultGlobalPermissionManager;
import com.atlassian.jira.security.DefaultJiraAuthenticationContext;
import com.atlassian.jira.security.DefaultPermissionManager;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.groups.DefaultGroupManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.timezone.DefaultTimeZoneManager;
import com.atlassian.jira.user.DefaultUserHistoryManager;
import com.atlassian.jira.user.UserHistoryManager;
import com.atlassian.jira.user.preferences.DefaultUserPreferencesManager;
import com.atlassian.jira.user.preferences.UserPreferencesManager;
import com.atlassian.jira.user.util.DefaultUserManager;
import com.atlassian.jira.user.util.DefaultUserUtil;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.jira.util.DefaultI18nBeanFactory;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.JiraDurationUtils;
import com.atlassian.jira.util.mime.DefaultMimeManager;
import com.atlassian.jira.util.mime.MimeManager;
import jirahost.users.UserDirectory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class JiraUserBeans
{
    @Bean
    public UserDirectory userDirectory(EventPublisher eventPublisher)
    {
        return new UserDirectory(eventPublisher);
    }

    @Bean
    public UserManager userManager(UserDirectory userDirectory)
    {
        return new DefaultUserManager(userDirectory);
    }

    @Bean
    public UserUtil userUtil(UserDirectory userDirectory)
    {
        return new DefaultUserUtil(userDirectory);
    }

    @Bean
    public GroupManager groupManager(UserDirectory userDirectory)
    {
        return new DefaultGroupManager(userDirectory);
    }

    @Bean
    public GlobalPermissionManager globalPermissionManager(UserDirectory userDirectory)
    {
        return new DefaultGlobalPermissionManager(userDirectory);
    }

    @Bean
    public UserService userService(UserDirectory userDirectory, GlobalPermissionManager globalPermissionManager)
    {
        return new DefaultUserService(userDirectory, globalPermissionManager);
    }

    @Bean
    public GroupService groupService(UserDirectory userDirectory, GlobalPermissionManager globalPermissionManager)
    {
        return new DefaultGroupService(userDirectory, globalPermissionManager);
    }

    @Bean
    public DefaultProjectRoleService projectRoleService(UserDirectory userDirectory)
    {
        return new DefaultProjectRoleService(userDirectory);
    }

    @Bean
    public PermissionManager jiraPermissionManager(GlobalPermissionManager globalPermissionManager, DefaultProjectRoleService projectRoleService)
    {
        return new DefaultPermissionManager(globalPermissionManager, projectRoleService);
    }

    @Bean
    public ApplicationRoleManager applicationRoleManager(UserDirectory userDirectory)
    {
        return new DefaultApplicationRoleManager(userDirectory);
    }

    @Bean
    public PermissionSchemeManager permissionSchemeManager()
    {
        return new DefaultPermissionSchemeManager();
    }

    @Bean
    public IssueSecuritySchemeManager issueSecuritySchemeManager()
    {
        return new DefaultIssueSecuritySchemeManager();
    }

    @Bean
    public ApplicationProperties jiraApplicationProperties()
    {
        return new DefaultApplicationProperties();
    }

    @Bean
    public UserPreferencesManager userPreferencesManager()
    {
        return new DefaultUserPreferencesManager();
    }

    @Bean
    public UserHistoryManager userHistoryManager()
    {
        return new DefaultUserHistoryManager();
    }

    @Bean
    public I18nHelper.BeanFactory i18nBeanFactory(ApplicationProperties jiraApplicationProperties, UserPreferencesManager userPreferencesManager)
    {
        return new DefaultI18nBeanFactory(jiraApplicationProperties, userPreferencesManager);
    }

    @Bean
    public JiraAuthenticationContext jiraAuthenticationContext(I18nHelper.BeanFactory i18nBeanFactory)
    {
        return new DefaultJiraAuthenticationContext(i18nBeanFactory);
    }

    @Bean
    public DefaultTimeZoneManager timeZoneManager(ApplicationProperties jiraApplicationProperties,
            JiraAuthenticationContext jiraAuthenticationContext, UserPreferencesManager userPreferencesManager)
    {
        return new DefaultTimeZoneManager(jiraApplicationProperties, jiraAuthenticationContext, userPreferencesManager);
    }

    @Bean
    public DateTimeFormatterFactory dateTimeFormatterFactory(ApplicationProperties jiraApplicationProperties,
            JiraAuthenticationContext jiraAuthenticationContext, DefaultTimeZoneManager timeZoneManager, I18nHelper.BeanFactory i18nBeanFactory)
    {
        return new DefaultDateTimeFormatterFactory(jiraApplicationProperties, jiraAuthenticationContext, timeZoneManager, i18nBeanFactory);
    }

    @Bean
    public TimeTrackingConfiguration timeTrackingConfiguration(ApplicationProperties jiraApplicationProperties)
    {
        return new DefaultTimeTrackingConfiguration(jiraApplicationProperties);
    }

    @Bean
    public JiraDurationUtils jiraDurationUtils(ApplicationProperties jiraApplicationProperties, JiraAuthenticationContext jiraAuthenticationContext,
            TimeTrackingConfiguration timeTrackingConfiguration, EventPublisher eventPublisher, I18nHelper.BeanFactory i18nBeanFactory)
    {
        return new JiraDurationUtils(jiraApplicationProperties, jiraAuthenticationContext, timeTrackingConfiguration, eventPublisher, i18nBeanFactory);
    }

    @Bean
    public AvatarService avatarService()
    {
        // Overrides no method, so every AvatarService call on this bean runs the interface's own
        // default methods, whereas Jira's own service resolves avatar URLs for users and projects.
        return new AvatarService()
        {
        };
    }

    @Bean
    public MimeManager mimeManager()
    {
        return new DefaultMimeManager();
    }
}
