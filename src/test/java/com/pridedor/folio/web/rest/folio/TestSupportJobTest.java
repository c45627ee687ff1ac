/*
 * Exercises the test-support REST services by posting request JSON built with folios() and
 * issues() to the /setup paths under TEST. It then checks both the JSON replies and what landed in
 * the host, reading IssueManager, ChangeHistoryManager and UserDirectory beans from TestHost's
 * Spring context. Names carry System.nanoTime() so runs on a shared host don't collide. The
 * clean-up case writes back in a finally block the global formats, admin listing and test users
 * that the clean-up changes.
 */
package com.pridedor.folio.web.rest.folio;

import static jirahost.TestHost.successValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.changehistory.ChangeHistoryManager;
import com.atlassian.jira.issue.history.ChangeItemBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import jirahost.TestHost;
import jirahost.TestHost.Reply;
import jirahost.users.UserDirectory;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.context.ApplicationContext;

/** The test-support services /test/folio and /test, which set up and clean up test data (named [TEST]). */
public class TestSupportJobTest
{
    /**
     * Base path that call() prefixes to every relative path such as "/setup/folios"; call() sends
     * as admin.
     */
    private static final String TEST = "/rest/folio/1.0/test/folio";
    private static final Gson GSON = new Gson();

    /** Folios with their team and issues backdated in Jira's own tables (jiraissue, changegroup) over JDBC. */
    @Test
    public void setsUpFoliosAndBackdatedIssues() throws Exception
    {
        // folios() sends exactly one folio, so the first element of the returned "folios" array is
        // the one just set up.
        JsonObject folio = successValue(call("POST", "/setup/folios", folios("Setup " + System.nanoTime() + " [TEST]")))
                .getAsJsonObject().getAsJsonArray("folios").get(0).getAsJsonObject();
        long folioId = folio.getAsJsonObject("folioEntry").get("id").getAsLong();
        // Member name and first rate are joined into one string so a single assertion checks both;
        // the 50 sent in folios() reads back as the double 50.0.
        assertEquals("bob 50.0", folio.getAsJsonArray("positions").get(0).getAsJsonObject().get("member").getAsString() + " "
                + folio.getAsJsonArray("positions").get(0).getAsJsonObject().getAsJsonArray("rates").get(0).getAsJsonObject().get("rate").getAsDouble());
        // hours() stores each day's hours at index day % 7, so a day numbered 7 and one numbered 0
        // land in the same slot; five eight-hour days give 8.0 in slots 1 to 5 and 0.0 at both
        // ends.
        assertEquals("[0.0, 8.0, 8.0, 8.0, 8.0, 8.0, 0.0]", hours(folio.getAsJsonObject("workingDaysEntry")).toString());
        // Reading the folio back by its id and comparing names shows the setup was stored under
        // that id.
        assertEquals(folio.getAsJsonObject("folioEntry").get("name"),
                successValue(call("GET", "/" + folioId, null)).getAsJsonObject().getAsJsonObject("folioEntry").get("name"));

        JsonObject issue = successValue(call("POST", "/setup/issues", issues())).getAsJsonObject().getAsJsonArray("issues").get(0).getAsJsonObject();
        // The referenceId given in issues() is echoed so a caller can match each created issue to
        // its request.
        assertEquals("first", issue.get("referenceId").getAsString());
        ApplicationContext host = TestHost.get().hostContext();
        com.atlassian.jira.issue.Issue created = host.getBean(IssueManager.class).getIssueObject(issue.get("id").getAsLong());
        // The created timestamp is the one requested in issues(), not the time of the call, which
        // shows the issue was backdated.
        assertEquals(Timestamp.valueOf("2025-02-03 09:00:00"), created.getCreated());
        assertEquals("Resolved", created.getStatus().getName());
        // The latest status change in the issue's change history carries the requested resolution
        // date, so the history is backdated too.
        assertEquals(Timestamp.valueOf("2025-02-20 17:00:00"), lastStatusChange(created).getCreated());

        // The transition is given its own date; the service answers a bare true on success.
        assertEquals(Boolean.TRUE, successValue(call("POST", "/issue/transition", "{\"issueId\":" + created.getId()
                + ",\"transitionId\":3,\"transitionDate\":\"2025-03-01 08:00:00\"}")).getAsBoolean());
        // The issue is fetched again so the status checks below read it after the transition.
        created = host.getBean(IssueManager.class).getIssueObject(created.getId());
        assertEquals("Open", created.getStatus().getName());
        assertEquals(Timestamp.valueOf("2025-03-01 08:00:00"), lastStatusChange(created).getCreated());

        // A folio made through the normal create endpoint with the TEST project key; its reply
        // carries the id of the filter made for it.
        long withFilter = successValue(TestHost.call("POST", "/rest/folio/1.0/folio/create", "admin", "{\"name\":\"Filtered "
                + System.nanoTime() + " [TEST]\",\"startDate\":\"01/Jan/25\",\"endDate\":\"31/Dec/25\",\"projectKeys\":[\"TEST\"]}"))
                .getAsJsonObject().getAsJsonObject("filter").get("id").getAsLong();
        // The id is turned into a JsonPrimitive with toJsonTree because JsonArray.contains
        // compares elements, not raw longs.
        assertTrue(successValue(call("GET", "/filterTEST", null)).getAsJsonArray().contains(GSON.toJsonTree(withFilter)));
    }

