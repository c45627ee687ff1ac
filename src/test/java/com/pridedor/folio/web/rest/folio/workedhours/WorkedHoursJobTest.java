/*
 * Integration tests for manual and synchronised worked hours and for billable hours on a folio,
 * all sent as admin. Each test creates a folio over DEMO spanning 70 to 35 days ago and adds bob
 * as a position, then drives the hours endpoints for that folio and position. Dates are day
 * offsets from today. Replies are unwrapped by ok, which checks for status 200, and are walked
 * with first. manual picks the one non-computed entry from a list.
 */
package com.pridedor.folio.web.rest.folio.workedhours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import jirahost.TestHost;
import jirahost.TestHost.Reply;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Test;

/**
 * Folios run from 70 to 35 days ago over project DEMO, where bob logged 4 + 3 + 3 + 2 hours (seed worklogs 60, 55,
 * 50 and 45 days ago).
 */
public class WorkedHoursJobTest
{
    /**
     * Base path prefixed to every endpoint path by call.
     */
    private static final String REST = "/rest/folio/1.0";

    @Test
    public void synchronisesWorklogsThenTakesManualHours() throws Exception
    {
        // withRevenue false gives a folio driven through the /actual endpoints; the billable test
        // passes true and uses /revenue.
        long folio = createFolio("Worked hours", false);
        // The reply nests the new position under opexCategory, positionRoles and positions; first
        // takes element 0 at each array.
        JsonObject bob = first(ok(call("POST", "/actual/" + folio + "/position", bob())), "opexCategory",
                "positionRoles", "positions");
        long position = bob.get("id").getAsLong();
        // Path shared by the synch, add, overlap and delete calls for this folio and position.
        String worked = "/hours/worked/" + folio + "/" + position;
        // Turning synch on pulls in bob's seed worklogs, 4 + 3 + 3 + 2 = 12 hours summed over
        // totalEffort.
        bob = first(ok(call("PUT", worked + "/synch", "{\"isSynchedWithJIRA\":true}")), "teamMemberRoles",
                "teamMembers");
        assertEquals(12.0, sum(bob.getAsJsonArray("workedHours")), 0.001);

        // Synch is switched off before a manual entry is added.
        bob = first(ok(call("PUT", worked + "/synch", "{\"isSynchedWithJIRA\":false}")), "teamMemberRoles",
                "teamMembers");
        assertFalse(bob.get("isSynchedWithJIRA").getAsBoolean());
        // Adds 6 hours from 50 to 48 days ago through the path keyed by user name rather than
        // position.
        bob = first(ok(call("POST", "/hours/worked/" + folio + "/for/bob", hours(-50, -48, 6))), "teamMemberRoles",
                "teamMembers");
        JsonObject manual = manual(bob.getAsJsonArray("workedHours"));
        assertEquals(6.0, manual.get("effort").getAsDouble(), 0.001);
        long id = manual.get("id").getAsLong();

        // Days -49 to -47 share days -49 and -48 with the entry for days -50 to -48, so the server
        // answers 400 and names the existing start day.
        Reply overlap = call("POST", worked, hours(-49, -47, 2));
        // The body is the failure message, so a wrong status shows the server's reply.
        assertEquals(overlap.body, 400, overlap.status);
        assertTrue(overlap.body, overlap.body.contains("This period overlaps the worked hours from " + day(-50)));

        // The dates are sent in ISO form from LocalDate.toString, while replies use d/MMM/yy. The
        // costs view then reports totalEffort as effort plus overtime, 5 + 1 = 6.
        done(call("PUT", "/api/workedHours/" + id, "{\"startDate\":\"" + LocalDate.now().plusDays(-50)
                + "\",\"endDate\":\"" + LocalDate.now().plusDays(-49) + "\",\"effort\":5,\"otEffort\":1}"));
        JsonObject costs = ok(call("GET", "/actual/" + folio + "/position/" + position + "/costs", null));
        manual = manual(costs.getAsJsonArray("costs"));
        assertEquals(day(-49), manual.get("endDate").getAsString());
        assertEquals(6.0, manual.get("totalEffort").getAsDouble(), 0.001);

        // After deletion no non-computed entry remains, so manual returns null.
        bob = first(ok(call("DELETE", worked + "/" + id, null)), "teamMemberRoles", "teamMembers");
        assertEquals(null, manual(bob.getAsJsonArray("workedHours")));
    }

