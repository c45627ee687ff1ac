/*
 * Drives the folio REST API for overtime rules and position allocations as real HTTP calls through
 * the test host. Two helpers wrap every request: one prefixes the REST root, and the other asserts
 * status 200 and unwraps the "success" member. Most calls therefore check the status and extract
 * the result in one step. The rules test creates a rule, finds it by name in the reply, reads it
 * back through the public list, and deletes it. The allocations test builds a folio and a position
 * with one allocation, then adds, moves and deletes allocations, reading them back each time as
 * one compact string.
 */
package com.pridedor.folio.web.rest.api.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import jirahost.TestHost;
import jirahost.TestHost.Reply;

import org.junit.Test;

public class OvertimeRulesAndAllocationsApiJobTest
{
    private static final String REST = "/rest/folio/1.0";

    @Test
    public void overtimeRulesAreListedUntilDeleted() throws Exception
    {
        // The nanoTime suffix keeps the rule name unique, so the name match below finds only this
        // rule.
        String name = "Weekly overtime " + System.nanoTime();
        // Stays -1 if no returned rule has the name; rule(-1) would then return null and the name
        // assertion would fail.
        long id = -1;
        for (JsonElement rule : ok(call("POST", "/global/overtime", "admin", "{\"name\":\"" + name
                + "\",\"regularHours\":40,\"coefficient\":1.5,\"frequency\":{\"name\":\"WEEKLY\"}}")).getAsJsonObject().getAsJsonArray("rules"))
        {
            // The create reply lists every rule, so the loop keeps the id of the rule whose name
            // matches.
            id = rule.getAsJsonObject().get("name").getAsString().equals(name) ? rule.getAsJsonObject().get("id").getAsLong() : id;
        }
        // Read back through the public list as the non-admin user rather than from the create
        // reply.
        JsonObject listed = rule(id);
        assertEquals(name, listed.get("name").getAsString());
        assertEquals("WEEKLY", listed.get("frequency").getAsString());
        assertEquals(40.0, listed.get("regularHours").getAsDouble(), 0.001);
        assertEquals(1.5, listed.get("coefficient").getAsDouble(), 0.001);

        ok(call("DELETE", "/global/overtime/" + id, "admin", null));
        // rule returns null once the id is no longer listed.
        assertEquals(null, rule(id));
    }

    /** Allocations added, moved and deleted through the API trim their neighbours; a position keeps its last one. */
    @Test
    public void allocationsAreUpdatedAndDeletedThroughTheApi() throws Exception
    {
        // Here "success" is the bare new folio id, read with getAsLong.
        long folioId = ok(call("POST", "/api/folio", "admin", "{\"name\":\"Allocations " + System.nanoTime() + "\",\"owner\":\"admin\","
                + "\"startDate\":\"2025-01-01\",\"endDate\":\"2025-12-31\",\"savedFilterId\":10000,\"currencyCode\":\"USD\"}")).getAsLong();
        // The position starts with one allocation at 100 percent from 1 Jan to 30 Jun.
        long positionId = ok(call("POST", "/api/position", "admin", "{\"kind\":\".TeamMember\",\"folioId\":" + folioId
                + ",\"member\":\"carol\",\"title\":\"Analyst\",\"rates\":[{\"startDate\":\"2025-01-01\",\"rate\":50}],"
                + "\"allocations\":[{\"startDate\":\"2025-01-01\",\"endDate\":\"2025-06-30\",\"percentage\":100}]}")).getAsLong();
        // The new allocation overlaps from 1 Jun, so the first is cut to end 31 May, the day
        // before, as the next line checks.
        ok(call("POST", "/api/position/" + positionId + "/allocation", "admin",
                "{\"startDate\":\"2025-06-01\",\"endDate\":\"2025-12-31\",\"percentage\":50}"));
        assertEquals("2025-01-01..2025-05-31 100|2025-06-01..2025-12-31 50", allocations(positionId));
        // Ids come in listed order: ids[0] is the Jan allocation and ids[1] the later one.
        String[] ids = ids(positionId);

        // Moving the second start back to 1 May trims the first again, this time to 30 Apr.
        assertTrue(ok(call("PUT", "/api/allocation/" + ids[1], "admin",
                "{\"startDate\":\"2025-05-01\",\"endDate\":\"2025-11-30\",\"percentage\":75}")).getAsBoolean());
        assertEquals("2025-01-01..2025-04-30 100|2025-05-01..2025-11-30 75", allocations(positionId));
        // An end date before the start date is refused with 400, and the stored allocations are
        // left as they were.
        Reply backwards = call("PUT", "/api/allocation/" + ids[1], "admin", "{\"startDate\":\"2025-05-01\",\"endDate\":\"2025-04-01\"}");
        assertEquals(400, backwards.status);
        assertTrue(backwards.body, backwards.body.contains("The start date must be before the end date."));

        // Deleting the first allocation leaves only the second, with no gap filled.
        assertTrue(ok(call("DELETE", "/api/allocation/" + ids[0], "admin", null)).getAsBoolean());
        assertEquals("2025-05-01..2025-11-30 75", allocations(positionId));
        // Deleting the last remaining allocation is refused, and the next lines check the message
        // and that it is still there.
        Reply last = call("DELETE", "/api/allocation/" + ids[1], "admin", null);
        assertEquals(400, last.status);
        assertTrue(last.body, last.body.contains("A position must keep at least one allocation."));
        assertEquals("2025-05-01..2025-11-30 75", allocations(positionId));
    }

    private static JsonObject rule(long id) throws Exception
    {
        // Scans the public rule list for the id and returns null when none matches.
        for (JsonElement rule : ok(call("GET", "/api/overtimeRules", "bob", null)).getAsJsonArray())
        {
            if (rule.getAsJsonObject().get("id").getAsLong() == id)
            {
                return rule.getAsJsonObject();
            }
        }
        return null;
    }

    /** The position's allocations as "start..end percentage", joined by "|". */
    private static String allocations(long positionId) throws Exception
    {
        StringBuilder text = new StringBuilder();
        // Each allocation's percentage is read as a BigDecimal and truncated by intValue, so 100.0
        // prints as 100.
        for (JsonElement each : ok(call("GET", "/api/position/" + positionId, "admin", null)).getAsJsonObject().getAsJsonArray("allocations"))
        {
            JsonObject allocation = each.getAsJsonObject();
            // The separator goes only before the second and later entries, so one allocation gives
            // no "|".
            text.append(text.length() == 0 ? "" : "|").append(allocation.get("startDate").getAsString()).append("..")
                    .append(allocation.get("endDate").getAsString()).append(' ').append(allocation.get("percentage").getAsBigDecimal().intValue());
        }
        return text.toString();
    }

    private static String[] ids(long positionId) throws Exception
    {
        // Sized for the two allocations the test creates; a third would overrun the array, and a
        // single one would leave ids[1] null.
        String[] ids = new String[2];
        int i = 0;
        for (JsonElement each : ok(call("GET", "/api/position/" + positionId, "admin", null)).getAsJsonObject().getAsJsonArray("allocations"))
        {
            ids[i++] = each.getAsJsonObject().get("id").getAsString();
        }
        return ids;
    }

    private static Reply call(String method, String path, String user, String json) throws Exception
    {
        return TestHost.call(method, REST + path, user, json);
    }

    private static JsonElement ok(Reply reply)
    {
        // The body is the failure message, so a refused call shows the server's error.
        assertEquals(reply.body, 200, reply.status);
        // The "success" member may be an object, an array or a primitive, depending on the call.
        return reply.json().getAsJsonObject().get("success");
    }
}