    /** Cleaning up removes the [TEST] data and the TEST project's issues, and sets the test users up afresh. */
    @Test
    public void cleansUpTestData() throws Exception
    {
        // The global import/export formats are captured before the clean-up so the finally block
        // can write each one back unchanged.
        JsonObject formats = successValue(TestHost.call("GET", "/rest/folio/1.0/global/config", "admin", null)).getAsJsonObject()
                .getAsJsonObject("importExportFormats");
        // Records whether admin already appeared in the permissions body, so the finally block
        // removes admin from the global admins only if it was added by the clean-up.
        boolean adminWasListed = TestHost.call("GET", "/rest/folio/1.0/config/-1/permissions", "admin", null).body.contains("\"admin\"");
        long folioId = successValue(call("POST", "/setup/folios", folios("Cleaned " + System.nanoTime() + " [TEST]"))).getAsJsonObject()
                .getAsJsonArray("folios").get(0).getAsJsonObject().getAsJsonObject("folioEntry").get("id").getAsLong();
        long issueId = successValue(call("POST", "/setup/issues", issues())).getAsJsonObject().getAsJsonArray("issues").get(0)
                .getAsJsonObject().get("id").getAsLong();
        String scheme = "Workload " + System.nanoTime() + " [TEST]";
        // The scheme name contains [TEST] so that the clean-up is expected to remove it.
        successValue(call("POST", "/workload", "{\"name\":\"" + scheme + "\",\"days\":[{\"day\":1,\"hours\":7.5}]}"));

        ApplicationContext host = TestHost.get().hostContext();
        UserDirectory users = host.getBean(UserDirectory.class);
        try
        {
            // Everything set up above must be gone once the clean-up answers true.
            assertEquals(Boolean.TRUE, successValue(call("DELETE", "/cleanup", null)).getAsBoolean());
            assertEquals(404, TestHost.call("GET", "/rest/folio/1.0/folio/" + folioId, "admin", null).status);
            // getIssueObject returns null here for the deleted issue id.
            assertNull(host.getBean(IssueManager.class).getIssueObject(issueId));
            // Spaces become "+" and the brackets %5B and %5D so the name survives as a query
            // value; an empty JSON array means no scheme by that name is left.
            assertEquals("[]", TestHost.call("GET", "/rest/folio/1.0/tempo/scheme/workloads?query=" + scheme.replace(" ", "+")
                    .replace("[", "%5B").replace("]", "%5D"), "admin", null).body);
            // The clean-up is expected to have recreated each of these test users.
            for (String name : Arrays.asList("j.smith_test", "erika_test", "m-ichel_test", "richard_test", "n_adia_test"))
            {
                assertTrue(name, users.userByName(name) != null);
            }
            // The second test API answers its clean-up with 204 and no body.
            assertEquals(204, TestHost.call("DELETE", "/rest/tempo-planning-api/1.0/test/cleanup", "admin", null).status);
        }
        finally
        {
            // what the clean-up changes for everyone else on this shared host is put back
            for (String name : Arrays.asList("j.smith_test", "erika_test", "m-ichel_test", "richard_test", "n_adia_test"))
            {
                users.removeUser(users.userByName(name));
            }
            for (String setting : Arrays.asList("dateFormat", "groupingSeparator", "decimalSeparator"))
            {
                // Each setting name maps to its update path: dateFormat to dateformat,
                // groupingSeparator to grouping, anything else to decimal. The captured
                // JsonElement is concatenated in its JSON form, so string values keep their
                // quotes.
                TestHost.call("PUT", "/rest/folio/1.0/config/update/" + (setting.equals("dateFormat") ? "dateformat"
                        : setting.equals("groupingSeparator") ? "grouping" : "decimal"), "admin",
                        "{\"" + setting + "\":" + formats.get(setting) + "}");
            }
            if (!adminWasListed)
            {
                TestHost.call("DELETE", "/rest/folio/1.0/global/admins/admin", "admin", null);
            }
        }
    }

