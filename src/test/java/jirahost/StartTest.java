package jirahost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.atlassian.event.api.EventPublisher;
import com.pridedor.core.license.api.LicenseService;
import com.pridedor.core.license.api.UnlicensedLicenseService;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.FolioService;
import jirahost.TestHost.Reply;
import jirahost.issues.HostCustomFieldManager;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.sql.DataSource;
import javax.ws.rs.HttpMethod;
import javax.ws.rs.Path;

import org.junit.Test;
import org.springframework.aop.framework.AopProxyUtils;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;

/** The host loads every module of the plug-in's descriptor, and the budgeting calls sit behind the licence. */
public class StartTest
{
    private static final PluginDescriptor DESCRIPTOR = PluginDescriptor.load();

    @Test
    public void tablesComponentsListenersAndFieldTypeAreLoaded() throws Exception
    {
        Launcher.Host host = TestHost.get();
        // Each entity's @Table value, upper-cased after the AO_2D3BEA_ prefix, must be among the
        // tables found.
        List<String> tables = column("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME LIKE 'AO_2D3BEA_%'");
        for (String entity : DESCRIPTOR.entities)
        {
            net.java.ao.schema.Table table = Class.forName(entity).getAnnotation(net.java.ao.schema.Table.class);
            assertTrue(entity, tables.contains("AO_2D3BEA_" + table.value().toUpperCase()));
        }
        for (String component : DESCRIPTOR.components.keySet())
        {
            assertTrue(component, host.pluginContext().containsBean(component));
        }
        // The names are matched as substrings of the host publisher's listener list.
        String listeners = ((HostEventPublisher) host.hostContext().getBean(EventPublisher.class)).listenerNames().toString();
        for (String listener : new String[] {"folio.listeners.IssueEventListenerImpl", "folio.listeners.AccountEventListenerImpl",
                "plan.core.listeners.PluginEnabledListenerImpl", "plan.core.listeners.GroupEventListenerImpl",
                "plan.core.listeners.TempoUserEventListenerImpl", "plan.core.listeners.TeamEventListenerImpl",
                "plan.core.approvals.events.PlanApprovalEventListener"})
        {
            assertTrue(listener, listeners.contains(listener));
        }
        // A custom field type is looked up by plug-in key plus ":" plus module key; only the first
        // declared type is checked.
        assertNotNull(host.hostContext().getBean(HostCustomFieldManager.class)
                .getCustomFieldType(DESCRIPTOR.key + ":" + DESCRIPTOR.customFieldTypes.get(0).key));
    }

