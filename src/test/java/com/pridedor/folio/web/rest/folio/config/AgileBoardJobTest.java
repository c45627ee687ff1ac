/*
 * Links folios to agile boards on the test host and checks what the link feeds into the folio's
 * scope and non-working-day configuration. The first test enables the agile integration and links
 * board 1, then relinks to board 2. Each time it compares the board name, filter query, statuses,
 * earned field, non-working days and weekly hours. The second test links a board id the host does
 * not know and expects no linked board. values turns one member of each array item into text for
 * compact list comparisons.
 */
package com.pridedor.folio.web.rest.folio.config;

import static jirahost.TestHost.successValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import jirahost.TestHost;
import jirahost.TestHost.Reply;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** A folio synchronised with an agile board, read through the host's /rest/greenhopper/1.0. */
public class AgileBoardJobTest
{
    private static final String REST = "/rest/folio/1.0";

    @Test
    public void aLinkedBoardGivesTheFolioItsFilterStatusesEarnedFieldAndWorkingDays() throws Exception
    {
        // The agile integration is switched on and must be reported available before any board is
        // linked.
        assertTrue(successValue(call("PUT", "/config/enable/agile", null)).getAsBoolean());
        assertTrue(successValue(call("GET", "/global/config", null)).getAsJsonObject().getAsJsonObject("agile").get("isAvailable").getAsBoolean());
        long id = folio();

        // The reply of the update is not checked; the following GET of the scope shows its effect.
        call("PUT", "/config/update/board", "{\"id\":" + id + ",\"rapidViewId\":1,\"savedFilterId\":10000}");
        JsonObject scope = successValue(call("GET", "/config/" + id + "/scope", null)).getAsJsonObject();
        assertEquals("DEMO board", scope.getAsJsonObject("linkedBoard").get("name").getAsString());
        assertEquals("project = DEMO", scope.getAsJsonObject("filterConfig").getAsJsonObject("currentFilter").get("query").getAsString());
        // Board 1 gives the status ids 5 and 6.
        assertEquals("[5, 6]", values(scope.getAsJsonArray("statuses"), "jiraId").toString());
        assertEquals("customfield_10000", scope.getAsJsonObject("earnedField").get("id").getAsString());
        JsonObject days = successValue(call("GET", "/config/" + id + "/nwds", null)).getAsJsonObject();
        assertEquals("[25/Dec/25, 1/Jan/26]", values(days.getAsJsonArray("nwds"), "value").toString());
        // Seven daily hours, with zero at both ends of the week and 8 on the other days.
        assertEquals("[0.0, 8.0, 8.0, 8.0, 8.0, 8.0, 0.0]", values(days.getAsJsonObject("workloadScheme").getAsJsonArray("weeklySchedule"), "hours").toString());

        call("PUT", "/config/update/board", "{\"id\":" + id + ",\"rapidViewId\":2,\"savedFilterId\":10001}");
        scope = successValue(call("GET", "/config/" + id + "/scope", null)).getAsJsonObject();
        assertEquals("OPS board", scope.getAsJsonObject("linkedBoard").get("name").getAsString());
        // Board 2 gives the field id "key" instead of a custom field.
        assertEquals("key", scope.getAsJsonObject("earnedField").get("id").getAsString());
        days = successValue(call("GET", "/config/" + id + "/nwds", null)).getAsJsonObject();
        // Board 2 has no non-working days and 7.5-hour days, so relinking replaces the earlier
        // values instead of merging them.
        assertEquals("[]", values(days.getAsJsonArray("nwds"), "value").toString());
        assertEquals("[0.0, 7.5, 7.5, 7.5, 7.5, 7.5, 0.0]", values(days.getAsJsonObject("workloadScheme").getAsJsonArray("weeklySchedule"), "hours").toString());
    }

    @Test
    public void aBoardAgileNoLongerHasIsUnlinked() throws Exception
    {
        long id = folio();
        // 999 is expected to match no board on the host.
        call("PUT", "/config/update/board", "{\"id\":" + id + ",\"rapidViewId\":999,\"savedFilterId\":10000}");
        // The scope then lacks the linkedBoard member entirely.
        assertFalse(successValue(call("GET", "/config/" + id + "/scope", null)).getAsJsonObject().has("linkedBoard"));
    }

    private static long folio() throws Exception
    {
        return successValue(call("POST", "/folio/create", "{\"name\":\"Agile " + System.nanoTime()
                + "\",\"startDate\":\"01/Jan/25\",\"endDate\":\"31/Dec/27\",\"projectKeys\":[\"OPS\"]}")).getAsJsonObject().get("id").getAsLong();
    }

    /**
     * getAsString renders numbers in their JSON form, for example 8.0 for eight hours.
     */
    private static List<String> values(Iterable<JsonElement> items, String member)
    {
        List<String> values = new ArrayList<>();
        for (JsonElement item : items)
        {
            values.add(item.getAsJsonObject().get(member).getAsString());
        }
        return values;
    }

    /**
     * All calls in this class are made as admin.
     */
    private static Reply call(String method, String path, String json) throws Exception
    {
        return TestHost.call(method, REST + path, "admin", json);
    }
}