    /** A position whose member is not yet a user, and which says nothing of nonJiraUser, gets a Jira user made for it. */
    @Test
    public void makesAJiraUserForANewMemberOfATestFolio() throws Exception
    {
        // nanoTime makes a user name that cannot already exist, which the next assertion checks.
        String newcomer = "newcomer" + System.nanoTime() + "_test";
        UserDirectory users = TestHost.get().hostContext().getBean(UserDirectory.class);
        assertNull(users.userByName(newcomer));
        try
        {
            // replace swaps bob for the newcomer in the position JSON built by folios(); no other
            // part of that request contains "bob".
            JsonObject folio = successValue(call("POST", "/setup/folios", folios("Newcomer " + System.nanoTime() + " [TEST]")
                    .replace("bob", newcomer))).getAsJsonObject().getAsJsonArray("folios").get(0).getAsJsonObject();
            assertEquals(newcomer, folio.getAsJsonArray("positions").get(0).getAsJsonObject().get("member").getAsString());
            assertTrue(newcomer, users.userByName(newcomer) != null);
        }
        finally
        {
            // The check guards the case where setup failed before the user was made.
            if (users.userByName(newcomer) != null)
            {
                users.removeUser(users.userByName(newcomer));
            }
        }
    }

    /**
     * /dbinfo describes the host database to admin, and the same request from bob is refused.
     */
    @Test
    public void tellsTheDatabaseOnlyToJiraAdministrators() throws Exception
    {
        JsonObject info = successValue(call("GET", "/dbinfo", null)).getAsJsonObject();
        // The expected line joins the literal h2, the jirahost.db system property and the user sa,
        // so one assertion checks type, url and username.
        assertEquals("h2 " + System.getProperty("jirahost.db") + " sa", info.get("type").getAsString() + " "
                + info.get("url").getAsString() + " " + info.get("username").getAsString());
        // The other plugin's test API must report exactly the same database description.
        assertEquals(info, successValue(TestHost.call("GET", "/rest/tempo-planning-api/1.0/test/dbinfo", "admin", null)).getAsJsonObject());
        for (String path : Arrays.asList("/dbinfo", "/filterTEST"))
        {
            // bob is not a Jira administrator, so both paths must answer 400 with the refusal
            // message.
            Reply refused = TestHost.call("GET", TEST + path, "bob", null);
            assertEquals(400, refused.status);
            assertTrue(refused.body, refused.body.contains("Not allowed to perform this operation"));
        }
    }