    @Test
    public void takesBillableHoursWithinTheAllocationOnly() throws Exception
    {
        long folio = createFolio("Billable hours", true);
        long position = first(ok(call("POST", "/revenue/" + folio + "/position", bob())), "opexCategory",
                "positionRoles", "positions").get("id").getAsLong();
        String billable = "/hours/billable/" + folio + "/" + position;
        // Synch off, so only manual entries are present.
        ok(call("PUT", billable + "/synch", "{\"isSynchedWithJIRA\":false}"));

        JsonObject bob = first(ok(call("POST", billable, hours(-50, -48, 6))), "opexCategory", "positionRoles",
                "positions");
        JsonObject manual = manual(bob.getAsJsonArray("workedHours"));
        // manual.get("id") is a JsonElement whose toString for a number is its digits, which forms
        // the path. Effort drops from 6 to 4, and the reload through GET confirms it.
        done(call("PUT", "/api/billableHours/" + manual.get("id"), "{\"startDate\":\"" + LocalDate.now().plusDays(-50)
                + "\",\"endDate\":\"" + LocalDate.now().plusDays(-48) + "\",\"effort\":4}"));
        bob = first(ok(call("GET", "/revenue/" + folio, null)), "opexCategory", "positionRoles", "positions");
        assertEquals(4.0, manual(bob.getAsJsonArray("workedHours")).get("effort").getAsDouble(), 0.001);

        // Days -80 to -79 fall before the folio's start at day -70, so the entry is refused with
        // 400.
        Reply outside = call("POST", billable, hours(-80, -79, 3));
        assertEquals(outside.body, 400, outside.status);
        assertTrue(outside.body, outside.body.contains("The billable hours must fall within the worked hours period."));
    }

    /**
     * The period from day -70 to day -35 moves with today, so the seed worklogs at 60 to 45 days
     * ago always fall inside it.
     */
    private static long createFolio(String name, boolean withRevenue) throws Exception
    {
        return ok(call("POST", "/folio/create", "{\"name\":\"" + name + " " + System.nanoTime() + "\",\"startDate\":\""
                + day(-70) + "\",\"endDate\":\"" + day(-35) + "\",\"currencyCode\":\"USD\",\"projectKeys\":[\"DEMO\"],"
                + "\"isSynchedWithJIRA\":true,\"withRevenue\":" + withRevenue + "}")).get("id").getAsLong();
    }

    /**
     * Position for bob with team role 2, no user rates, a wage of 100 from day -70 and a 100
     * weight allocation over the whole folio period.
     */
    private static String bob()
    {
        return "{\"category\":{\"name\":\"OPEX\"},\"teamRoleId\":2,\"member\":{\"userKey\":\"bob\",\"displayName\":"
                + "\"Bob Builder\"},\"isApplyingUserRates\":false,\"wages\":[{\"startDate\":\"" + day(-70) + "\","
                + "\"wage\":100}],\"allocations\":[{\"startDate\":\"" + day(-70) + "\",\"endDate\":\"" + day(-35)
                + "\",\"weight\":100}]}";
    }

    /**
     * JSON for a manual entry from day offset from to day offset to with the given effort.
     */
    private static String hours(int from, int to, int effort)
    {
        return "{\"startDate\":\"" + day(from) + "\",\"endDate\":\"" + day(to) + "\",\"effort\":" + effort + "}";
    }

    /** Follows the path from the entry, taking the first element of each array on the way. */
    private static JsonObject first(JsonObject entry, String... path)
    {
        JsonElement at = entry;
        for (String step : path)
        {
            at = at.getAsJsonObject().get(step);
            // Only a step that yields an array is replaced by element 0, so object steps pass
            // through unchanged. An empty array throws IndexOutOfBoundsException.
            at = at.isJsonArray() ? at.getAsJsonArray().get(0) : at;
        }
        return at.getAsJsonObject();
    }

    /** The manual (not computed) entry of the list, or null. */
    private static JsonObject manual(JsonArray workedHours)
    {
        for (JsonElement entry : workedHours)
        {
            if (!entry.getAsJsonObject().get("computed").getAsBoolean())
            {
                return entry.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Adds totalEffort over every entry, computed and manual alike.
     */
    private static double sum(JsonArray workedHours)
    {
        double sum = 0;
        for (JsonElement entry : workedHours)
        {
            sum += entry.getAsJsonObject().get("totalEffort").getAsDouble();
        }
        return sum;
    }

    private static String day(int offset)
    {
        // The English locale keeps month names such as "Jan" independent of the machine's default
        // locale.
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("d/MMM/yy", Locale.ENGLISH));
    }

    private static Reply call(String method, String path, String json) throws Exception
    {
        return TestHost.call(method, REST + path, "admin", json);
    }

    private static void done(Reply reply)
    {
        // The body must be exactly {"success":true}; it also serves as the failure message.
        assertEquals(reply.body, "{\"success\":true}", reply.body);
    }

    private static JsonObject ok(Reply reply)
    {
        assertEquals(reply.body, 200, reply.status);
        // Unwraps the "success" object after asserting status 200, and shows the body if the
        // status differs.
        return reply.json().getAsJsonObject().getAsJsonObject("success");
    }
}
