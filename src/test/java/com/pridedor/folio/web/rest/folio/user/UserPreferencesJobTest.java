/*
 * Integration tests for the per-user preference endpoints and the user and issue lookups, each
 * request sent through the test host as a named user. The first test creates a throwaway user and
 * a custom field. It then writes the user's preferences and reads them back from the global
 * configuration and the user's custom field list, and it removes the user in a finally block. The
 * second test queries the lookup endpoints against seeded users and issues.
 */
package com.pridedor.folio.web.rest.folio.user;

import static jirahost.TestHost.success;
import static org.junit.Assert.assertEquals;

import com.atlassian.jira.user.ApplicationUser;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import jirahost.TestHost;
import jirahost.TestHost.Reply;
import jirahost.users.UserDirectory;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Test;

public class UserPreferencesJobTest
{
    /**
     * Base path that call puts in front of every endpoint path.
     */
    private static final String REST = "/rest/folio/1.0";

    /** A user's last seen version, hidden standard columns and displayed custom field columns show in their configuration. */
    @Test
    public void preferencesShowInTheUsersConfiguration() throws Exception
    {
        UserDirectory users = TestHost.get().hostContext().getBean(UserDirectory.class);
        // The nanoTime suffix gives each run its own user name, so repeated runs on one host
        // create distinct users.
        String name = "prefs" + System.nanoTime();
        ApplicationUser user = users.createUser(name, name, name + "@example.com", "Prefers Things");
        users.addMember(user, "jira-software-users");
        // The finally block removes the user even when an assertion fails partway.
        try
        {
            String field = "Tier " + System.nanoTime();
            // Stays -1 if no returned field has the new name; displayed then fails with "No custom
            // field -1".
            long fieldId = -1;
            for (JsonElement each : success(call("PUT", "/config/customfield/create", "admin", "{\"name\":\"" + field
                    + "\",\"style\":\"TEXT\",\"display\":false}")).getAsJsonArray("customFields"))
            {
                // Non-matching entries keep the previous value, so the id of the last entry whose
                // name equals the new field's ends up in fieldId.
                fieldId = each.getAsJsonObject().get("name").getAsString().equals(field) ? each.getAsJsonObject().get("id").getAsLong() : fieldId;
            }

            assertEquals(204, call("PUT", "/folio/user/lastseen/version/9.4.1", name, null).status);
            // The toggles use mixed case, yet the expected list holds lower-case names. The budget
            // toggle returns 204 but has no entry in the expected hiddenStdFields.
            assertEquals(204, call("PUT", "/folio/user/stdcolumn/toggle/startDate", name, null).status);
            assertEquals(204, call("PUT", "/folio/user/stdcolumn/toggle/Owner", name, null).status);
            assertEquals(204, call("PUT", "/folio/user/stdcolumn/toggle/budget", name, null).status);
            // The field was created with display false, so this toggle makes it displayed for this
            // user only, while bob still reads false.
            assertEquals(204, call("PUT", "/folio/user/column/toggle/" + fieldId, name, null).status);
            JsonObject config = success(call("GET", "/global/config", name, null));
            assertEquals("9.4.1", config.getAsJsonObject("user").get("lastSeenVersion").getAsString());
            assertEquals("[\"startdate\",\"owner\"]", config.get("hiddenStdFields").toString());
            assertEquals(true, displayed(name, fieldId));
            assertEquals(false, displayed("bob", fieldId));

            // Toggling STARTDATE in upper case un-hides startDate, so names match regardless of
            // case. The second column toggle flips the field back to hidden. The statuses are not
            // checked here.
            call("PUT", "/folio/user/stdcolumn/toggle/STARTDATE", name, null);
            call("PUT", "/folio/user/column/toggle/" + fieldId, name, null);
            assertEquals("[\"owner\"]", success(call("GET", "/global/config", name, null)).get("hiddenStdFields").toString());
            assertEquals(false, displayed(name, fieldId));
        }
        finally
        {
            users.removeUser(user);
        }
    }

    @Test
    public void looksUpUsersAndIssues() throws Exception
    {
        // The query "car" must match exactly one user, Carol Clerk.
        JsonArray found = success(call("GET", "/user/list?query=car", "bob", null)).getAsJsonArray("users");
        assertEquals(1, found.size());
        assertEquals("Carol Clerk", found.get(0).getAsJsonObject().get("displayName").getAsString());

        // The query decodes to "project = OPS AND type = Task AND due IS NOT EMPTY", where %3D is
        // '=' and '+' is a space.
        JsonArray issues = success(call("GET", "/issue/list?query=project+%3D+OPS+AND+type+%3D+Task+AND+due+IS+NOT+EMPTY",
                "carol", null)).getAsJsonArray("issues");
        assertEquals(2, issues.size());
        JsonObject migration = issues.get(0).getAsJsonObject();
        assertEquals("OPS-1", migration.get("key").getAsString());
        assertEquals("Migrate servers", migration.get("summary").getAsString());
        // The due date comes back as day without padding, English three-letter month and two-digit
        // year.
        assertEquals(DateTimeFormatter.ofPattern("d/MMM/yy", Locale.ENGLISH).format(LocalDate.now().plusDays(40)),
                migration.get("dueDate").getAsString());
        assertEquals("OPS-3", issues.get(1).getAsJsonObject().get("key").getAsString());
        // The incomplete query "project =" still passes success and yields an empty list rather
        // than an error.
        assertEquals("[]", success(call("GET", "/issue/list?query=project+%3D", "carol", null)).get("issues").toString());
    }

    /**
     * Scans the user's custom field list for the id. It throws when the field is absent, so a
     * missing field fails the test instead of reading as not displayed.
     */
    private static boolean displayed(String user, long fieldId) throws Exception
    {
        for (JsonElement each : success(call("GET", "/global/user/customfields", user, null)).getAsJsonArray("customFields"))
        {
            if (each.getAsJsonObject().get("id").getAsLong() == fieldId)
            {
                return each.getAsJsonObject().get("display").getAsBoolean();
            }
        }
        throw new AssertionError("No custom field " + fieldId);
    }

    private static Reply call(String method, String path, String user, String json) throws Exception
    {
        return TestHost.call(method, REST + path, user, json);
    }
}
