/*
 * Checks the host's listeners end to end: each test changes Jira or Tempo state, either over REST
 * through TestHost.call or through host beans taken from the host's Spring context, then reads
 * folio and planning REST resources to see the listener's effect. The private helpers build the
 * fixtures: a folio over a project, a team member synced with worklogs, and a one-week plan on an
 * issue. Other helpers read back the figures the tests compare: worked hours, CAPEX and OPEX
 * effort, and user index entries. Tests that change shared host state put it back in finally
 * blocks, so later tests start from the same data.
 */
package com.pridedor.folio.listeners;

import static jirahost.TestHost.successValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.user.ApplicationUser;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridedor.accounts.account.api.DefaultAccountService;
import com.pridedor.team.api.TeamService;
import jirahost.TestHost;
import jirahost.TestHost.Reply;
import jirahost.users.UserDirectory;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.springframework.context.ApplicationContext;

/** The plug-in's listeners, fired by the host when Jira's issues, users and groups or Tempo's teams change. */
public class EventListenersJobTest
{
    /**
     * Base path of the folio plug-in's REST resources.
     */
    private static final String FOLIO = "/rest/folio/1.0";
    /**
     * Base path of the planning API, used for plans and the user index.
     */
    private static final String PLANNING = "/rest/tempo-planning-api/1.0";

    /** Worklog events refresh a folio's worked hours; deleting an issue also drops its folio plans (not its team plans). */
    @Test
    public void issueEventsRefreshWorkedHoursAndDropTheIssuesFolioPlans() throws Exception
    {
        LocalDate today = LocalDate.now();
        long folioId = folio("DEMO");
        long positionId = member(folioId, "bob");
        // A baseline rather than zero, so the assertions below hold whatever worked hours the
        // folio's project already has.
        double hours = workedHours(positionId);

        Reply issue = TestHost.call("POST", "/rest/api/2/issue", "bob",
                "{\"fields\":{\"project\":{\"id\":\"10000\"},\"issuetype\":{\"id\":\"3\"},\"summary\":\"Listened to\"}}");
        // The response body is the failure message, so a failed create shows why.
        assertEquals(issue.body, 201, issue.status);
        long issueId = issue.json().getAsJsonObject().get("id").getAsLong();
        // Two plans on the same issue, one scoped to the folio and one to a team, so the test can
        // tell that deleting the issue drops only the folio-scoped plan.
        int folioPlan = plan("bob", "user", issueId, "folio", folioId);
        int teamPlan = plan("bob", "user", issueId, "team", 1);

        // Started three days ago, inside both the folio's dates and the member's allocation, so
        // all 5 hours count towards the position.
        Reply worklog = TestHost.call("POST", "/rest/api/2/issue/" + issueId + "/worklog", "bob",
                "{\"timeSpent\":\"5h\",\"started\":\"" + today.minusDays(3) + "T10:00:00.000+0000\"}");
        assertEquals(worklog.body, 201, worklog.status);
        assertEquals(hours + 5, workedHours(positionId), 0.001);

        ApplicationContext host = TestHost.get().hostContext();
        // The issue is deleted through the host's IssueService as admin; delete takes the result
        // of validateDelete, and an empty error list means it went through.
        IssueService issues = host.getBean(IssueService.class);
        ApplicationUser admin = host.getBean(UserDirectory.class).userByName("admin");
        assertTrue(issues.delete(admin, issues.validateDelete(admin, issueId)).getErrorMessages().isEmpty());
        // Back to the baseline, since the worklog went with the issue.
        assertEquals(hours, workedHours(positionId), 0.001);
        assertEquals(404, TestHost.call("GET", PLANNING + "/allocation/" + folioPlan, "admin", null).status);
        assertEquals(200, TestHost.call("GET", PLANNING + "/allocation/" + teamPlan, "admin", null).status);
        // The team-scoped plan survives the deletion, so it is removed here to leave no data
        // behind.
        TestHost.call("DELETE", PLANNING + "/allocation/" + teamPlan, "admin", null);
    }

