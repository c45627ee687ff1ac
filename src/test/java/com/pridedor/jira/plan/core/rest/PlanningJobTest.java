/*
 * Exercises the planning REST API as different users: plans are created, split, moved, searched,
 * and shown in schedules, the agenda and the capacity report; they are also exported and imported
 * as CSV, and refused where the user may not plan. Expected seconds follow from how many of the
 * assignee's working days a range covers. Helpers build the common project-scope allocation JSON,
 * prefix the API path and assert a 200 before returning parsed JSON. Several tests leave their
 * plans in place, so searches filter by worker, item and period or by a unique description.
 */
package com.pridedor.jira.plan.core.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import jirahost.TestHost;
import jirahost.TestHost.Reply;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class PlanningJobTest
{
    private static final String PLANNING = "/rest/tempo-planning-api/1.0";

    /** Bob works four hours Monday to Thursday (Part Time scheme), so his Fridays take no planned time. */
    @Test
    public void allocationsArePlannedSplitChangedSearchedAndDeleted() throws Exception
    {
        // The range runs Monday to Friday at 14400 seconds a day; bob's Friday takes no time, so
        // the plan holds 4 × 14400 = 57600.
        JsonObject created = ok(call("POST", "/allocation", "bob", allocation("bob", 10102, "2030-06-03", "2030-06-07", 14400))).getAsJsonObject();
        assertEquals("DEMO-3", created.getAsJsonObject("planItem").get("key").getAsString());
        assertEquals(4 * 14400, created.get("seconds").getAsLong());
        int first = created.get("id").getAsInt();

        // Splitting at the Wednesday keeps the original id for Monday to Tuesday and makes a new
        // plan for Wednesday to Friday; each part holds two working days, 2 × 14400.
        JsonArray split = ok(call("POST", "/allocation/" + first + "/split/2030-06-05", "bob", null)).getAsJsonArray();
        assertEquals(2, split.size());
        int second = -1;
        for (JsonElement each : split)
        {
            JsonObject part = each.getAsJsonObject();
            // The part whose id differs from the original is the new one; its id is kept for the
            // later calls.
            second = part.get("id").getAsInt() == first ? second : part.get("id").getAsInt();
            assertEquals(part.get("id").getAsInt() == first ? "2030-06-04" : "2030-06-07", part.get("end").getAsString());
            assertEquals(2 * 14400, part.get("seconds").getAsLong());
        }

        // Moving the new part to run from Wednesday to the next Tuesday at 7200 counts Wednesday,
        // Thursday, Monday and Tuesday; Friday and the weekend are off, so the total is 4 × 7200.
        JsonObject changed = ok(call("PUT", "/allocation/" + second, "bob", allocation("bob", 10102, "2030-06-05", "2030-06-11", 7200))).getAsJsonObject();
        assertEquals(4 * 7200, changed.get("seconds").getAsLong());
        // Both ids are matched with a trailing comma, so neither can match as the prefix of a
        // longer id.
        String listed = ok(call("GET", "/allocation?assigneeKeys=bob&startDate=2030-06-01&endDate=2030-06-30", "bob", null)).toString();
        assertTrue(listed, listed.contains("\"id\":" + first + ",") && listed.contains("\"id\":" + second + ","));

        assertEquals(204, call("DELETE", "/allocation/" + first, "bob", null).status);
        assertEquals(204, call("DELETE", "/allocation/" + second, "bob", null).status);
        // After deletion, both reading and deleting again answer 404 with the not-found message
        // under "allocation".
        for (String method : new String[] { "GET", "DELETE" })
        {
            Reply gone = call(method, "/allocation/" + second, "bob", null);
            assertEquals(404, gone.status);
            assertTrue(gone.body, gone.body.contains("\"allocation\":\"The plan was not found.\""));
        }
    }

    @Test
    public void plansAreSpreadOverWorkingDaysAndEditedDayByDay() throws Exception
    {
        // 72000 seconds over carol's five working days, Monday to Friday, give one log of 14400
        // per day.
        JsonArray logs = ok(call("POST", "/plan", "carol", "{\"assigneeKey\":\"carol\",\"planItemType\":\"ISSUE\",\"planItemId\":10202,"
                + "\"start\":\"2030-06-10\",\"end\":\"2030-06-14\",\"plannedSeconds\":72000}")).getAsJsonArray();
        assertEquals(5, logs.size());
        int id = logs.get(0).getAsJsonObject().get("allocationId").getAsInt();
        assertEquals(14400, logs.get(0).getAsJsonObject().get("timePlannedSeconds").getAsLong());

        // With partialUpdate and day set, only the Wednesday changes, to 3600 seconds; the plan's
        // other days keep their time.
        ok(call("PUT", "/plan", "carol", "{\"allocationId\":" + id + ",\"assigneeKey\":\"carol\",\"planItemType\":\"ISSUE\",\"planItemId\":10202,"
                + "\"start\":\"2030-06-12\",\"end\":\"2030-06-12\",\"day\":\"2030-06-12\",\"secondsPerDay\":3600,\"partialUpdate\":true}"));
        int last = -1;
        for (JsonElement log : ok(call("POST", "/plan/search", "carol", SEARCH)).getAsJsonArray())
        {
            // The plan holding the Friday log is found by search rather than taken from id, and
            // that plan's Thursday is then removed.
            last = "2030-06-14".equals(log.getAsJsonObject().get("day").getAsString()) ? log.getAsJsonObject().get("allocationId").getAsInt() : last;
        }
        ok(call("PUT", "/plan/remove/planLog/" + last + "?date=2030-06-13", "carol", null));

        Map<String, Long> days = new TreeMap<String, Long>();
        for (JsonElement log : ok(call("POST", "/plan/search", "carol", SEARCH)).getAsJsonArray())
        {
            days.put(log.getAsJsonObject().get("day").getAsString(), log.getAsJsonObject().get("timePlannedSeconds").getAsLong());
        }
        // Thursday is gone and Wednesday keeps its 3600; the TreeMap orders the days so the string
        // compares the same way on every run.
        assertEquals("{2030-06-10=14400, 2030-06-11=14400, 2030-06-12=3600, 2030-06-14=14400}", days.toString());
    }

    @Test
    public void schedulesAgendaAndCapacityShowThePlans() throws Exception
    {
        // A Monday-to-Friday plan for bob at 7200 seconds a day; his schedule for the same week is
        // read next.
        int id = ok(call("POST", "/allocation", "bob", allocation("bob", 10106, "2031-06-02", "2031-06-06", 7200))).getAsJsonObject().get("id").getAsInt();
        JsonObject schedule = ok(call("POST", "/planSchedule/users", "bob",
                "{\"assigneeKeys\":[\"bob\"],\"startDate\":\"2031-06-02\",\"endDate\":\"2031-06-06\"}")).getAsJsonArray().get(0).getAsJsonObject();
        JsonArray days = schedule.getAsJsonArray("daySchedules");
        // Index 3 is Thursday, a working day needing bob's 14400 seconds; index 4 is his
        // non-working Friday, with 0.
        assertEquals("WORKING_DAY 14400", day(days.get(3)));
        assertEquals("NON_WORKING_DAY 0", day(days.get(4)));
        long planned = 0;
        for (JsonElement log : schedule.getAsJsonArray("planLogs"))
        {
            // Only this plan's logs are summed, since bob may have other plans that week; four
            // working days give 4 × 7200.
            planned += log.getAsJsonObject().get("allocationId").getAsInt() == id ? log.getAsJsonObject().get("timePlannedSeconds").getAsLong() : 0;
        }
        assertEquals(4 * 7200, planned);

        JsonObject bobRow = null;
        // Period P1W gives weekly columns; bob's row is picked by its header name, and the last
        // match wins.
        for (JsonElement row : ok(call("GET", "/capacity/report/1?from=2031-06-02&to=2031-06-16&period=P1W", "admin", null))
                .getAsJsonObject().getAsJsonArray("rows"))
        {
            bobRow = "Bob Builder".equals(row.getAsJsonObject().getAsJsonObject("header").get("name").getAsString()) ? row.getAsJsonObject() : bobRow;
        }
        // In the first week, 4 × 2h are planned against 4 × 4h available, hence "8h/16h"; the
        // second week has no plan, giving "0h/16h".
        assertEquals("8h/16h", bobRow.getAsJsonArray("columns").get(0).getAsJsonObject().get("totalPlannedVersusTotalAvailability").getAsString());
        assertEquals("0h/16h", bobRow.getAsJsonArray("columns").get(1).getAsJsonObject().get("totalPlannedVersusTotalAvailability").getAsString());

        String today = LocalDate.now().toString();
        // System.nanoTime makes the description unique, so this run's agenda entry can be told
        // apart from earlier ones.
        String description = "Today " + System.nanoTime();
        // includeNonWorkingDays puts the 1800 seconds on today even when today is not one of bob's
        // working days.
        ok(call("POST", "/allocation", "bob", "{\"assignee\":{\"key\":\"bob\",\"type\":\"user\"},\"planItem\":{\"id\":10104,\"type\":\"ISSUE\"},"
                + "\"scope\":{\"id\":10000,\"type\":\"project\"},\"start\":\"" + today + "\",\"end\":\"" + today + "\",\"secondsPerDay\":1800,\"includeNonWorkingDays\":true,"
                + "\"description\":\"" + description + "\"}"));
        JsonObject agenda = null;
        for (JsonElement entry : ok(call("GET", "/useragenda", "bob", null)).getAsJsonArray())
        {
            agenda = entry.toString().contains(description) ? entry.getAsJsonObject() : agenda;
        }
        assertEquals(1800, agenda.get("allocatedSeconds").getAsLong());
        assertEquals("DEMO-5", agenda.getAsJsonObject("planItem").get("key").getAsString());
        // Carol's agenda must not list bob's plan.
        assertFalse(ok(call("GET", "/useragenda", "carol", null)).toString().contains(description));
    }

    @Test
    public void aScheduleEndingBeforeItsStartGetsTheDurationAnswer() throws Exception
    {
        Reply reply = call("POST", "/planSchedule/users", "bob", "{\"assigneeKeys\":[\"bob\"],\"startDate\":\"2031-06-06\",\"endDate\":\"2031-06-02\"}");
        assertEquals(reply.body, 400, reply.status);
        assertTrue(reply.body, reply.body.contains("\"errors\":{\"duration\":"));
    }

    @Test
    public void teamPlansAreExportedAndImported() throws Exception
    {
        // Admin may plan for team 2 and bob may not; both answers are the plain text "true" or
        // "false".
        assertEquals("true", call("GET", "/permission/team/2/has-plan-permission", "admin", null).body);
        assertEquals("false", call("GET", "/permission/team/2/has-plan-permission", "bob", null).body);
        // Three hours a day (10800 seconds) for carol on a Monday and Tuesday, in team scope 2.
        ok(call("POST", "/allocation", "admin", "{\"assignee\":{\"key\":\"carol\",\"type\":\"user\"},\"planItem\":{\"id\":10200,\"type\":\"ISSUE\"},"
                + "\"scope\":{\"id\":2,\"type\":\"team\"},\"start\":\"2031-07-07\",\"end\":\"2031-07-08\",\"secondsPerDay\":10800}"));
        // The CSV row gives the plan in hours: 6.0 in all over the two days, at 3.0 a day.
        Reply export = TestHost.download(PLANNING + "/planner/export/plans?format=csv&teamId=2&from=2031-07-01&to=2031-07-11", "admin");
        assertEquals(export.body, 200, export.status);
        assertTrue(export.body, export.body.contains("\"Carol Clerk\",\"user\",\"carol\",\"issue\",\"OPS\",\"OPS-1\",\"Migrate servers\",\"\",\"\","
                + "\"6.0\",\"0.0\",\"3.0\",\"false\",\"2031-07-07\",\"2031-07-08\""));

        String description = "Renewal " + System.nanoTime();
        // The second data row plans for bob, whom the import refuses, so one row imports and one
        // is rejected.
        String csv = "Planned for key,Plan item id,Start date,End date,Hours per day,Plan description\n"
                + "carol,10203,2031-07-14,2031-07-15,2," + description + "\nbob,10203,2031-07-14,2031-07-15,2,Not a member then\n";
        // The upload returns the file's columns, each with the field the server matched it to.
        Reply header = TestHost.upload(PLANNING + "/planner/imports/allocations/header", "carol", "plans.csv", csv.getBytes(StandardCharsets.UTF_8));
        assertEquals(header.body, 200, header.status);
        StringBuilder mapping = new StringBuilder();
        // The mapping sent back pairs each column id with its matched field's key and name, as
        // JSON objects joined by commas.
        for (JsonElement column : header.json().getAsJsonObject().getAsJsonArray("columns"))
        {
            JsonObject matched = column.getAsJsonObject().getAsJsonObject("matchedField");
            mapping.append(mapping.length() == 0 ? "" : ",").append("{\"column\":").append(column.getAsJsonObject().get("id"))
                    .append(",\"key\":").append(matched.get("key")).append(",\"name\":").append(matched.get("name")).append('}');
        }
        // The import runs as carol into team 2, with yyyy-MM-dd dates and "." as decimal
        // separator; its reply holds the counts under "success".
        JsonObject stats = call("POST", "/planner/imports/allocations/2", "carol", "{\"type\":\"allocations\",\"fileName\":\"plans.csv\","
                + "\"formatEntry\":{\"dateFormat\":\"yyyy-MM-dd\",\"groupingSeparator\":\",\",\"decimalSeparator\":\".\"},\"mappedFields\":["
                + mapping + "]}").json().getAsJsonObject().getAsJsonObject("success");
        assertEquals(1, stats.get("imported").getAsInt());
        // errorLine counts data rows without the header, so bob's row is 2.
        assertEquals("[{\"errorLine\":2,\"errorDescription\":\"You are not allowed to plan for this user.\"}]", stats.get("rejectedRows").toString());
        JsonObject imported = ok(call("GET", "/allocation?assigneeKeys=carol&startDate=2031-07-14&endDate=2031-07-15", "admin", null))
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(description, imported.get("description").getAsString());
        assertEquals("OPS-4", imported.getAsJsonObject("planItem").get("key").getAsString());
        assertEquals("{\"id\":2,\"type\":\"team\"}", imported.get("scope").toString());
        // Two days at 2 hours give 2 × 7200 seconds; the plan lands in team scope 2, with item
        // 10203 shown as OPS-4.
        assertEquals(2 * 7200, imported.get("seconds").getAsLong());
    }

    /** A plan in a project's scope still takes the right to plan for its assignee: Carol may only view Bob's plans. */
    @Test
    public void aProjectScopeGivesNoRightToPlanForOthers() throws Exception
    {
        Reply refused = call("POST", "/allocation", "carol", allocation("bob", 10104, "2031-08-04", "2031-08-05", 3600));
        assertEquals(refused.body, 403, refused.status);
    }

    /** Admin's plans are found by worker, but not among the Portal Team's, whose member he no longer is in 2032. */
    @Test
    public void aWorkerOutsideTheSearchedTeamFindsNoPlans() throws Exception
    {
        int id = ok(call("POST", "/allocation", "admin", allocation("admin", 10104, "2032-03-01", "2032-03-02", 3600))).getAsJsonObject().get("id").getAsInt();
        String search = "{\"from\":\"2032-03-01\",\"to\":\"2032-03-31\",\"worker\":[\"admin\"]";
        // Two days at 3600 give two logs when searching by worker alone; adding teamId 1 returns
        // none.
        assertEquals(2, ok(call("POST", "/plan/search", "admin", search + "}")).getAsJsonArray().size());
        assertEquals("[]", ok(call("POST", "/plan/search", "admin", search + ",\"teamId\":[1]}")).toString());
        assertEquals(204, call("DELETE", "/allocation/" + id, "admin", null).status);
    }

    /**
     * Carol's logs on OPS-3 over the month of the day-by-day test, used by both of its searches.
     */
    private static final String SEARCH = "{\"from\":\"2030-06-01\",\"to\":\"2030-06-30\",\"worker\":[\"carol\"],\"taskKey\":[\"OPS-3\"]}";

    /**
     * Builds an allocation in project scope 10000 from the assignee key, issue id, yyyy-MM-dd
     * dates and seconds per day.
     */
    private static String allocation(String user, long issueId, String start, String end, long secondsPerDay)
    {
        return "{\"assignee\":{\"key\":\"" + user + "\",\"type\":\"user\"},\"planItem\":{\"id\":" + issueId + ",\"type\":\"ISSUE\"},"
                + "\"scope\":{\"id\":10000,\"type\":\"project\"},\"start\":\"" + start + "\",\"end\":\"" + end + "\",\"secondsPerDay\":"
                + secondsPerDay + "}";
    }

    /**
     * Formats a day schedule as "type requiredSeconds", for example "WORKING_DAY 14400".
     */
    private static String day(JsonElement schedule)
    {
        return schedule.getAsJsonObject().get("type").getAsString() + " " + schedule.getAsJsonObject().get("requiredSeconds").getAsLong();
    }

    private static Reply call(String method, String path, String user, String json) throws Exception
    {
        return TestHost.call(method, PLANNING + path, user, json);
    }

    /**
     * Asserts a 200, showing the body on failure, and returns the parsed JSON, whether array or
     * object.
     */
    private static JsonElement ok(Reply reply)
    {
        assertEquals(reply.body, 200, reply.status);
        return reply.json();
    }
}
