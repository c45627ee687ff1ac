/*
 * Walks the folio REST API through a folio's whole life and its edge cases against a running test
 * host. One test creates, views, closes, reopens, reschedules, copies, bins, recovers and finally
 * purges a folio. It then queries the folio table directly to see which rows remain. Another test
 * adds a select custom field and sets its value through both the internal API and the public one.
 * A third checks validation messages, and that the other user can neither see nor delete a folio
 * scoped to a project. The internal API takes day/month/two-digit-year dates, and the public API
 * takes ISO dates.
 */
package com.pridedor.folio.web.rest.folio;

import static jirahost.TestHost.success;
import static jirahost.TestHost.successValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import jirahost.TestHost;
import jirahost.TestHost.Reply;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;

import javax.sql.DataSource;

import org.junit.Test;

public class FolioJobTest
{
    private static final String REST = "/rest/folio/1.0";
    /**
     * No day padding, an English month abbreviation and a two-digit year, the same shape as the
     * other date strings sent here; the fixed locale keeps month names independent of the JVM
     * default.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d/MMM/yy", Locale.ENGLISH);

    @Test
    public void createViewCloseRescheduleCopyDeleteRecoverAndEmptyBin() throws Exception
    {
        String name = "Folio job " + System.nanoTime();
        // The create defaults, read as the non-admin user, carry the default workload scheme.
        assertEquals("Default Workload Scheme", success(call("GET", "/folio/create/default", "carol", null))
                .getAsJsonObject("workloadScheme").get("name").getAsString());
        // Creating from a project key with an initial budget; the filter query is derived from
        // that key, as checked two lines down.
        JsonObject created = success(call("POST", "/folio/create", "carol", "{\"name\":\"" + name + "\",\"startDate\":"
                + "\"01/Jan/24\",\"endDate\":\"31/Dec/24\",\"projectKeys\":[\"OPS\"],\"currencyCode\":\"EUR\",\"budget\":1500}"));
        long id = created.get("id").getAsLong();
        assertEquals("project = OPS", created.getAsJsonObject("filter").get("query").getAsString());

        JsonObject folio = success(call("GET", "/folio/" + id, "carol", null));
        assertEquals(name, folio.get("name").getAsString());
        assertEquals("EUR", folio.getAsJsonObject("currency").get("code").getAsString());
        assertEquals(1500.0, folio.get("budget").getAsDouble(), 0.001);
        // The search takes the name with spaces as '+', and exactly one folio matches because the
        // name is unique.
        assertEquals(1, success(call("GET", "/folio/list/options?query=" + name.replace(' ', '+'), "carol", null))
                .getAsJsonArray("folios").size());

        // Closing records the given date and comment; reopening removes closedDate from the reply
        // altogether.
        JsonObject closed = success(call("POST", "/folio/" + id + "/close", "carol", "{\"date\":\"20/Dec/24\",\"comment\":\"Done\"}"));
        assertEquals("closed", closed.get("status").getAsString());
        assertEquals("20/Dec/24", closed.get("closedDate").getAsString());
        assertFalse(success(call("PUT", "/folio/" + id + "/reopen", "carol", null)).has("closedDate"));

        // The first Monday of June a year ahead, so no day of the week lies in the past; the
        // Monday-to-Sunday span is expected to give five working days.
        LocalDate monday = LocalDate.now().plusYears(1).withMonth(6).with(TemporalAdjusters.firstInMonth(DayOfWeek.MONDAY));
        String week = "{\"folioId\":" + id + ",\"startDate\":\"" + DAY.format(monday) + "\",\"endDate\":\""
                + DAY.format(monday.plusDays(6)) + "\"}";
        assertEquals(5, success(call("POST", "/folio/reschedule/preview", "carol", week)).get("remainingWorkingDays").getAsInt());
        // The preview above changes nothing; this call moves the folio, and the read-back shows
        // the start day without padding even though it was sent as "01".
        success(call("PUT", "/folio/reschedule", "carol", "{\"folioId\":" + id + ",\"startDate\":\"01/Feb/24\",\"endDate\":\"31/Jan/25\"}"));
        assertEquals("1/Feb/24", success(call("GET", "/folio/" + id, "carol", null)).get("startDate").getAsString());

        // The copy gets its own name and dates but keeps the source's currency, which the copy
        // reply gives as a plain code, not an object.
        JsonObject copy = success(call("POST", "/folio/copy", "carol", "{\"folioId\":" + id + ",\"name\":\"" + name
                + " copy\",\"startDate\":\"01/Mar/24\",\"endDate\":\"28/Feb/25\"}"));
        long copyId = copy.get("id").getAsLong();
        assertEquals(name + " copy", copy.get("name").getAsString());
        assertEquals("EUR", copy.get("currency").getAsString());

        // Deleting moves the folio to the recycle bin, so reading it gives 404 with a recover
        // hint, while the bin still lists it.
        assertTrue(success(call("DELETE", "/folio/" + copyId, "carol", null)).get("isDeleted").getAsBoolean());
        Reply binned = call("GET", "/folio/" + copyId, "carol", null);
        assertEquals(404, binned.status);
        assertTrue(binned.body, binned.body.contains("This folio is in the recycle bin. Recover it to open it."));
        assertTrue(call("GET", "/folio/recyclebin", "carol", null).body.contains(name + " copy"));
        // Recovery takes a list of ids, and afterwards the folio opens again with 200.
        assertFalse(successValue(call("PUT", "/folio/recover", "carol", "{\"folioIds\":[" + copyId + "]}")).toString().contains("\"isDeleted\":true"));
        assertEquals(200, call("GET", "/folio/" + copyId, "carol", null).status);

        // The bulk delete bins the copy again, and emptying the bin answers 204 with no body.
        call("PUT", "/folio/multiple/delete", "carol", "{\"folioIds\":[" + copyId + "]}");
        assertEquals(204, call("POST", "/folio/empty/bin", "carol", null).status);
        assertFalse(call("GET", "/folio/recyclebin", "carol", null).body.contains(name + " copy"));
        // folioRow returns "" when no row exists, so the copy is purged from the table while the
        // original remains.
        assertEquals("", folioRow(copyId));
        assertEquals(name, folioRow(id));
    }

    @Test
    public void customFieldValuesShowOnTheFolioTheListAndTheApi() throws Exception
    {
        String field = "Region " + System.nanoTime();
        JsonObject group = success(call("PUT", "/config/customfield/create", "admin", "{\"name\":\"" + field
                + "\",\"style\":\"SELECT\",\"options\":[\"North\",\"South\"],\"display\":true}"));
        // Stays -1 if no field in the returned group has the new name.
        long fieldId = -1;
        for (int i = 0; i < group.getAsJsonArray("customFields").size(); i++)
        {
            JsonObject each = group.getAsJsonArray("customFields").get(i).getAsJsonObject();
            fieldId = each.get("name").getAsString().equals(field) ? each.get("id").getAsLong() : fieldId;
        }
        // Public API, so dates are ISO and "success" is the bare id.
        long id = successValue(call("POST", "/api/folio", "admin", "{\"name\":\"" + field + "\",\"owner\":\"admin\",\"startDate\":"
                + "\"2025-01-01\",\"endDate\":\"2025-06-30\",\"savedFilterId\":10000,\"currencyCode\":\"USD\",\"budget\":500}"))
                .getAsLong();

        // The internal update wraps the select choice in a value object; the public API reads
        // values keyed by the field id as a string.
        success(call("PUT", "/folio/update/customfield/value/" + id, "admin", "{\"id\":" + fieldId + ",\"style\":\"SELECT\",\"value\":{\"value\":\"South\"}}"));
        JsonObject api = success(call("GET", "/api/folio/" + id, "admin", null));
        assertEquals("South", api.getAsJsonObject("customFields").getAsJsonObject("values").get(String.valueOf(fieldId)).getAsString());
        assertEquals(500.0, api.get("budget").getAsDouble(), 0.001);
        assertEquals("2025-06-30", api.get("endDate").getAsString());
        // The folio list, read as the non-admin user, shows the field by name with its selected
        // value.
        assertTrue(call("GET", "/folio/list", "carol", null).body.contains("\"name\":\"" + field + "\",\"value\":{\"value\":\"South\"}"));

        // The public API takes the value as a plain string, not an object.
        success(call("PUT", "/api/folio/" + id + "/customfield/value", "admin", "{\"id\":" + fieldId + ",\"value\":\"North\"}"));
        assertEquals("North", success(call("GET", "/api/folio/" + id, "admin", null)).getAsJsonObject("customFields")
                .getAsJsonObject("values").get(String.valueOf(fieldId)).getAsString());
    }

    @Test
    public void refusesBadPeriodsAndFoliosTheUserCannotSee() throws Exception
    {
        // An empty name and an end before the start are both reported in one 400 reply, keyed by
        // field name.
        Reply bad = call("POST", "/folio/create", "admin", "{\"name\":\"\",\"startDate\":\"01/Jan/24\",\"endDate\":\"31/Dec/23\"}");
        assertEquals(400, bad.status);
        assertTrue(bad.body, bad.body.contains("\"name\":\"A name is required.\""));
        assertTrue(bad.body, bad.body.contains("\"startDate\":\"The start date cannot be after the end date.\""));

        long id = success(call("POST", "/folio/create", "admin", "{\"name\":\"Private " + System.nanoTime()
                + "\",\"startDate\":\"01/Jan/24\",\"endDate\":\"31/Dec/24\",\"projectKeys\":[\"DEMO\"]}")).get("id").getAsLong();
        // The other user gets 404 for both read and delete, and the admin's read then shows the
        // folio was not deleted.
        assertEquals(404, call("GET", "/folio/" + id, "bob", null).status);
        assertEquals(404, call("DELETE", "/folio/" + id, "bob", null).status);
        assertFalse(success(call("GET", "/folio/" + id, "admin", null)).toString().contains("\"isDeleted\":true"));
    }

    private static Reply call(String method, String path, String user, String json) throws Exception
    {
        return TestHost.call(method, REST + path, user, json);
    }

    private static String folioRow(long id) throws Exception
    {
        // Reads the table through the host's data source, bypassing REST, so purged folios can be
        // told from binned ones.
        DataSource dataSource = TestHost.get().hostContext().getBean(DataSource.class);
        try (Connection connection = dataSource.getConnection();
             PreparedStatement select = connection.prepareStatement("SELECT NAME FROM AO_2D3BEA_FOLIO WHERE ID = ?"))
        {
            select.setLong(1, id);
            try (ResultSet rows = select.executeQuery())
            {
                // Empty string when no row has the id.
                return rows.next() ? rows.getString(1) : "";
            }
        }
    }
}
