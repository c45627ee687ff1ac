// Part of the Jira host stand-in: the plug-in framework and the remaining host services (web resources, cluster locks,
// custom field storage, renderers, managed configuration) in the host's Spring context.
package jirahost.beans;

import com.atlassian.beehive.compat.LocalClusterLockService;
import com.atlassian.jira.config.managedconfiguration.DefaultManagedConfigurationItemService;
import com.atlassian.jira.issue.DefaultRendererManager;
import com.atlassian.jira.issue.customfields.manager.DefaultOptionsManager;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.DefaultCustomFieldValuePersister;
import com.atlassian.plugin.DefaultPluginAccessor;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.web.DefaultWebInterfaceManager;
import com.atlassian.webresource.api.assembler.DefaultPageBuilderService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class JiraPluginBeans
{
    /** The key of the one plug-in the host installs. */
    public static final String PLUGIN_KEY = "com.greffon.folio";

    /** The installed plug-in (its resources from the host's class path) and, added by the launcher, its modules. */
    @Bean
    public DefaultPluginAccessor pluginAccessor()
    {
        DefaultPluginAccessor pluginAccessor = new DefaultPluginAccessor();
        pluginAccessor.addPlugin(PLUGIN_KEY, JiraPluginBeans.class.getClassLoader());
        return pluginAccessor;
    }

    @Bean
    public DefaultWebInterfaceManager webInterfaceManager(PluginAccessor pluginAccessor)
    {
        return new DefaultWebInterfaceManager(pluginAccessor);
    }

    @Bean
    public DefaultPageBuilderService pageBuilderService()
    {
        return new DefaultPageBuilderService();
    }

    @Bean
    public LocalClusterLockService clusterLockServiceFactory()
    {
        return new LocalClusterLockService();
    }

    @Bean
    public DefaultOptionsManager optionsManager()
    {
        return new DefaultOptionsManager();
    }

    @Bean
    public GenericConfigManager genericConfigManager()
    {
        // This empty body only compiles because the stub GenericConfigManager declares no abstract
        // method. Jira's interface requires create, retrieve, update and remove.
        return new GenericConfigManager()
        {
        };
    }

    @Bean
    public DefaultCustomFieldValuePersister customFieldValuePersister()
    {
        return new DefaultCustomFieldValuePersister();
    }

    @Bean
    public DefaultRendererManager rendererManager()
    {
        return new DefaultRendererManager();
    }

    @Bean
    public DefaultManagedConfigurationItemService managedConfigurationItemService()
    {
        return new DefaultManagedConfigurationItemService();
    }
}
