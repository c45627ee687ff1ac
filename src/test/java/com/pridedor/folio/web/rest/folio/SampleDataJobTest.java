/*
 * Drives the sample-data endpoint end to end through the in-process test host. One test creates a
 * sample project and folio as admin. It then checks the folio's JSON, the issues, worklogs and
 * versions written to the host's issue store, and the folio's expenditures, team and summary
 * comment count through further REST calls. The other test checks two refusals: 403 for a user who
 * may not create projects, and 400 for a key already used by a project. The helper expenses counts
 * the entries of a folio's expenditure list.
 */
package com.pridedor.folio.web.rest.folio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import jirahost.TestHost;
import jirahost.TestHost.Reply;
import jirahost.issues.IssueImpl;
import jirahost.issues.IssueStore;

import org.junit.Test;

public class SampleDataJobTest
{
    /**
     * Base path of the REST resources; every tested path is appended to it.
     */
    private static final String REST = "/rest/folio/1.0";

    @Test
    public void createsTheSampleProjectIssuesAndFolio() throws Exception
    {
        // nanoTime modulo 10^8 keeps at most eight digits, so for example 1234567890123 gives the
        // key "S67890123", which makes a clash with an existing project key unlikely.
        String key = "S" + (System.nanoTime() % 100000000L);
        Reply created = TestHost.call("POST", REST + "/folio/create/sample", "admin",
                "{\"name\":\"Sample " + key + "\",\"key\":\"" + key + "\",\"leaderUserKey\":\"admin\"}");
        // The reply body is the failure message, so a wrong status shows the server's error text.
        assertEquals(created.body, 200, created.status);
        // Successful replies wrap their payload in a "success" object.
        JsonObject folio = created.json().getAsJsonObject().getAsJsonObject("success");
        long id = folio.get("id").getAsLong();
        assertEquals("Sample folio for Sample " + key, folio.get("name").getAsString());
        assertEquals("project = " + key, folio.getAsJsonObject("filter").get("query").getAsString());
        assertTrue(folio.get("withRevenue").getAsBoolean());

        // Reads the issue store bean straight from the host context, not through REST, to count
        // what the sample job wrote.
        IssueStore store = TestHost.get().hostContext().getBean(IssueStore.class);
        Long projectId = store.project(key).getId();
        int issues = 0;
        int worklogs = 0;
        // Only issues of the new project are counted, since the store is shared with other
        // projects.
        for (IssueImpl issue : store.issues())
        {
            if (issue.getProjectId().equals(projectId))
            {
                issues++;
                // Worklogs are summed over all of the project's issues, so the total of 10 holds
                // however they are spread.
                worklogs += store.worklogs(issue.getId()).size();
            }
        }
        assertEquals(10, issues);
        assertEquals(10, worklogs);
        assertEquals(3, store.versions(projectId).size());

        // The same folio gives different counts by query: 15 entries by default, 30 with
        // actual=true and 3 with revenue=true.
        assertEquals(15, expenses(id, ""));
        assertEquals(30, expenses(id, "?actual=true"));
        assertEquals(3, expenses(id, "?revenue=true"));
        String team = TestHost.call("GET", REST + "/api/folio/" + id + "/team", "admin", null).body;
        // The team must list both admin and an "unassigned" member.
        assertTrue(team, team.contains("\"member\":\"admin\"") && team.contains("\"member\":\"unassigned\""));
        // The trailing comma in the pattern keeps counts such as 10 or 12 from matching "count":1.
        assertTrue(TestHost.call("GET", REST + "/comment/count/folio/" + id + "/SUMMARY", "admin", null).body.contains("\"count\":1,"));
    }

    @Test
    public void refusesUsersWhoCannotCreateProjectsAndTakenKeys() throws Exception
    {
        // bob is refused with 403 and a message about creating projects.
        Reply refused = TestHost.call("POST", REST + "/folio/create/sample", "bob",
                "{\"name\":\"Bob sample\",\"key\":\"BOBSMP\",\"leaderUserKey\":\"bob\"}");
        assertEquals(403, refused.status);
        assertTrue(refused.body, refused.body.contains("You are not allowed to create projects."));

        // admin may create projects, but DEMO is already taken, so the reply is 400 and names the
        // project that uses the key.
        Reply taken = TestHost.call("POST", REST + "/folio/create/sample", "admin",
                "{\"name\":\"Demo again\",\"key\":\"DEMO\",\"leaderUserKey\":\"admin\"}");
        assertEquals(400, taken.status);
        assertTrue(taken.body, taken.body.contains("Project 'DEMO' uses this project key."));
    }

    /**
     * The query is appended verbatim, so it must be empty or start with "?"; the result is the
     * size of the "expenses" array inside "success".
     */
    private static int expenses(long folioId, String query) throws Exception
    {
        return TestHost.call("GET", REST + "/api/folio/" + folioId + "/expenditures" + query, "admin", null).json()
                .getAsJsonObject().getAsJsonObject("success").getAsJsonArray("expenses").size();
    }
}
