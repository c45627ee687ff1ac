/*
 * Checks actual costs built from worklogs plus actual expenses. A folio over DEMO is dated
 * relative to today, so the seeded worklogs fall inside it on any run day. bob joins the team at a
 * wage of 100, and an actual taxi expense of 42 is added. The test then checks the folio totals
 * and bob's cost breakdown, and that adding bob twice is refused.
 */
package com.pridedor.folio.web.rest.folio.cost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import jirahost.TestHost;
import jirahost.TestHost.Reply;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Test;

public class ActualCostsJobTest
{
    private static final String REST = "/rest/folio/1.0";

    /**
     * The folio runs from 70 to 35 days ago over project DEMO, where bob logged 4 + 3 + 3 + 2 hours (seed worklogs
     * 60, 55, 50 and 45 days ago); his actual cost is those 12 hours at his wage.
     */
    @Test
    public void costsTeamMembersFromTheirWorklogsAndAddsActualExpenses() throws Exception
    {
        long folio = ok(call("POST", "/folio/create", "{\"name\":\"Actual costs " + System.nanoTime()
                + "\",\"startDate\":\"" + day(-70) + "\",\"endDate\":\"" + day(-35) + "\",\"currencyCode\":\"USD\","
                + "\"projectKeys\":[\"DEMO\"],\"isSynchedWithJIRA\":true}")).get("id").getAsLong();
        // The same body is posted twice: once to add bob, and again at the end to trigger the
        // refusal for a member already on the team.
        String bob = "{\"category\":{\"name\":\"OPEX\"},\"teamRoleId\":2,\"member\":{\"userKey\":\"bob\","
                + "\"displayName\":\"Bob Builder\"},\"isApplyingUserRates\":false,\"wages\":[{\"startDate\":\""
                + day(-70) + "\",\"wage\":100}],\"allocations\":[{\"startDate\":\"" + day(-70) + "\",\"endDate\":\""
                + day(-35) + "\",\"weight\":100}]}";
        JsonObject member = ok(call("POST", "/actual/" + folio + "/position", bob)).getAsJsonObject("opexCategory")
                .getAsJsonArray("positionRoles").get(0).getAsJsonObject().getAsJsonArray("positions").get(0)
                .getAsJsonObject();
        assertEquals("Bob Builder", member.get("name").getAsString());
        // bob's effort equals the 12 logged hours.
        assertEquals(12.0, member.get("effort").getAsDouble(), 0.001);
        ok(call("POST", "/actual/" + folio + "/expense", "{\"name\":\"Taxi\",\"category\":{\"name\":\"OPEX\"},"
                + "\"type\":\"Travel\",\"amount\":42,\"currencyCode\":\"USD\",\"recurrence\":{\"frequency\":"
                + "{\"name\":\"ONCE\"},\"startDate\":\"" + day(-40) + "\",\"occurrences\":1}}"));

        JsonObject actual = ok(call("GET", "/actual/" + folio, null));
        // 12 hours at a wage of 100 give 1200, and the 42 taxi brings the total to 1242.
        assertEquals(1242.0, actual.get("totalCost").getAsDouble(), 0.001);
        assertEquals(2, actual.get("expensesCount").getAsInt());
        // The id concatenates as its JSON text, a bare number.
        JsonObject costs = ok(call("GET", "/actual/" + folio + "/position/" + member.get("id") + "/costs", null));
        assertEquals(12.0, costs.get("totalEffort").getAsDouble(), 0.001);
        assertEquals(1200.0, costs.get("totalCost").getAsDouble(), 0.001);

        // Posting bob again answers 400 with a message naming him.
        Reply again = call("POST", "/actual/" + folio + "/position", bob);
        assertEquals(again.body, 400, again.status);
        assertTrue(again.body, again.body.contains("bob is already a member of the team."));
    }

    /**
     * Formats today plus the offset with pattern "d/MMM/yy" and English month names; negative
     * offsets give past days, so -35 is 35 days ago.
     */
    private static String day(int offset)
    {
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("d/MMM/yy", Locale.ENGLISH));
    }

    private static Reply call(String method, String path, String json) throws Exception
    {
        return TestHost.call(method, REST + path, "admin", json);
    }

    /**
     * Asserts 200, using the body as the message, and unwraps the "success" object.
     */
    private static JsonObject ok(Reply reply)
    {
        assertEquals(reply.body, 200, reply.status);
        return reply.json().getAsJsonObject().getAsJsonObject("success");
    }
}
