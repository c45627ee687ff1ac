/*
 * Exercises the folio team endpoints: positions with wages and allocations, role changes, weekly
 * schedules, headcount, merging teams, portfolio team figures, external team links, the
 * /api/position service and the staff plan. Each case makes fresh folios through folio(), named
 * with System.nanoTime(). The string builder member(...) writes position requests,
 * member(JsonObject) picks the first member out of a team reply, and members() gathers a team's
 * user keys. Dates are sent as d/MMM/yy through DAY, except in the /api calls, which take ISO
 * dates.
 */
package com.pridedor.folio.web.rest.folio.team;

import static jirahost.TestHost.success;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import jirahost.TestHost;
import jirahost.TestHost.Reply;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class TeamJobTest
{
    private static final String REST = "/rest/folio/1.0";
    /**
     * Locale.ENGLISH keeps month abbreviations such as Mar independent of the machine's default
     * locale.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d/MMM/yy", Locale.ENGLISH);

    @Test
    public void membersWagesAllocationsRolesScheduleMergeAndHeadcount() throws Exception
    {
        long folio = folio("01/Jan/24", "31/Dec/24");
        // Bob works the seed's part-time scheme (4 h Monday to Thursday): Jan-Jun 2024 has 102 such days
        // once New Year's Day and Labour Day are off.
        JsonObject bob = member(success(call("POST", "/team/create/position/" + folio, member("bob", 2, 50, "01/Jan/24",
                "30/Jun/24", 100))));
        long position = bob.get("id").getAsLong();
        // 102 working days at 4 hours each give the 408 hours of capacity.
        assertEquals(408.0, bob.getAsJsonArray("allocations").get(0).getAsJsonObject().get("capacity").getAsDouble(), 0.001);
        assertEquals(50.0, bob.get("amount").getAsDouble(), 0.001);

        // Adds a second wage starting in April; the reply's amount follows that new wage of 70.
        JsonObject raised = member(success(call("POST", "/team/" + folio + "/member/" + position + "/wage", "admin",
                "{\"startDate\":\"01/Apr/24\",\"wage\":70}")));
        assertEquals(2, raised.getAsJsonArray("wages").size());
        assertEquals(70.0, raised.get("amount").getAsDouble(), 0.001);
        // A second wage on the same start date is refused, with the error keyed by startDate.
        Reply twice = call("POST", "/team/" + folio + "/member/" + position + "/wage", "admin", "{\"startDate\":\"01/Apr/24\",\"wage\":80}");
        assertEquals(400, twice.status);
        assertTrue(twice.body, twice.json().getAsJsonObject().getAsJsonObject("errors").has("startDate"));

        // A second allocation for the second half of the year at weight 50, alongside the first.
        JsonArray allocations = member(success(call("POST", "/team/allocation/" + folio + "/" + position, "admin",
                "{\"startDate\":\"01/Jul/24\",\"endDate\":\"31/Dec/24\",\"weight\":50}"))).getAsJsonArray("allocations");
        assertEquals(2, allocations.size());
        // Moves the position from role 2 to role 4; the reply's first role is named Team Lead.
        JsonObject teamLead = success(call("PUT", "/team/update/role/" + folio, "admin", "{\"id\":" + position + ",\"teamRoleId\":4,\"oldTeamRoleId\":2}"));
        assertEquals("Team Lead", teamLead.getAsJsonArray("teamMemberRoles").get(0).getAsJsonObject().get("name").getAsString());

        // This reply is a bare JSON array, not wrapped in "success", so it is read through json()
        // directly.
        JsonArray week = call("GET", "/team/" + folio + "/" + position + "/weeklyschedule", "admin", null).json().getAsJsonArray();
        // Day 1 follows the part-time scheme's 4 hours and day 5 has none.
        assertEquals(4.0, day(week, 1), 0.001);
        assertEquals(0.0, day(week, 5), 0.001);
        assertEquals(1, success(call("GET", "/team/headcount/" + folio, "admin", null)).get("count").getAsInt());
        assertTrue(success(call("GET", "/team/" + folio + "/isMember?userKey=bob", "admin", null)).get("value").getAsBoolean());

        // Merging copies bob into a folio that already has carol; deleting him leaves carol.
        long other = folio("01/Jan/24", "31/Dec/24");
        success(call("POST", "/team/create/position/" + other, member("carol", 3, 40, "01/Jan/24", "31/Dec/24", 50)));
        // Merging copies the source folio's members into "other"; the reply's first member is bob.
        JsonObject merged = member(success(call("POST", "/team/merge/folio/" + other, "admin", "{\"folioId\":" + folio + "}")));
        assertEquals("bob", merged.getAsJsonObject("member").get("userKey").getAsString());
        // Headcount 2 counts carol plus the copied bob.
        assertEquals(2, success(call("GET", "/team/headcount/" + other, "admin", null)).get("count").getAsInt());
        // The member is named under role 4, the role bob had when copied, by the id of his copy in
        // "other".
        success(call("POST", "/team/delete/members", "admin", "{\"folioId\":" + other + ",\"teamMemberRoles\":[{\"id\":4,"
                + "\"teamMembers\":[{\"id\":" + merged.get("id").getAsLong() + "}]}]}"));
        assertEquals(new TreeSet<>(Collections.singleton("carol")), members(other));
    }

    @Test
    public void editorOfOneFolioCannotUnlinkOrChangeAnotherFoliosTeamLink() throws Exception
    {
        // Dates around today make each folio span the current date.
        LocalDate today = LocalDate.now();
        String start = DAY.format(today.minusMonths(6)), end = DAY.format(today.plusMonths(6));
        long first = folio(start, end), second = folio(start, end);
        long link = success(call("POST", "/externalteam/tempo/link/" + first, "admin", "{\"teamId\":1,\"commitment\":50}"))
                .getAsJsonArray("externalTeams").get(0).getAsJsonObject().get("id").getAsLong();
        success(call("POST", "/externalteam/tempo/link/" + second, "admin", "{\"teamId\":2,\"commitment\":50}"));

        // The link id belongs to the first folio, so updating it through the second folio's path
        // gives 404.
        Reply update = call("POST", "/externalteam/tempo/update/" + second, "admin", "{\"id\":" + link + ",\"teamId\":1,\"commitment\":20}");
        assertEquals(update.body, 404, update.status);
        // The reply is not checked; the effect is checked below by reading the first folio's
        // links.
        call("DELETE", "/externalteam/tempo/unlink/" + second + "/" + link, "admin", null);
        JsonArray kept = success(call("GET", "/externalteam/list/" + first, "admin", null)).getAsJsonArray("externalTeams");
        assertEquals(kept.toString(), 1, kept.size());
        assertEquals(link, kept.get(0).getAsJsonObject().get("id").getAsLong());
        // The commitment is still the 50 set on linking, not the 20 sent through the other folio.
        assertEquals(50.0, kept.get(0).getAsJsonObject().get("commitment").getAsDouble(), 0.001);
    }

    @Test
    public void memberUpdateWithoutMemberIsInvalid() throws Exception
    {
        long folio = folio("01/Jan/24", "31/Dec/24");
        long position = member(success(call("POST", "/team/create/position/" + folio, member("bob", 2, 50, "01/Jan/24", "30/Jun/24",
                100)))).get("id").getAsLong();
        // This three-argument call goes through the admin overload; with no member the reply's
        // errors carry a "member" key.
        Reply update = call("POST", "/team/update/member/" + folio, "{\"id\":" + position + ",\"teamRoleId\":2}");
        assertEquals(update.body, 400, update.status);
        assertTrue(update.body, update.json().getAsJsonObject().getAsJsonObject("errors").has("member"));
    }

    @Test
    public void portfolioTeamWeighsWagesByAllocationAcrossFolios() throws Exception
    {
        LocalDate today = LocalDate.now();
        String start = DAY.format(today.minusMonths(6)), end = DAY.format(today.plusMonths(6));
        long first = folio(start, end), second = folio(start, end);
        // carol earns 50 at weight 50 on the first folio and 70 at weight 25 on the second.
        success(call("POST", "/team/create/position/" + first, member("carol", 3, 50, start, end, 50)));
        success(call("POST", "/team/create/position/" + second, member("carol", 2, 70, start, end, 25)));
        long portfolio = success(call("POST", "/portfolio", "admin", "{\"name\":\"Team job " + System.nanoTime()
                + "\",\"currency\":{\"code\":\"USD\"}}")).get("id").getAsLong();
        success(call("PUT", "/portfolio/associate", "admin", "{\"id\":" + portfolio + ",\"folios\":[" + first + "," + second + "]}"));

        JsonObject carol = member(success(call("GET", "/team/portfolio/" + portfolio, "admin", null)));
        assertEquals(2, carol.getAsJsonArray("assignations").size());
        // 75 is the sum of the two allocation weights, 50 + 25.
        assertEquals(75.0, carol.get("totalAllocation").getAsDouble(), 0.001);
        // Wages weighted by allocation give (50×50 + 70×25) / 75 = 4250 / 75 = 56.6667.
        assertEquals(56.6667, carol.get("averageWage").getAsDouble(), 0.0001);
    }

    @Test
    public void linkedExternalTeamBringsItsMembers() throws Exception
    {
        LocalDate today = LocalDate.now();
        long folio = folio(DAY.format(today.minusMonths(6)), DAY.format(today.plusMonths(6)));
        JsonObject linked = success(call("POST", "/externalteam/tempo/link/" + folio, "admin", "{\"teamId\":1,\"commitment\":50}"));
        long link = linked.getAsJsonArray("externalTeams").get(0).getAsJsonObject().get("id").getAsLong();
        // Linking external team 1 makes admin, bob and carol members of the folio.
        assertEquals(new TreeSet<>(Arrays.asList("admin", "bob", "carol")), members(folio));
        JsonObject portalTeam = success(call("GET", "/externalteam/list/" + folio, "admin", null))
                .getAsJsonArray("externalTeams").get(0).getAsJsonObject();
        assertEquals("Portal Team", portalTeam.get("name").getAsString());
        assertEquals(3, portalTeam.get("linked").getAsInt());

        success(call("DELETE", "/externalteam/tempo/unlink/" + folio + "/" + link, "admin", null));
        // Unlinking the team takes away every member it brought.
        assertTrue(members(folio).isEmpty());
    }

    @Test
    public void positionThroughTheApi() throws Exception
    {
        long folio = folio("01/Jan/24", "31/Dec/24");
        // The /api service answers with the new position id as the bare "success" value; the
        // member name is unique and not a Jira user.
        long position = TestHost.call("POST", REST + "/api/position", "admin", "{\"kind\":\".TeamMember\",\"folioId\":" + folio
                + ",\"name\":\"Contractor\",\"member\":\"contractor-" + System.nanoTime() + "\",\"teamRoleId\":2,"
                + "\"rates\":[{\"startDate\":\"2024-01-01\",\"rate\":80}],\"allocations\":[{\"startDate\":\"2024-01-01\","
                + "\"endDate\":\"2024-01-31\",\"percentage\":100}]}").json().getAsJsonObject().get("success").getAsLong();
        JsonObject read = success(TestHost.call("GET", REST + "/api/position/" + position, "admin", null));
        assertEquals(".TeamMember", read.get("kind").getAsString());
        assertEquals(80.0, read.getAsJsonArray("rates").get(0).getAsJsonObject().get("rate").getAsDouble(), 0.001);
        // A member who is no Jira user follows the folio's schedule, which has no holiday scheme: 8 hours on each of
        // January 2024's 23 weekdays.
        JsonArray payments = TestHost.call("GET", REST + "/api/position/" + position + "/payments", "admin", null).json()
                .getAsJsonObject().getAsJsonArray("success");
        double total = 0;
        for (JsonElement payment : payments)
        {
            total += payment.getAsJsonObject().get("totalAmount").getAsDouble();
        }
        // 23 weekdays × 8 hours × rate 80 = 14720, summed over every payment.
        assertEquals(23 * 8 * 80.0, total, 0.001);
    }

    private static long folio(String start, String end) throws Exception
    {
        // Every folio uses the saved filter 10000 and is named uniquely with nanoTime.
        return success(call("POST", "/folio/create", "admin", "{\"name\":\"Team job " + System.nanoTime() + "\",\"startDate\":\""
                + start + "\",\"endDate\":\"" + end + "\",\"currencyCode\":\"USD\",\"savedFilterId\":10000}")).get("id").getAsLong();
    }

    private static String member(String user, int role, int wage, String start, String end, int weight)
    {
        // The wage and the single allocation both run from start to end, with weight as the
        // allocation share.
        return "{\"member\":{\"userKey\":\"" + user + "\",\"displayName\":\"" + user + "\"},\"teamRoleId\":" + role
                + ",\"isApplyingUserRates\":false,\"isSynchedWithJIRA\":false,\"wages\":[{\"startDate\":\"" + start + "\",\"wage\":"
                + wage + "}],\"allocations\":[{\"startDate\":\"" + start + "\",\"endDate\":\"" + end + "\",\"weight\":" + weight + "}]}";
    }

    private static Reply call(String method, String path, String json) throws Exception
    {
        return call(method, path, "admin", json);
    }

    private static Reply call(String method, String path, String user, String json) throws Exception
    {
        return TestHost.call(method, REST + path, user, json);
    }

    /** The first member of the first role of a (folio or portfolio) team entry. */
    private static JsonObject member(JsonObject team)
    {
        return team.getAsJsonArray("teamMemberRoles").get(0).getAsJsonObject().getAsJsonArray("teamMembers").get(0)
                .getAsJsonObject();
    }

    /**
     * A TreeSet gives a sorted, duplicate-free set of user keys collected across all roles, so
     * comparisons don't depend on reply order.
     */
    private static Set<String> members(long folio) throws Exception
    {
        Set<String> members = new TreeSet<>();
        for (JsonElement role : success(call("GET", "/team/" + folio, "admin", null)).getAsJsonArray("teamMemberRoles"))
        {
            for (JsonElement member : role.getAsJsonObject().getAsJsonArray("teamMembers"))
            {
                members.add(member.getAsJsonObject().getAsJsonObject("member").get("userKey").getAsString());
            }
        }
        return members;
    }

    private static double day(JsonArray week, int day)
    {
        for (JsonElement entry : week)
        {
            if (entry.getAsJsonObject().get("day").getAsInt() == day)
            {
                return entry.getAsJsonObject().get("hours").getAsDouble();
            }
        }
        // Failing with the whole week in the message shows which days were present.
        throw new AssertionError("No day " + day + " in " + week);
    }

    @Test
    public void staffPlanDaysKeepHalfHoursOfTheFolioSchedule() throws Exception
    {
        long folio = folio("01/Jan/24", "31/Dec/24");
        // Sets the folio schedule's day 1, the Monday, to 7.5 hours.
        success(call("PUT", "/config/update/hoursPerDay/" + folio, "{\"day\":1,\"hours\":7.5}"));
        // A member who is no Jira user follows the folio's schedule: 7.5 hours on Mondays.
        success(call("POST", "/team/create/position/" + folio, member("contractor-" + System.nanoTime(), 2, 50, "01/Jan/24",
                "31/Dec/24", 100)));
        JsonArray days = success(call("GET", "/team/plan/" + folio, "admin", null)).getAsJsonObject("teamMembersAndDays")
                .getAsJsonObject("daySchedules").getAsJsonArray("-1:-1");
        JsonObject monday = days.get(0).getAsJsonObject(), tuesday = days.get(1).getAsJsonObject();
        assertEquals("2024-01-01", monday.get("date").getAsString());
        // 7.5 hours × 3600 = 27000 seconds on Monday, against 8 × 3600 = 28800 on Tuesday.
        assertEquals(27000, monday.get("requiredSeconds").getAsLong());
        assertEquals(28800, tuesday.get("requiredSeconds").getAsLong());
    }

    @Test
    public void linkedMemberKeepsItsAllocationsWhenTheTeamsCannotBeTaken() throws Exception
    {
        LocalDate today = LocalDate.now();
        long folio = folio(DAY.format(today.minusMonths(6)), DAY.format(today.plusMonths(6)));
        success(call("POST", "/externalteam/tempo/link/" + folio, "admin", "{\"teamId\":1,\"commitment\":50}"));
        JsonObject carol = member(success(call("GET", "/team/" + folio, "admin", null)));
        assertEquals("carol", carol.getAsJsonObject("member").get("userKey").getAsString());
        // After linking, carol has two allocations in the folio.
        assertEquals(2, carol.getAsJsonArray("allocations").size());

        // The folio now runs for decades, its end given with the full year. Carol's open membership would end
        // with it, but written back with a two-digit year that end reads as a century earlier and fails the
        // allocation checks: the next synchronization leaves both of her allocations in place.
        success(call("PUT", "/config/update/enddate", "admin", "{\"id\":" + folio + ",\"endDate\":\"31/Dec/"
                + (today.getYear() + 30) + "\"}"));
        // The team is read again after the end date change to count carol's allocations once more.
        carol = member(success(call("GET", "/team/" + folio, "admin", null)));
        assertEquals(2, carol.getAsJsonArray("allocations").size());
    }
}
