/*
 * Drives the iteration custom field and the plug-in's issue activity sources end to end: tests
 * create plans through the planning REST API, set or clear the field through its REST calls, and
 * then read the outcome straight from Jira's beans in the host's Spring context. plan() is the
 * shared setup and returns the new plan's id. Every test deletes the plans it made, so later tests
 * see the same field values.
 */
package com.pridedor.jira.plan.core.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.pridedor.core.activity.api.IssueActivity;
import com.pridedor.core.activity.api.IssueActivitySource;
import com.pridedor.core.activity.api.IssueActivitySourceRegistry;
import jirahost.TestHost;
import jirahost.TestHost.Reply;
import jirahost.users.UserDirectory;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.springframework.context.ApplicationContext;

/** The Iteration custom field type (key com.greffon.folio:tp.iteration.customfield) and the plan and expense activity sources. */
public class IterationFieldJobTest
{
    private static final String PLANNING = "/rest/tempo-planning-api/1.0";

    /**
     * Issues put in a team's iteration (a team plan on their project) hold the plan's id, their sub-tasks show it too, until
     * they go back to the backlog or the plan is deleted.
     */
    @Test
    public void issuesJoinAnIterationAndLeaveItWithThePlan() throws Exception
    {
        int iteration = plan("{\"key\":\"1\",\"type\":\"team\"}", "{\"id\":10000,\"type\":\"PROJECT\"}");
        assertEquals(200, TestHost.call("PUT", PLANNING + "/customfield/iteration/" + iteration + "?issueKeys=DEMO-3&issueKeys=DEMO-7",
                "admin", null).status);
        assertEquals(String.valueOf(iteration), iteration("DEMO-3"));
        // DEMO-6 was never named in the PUT; it gets the id as a sub-task.
        assertEquals(String.valueOf(iteration), iteration("DEMO-6"));
        assertEquals(String.valueOf(iteration), iteration("DEMO-7"));

        // Clearing takes no plan id, only issueKeys; removing DEMO-7 leaves DEMO-3 in the
        // iteration.
        assertEquals(200, TestHost.call("DELETE", PLANNING + "/customfield/iteration/?issueKeys=DEMO-7", "admin", null).status);
        assertNull(iteration("DEMO-7"));
        assertEquals(String.valueOf(iteration), iteration("DEMO-3"));

        // Deleting the plan answers 204, not 200, and clears the field on the issues still in it,
        // the sub-task included.
        assertEquals(204, TestHost.call("DELETE", PLANNING + "/allocation/" + iteration, "admin", null).status);
        assertNull(iteration("DEMO-3"));
        assertNull(iteration("DEMO-6"));
    }

    @Test
    public void anUnknownIterationOrIssueIsRefused() throws Exception
    {
        // The check expects no plan with id 999999 to exist; the refusal is a 400 whose body names
        // the allocation field.
        Reply unknownPlan = TestHost.call("PUT", PLANNING + "/customfield/iteration/999999?issueKeys=DEMO-6", "admin", null);
        assertEquals(400, unknownPlan.status);
        assertTrue(unknownPlan.body, unknownPlan.body.contains("\"allocation\""));
        int iteration = plan("{\"key\":\"1\",\"type\":\"team\"}", "{\"id\":10000,\"type\":\"PROJECT\"}");
        // An unknown issue key, unlike an unknown plan, answers 500 with the error under "Issue";
        // the plan is then deleted as cleanup without checking the status.
        Reply unknownIssue = TestHost.call("PUT", PLANNING + "/customfield/iteration/" + iteration + "?issueKeys=NOPE-1", "admin", null);
        assertEquals(500, unknownIssue.status);
        assertTrue(unknownIssue.body, unknownIssue.body.contains("\"Issue\""));
        TestHost.call("DELETE", PLANNING + "/allocation/" + iteration, "admin", null);
    }

