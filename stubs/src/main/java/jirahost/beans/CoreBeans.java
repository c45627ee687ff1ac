// Replacement for the core add-on's services in the host's Spring context: schemes, schedules, expenses, work attributes, access, licence.
package jirahost.beans;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.util.UserManager;
import com.pridedor.core.activity.api.IssueActivitySourceRegistry;
import com.pridedor.core.expense.api.ExpenseService;
import com.pridedor.core.fields.api.TempoFieldLayoutManager;
import com.pridedor.core.global.configuration.services.GlobalConfigurationService;
import com.pridedor.core.holiday.api.HolidayManager;
import com.pridedor.core.holiday.api.HolidayService;
import com.pridedor.core.issues.api.IssueIdsSearcher;
import com.pridedor.core.jiraagile.api.JiraAgileService;
import com.pridedor.core.license.api.LicenseService;
import com.pridedor.core.license.api.UnlicensedLicenseService;
import com.pridedor.core.notifications.NotificationTemplateFactory;
import com.pridedor.core.permission.api.PermissionCheckService;
import com.pridedor.core.permission.api.TempoAccessService;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.core.preferences.UserPreferences;
import com.pridedor.core.project.config.api.ProjectConfigService;
import com.pridedor.core.userschedule.api.UserScheduleManager;
import com.pridedor.core.workattribute.api.WorkAttributeService;
import com.pridedor.core.workattribute.api.WorkAttributeValueService;
import com.pridedor.core.workattribute.internal.WorkAttributeValueManager;
import com.pridedor.core.workload.api.WorkloadService;
import com.pridedor.platform.api.user.UserAuthenticationContext;
import com.pridedor.platform.api.user.UserRepository;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CoreBeans
{
    /** Always unlicensed; a test hands the launcher its own as an override. */
    @Bean
    public LicenseService coreLicenseService()
    {
        return new UnlicensedLicenseService();
    }

    @Bean
    public HolidayService coreHolidayService(UserRepository platformUserRepository)
    {
        return new HolidayService(platformUserRepository);
    }

    @Bean
    public HolidayManager coreHolidayManager(HolidayService coreHolidayService)
    {
        return new HolidayManager(coreHolidayService);
    }

    @Bean
    public WorkloadService coreWorkloadService(UserRepository platformUserRepository)
    {
        return new WorkloadService(platformUserRepository);
    }

    @Bean
    public UserScheduleManager coreUserScheduleManager(WorkloadService coreWorkloadService, HolidayService coreHolidayService,
                                                       HolidayManager coreHolidayManager)
    {
        return new UserScheduleManager(coreWorkloadService, coreHolidayService, coreHolidayManager);
    }

    @Bean
    public ExpenseService coreExpenseService(IssueManager issueManager, UserRepository platformUserRepository)
    {
        return new ExpenseService(issueManager, platformUserRepository);
    }

    @Bean
    public WorkAttributeValueManager coreWorkAttributeValueManager()
    {
        return new WorkAttributeValueManager();
    }

    @Bean
    public WorkAttributeService coreWorkAttributeService(WorkAttributeValueManager coreWorkAttributeValueManager)
    {
        return new WorkAttributeService(coreWorkAttributeValueManager);
    }

    @Bean
    public WorkAttributeValueService coreWorkAttributeValueService(WorkAttributeValueManager coreWorkAttributeValueManager)
    {
        return new WorkAttributeValueService(coreWorkAttributeValueManager);
    }

    @Bean
    public TempoAccessService coreTempoAccessService(LicenseService licenseService, GlobalPermissionManager globalPermissionManager,
                                                     UserAuthenticationContext platformUserAuthenticationContext)
    {
        return new TempoAccessService(licenseService, globalPermissionManager, platformUserAuthenticationContext);
    }

    @Bean
    public TempoPermissionManager coreTempoPermissionManager(GlobalPermissionManager globalPermissionManager,
                                                             PermissionManager jiraPermissionManager, ProjectManager projectManager)
    {
        return new TempoPermissionManager(globalPermissionManager, jiraPermissionManager, projectManager);
    }

    @Bean
    public PermissionCheckService corePermissionCheckService(UserManager userManager, IssueManager issueManager,
                                                             ProjectManager projectManager, PermissionManager jiraPermissionManager)
    {
        return new PermissionCheckService(userManager, issueManager, projectManager, jiraPermissionManager);
    }

    @Bean
    public IssueActivitySourceRegistry coreIssueActivitySourceRegistry()
    {
        return new IssueActivitySourceRegistry();
    }

    @Bean
    public NotificationTemplateFactory coreNotificationTemplateFactory()
    {
        return new NotificationTemplateFactory();
    }

    @Bean
    public GlobalConfigurationService coreGlobalConfigurationService()
    {
        return new GlobalConfigurationService();
    }

    @Bean
    public UserPreferences coreUserPreferences(UserAuthenticationContext platformUserAuthenticationContext)
    {
        return new UserPreferences(platformUserAuthenticationContext);
    }

    @Bean
    public ProjectConfigService coreProjectConfigService()
    {
        return new ProjectConfigService();
    }

    @Bean
    public TempoFieldLayoutManager coreTempoFieldLayoutManager(FieldManager fieldManager)
    {
        return new TempoFieldLayoutManager(fieldManager);
    }

    @Bean
    public JiraAgileService coreJiraAgileService(CustomFieldManager customFieldManager)
    {
        return new JiraAgileService(customFieldManager);
    }

    @Bean
    public IssueIdsSearcher coreIssueIdsSearcher(SearchService searchService)
    {
        return new IssueIdsSearcher(searchService);
    }
}