    /** An account moved to another category moves its issues' worked hours between CAPEX and OPEX in a folio synced with accounts. */
    @Test
    public void accountCategoryChangedEventMovesHoursBetweenCapexAndOpex() throws Exception
    {
        long folioId = folio("DEMO");
        // The CAPEX and OPEX split follows account categories only once the folio is synced with
        // accounts.
        successValue(TestHost.call("PUT", FOLIO + "/config/update/isSynchedWithAccounts", "admin",
                "{\"id\":" + folioId + ",\"isSynchedWithAccounts\":true}"));
        member(folioId, "bob");
        double[] before = capexAndOpex(folioId);
        // There must be CAPEX hours beforehand, or moving them to OPEX would show nothing.
        assertTrue(before[0] > 0);
        DefaultAccountService accounts = TestHost.get().hostContext().getBean(DefaultAccountService.class);
        // PORTAL (the DEMO issues' account) goes from Development (Capitalized) to Support (Billable)
        assertTrue(accounts.updateCategory(1, 2).isValid());
        // The finally block puts the category back even when an assertion fails, so other tests
        // keep the original account setup.
        try
        {
            double[] after = capexAndOpex(folioId);
            assertEquals(0, after[0], 0.001);
            // Every hour moved: CAPEX drops to zero and OPEX now holds the former total of both.
            assertEquals(before[0] + before[1], after[1], 0.001);
        }
        finally
        {
            accounts.updateCategory(1, 1);
        }
        // Restoring the category brings the CAPEX hours back to where they started.
        assertEquals(before[0], capexAndOpex(folioId)[0], 0.001);
    }

    /** Users created, joining a team's group, renamed, deactivated and reactivated in Jira show so in the user index. */
    @Test
    public void userAndGroupEventsKeepTheUserIndex() throws Exception
    {
        // Rebuilds the user index first, so the test starts from a known index state.
        assertEquals(200, TestHost.call("POST", PLANNING + "/indexing/users", "admin", null).status);
        UserDirectory users = TestHost.get().hostContext().getBean(UserDirectory.class);
        // The nanoTime suffix keeps the user name unique between runs.
        String name = "listened" + System.nanoTime();
        ApplicationUser user = users.createUser(name, name, name + "@example.com", "Listened To");
        try
        {
            // A new user outside any team's group does not show in the index.
            assertEquals("[]", indexed(name).toString());
            users.addMember(user, "developers");
            // Entries read as the display name followed by the JSON array of role names; joining
            // the developers group brings the Developer role.
            assertEquals("[Listened To [\"Developer\"]]", indexed(name).toString());
            user = users.updateUser(user, "Renamed", name + "@example.com", true);
            assertEquals("[Renamed [\"Developer\"]]", indexed(name).toString());
            // Deactivating the user takes them out of the index, and reactivating below brings
            // them back under the new name.
            user = users.updateUser(user, "Renamed", name + "@example.com", false);
            assertEquals("[]", indexed(name).toString());
            user = users.updateUser(user, "Back", name + "@example.com", true);
            assertEquals("[Back [\"Developer\"]]", indexed(name).toString());
        }
        finally
        {
            // Removes the user and rebuilds the index, whether or not the assertions passed.
            users.removeUser(user);
            TestHost.call("POST", PLANNING + "/indexing/users", "admin", null);
        }
    }

    /** A team deleted in Tempo Teams takes its team plans with it; its members' plans lose the team scope. */
    @Test
    public void teamDeletedEventDropsTheTeamsPlansAndUnscopesTheOthers() throws Exception
    {
        // Both plans are on issue 10100 and scoped to team 40: one assigned to admin, one assigned
        // to the team itself.
        int memberPlan = plan("admin", "user", 10100, "team", 40);
        int teamPlan = plan("40", "team", 10100, "team", 40);
        TeamService teams = TestHost.get().hostContext().getBean(TeamService.class);
        // The team is deleted through the host's TeamService bean, and its result must be true.
        assertTrue(teams.deleteTeam(teams.getTeam(40).get()).get());

        assertEquals(404, TestHost.call("GET", PLANNING + "/allocation/" + teamPlan, "admin", null).status);
        JsonObject scope = TestHost.call("GET", PLANNING + "/allocation/" + memberPlan, "admin", null).json()
                .getAsJsonObject().getAsJsonObject("scope");
        // The member's plan stays but its scope becomes type none, with the id set to 10100, the
        // plan item's issue id.
        assertEquals("none", scope.get("type").getAsString());
        assertEquals(10100, scope.get("id").getAsLong());
    }

