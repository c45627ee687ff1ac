/*
 * Checks that the per-folio configuration endpoints store what they are sent, reading each value
 * back through the matching GET. The work runs as carol, who creates each folio over OPS through
 * folio; ok asserts 200 and unwraps "success". The tests cover accounting, budget, non-working
 * days, hours, schemes and formats, then name, description, end date, scope settings and custom
 * fields. They also cover granting and withdrawing bob's write right, and 400 refusals for equal
 * separators and days over 24 hours.
 */
package com.pridedor.folio.web.rest.folio.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import jirahost.TestHost;
import jirahost.TestHost.Reply;

import org.junit.Test;

public class FolioConfigurationJobTest
{
    private static final String REST = "/rest/folio/1.0";

    @Test
    public void accountingScheduleAndFormatsAreSaved() throws Exception
    {
        long id = folio();
        // Most updates carry the folio id in the body; hoursPerDay, workload and holidays take it
        // in the path.
        ok("PUT", "/config/update/reserve", "{\"id\":" + id + ",\"reserve\":12.5}");
        ok("PUT", "/config/update/tolerance", "{\"id\":" + id + ",\"tolerance\":7}");
        ok("PUT", "/config/update/contingency", "{\"id\":" + id + ",\"contingency\":3}");
        ok("PUT", "/config/update/currency", "{\"id\":" + id + ",\"currencyCode\":\"EUR\"}");
        ok("PUT", "/config/update/budget", "{\"id\":" + id + ",\"budget\":2500.5}");
        JsonObject accounting = ok("GET", "/config/accounting/" + id, null);
        // Values are joined into one string for a single comparison; tolerance and contingency,
        // sent as 7 and 3, come back as 7.0 and 3.0.
        assertEquals("12.5|7.0|3.0|EUR", accounting.get("reserve").getAsDouble() + "|" + accounting.get("tolerance")
                .getAsDouble() + "|" + accounting.get("contingency").getAsDouble() + "|"
                + accounting.getAsJsonObject("currency").get("code").getAsString());
        // The budget is read from the folio itself, not from the accounting view.
        assertEquals(2500.5, ok("GET", "/folio/" + id, null).get("budget").getAsDouble(), 0.001);

        ok("PUT", "/config/update/nwds", "{\"id\":" + id + ",\"dates\":[\"15/Mar/24\"]}");
        // Sets 6 hours for day 5; the reply renders them as 6.0.
        ok("PUT", "/config/update/hoursPerDay/" + id, "{\"day\":5,\"hours\":6}");
        String nwds = ok("GET", "/config/" + id + "/nwds", null).toString();
        // Searches the serialised JSON, which Gson writes without spaces between members.
        assertTrue(nwds, nwds.contains("\"value\":\"15/Mar/24\"") && nwds.contains("\"day\":5,\"hours\":6.0"));
        // After workload and holiday scheme 1 are applied, nwds shows the scheme's name and its
        // holiday 25/Dec/24.
        ok("PUT", "/config/update/workload/" + id, "{\"workloadScheme\":{\"id\":1}}");
        ok("PUT", "/config/update/holidays/" + id, "{\"holidayScheme\":{\"id\":1}}");
        nwds = ok("GET", "/config/" + id + "/nwds", null).toString();
        assertTrue(nwds, nwds.contains("\"name\":\"Default Workload Scheme\"") && nwds.contains("\"value\":\"25/Dec/24\""));

        // A space as grouping separator is displayed by the name "Space".
        ok("PUT", "/config/update/grouping", "{\"id\":" + id + ",\"groupingSeparator\":\" \"}");
        ok("PUT", "/config/update/dateformat", "{\"id\":" + id + ",\"dateFormat\":\"dd.MM.yyyy\"}");
        JsonObject format = ok("GET", "/config/" + id + "/formatting", null);
        assertEquals("dd.MM.yyyy| |Space", format.get("dateFormat").getAsString() + "|" + format.get("grouping")
                .getAsString() + "|" + format.get("groupingDisplay").getAsString());
    }

