/*
 * Walks one plan through its approval life over the planning REST API and checks the mails each
 * step sends. Helpers prefix the API path, assert a 200 before parsing the JSON, and read sent
 * notifications from the host's notification manager. The mail count is taken first, so only mails
 * sent during this test are compared.
 */
package com.pridedor.jira.plan.core.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.pridedor.platform.api.notifications.EmailNotification;
import com.pridedor.platform.api.notifications.NotificationManager;
import jirahost.TestHost;
import jirahost.TestHost.Reply;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PlanApprovalJobTest
{
    private static final String PLANNING = "/rest/tempo-planning-api/1.0";

    /** Bob asks admin to approve his plan; each step of the approval mails the other side. */
    @Test
    public void aPlanIsSubmittedApprovedResetByAChangeAndWithdrawn() throws Exception
    {
        int sent = mails().size();
        // The JSON stops after "secondsPerDay": so each use appends its own value and closing
        // brace; the change below also adds a planApproval object.
        String plan = "{\"assignee\":{\"key\":\"bob\",\"type\":\"user\"},\"planItem\":{\"id\":10104,\"type\":\"ISSUE\"},"
                + "\"scope\":{\"id\":10000,\"type\":\"project\"},\"start\":\"2030-09-02\",\"end\":\"2030-09-05\",\"secondsPerDay\":";
        int id = ok(call("POST", "/allocation", "bob", plan + "7200}")).get("id").getAsInt();

        // Status code 1 submits the plan to reviewer admin; reading the plan back shows the action
        // as SUBMITTED.
        assertEquals(200, call("POST", "/plan-approval/" + id, "bob", "{\"reviewerKey\":\"admin\",\"statusCode\":1}").status);
        JsonObject approval = ok(call("GET", "/allocation/" + id, "bob", null)).getAsJsonObject("planApproval");
        assertEquals("admin", approval.getAsJsonObject("reviewer").get("key").getAsString());
        assertEquals("SUBMITTED", approval.getAsJsonObject("latestAction").get("key").getAsString());
        // Matching "id":<id> with the comma keeps an id like 12 from matching 123.
        assertTrue(call("POST", "/plan-approval/plans-for-review", "admin", "{\"statusCode\":[1]}").body.contains("\"id\":" + id + ","));

        approval = ok(call("PUT", "/plan-approval/" + id, "admin", "{\"reviewerKey\":\"admin\",\"statusCode\":3}"));
        assertEquals(3, approval.get("statusCode").getAsInt());
        assertEquals("Approved", approval.getAsJsonObject("latestAction").get("message").getAsString());

        // Bob lowers secondsPerDay from 7200 to 3600 and sends status 3 unchanged, yet the reply
        // shows status 1 reset by the system: editing an approved plan reopens its review.
        approval = ok(call("PUT", "/allocation/" + id, "bob", plan + "3600,\"planApproval\":{\"reviewer\":{\"key\":\"admin\"},\"statusCode\":3}}"))
                .getAsJsonObject("planApproval");
        assertEquals(1, approval.get("statusCode").getAsInt());
        assertEquals("STATUS_RESET_BY_SYSTEM", approval.getAsJsonObject("latestAction").get("key").getAsString());

        // Adding 100000 to the id is expected to hit no plan, giving 404 with the not-found
        // message.
        Reply unknown = call("PUT", "/plan-approval/" + (id + 100000), "admin", "{\"reviewerKey\":\"admin\",\"statusCode\":3}");
        assertEquals(404, unknown.status);
        assertTrue(unknown.body, unknown.body.contains("The plan was not found."));
        assertEquals(200, call("DELETE", "/plan-approval/" + id, "bob", null).status);
        // Withdrawing removes the planApproval member from the plan entirely.
        assertTrue(!ok(call("GET", "/allocation/" + id, "bob", null)).has("planApproval"));

        List<EmailNotification> mails = mails();
        List<String> news = new ArrayList<String>();
        // Only mails after the count taken at the start are listed, each as recipient address and
        // subject.
        for (EmailNotification mail : mails.subList(sent, mails.size()))
        {
            news.add(mail.getRecipient().getEmail() + ": " + mail.getSubject());
        }
        // Four mails in step order: the reviewer gets the request, the change and the withdrawal;
        // the plan's assignee gets the approval.
        assertEquals("[admin@example.com: Plan approval requested: DEMO-5 - Set up CI pipeline, "
                + "bob@example.com: Plan approved: DEMO-5 - Set up CI pipeline, "
                + "admin@example.com: Plan changed: DEMO-5 - Set up CI pipeline, "
                + "admin@example.com: Approval request deleted: DEMO-5 - Set up CI pipeline]", news.toString());
    }

    private static List<EmailNotification> mails() throws Exception
    {
        return TestHost.get().hostContext().getBean(NotificationManager.class).getSentNotifications();
    }

    private static Reply call(String method, String path, String user, String json) throws Exception
    {
        return TestHost.call(method, PLANNING + path, user, json);
    }

    private static JsonObject ok(Reply reply)
    {
        // The reply body is the assertion message, so a failure shows what the server said.
        assertEquals(reply.body, 200, reply.status);
        return reply.json().getAsJsonObject();
    }
}