    /** Every resource method of the descriptor's REST modules answers OPTIONS at its path with its HTTP method. */
    @Test
    public void everyRestResourceIsServed() throws Exception
    {
        // false turns off the default filters, so only classes annotated with @Path are found.
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(Path.class));
        int resources = 0;
        for (PluginDescriptor.RestModule module : DESCRIPTOR.restModules)
        {
            for (String basePackage : module.packages)
            {
                for (BeanDefinition candidate : scanner.findCandidateComponents(basePackage))
                {
                    Class<?> type = Class.forName(candidate.getBeanClassName());
                    String base = "/rest" + module.path + "/" + module.version + "/" + type.getAnnotation(Path.class).value();
                    Reply root = TestHost.call("OPTIONS", path(base, ""), "admin", null);
                    // Both 200 and 204 are accepted for the resource root.
                    assertTrue(type.getName() + " " + root.status, root.status == 200 || root.status == 204);
                    resources++;
                    for (Method method : type.getMethods())
                    {
                        String verb = verb(method);
                        if (verb != null)
                        {
                            Path sub = method.getAnnotation(Path.class);
                            String path = path(base, sub == null ? "" : sub.value());
                            // The Allow header at each method's path must name that method's verb.
                            String allow = TestHost.call("OPTIONS", path, "admin", null).header("Allow");
                            assertTrue(type.getSimpleName() + "." + method.getName() + " " + verb + " " + path + ": " + allow,
                                    allow != null && allow.contains(verb));
                        }
                    }
                }
            }
        }
        // 61 resource classes in all; adding or removing one changes this count.
        assertEquals(61, resources);
    }

    @Test
    public void servletsAnswerWithTheirErrorPageWhenAskedForNothing() throws Exception
    {
        // Three servlets, each answering a bare GET with a 302 to its errorRedirectUrl init
        // parameter.
        assertEquals(3, DESCRIPTOR.servlets.size());
        for (PluginDescriptor.ServletModule servlet : DESCRIPTOR.servlets)
        {
            Reply reply = TestHost.call("GET", "/plugins/servlet" + servlet.urlPatterns.get(0), "admin", null);
            assertEquals(servlet.key, 302, reply.status);
            assertTrue(servlet.key + " " + reply.header("Location"),
                    reply.header("Location").endsWith(servlet.initParams.get("errorRedirectUrl")));
        }
    }

    @Test
    public void upgradeTasksRanAndTheirBuildNumbersAreRecorded() throws Exception
    {
        Map<String, List<Integer>> builds = new TreeMap<>();
        for (com.atlassian.sal.api.upgrade.PluginUpgradeTask task
                : TestHost.get().pluginContext().getBeansOfType(com.atlassian.sal.api.upgrade.PluginUpgradeTask.class).values())
        {
            builds.computeIfAbsent(task.getPluginKey(), key -> new ArrayList<>()).add(task.getBuildNumber());
        }
        List<Integer> folio = builds.get("com.greffon.folio");
        // 27 folio tasks: builds 10 to 260 in steps of 10, plus 181.
        assertEquals(27, folio.size());
        for (int task = 1; task <= 26; task++)
        {
            assertTrue("folio task " + task, folio.contains(task * 10));
        }
        assertTrue(folio.contains(181));
        assertEquals(11, builds.get("com.pridedor.tempo-plan-core").size());
        // The recorded numbers are 260, the highest folio build, and 111 for plan core.
        assertEquals("[com.greffon.folio=260, com.pridedor.tempo-plan-core=111]",
                column("SELECT PLUGIN_KEY || '=' || BUILD_NUMBER FROM JIRAHOST_PLUGIN_BUILD ORDER BY PLUGIN_KEY").toString());
    }

    /**
     * The host's own licence service (the start's) refuses; handed to the budgeting services in place of the tests'
     * licensed one, it makes a budgeting call answer the licence message through AbstractResultService's check.
     */
    @Test
    public void budgetingCallsAnswerNotLicensedWithTheHostsLicenceService() throws Exception
    {
        ApplicationContext hostContext = TestHost.get().hostContext();
        LicenseService hostLicence = null;
        for (Map.Entry<String, LicenseService> bean : hostContext.getBeansOfType(LicenseService.class).entrySet())
        {
            // Beans named "override." are the tests' replacements; the one left is the host's own.
            if (!bean.getKey().startsWith("override."))
            {
                hostLicence = bean.getValue();
            }
        }
        assertTrue(hostLicence instanceof UnlicensedLicenseService);
        assertFalse(hostLicence.isFolioLicensed());

        Object folioService = TestHost.get().pluginContext().getBean(FolioService.class);
        // Null when the bean is not a proxy, and then the field is read and set on the bean
        // itself.
        Object target = AopProxyUtils.getSingletonTarget(folioService);
        Field licence = AbstractResultService.class.getDeclaredField("licenseService");
        licence.setAccessible(true);
        Object testLicence = licence.get(target == null ? folioService : target);
        // The field is set on the target, because calls through the proxy reach the target's
        // field.
        licence.set(target == null ? folioService : target, hostLicence);
        try
        {
            Reply reply = TestHost.call("GET", "/rest/folio/1.0/folio/list", "bob", null);
            assertEquals("[\"The budgeting add-on is not licensed.\"]",
                    reply.json().getAsJsonObject().get("errorMessages").toString());
        }
        finally
        {
            // Restores the tests' licence service even if the assertion fails; the call after the
            // block checks that.
            licence.set(target == null ? folioService : target, testLicence);
        }
        Reply licensed = TestHost.call("GET", "/rest/folio/1.0/folio/list", "bob", null);
        assertEquals(licensed.body, 200, licensed.status);
    }

    private static String verb(Method method)
    {
        for (Annotation annotation : method.getAnnotations())
        {
            // JAX-RS verb annotations carry @HttpMethod; @GET, for example, yields "GET".
            HttpMethod httpMethod = annotation.annotationType().getAnnotation(HttpMethod.class);
            if (httpMethod != null)
            {
                return httpMethod.value();
            }
        }
        return null;
    }

    /** The resource path with each {parameter} filled with 1. */
    private static String path(String base, String sub)
    {
        // Worked example: "/rest/x/1.0/a" with "/{id}/" gives "/rest/x/1.0/a//1/", then
        // "/rest/x/1.0/a/1/", then "/rest/x/1.0/a/1"; (.) keeps a lone "/".
        return (base + "/" + sub).replaceAll("\\{[^}]*\\}", "1").replaceAll("/+", "/").replaceAll("(.)/$", "$1");
    }

    private static List<String> column(String sql) throws Exception
    {
        List<String> values = new ArrayList<>();
        try (Connection connection = TestHost.get().hostContext().getBean(DataSource.class).getConnection();
             ResultSet rows = connection.createStatement().executeQuery(sql))
        {
            while (rows.next())
            {
                values.add(rows.getString(1));
            }
        }
        return values;
    }
}