    private static long folio(String projectKey) throws Exception
    {
        LocalDate today = LocalDate.now();
        // An English month pattern such as 05/Mar/24, so the folio dates parse the same whatever
        // the machine's default locale.
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd/MMM/yy", Locale.ENGLISH);
        // A unique name per call, and dates from two years back to one year ahead, so recent
        // worklogs and next week's plans fall inside the folio.
        return successValue(TestHost.call("POST", FOLIO + "/folio/create", "admin", "{\"name\":\"Listened " + System.nanoTime()
                + "\",\"startDate\":\"" + day.format(today.minusYears(2)) + "\",\"endDate\":\"" + day.format(today.plusYears(1))
                + "\",\"projectKeys\":[\"" + projectKey + "\"]}")).getAsJsonObject().get("id").getAsLong();
    }

    /** A team member synced with Jira's worklogs over the whole folio. */
    private static long member(long folioId, String user) throws Exception
    {
        LocalDate today = LocalDate.now();
        // The rate and the 100 percent allocation span the same dates as the folio, so every
        // worklog inside the folio counts for this member.
        return successValue(TestHost.call("POST", FOLIO + "/api/position", "admin", "{\"kind\":\".TeamMember\",\"folioId\":"
                + folioId + ",\"member\":\"" + user + "\",\"synchedWithJIRA\":true,\"rates\":[{\"rate\":80,\"startDate\":\""
                + today.minusYears(2) + "\"}],\"allocations\":[{\"startDate\":\"" + today.minusYears(2) + "\",\"endDate\":\""
                + today.plusYears(1) + "\",\"percentage\":100}]}")).getAsLong();
    }

    /** The actual CAPEX and OPEX effort of the folio's team members. */
    private static double[] capexAndOpex(long folioId) throws Exception
    {
        JsonObject actual = successValue(TestHost.call("GET", FOLIO + "/actual/" + folioId, "admin", null)).getAsJsonObject();
        // Index 0 holds CAPEX and index 1 OPEX; a missing category or missing positionRoles counts
        // as zero through the empty JsonArray.
        double[] effort = new double[2];
        String[] categories = {"capexCategory", "opexCategory"};
        for (int i = 0; i < 2; i++)
        {
            JsonObject category = actual.getAsJsonObject(categories[i]);
            for (JsonElement role : category != null && category.has("positionRoles") ? category.getAsJsonArray("positionRoles")
                    : new JsonArray())
            {
                effort[i] += role.getAsJsonObject().get("totalEffort").getAsDouble();
            }
        }
        return effort;
    }

    private static int plan(String assignee, String assigneeType, long issueId, String scopeType, long scopeId) throws Exception
    {
        // Always the Monday of next week: on a Sunday, a week later is the next Sunday, and the
        // Monday of that ISO week is tomorrow.
        LocalDate monday = LocalDate.now().plusWeeks(1).with(java.time.DayOfWeek.MONDAY);
        // Runs Monday to Friday at 3600 seconds, one hour, a day with a commitment of 50.
        Reply plan = TestHost.call("POST", PLANNING + "/allocation", "admin", "{\"assignee\":{\"key\":\"" + assignee
                + "\",\"type\":\"" + assigneeType + "\"},\"planItem\":{\"id\":" + issueId + ",\"type\":\"ISSUE\"},\"scope\":{\"id\":"
                + scopeId + ",\"type\":\"" + scopeType + "\"},\"secondsPerDay\":3600,\"commitment\":50,\"start\":\"" + monday + "\",\"end\":\""
                + monday.plusDays(4) + "\"}");
        assertEquals(plan.body, 200, plan.status);
        return plan.json().getAsJsonObject().get("id").getAsInt();
    }

    private static double workedHours(long positionId) throws Exception
    {
        double hours = 0;
        // Adds up the effort of every entry in the position's workedHours array.
        for (JsonElement week : successValue(TestHost.call("GET", FOLIO + "/api/position/" + positionId, "admin", null))
                .getAsJsonObject().getAsJsonArray("workedHours"))
        {
            hours += week.getAsJsonObject().get("effort").getAsDouble();
        }
        return hours;
    }

    /** The user's display name and roles as the index shows them to admin (who browses the teams with the developers group). */
    private static List<String> indexed(String userName) throws Exception
    {
        List<String> users = new ArrayList<>();
        // Filters by user name with room for 50 results, read as admin, so the roles shown are
        // those admin may browse.
        for (JsonElement user : TestHost.call("GET", PLANNING + "/indexing/users?maxResults=50&userNames=" + userName, "admin", null)
                .json().getAsJsonObject().getAsJsonArray("values"))
        {
            users.add(user.getAsJsonObject().get("displayName").getAsString() + " " + user.getAsJsonObject().get("roleNames"));
        }
        return users;
    }
}