    @Test
    public void scopeNamesAndCustomFieldsAreSaved() throws Exception
    {
        long id = folio();
        // The folio id in the name keeps it unique.
        ok("PUT", "/config/update/name", "{\"id\":" + id + ",\"name\":\"Renamed " + id + "\"}");
        ok("PUT", "/config/update/description", "{\"id\":" + id + ",\"description\":\"About it\"}");
        ok("PUT", "/config/update/enddate", "{\"id\":" + id + ",\"endDate\":\"30/Nov/24\"}");
        JsonObject folio = ok("GET", "/config/" + id, null);
        assertEquals("Renamed " + id + "|About it|30/Nov/24", folio.get("name").getAsString() + "|"
                + folio.get("description").getAsString() + "|" + folio.get("endDate").getAsString());

        ok("PUT", "/config/update/earned", "{\"id\":" + id + ",\"earnedFieldId\":\"customfield_10000\"}");
        // Statuses and labels are added with POST, one per call.
        ok("POST", "/config/statuses/" + id, "{\"jiraId\":\"6\",\"name\":\"Closed\"}");
        ok("POST", "/config/label/" + id, "{\"label\":\"web\"}");
        // BASED_ON_CALENDAR is reported back as isCompletionBasedOnDays true.
        ok("PUT", "/config/update/completion", "{\"id\":" + id + ",\"completionRatioMethod\":\"BASED_ON_CALENDAR\"}");
        JsonObject scope = ok("GET", "/config/" + id + "/scope", null);
        // The field id customfield_10000 resolves to the name "Story Points".
        assertEquals("Story Points", scope.getAsJsonObject("earnedField").get("name").getAsString());
        assertEquals("Closed", scope.getAsJsonArray("statuses").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("[\"web\"]", scope.get("progressivelyEarnedLabels").toString());
        assertTrue(scope.get("isCompletionBasedOnDays").getAsBoolean());

        // Creation answers the folio's list of custom fields; the new field is taken as the first
        // of this fresh folio's list.
        JsonObject field = ok("PUT", "/config/customfield/create", "{\"folioId\":" + id
                + ",\"type\":\"ACTUAL\",\"name\":\"Vendor\",\"style\":\"TEXT\"}").getAsJsonArray("customFields").get(0)
                .getAsJsonObject();
        assertEquals("Vendor", field.get("name").getAsString());
        // Concatenating the JsonElement id writes its JSON text, a bare number.
        ok("PUT", "/config/customfield/update", "{\"folioId\":" + id + ",\"id\":" + field.get("id")
                + ",\"type\":\"ACTUAL\",\"name\":\"Supplier\",\"style\":\"TEXT\",\"required\":false}");
        assertTrue(ok("GET", "/config/" + id + "/customfields", null).toString().contains("\"name\":\"Supplier\""));
        // The delete path takes the folio id, then the field id.
        ok("DELETE", "/config/customfield/" + id + "/" + field.get("id"), null);
        assertFalse(ok("GET", "/config/" + id + "/customfields", null).toString().contains("\"name\":\"Supplier\""));
    }

    @Test
    public void aWriteRightLetsAnotherUserEditUntilRemoved() throws Exception
    {
        long id = folio();
        String rename = "{\"id\":" + id + ",\"name\":\"By bob " + id + "\"}";
        // Without a right, bob gets 404 on carol's folio.
        assertEquals(404, TestHost.call("PUT", REST + "/config/update/name", "bob", rename).status);
        // The grant is addressed by folio id and user key in the path and has no body.
        ok("POST", "/config/write/folio/" + id + "/bob", null);
        assertTrue(ok("GET", "/config/" + id + "/permissions", null).toString().contains("\"userKey\":\"bob\""));
        Reply renamed = TestHost.call("PUT", REST + "/config/update/name", "bob", rename);
        assertEquals(renamed.body, 200, renamed.status);
        // DELETE on the same path withdraws the right, and the 404 returns.
        ok("DELETE", "/config/write/folio/" + id + "/bob", null);
        assertEquals(404, TestHost.call("PUT", REST + "/config/update/name", "bob", rename).status);
    }

    @Test
    public void refusesEqualSeparatorsAndDaysOfMoreThan24Hours() throws Exception
    {
        long id = folio();
        // A comma decimal separator is refused as equal to the folio's grouping separator.
        Reply separators = TestHost.call("PUT", REST + "/config/update/decimal", "carol", "{\"id\":" + id + ",\"decimalSeparator\":\",\"}");
        assertEquals(400, separators.status);
        assertTrue(separators.body, separators.body.contains("The decimal and grouping separators must be different."));
        // 25 hours for a day is refused with 400.
        Reply hours = TestHost.call("PUT", REST + "/config/update/hoursPerDay/" + id, "carol", "{\"day\":1,\"hours\":25}");
        assertEquals(400, hours.status);
        assertTrue(hours.body, hours.body.contains("The hours per day must be less than 24."));
    }

    private static long folio() throws Exception
    {
        Reply created = TestHost.call("POST", REST + "/folio/create", "carol", "{\"name\":\"Configured " + System.nanoTime()
                + "\",\"startDate\":\"01/Jan/24\",\"endDate\":\"31/Dec/24\",\"projectKeys\":[\"OPS\"],\"currencyCode\":\"USD\"}");
        // The creation itself is checked, with the body as the message on failure.
        assertEquals(created.body, 200, created.status);
        return created.json().getAsJsonObject().getAsJsonObject("success").get("id").getAsLong();
    }

    /** Calls as carol, the owner of the test's folios, and answers the "success" object of a 200 reply. */
    private static JsonObject ok(String method, String path, String json) throws Exception
    {
        Reply reply = TestHost.call(method, REST + path, "carol", json);
        assertEquals(reply.body, 200, reply.status);
        return reply.json().getAsJsonObject().getAsJsonObject("success");
    }
}
