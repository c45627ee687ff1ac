// Part of the Jira host stand-in: its launcher; loads the plug-in as Jira does (schema, Spring contexts, upgrade tasks, REST, servlets, events).
package jirahost;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.plugin.DefaultPluginAccessor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.sal.api.upgrade.PluginUpgradeTask;
import jirahost.ao.HostDataSource;
import jirahost.ao.TransactionalPostProcessor;
import jirahost.issues.HostCustomFieldManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.Servlet;
import javax.sql.DataSource;

import net.java.ao.RawEntity;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Settings (system properties): jirahost.port (2990; 0 picks a free port), jirahost.db (the H2 URL, read by AoBeans),
 * jirahost.seed (the seed file, read by SeedData), folio.exchangerates.url (the plug-in's exchange-rate service; this
 * host's stand-in unless set). Serves on 127.0.0.1 and sets jirahost.baseUrl once listening.
 */
public final class Launcher
{
    private static final Logger log = Logger.getLogger(Launcher.class);
    private static final String HOST = "127.0.0.1";

    private static volatile ApplicationContext hostContext;

    private Launcher()
    {
    }

    public static void main(String[] args) throws Exception
    {
        final Host host = start(Collections.<Class<?>, Object>emptyMap());
        Runtime.getRuntime().addShutdownHook(new Thread(host::stop));
        host.join();
    }

    /** The host's Spring context (Jira's components); ComponentAccessor answers from it. Null before start. */
    public static ApplicationContext hostContext()
    {
        return hostContext;
    }

    /**
     * Starts the host and loads the plug-in. {@code overrides} replace host services by type (e.g. a test's
     * LicenseService): each becomes the primary bean of its type.
     */
    @SuppressWarnings("unchecked")
    public static synchronized Host start(Map<Class<?>, Object> overrides) throws Exception
    {
        System.setProperty("com.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize", "true");
        if (System.getProperty("folio.exchangerates.url") == null)
        {
            // The plug-in's exchange-rate service: this host's stand-in (relative: the plug-in prefixes the base URL).
            System.setProperty("folio.exchangerates.url", "/openexchangerates/api/latest.json");
        }
        configureLogging();
        PluginDescriptor descriptor = PluginDescriptor.load();
        SeedData.restore(HostDataSource.get());

        AnnotationConfigApplicationContext parent = new AnnotationConfigApplicationContext();
        parent.scan("jirahost.beans");
        for (Map.Entry<Class<?>, Object> override : overrides.entrySet())
        {
            final Object instance = override.getValue();
            parent.registerBean("override." + override.getKey().getName(), (Class<Object>) override.getKey(),
                    () -> instance, definition -> definition.setPrimary(true));
        }
        parent.refresh();
        hostContext = parent;
        GenericApplicationContext plugin = null;
        WebServer web = null;
        try
        {
            migrate(parent, descriptor);
            plugin = pluginContext(parent, descriptor);
            enableModules(descriptor, parent, plugin);
            runUpgradeTasks(parent.getBean(DataSource.class), plugin);
            web = new WebServer(HOST, Integer.getInteger("jirahost.port", 2990), parent);
            serve(web, descriptor, parent, plugin);
            String baseUrl = "http://" + HOST + ":" + web.start();
            System.setProperty("jirahost.baseUrl", baseUrl);
            enable(descriptor, parent);
            log.info("Listeners: " + listeners(parent));
            log.info("Plug-in " + descriptor.key + " loaded; Jira stand-in serving at " + baseUrl);
            return new Host(baseUrl, parent, plugin, web);
        }
        catch (Exception | Error e)
        {
            new Host(null, parent, plugin, web).stop();
            throw e;
        }
    }

    private static void configureLogging()
    {
        Logger root = Logger.getRootLogger();
        if (!root.getAllAppenders().hasMoreElements())
        {
            root.addAppender(new ConsoleAppender(new PatternLayout("%d{HH:mm:ss,SSS} %-5p [%c{1}] %m%n")));
            root.setLevel(Level.INFO);
        }
    }

    /** Makes (or completes) the tables of the descriptor's {@code <ao>} entities. */
    @SuppressWarnings("unchecked")
    private static void migrate(ApplicationContext parent, PluginDescriptor descriptor) throws Exception
    {
        List<Class<? extends RawEntity<?>>> entities = new ArrayList<>();
        for (String entity : descriptor.entities)
        {
            entities.add((Class<? extends RawEntity<?>>) Class.forName(entity));
        }
        parent.getBean(ActiveObjects.class).migrate(entities.toArray(new Class[0]));
        List<String> tables = new ArrayList<>();
        try (Connection connection = parent.getBean(DataSource.class).getConnection();
             ResultSet rows = connection.createStatement().executeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES"
                     + " WHERE TABLE_SCHEMA = 'PUBLIC' ORDER BY TABLE_NAME"))
        {
            while (rows.next())
            {
                tables.add(rows.getString(1));
            }
        }
        log.info("Tables (" + entities.size() + " entities): " + tables);
    }

    /** The plug-in's Spring context: META-INF/spring/*.xml, the descriptor's components, AO's @Transactional. */
    private static GenericApplicationContext pluginContext(ApplicationContext parent, PluginDescriptor descriptor)
    {
        GenericApplicationContext plugin = new GenericApplicationContext(parent);
        new XmlBeanDefinitionReader(plugin).loadBeanDefinitions("classpath*:META-INF/spring/*.xml");
        for (Map.Entry<String, String> component : descriptor.components.entrySet())
        {
            GenericBeanDefinition definition = new GenericBeanDefinition();
            definition.setBeanClassName(component.getValue());
            definition.setAutowireMode(AbstractBeanDefinition.AUTOWIRE_CONSTRUCTOR);
            plugin.registerBeanDefinition(component.getKey(), definition);
        }
        RootBeanDefinition transactional = new RootBeanDefinition(TransactionalPostProcessor.class);
        transactional.setAutowireMode(AbstractBeanDefinition.AUTOWIRE_CONSTRUCTOR);
        plugin.registerBeanDefinition("activeObjectsTransactional", transactional);
        plugin.refresh();
        List<String> beans = new ArrayList<>();
        for (String name : plugin.getBeanDefinitionNames())
        {
            if (!name.startsWith("org.springframework."))
            {
                beans.add(name);
            }
        }
        log.info("Plug-in beans (" + beans.size() + "): " + beans);
        return plugin;
    }

    /**
     * The descriptor's custom field types (made by the plug-in context, registered as "{plug-in key}:{module key}")
     * and web items, as Jira enables the plug-in's modules: a module that fails stays disabled.
     */
    private static void enableModules(PluginDescriptor descriptor, ApplicationContext parent, ApplicationContext plugin)
    {
        HostCustomFieldManager customFieldManager = parent.getBean(HostCustomFieldManager.class);
        for (PluginDescriptor.CustomFieldTypeModule module : descriptor.customFieldTypes)
        {
            String key = descriptor.key + ":" + module.key;
            try
            {
                Object type = plugin.getAutowireCapableBeanFactory().createBean(Class.forName(module.className));
                customFieldManager.registerCustomFieldType(key, (CustomFieldType<?>) type);
                log.info("Custom field type " + key);
            }
            catch (Exception e)
            {
                log.error("Custom field type " + key + " not enabled", e);
            }
        }
        DefaultPluginAccessor pluginAccessor = parent.getBean(DefaultPluginAccessor.class);
        for (PluginDescriptor.WebItem item : descriptor.webItems)
        {
            pluginAccessor.addModuleDescriptor(item);
        }
        log.info("Web items: " + descriptor.webItems.size());
    }

    /**
     * Runs the plug-in's upgrade tasks in build-number order, each once: the last build number done per plug-in
     * key is kept in the table JIRAHOST_PLUGIN_BUILD. A failed task stops the later ones of its key. Returns the tasks done.
     */
    public static List<String> runUpgradeTasks(DataSource dataSource, ApplicationContext plugin) throws SQLException
    {
        List<String> done = new ArrayList<>();
        List<PluginUpgradeTask> tasks = new ArrayList<>(plugin.getBeansOfType(PluginUpgradeTask.class).values());
        tasks.sort(Comparator.comparing(PluginUpgradeTask::getPluginKey)
                .thenComparingInt(PluginUpgradeTask::getBuildNumber));
        HostDataSource.update(dataSource, "CREATE TABLE IF NOT EXISTS JIRAHOST_PLUGIN_BUILD "
                + "(PLUGIN_KEY VARCHAR(255) PRIMARY KEY, BUILD_NUMBER INT NOT NULL)");
        log.info("Upgrade tasks: " + tasks.size());
        Set<String> failed = new HashSet<>();
        for (PluginUpgradeTask task : tasks)
        {
            String key = task.getPluginKey();
            String name = key + " " + task.getBuildNumber() + " (" + task.getClass().getSimpleName() + ")";
            if (failed.contains(key) || task.getBuildNumber() <= buildNumber(dataSource, key))
            {
                log.info("Upgrade task skipped: " + name);
                continue;
            }
            try
            {
                task.doUpgrade();
                // The last build number done is kept in this host's own table here, whereas in
                // Jira the upgrade framework keeps it in the plug-in settings.
                HostDataSource.update(dataSource, "MERGE INTO JIRAHOST_PLUGIN_BUILD (PLUGIN_KEY, BUILD_NUMBER) KEY (PLUGIN_KEY) VALUES (?, ?)",
                        key, task.getBuildNumber());
                log.info("Upgrade task done: " + name);
                done.add(name);
            }
            catch (Exception e)
            {
                failed.add(key);
                log.error("Upgrade task failed: " + name, e);
            }
        }
        return done;
    }

    private static int buildNumber(DataSource dataSource, String pluginKey) throws SQLException
    {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT BUILD_NUMBER FROM JIRAHOST_PLUGIN_BUILD WHERE PLUGIN_KEY = ?"))
        {
            statement.setString(1, pluginKey);
            try (ResultSet rows = statement.executeQuery())
            {
                return rows.next() ? rows.getInt(1) : 0;
            }
        }
    }

    /** The descriptor's REST modules, servlets and webwork actions, the host's own REST API and the outside servers' stand-ins. */
    private static void serve(WebServer web, PluginDescriptor descriptor, ApplicationContext parent,
            ApplicationContext plugin) throws ClassNotFoundException
    {
        for (PluginDescriptor.RestModule module : descriptor.restModules)
        {
            rest(web, "/rest" + module.path + "/" + module.version, module.packages, plugin);
        }
        rest(web, "/rest/api/2", Collections.singletonList("jirahost.rest.api"), parent);
        rest(web, "/rest/greenhopper/1.0", Collections.singletonList("jirahost.rest.agile"), parent);
        rest(web, "/openexchangerates/api", Collections.singletonList("jirahost.outside.exchangerates"), parent);
        rest(web, "/marketplace/rest/1.0", Collections.singletonList("jirahost.outside.marketplace"), parent);
        log.info("Servlets: " + descriptor.servlets.size());
        for (PluginDescriptor.ServletModule servlet : descriptor.servlets)
        {
            Object instance = WebServer.instance(plugin, Class.forName(servlet.className));
            for (String pattern : servlet.urlPatterns)
            {
                web.addServlet(pattern, (Servlet) instance, servlet.initParams);
                log.info("Servlet " + servlet.key + " at /plugins/servlet" + pattern);
            }
        }
        for (PluginDescriptor.WebworkAction action : descriptor.actions)
        {
            web.addAction(action, Class.forName(action.className), plugin);
            log.info("Action " + action.className + " at /secure/" + action.alias + ".jspa");
        }
    }

    private static void rest(WebServer web, String mount, List<String> packages, ApplicationContext context)
    {
        List<String> classes = web.addRest(mount, packages, context);
        log.info("REST " + mount + (classes.isEmpty() ? ": nothing to serve in " + packages : ": " + classes));
    }

    /** Publishes PluginEnabledEvent for the plug-in (installed in the host's PluginAccessor by JiraPluginBeans). */
    private static void enable(PluginDescriptor descriptor, ApplicationContext parent)
    {
        Plugin plugin = parent.getBean(PluginAccessor.class).getPlugin(descriptor.key);
        // Only PluginEnabledEvent is published here, whereas Jira's plug-in framework also
        // publishes a module-enabled event for each module it enables.
        parent.getBean(EventPublisher.class).publish(new PluginEnabledEvent(plugin));
    }

    private static List<String> listeners(ApplicationContext parent)
    {
        return ((HostEventPublisher) parent.getBean(EventPublisher.class)).listenerNames();
    }

    /** The running host: its base URL, its Spring contexts, and stop(). */
    public static final class Host
    {
        private final String baseUrl;
        private final AnnotationConfigApplicationContext parent;
        private final GenericApplicationContext plugin;
        private final WebServer web;

        private Host(String baseUrl, AnnotationConfigApplicationContext parent, GenericApplicationContext plugin,
                WebServer web)
        {
            this.baseUrl = baseUrl;
            this.parent = parent;
            this.plugin = plugin;
            this.web = web;
        }

        public String baseUrl()
        {
            return baseUrl;
        }

        public ApplicationContext hostContext()
        {
            return parent;
        }

        public ApplicationContext pluginContext()
        {
            return plugin;
        }

        public void join() throws InterruptedException
        {
            web.join();
        }

        public void stop()
        {
            try
            {
                if (web != null)
                {
                    web.stop();
                }
            }
            catch (Exception e)
            {
                log.warn("Jetty did not stop cleanly", e);
            }
            if (plugin != null)
            {
                plugin.close();
            }
            parent.close();
            hostContext = null;
            try
            {
                HostDataSource.close();
            }
            catch (SQLException e)
            {
                log.warn("The database did not close cleanly", e);
            }
            System.clearProperty("jirahost.baseUrl");
        }
    }
}