    /** The core add-on shows an issue's plans and expenses through the sources the plug-in registers; expenses only to those who may see them. */
    @Test
    public void thePlanAndExpenseActivitySourcesListAnIssuesPlansAndExpenses() throws Exception
    {
        // A plan for user bob on issue 10102 feeds the plan source; the expected line ends in
        // 3600, the secondsPerDay that plan() sends.
        int plan = plan("{\"key\":\"bob\",\"type\":\"user\"}", "{\"id\":10102,\"type\":\"ISSUE\"}");
        assertTrue(activities("bob", "plan", 10102).toString(), activities("bob", "plan", 10102).contains("plan " + plan + " bob 3600"));
        // DEMO-3 has bob's train ticket and admin's licence; only the project's administrators see all of its worklogs
        assertEquals("[expense 1 bob 180.0]", activities("bob", "expense", 10102).toString());
        // Run as admin, the same source returns both expenses, expense 1 before expense 2.
        assertEquals("[expense 1 bob 180.0, expense 2 admin 450.0]", activities("admin", "expense", 10102).toString());
        TestHost.call("DELETE", PLANNING + "/allocation/" + plan, "admin", null);
    }

    /**
     * Creates a plan as admin at 3600 seconds a day, commitment 50, team scope 1, from a Monday to
     * the Friday after it. The Monday is that of the week two weeks from today, so it is 8 to 14
     * days ahead: from a Wednesday, +14 days is a Wednesday and with(MONDAY) steps back 2, giving
     * 12; from a Sunday it steps back 6, giving 8.
     */
    private static int plan(String assignee, String planItem) throws Exception
    {
        LocalDate monday = LocalDate.now().plusWeeks(2).with(DayOfWeek.MONDAY);
        Reply plan = TestHost.call("POST", PLANNING + "/allocation", "admin", "{\"assignee\":" + assignee + ",\"planItem\":" + planItem
                + ",\"scope\":{\"id\":1,\"type\":\"team\"},\"secondsPerDay\":3600,\"commitment\":50,\"start\":\"" + monday
                + "\",\"end\":\"" + monday.plusDays(4) + "\"}");
        // The body is the failure message, so a refused plan shows the server's reason.
        assertEquals(plan.body, 200, plan.status);
        return plan.json().getAsJsonObject().get("id").getAsInt();
    }

    /** The issue's Iteration value as Jira holds it. */
    private static Object iteration(String issueKey) throws Exception
    {
        ApplicationContext host = TestHost.get().hostContext();
        CustomField field = null;
        // Keeps the last custom field whose type key is the iteration type; if none matches, field
        // stays null.
        for (CustomField each : host.getBean(CustomFieldManager.class).getCustomFieldObjects())
        {
            field = "com.greffon.folio:tp.iteration.customfield".equals(each.getCustomFieldType().getKey()) ? each : field;
        }
        return host.getBean(IssueManager.class).getIssueObject(issueKey).getCustomFieldValue(field);
    }

    /** The issue's activities of one source type as the user sees them: type, id, assignee, value. */
    private static List<String> activities(String user, String type, int issueId) throws Exception
    {
        ApplicationContext host = TestHost.get().hostContext();
        JiraAuthenticationContext authentication = host.getBean(JiraAuthenticationContext.class);
        // The sources answer per logged-in user, so the requested user is set on Jira's
        // authentication context before asking them.
        authentication.setLoggedInUser(host.getBean(UserDirectory.class).userByName(user));
        try
        {
            List<String> activities = new ArrayList<>();
            for (IssueActivitySource source : host.getBean(IssueActivitySourceRegistry.class).getSources())
            {
                // Each active source of the asked type adds its activities, in registry order.
                if (source.getSourceType().equals(type) && source.isActive())
                {
                    for (IssueActivity activity : source.getActivities(issueId))
                    {
                        // Each line is "type id assignee value", for example "expense 1 bob
                        // 180.0".
                        activities.add(activity.getType() + " " + activity.getId() + " " + activity.getAssigneeKey() + " " + activity.getValue());
                    }
                }
            }
            return activities;
        }
        finally
        {
            // Clears the logged-in user even when a source throws, so later code does not run as
            // that user.
            authentication.setLoggedInUser(null);
        }
    }
}
