/*
 * Checks that the upgrade tasks left their expected results on a test host that has already
 * started once, and that running them again does nothing. It reads Jira managers from the host's
 * Spring context. It finds the iteration custom field by its type key, checks which groups hold a
 * global permission, and lists currencies through REST. It then calls the launcher's upgrade
 * runner with the host data source and the plugin context, and expects an empty list back. Finally
 * it rereads the field count and the currencies to show that nothing was added twice.
 */
package com.pridedor.folio.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.atlassian.jira.config.managedconfiguration.ConfigurationItemAccessLevel;
import com.atlassian.jira.config.managedconfiguration.ManagedConfigurationItemService;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.google.gson.JsonElement;
import jirahost.Launcher;
import jirahost.TestHost;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.context.ApplicationContext;

/** The folio (001-026) and planning core (01-11) upgrade tasks, run once each at start on an empty database. */
public class UpgradeTasksJobTest
{
    @Test
    public void theStartsUpgradeTasksLeftTheirResultsAndRunNoMoreOnTheNextStart() throws Exception
    {
        // The host context supplies the Jira beans; the plugin context is needed only for the
        // rerun below.
        ApplicationContext host = TestHost.get().hostContext();
        // planning core 02: the Iteration field, locked
        List<CustomField> iterationFields = iterationFields(host);
        // Exactly one field of the iteration type is expected, so a task that ran twice and added
        // another field would fail here.
        assertEquals(1, iterationFields.size());
        assertEquals("Iteration", iterationFields.get(0).getName());
        assertEquals(ConfigurationItemAccessLevel.LOCKED, host.getBean(ManagedConfigurationItemService.class)
                .getManagedCustomField(iterationFields.get(0)).getConfigurationItemAccessLevel());
        // folio 025: no folio groups yet, so the application roles' groups get Tempo Budgets Access
        assertTrue(host.getBean(GlobalPermissionManager.class)
                .getGroupNamesWithPermission(GlobalPermissionKey.of("TEMPO_BUDGETS_ACCESS")).contains("jira-software-users"));
        // planning core 11: the system currencies
        List<String> codes = currencyCodes();
        // The whole list is the failure message, so a missing code shows what was present.
        assertTrue(codes.toString(), codes.contains("USD") && codes.contains("EUR") && codes.contains("JPY"));

        // The runner gets the same data source the host uses, and this second run is expected to
        // report no task run.
        List<String> done = Launcher.runUpgradeTasks(host.getBean(DataSource.class), TestHost.get().pluginContext());
        assertEquals("[]", done.toString());
        assertEquals(1, iterationFields(host).size());
        // The lists are compared in full and in order, so an added, removed or reordered currency
        // fails.
        assertEquals(codes, currencyCodes());
    }

    private static List<CustomField> iterationFields(ApplicationContext host)
    {
        // Fields are matched by custom field type key, not by name, so a renamed iteration field
        // still counts.
        List<CustomField> fields = new ArrayList<>();
        for (CustomField field : host.getBean(CustomFieldManager.class).getCustomFieldObjects())
        {
            if ("com.greffon.folio:tp.iteration.customfield".equals(field.getCustomFieldType().getKey()))
            {
                fields.add(field);
            }
        }
        return fields;
    }

    private static List<String> currencyCodes() throws Exception
    {
        List<String> codes = new ArrayList<>();
        // Read as the non-admin user; each element of the "success" array is a currency object
        // with a "code".
        for (JsonElement currency : TestHost.call("GET", "/rest/folio/1.0/currency", "bob", null).json()
                .getAsJsonObject().getAsJsonArray("success"))
        {
            codes.add(currency.getAsJsonObject().get("code").getAsString());
        }
        return codes;
    }
}
