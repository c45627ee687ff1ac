// Part of the Jira host stand-in: the projects, issues, worklogs, custom fields, JQL search and saved filter services
// in the host's Spring context, all over one IssueStore of the seed data.
package jirahost.beans;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.bc.projectroles.DefaultProjectRoleService;
import com.atlassian.jira.config.util.DefaultAttachmentPathManager;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.jql.operand.DefaultJqlOperandResolver;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.sharing.type.DefaultShareTypeFactory;
import com.atlassian.jira.sharing.type.ShareTypeFactory;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.web.DefaultFieldVisibilityManager;
import com.atlassian.jira.workflow.DefaultWorkflowSchemeManager;

import jirahost.issues.HostChangeHistoryManager;
import jirahost.issues.HostConstantsManager;
import jirahost.issues.HostCustomFieldManager;
import jirahost.issues.HostFieldManager;
import jirahost.issues.HostIssueIndexManager;
import jirahost.issues.HostIssueManager;
import jirahost.issues.HostIssueService;
import jirahost.issues.HostIssueTypeManager;
import jirahost.issues.HostLabelManager;
import jirahost.issues.HostLabelService;
import jirahost.issues.HostProjectComponentManager;
import jirahost.issues.HostProjectManager;
import jirahost.issues.HostProjectService;
import jirahost.issues.HostSearchProvider;
import jirahost.issues.HostSearchProviderFactory;
import jirahost.issues.HostSearchRequestManager;
import jirahost.issues.HostSearchRequestService;
import jirahost.issues.HostSearchService;
import jirahost.issues.HostVersionManager;
import jirahost.issues.HostWorkflowManager;
import jirahost.issues.HostWorklogManager;
import jirahost.issues.HostWorklogService;
import jirahost.issues.IssueStore;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class JiraIssueBeans
{
    @Bean
    public IssueStore issueStore(EventPublisher eventPublisher, UserManager userManager, CustomFieldValuePersister valuePersister,
            GenericConfigManager genericConfigManager)
    {
        return new IssueStore(eventPublisher, userManager, valuePersister, genericConfigManager);
    }

    @Bean
    public HostProjectManager projectManager(IssueStore store)
    {
        return new HostProjectManager(store);
    }

    @Bean
    public HostProjectService projectService(IssueStore store, DefaultProjectRoleService projectRoleService)
    {
        return new HostProjectService(store, projectRoleService);
    }

    @Bean
    public HostProjectComponentManager projectComponentManager(IssueStore store)
    {
        return new HostProjectComponentManager(store);
    }

    @Bean
    public HostVersionManager versionManager(IssueStore store)
    {
        return new HostVersionManager(store);
    }

    @Bean
    public HostIssueManager issueManager(IssueStore store)
    {
        return new HostIssueManager(store);
    }

    @Bean
    public HostIssueService issueService(IssueStore store)
    {
        return new HostIssueService(store);
    }

    @Bean
    public HostConstantsManager constantsManager(IssueStore store)
    {
        return new HostConstantsManager(store);
    }

    @Bean
    public HostIssueTypeManager issueTypeManager(IssueStore store)
    {
        return new HostIssueTypeManager(store);
    }

    @Bean
    public HostCustomFieldManager customFieldManager(IssueStore store)
    {
        return new HostCustomFieldManager(store);
    }

    @Bean
    public HostFieldManager fieldManager(IssueStore store)
    {
        return new HostFieldManager(store);
    }

    @Bean
    public HostWorklogManager worklogManager(IssueStore store)
    {
        return new HostWorklogManager(store);
    }

    @Bean
    public HostWorklogService worklogService(IssueStore store)
    {
        return new HostWorklogService(store);
    }

    @Bean
    public HostChangeHistoryManager changeHistoryManager(IssueStore store)
    {
        return new HostChangeHistoryManager(store);
    }

    @Bean
    public HostLabelManager labelManager(IssueStore store)
    {
        return new HostLabelManager(store);
    }

    @Bean
    public HostLabelService labelService(IssueStore store)
    {
        return new HostLabelService(store);
    }

    @Bean
    public HostSearchService searchService(IssueStore store)
    {
        return new HostSearchService(store);
    }

    @Bean
    public HostSearchProvider searchProvider(IssueStore store)
    {
        return new HostSearchProvider(store);
    }

    @Bean
    public HostSearchProviderFactory searchProviderFactory(IssueStore store)
    {
        return new HostSearchProviderFactory(store);
    }

    @Bean
    public HostIssueIndexManager issueIndexManager(IssueStore store)
    {
        return new HostIssueIndexManager(store);
    }

    @Bean
    public HostSearchRequestManager searchRequestManager(IssueStore store)
    {
        return new HostSearchRequestManager(store);
    }

    @Bean
    public DefaultShareTypeFactory shareTypeFactory(GroupManager groupManager, ProjectManager projectManager)
    {
        return new DefaultShareTypeFactory(groupManager, projectManager);
    }

    @Bean
    public HostSearchRequestService searchRequestService(IssueStore store, ShareTypeFactory shareTypeFactory)
    {
        return new HostSearchRequestService(store, shareTypeFactory);
    }

    @Bean
    public HostWorkflowManager workflowManager(IssueStore store)
    {
        return new HostWorkflowManager(store);
    }

    @Bean
    public DefaultWorkflowSchemeManager workflowSchemeManager()
    {
        return new DefaultWorkflowSchemeManager();
    }

    @Bean
    public DefaultAttachmentPathManager attachmentPathManager()
    {
        return new DefaultAttachmentPathManager();
    }

    @Bean
    public DefaultFieldVisibilityManager fieldVisibilityManager()
    {
        return new DefaultFieldVisibilityManager();
    }

    @Bean
    public DefaultJqlOperandResolver jqlOperandResolver()
    {
        return new DefaultJqlOperandResolver();
    }
}
