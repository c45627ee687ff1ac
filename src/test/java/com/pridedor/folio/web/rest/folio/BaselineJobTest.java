/*
 * Checks budget baselines through the folio REST API. A baseline snapshots the planned expenses,
 * so its total stays fixed while the budget grows. The test creates a folio and adds one expense,
 * takes a baseline, and is refused a second baseline while nothing has changed. It then adds an
 * expense, takes another baseline, and compares both totals. It also checks that the non-admin
 * user is refused an edit the admin may make, deletes the second baseline, and lists what remains.
 * The static success helper unwraps replies, and the local call helper adds the REST root.
 */
package com.pridedor.folio.web.rest.folio;

import static jirahost.TestHost.success;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import jirahost.TestHost;
import jirahost.TestHost.Reply;

import org.junit.Test;

public class BaselineJobTest
{
    private static final String REST = "/rest/folio/1.0";

    @Test
    public void baselinesFreezeThePlannedCosts() throws Exception
    {
        // A saved filter scopes this folio instead of project keys; the nanoTime suffix keeps its
        // name unique.
        long folio = success(call("POST", "/folio/create", "admin", "{\"name\":\"Baseline job " + System.nanoTime() + "\",\"startDate\":"
                + "\"01/Jan/24\",\"endDate\":\"31/Dec/24\",\"currencyCode\":\"USD\",\"savedFilterId\":10000}")).get("id").getAsLong();
        expense(folio, "Laptops", 3000);
        // Posting to the budget path makes a BUDGET baseline, and the approver is given by user
        // key.
        JsonObject first = success(call("POST", "/baseline/" + folio + "/budget", "admin",
                "{\"name\":\"Kick-off\",\"description\":\"Signed\",\"approvedBy\":{\"userKey\":\"carol\"}}"));
        assertEquals("BUDGET", first.get("type").getAsString());
        assertEquals("carol", first.getAsJsonObject("approvedBy").get("userKey").getAsString());

        // Nothing changed since the last baseline: no second one.
        Reply unchanged = call("POST", "/baseline/" + folio + "/budget", "admin", "{\"name\":\"Again\",\"approvedBy\":{\"userKey\":\"carol\"}}");
        // The refusal names the latest baseline ("Kick-off"), which the next line checks.
        assertEquals(400, unchanged.status);
        assertTrue(unchanged.body, unchanged.body.contains("Nothing has changed since the baseline Kick-off"));

        // Adding an expense changes the budget, so the next baseline is accepted.
        expense(folio, "Licences", 500);
        long second = success(call("POST", "/baseline/" + folio + "/budget", "admin",
                "{\"name\":\"Licences added\",\"approvedBy\":{\"userKey\":\"carol\"}}")).get("id").getAsLong();
        long firstId = first.get("id").getAsLong();
        // The first baseline keeps 3000 after the second expense; the second holds 3000 + 500 =
        // 3500.
        assertEquals(3000.0, success(call("GET", "/budget/" + folio + "/baseline/" + firstId, "admin", null)).get("totalCost").getAsDouble(), 0.001);
        assertEquals(3500.0, success(call("GET", "/budget/" + folio + "/baseline/" + second, "admin", null)).get("totalCost").getAsDouble(), 0.001);

        // The non-admin user gets 403, so the admin's rename below is the only change applied.
        assertEquals(403, call("PUT", "/baseline/" + firstId, "bob", "{\"name\":\"Mine\",\"approvedBy\":{\"userKey\":\"bob\"}}").status);
        success(call("PUT", "/baseline/" + firstId, "admin", "{\"name\":\"Kick-off (v1)\",\"approvedBy\":{\"userKey\":\"bob\"}}"));
        assertEquals(200, call("DELETE", "/baseline/" + second, "admin", null).status);
        // The list reply is read directly, without the success helper, so its status is not
        // asserted here.
        JsonArray baselines = call("GET", "/baseline/" + folio + "/budget", "admin", null).json().getAsJsonObject().getAsJsonArray("success");
        assertEquals(1, baselines.size());
        assertEquals("Kick-off (v1)", baselines.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("bob", baselines.get(0).getAsJsonObject().getAsJsonObject("approvedBy").get("userKey").getAsString());
    }

    private static void expense(long folio, String name, int amount) throws Exception
    {
        // Each expense is a one-off CAPEX hardware cost on 15 Mar 24, inside the folio's period.
        success(call("POST", "/budget/" + folio + "/expense", "admin", "{\"name\":\"" + name + "\",\"type\":\"Hardware\",\"category\":"
                + "{\"name\":\"CAPEX\"},\"amount\":" + amount + ",\"currencyCode\":\"USD\",\"recurrence\":{\"frequency\":{\"name\":\"ONCE\"},"
                + "\"startDate\":\"15/Mar/24\"}}"));
    }

    private static Reply call(String method, String path, String user, String json) throws Exception
    {
        return TestHost.call(method, REST + path, user, json);
    }
}