    /** One folio from 2025 on DEMO's filter, bob at 50 an hour, weeks from Monday with five days of eight hours. */
    private static String folios(String name)
    {
        // LinkedHashMap keeps the keys in insertion order in the serialized JSON.
        Map<String, Object> folio = new LinkedHashMap<>();
        folio.put("name", name);
        folio.put("owner", "admin");
        folio.put("startDate", "2025-01-01");
        folio.put("endDate", "2025-12-31");
        folio.put("savedFilterId", 10000);
        folio.put("currencyCode", "USD");
        Map<String, Object> configuration = new LinkedHashMap<>();
        configuration.put("allProgressivelyEarned", false);
        configuration.put("capitalizedAccount", false);
        configuration.put("weekdays", 5);
        configuration.put("hoursPerDay", 8);
        configuration.put("startWeekDay", "2025-01-04");
        configuration.put("customFields", Collections.emptyList());
        String member = "{\"kind\":\".TeamMember\",\"member\":\"bob\",\"synchedWithJIRA\":true,\"rates\":[{\"rate\":50,\"startDate\":"
                + "\"2025-01-01\"}],\"allocations\":[{\"startDate\":\"2025-01-01\",\"endDate\":\"2025-12-31\",\"percentage\":100}]}";
        Map<String, Object> entry = new LinkedHashMap<>();
        // The folio map is nested as a JSON string rather than an object; the entry, the position
        // member and the portfolio's currency are likewise sent as strings that hold JSON.
        entry.put("folio", GSON.toJson(folio));
        entry.put("configuration", configuration);
        entry.put("positions", Collections.singletonList(member));
        entry.put("expenses", Collections.emptyList());
        String portfolio = "{\"name\":\"Portfolio " + name + "\",\"currency\":\"{\\\"code\\\":\\\"USD\\\"}\"}";
        // The folios and portfolios arrays are each a list of JSON strings, not of objects.
        return "{\"folios\":" + GSON.toJson(Collections.singletonList(GSON.toJson(entry))) + ",\"portfolios\":"
                + GSON.toJson(Collections.singletonList(portfolio)) + "}";
    }

    /** One TEST issue created on 3 Feb 2025 and resolved on 20 Feb 2025, with bob's three hours of 10 Feb. */
    private static String issues()
    {
        String issue = "{\"referenceId\":\"first\",\"fields\":{\"project\":{\"id\":10002},\"reporter\":{\"name\":\"admin\"},\"assignee\":"
                + "{\"name\":\"bob\"},\"issuetype\":{\"id\":\"3\"},\"summary\":\"Set up\",\"description\":\"By the test support\","
                + "\"timetracking\":{\"timeoriginalestimate\":\"8h\",\"timeestimate\":\"8h\"},\"created\":\"2025-02-03 09:00:00\","
                + "\"resolutiondate\":\"2025-02-20 17:00:00\",\"status\":5},\"worklogs\":[{\"started\":\"2025-02-10\",\"timeSpent\":\"3h\","
                + "\"author\":{\"name\":\"bob\"}}]}";
        // As in folios(), the issue is sent as a JSON string inside the "issues" array.
        return "{\"issues\":" + GSON.toJson(Collections.singletonList(issue)) + "}";
    }

    /**
     * Takes the last status change item as the latest one; an issue with no status change would
     * make get(-1) throw.
     */
    private static ChangeItemBean lastStatusChange(com.atlassian.jira.issue.Issue issue) throws Exception
    {
        List<ChangeItemBean> changes = TestHost.get().hostContext().getBean(ChangeHistoryManager.class).getChangeItemsForField(issue, "status");
        return changes.get(changes.size() - 1);
    }

    private static List<Double> hours(JsonObject workingDays)
    {
        // A day missing from the weekly schedule leaves its slot null, which prints as "null" in
        // the list.
        Double[] hours = new Double[7];
        for (JsonElement day : workingDays.getAsJsonObject("workloadScheme").getAsJsonArray("weeklySchedule"))
        {
            hours[day.getAsJsonObject().get("day").getAsInt() % 7] = day.getAsJsonObject().get("hours").getAsDouble();
        }
        return Arrays.asList(hours);
    }

    private static Reply call(String method, String path, String json) throws Exception
    {
        return TestHost.call(method, TEST + path, "admin", json);
    }
}
