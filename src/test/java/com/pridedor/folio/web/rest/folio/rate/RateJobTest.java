/*
 * Tests personal user rates, manual and fetched exchange rates, and position rates through the
 * REST API. NOK user rates become wages in a DKK folio, each converted at the NOK to DKK rate in
 * force from that wage's date. Other tests check refusals: a second rate on the same day, a user
 * who is not a manager, the last position rate and a zero exchange rate. The call helper requires
 * 200, so calls that expect a refusal use TestHost.call directly. Rate users get a nanoTime
 * suffix, so their rates belong to this run only.
 */
package com.pridedor.folio.web.rest.folio.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import jirahost.TestHost;
import jirahost.TestHost.Reply;

import org.junit.Test;

public class RateJobTest
{
    private static final String REST = "/rest/folio/1.0";

    @Test
    public void userRatesInForeignCurrencyBecomeWagesAtTheManualExchangeRates() throws Exception
    {
        // A user of the rates alone (no Jira user), so no other test's members see these rates.
        String user = "rated-" + System.nanoTime();
        call("POST", "/rate", "admin", rate(user, 1000, "01/Jan/24"));
        // The reply lists all the user's rates newest first, so the July rate is at index 0 and is
        // the current one.
        JsonArray rates = array(call("POST", "/rate", "admin", rate(user, 1100, "01/Jul/24")));
        assertEquals(2, rates.size());
        assertEquals("1/Jul/24", rates.get(0).getAsJsonObject().get("effectiveDate").getAsString());
        assertTrue(rates.get(0).getAsJsonObject().get("isCurrent").getAsBoolean());
        assertEquals("NOK", rates.get(0).getAsJsonObject().getAsJsonObject("currency").get("code").getAsString());

        call("POST", "/exchangerate/", "admin", exchangeRate(0.65, "01/Jan/24"));
        // A second rate for the same currency pair, in force from July.
        assertEquals(2, array(call("POST", "/exchangerate/", "admin", exchangeRate(0.70, "01/Jul/24"))).size());
        assertTrue(call("GET", "/exchangerate/", "admin", null).body.contains("\"code\":\"NOK\""));

        // The folio is in DKK, so the NOK user rates must be converted.
        long folio = call("POST", "/folio/create", "admin", "{\"name\":\"Rate job " + System.nanoTime() + "\",\"startDate\":"
                + "\"01/Jan/24\",\"endDate\":\"31/Dec/24\",\"currencyCode\":\"DKK\",\"savedFilterId\":10000}").json()
                .getAsJsonObject().getAsJsonObject("success").get("id").getAsLong();
        // With isApplyingUserRates and an empty wages list, the member's wages are taken from the
        // user's rates.
        JsonObject member = call("POST", "/team/create/position/" + folio, "admin", "{\"member\":{\"userKey\":\"" + user
                + "\",\"displayName\":\"Rated\"},\"teamRoleId\":1,\"isApplyingUserRates\":true,\"wages\":[],\"allocations\":"
                + "[{\"startDate\":\"01/Jan/24\",\"endDate\":\"31/Dec/24\",\"weight\":100}]}").json().getAsJsonObject()
                .getAsJsonObject("success").getAsJsonArray("teamMemberRoles").get(0).getAsJsonObject()
                .getAsJsonArray("teamMembers").get(0).getAsJsonObject();
        JsonArray wages = member.getAsJsonArray("wages");
        assertEquals(2, wages.size());
        // 1,000 NOK × 0.65 = 650 DKK from January, and 1,100 NOK × 0.70 = 770 DKK from July.
        assertEquals(650.0, wages.get(0).getAsJsonObject().get("wage").getAsDouble(), 0.001);
        assertEquals(770.0, wages.get(1).getAsJsonObject().get("wage").getAsDouble(), 0.001);

        long july = rates.get(0).getAsJsonObject().get("id").getAsLong();
        // PUT also returns the rate list newest first, so element 0 is the updated July rate.
        assertEquals(1200.0, array(call("PUT", "/rate", "admin", "{\"id\":" + july + ",\"user\":{\"userKey\":\"" + user
                + "\"},\"amount\":1200,\"currency\":{\"code\":\"NOK\"},\"effectiveDate\":\"01/Jul/24\"}")).get(0)
                .getAsJsonObject().get("amount").getAsDouble(), 0.001);
        // Deleting the July rate leaves only the January one.
        assertEquals(1, array(call("DELETE", "/rate/" + july, "admin", null)).size());
        // The user still has the January rate, so the existence check is true.
        assertEquals("{\"success\":true}", call("GET", "/rate/user/" + user + "/exists", "admin", null).body);
    }

    @Test
    public void ratesAreRefusedOnASecondRateForTheSameDayAndToNonManagers() throws Exception
    {
        String user = "rated-" + System.nanoTime();
        call("POST", "/rate", "admin", rate(user, 10, "01/Jan/24"));
        // The date is the same as the first rate's, so the request is refused with an error keyed
        // on effectiveDate.
        Reply twice = TestHost.call("POST", REST + "/rate", "admin", rate(user, 20, "01/Jan/24"));
        assertEquals(400, twice.status);
        assertTrue(twice.body, twice.json().getAsJsonObject().getAsJsonObject("errors").has("effectiveDate"));
        // bob may not add rates, so the request is forbidden rather than invalid.
        assertEquals(403, TestHost.call("POST", REST + "/rate", "bob", rate(user, 20, "01/Feb/24")).status);
    }

    @Test
    public void exchangeRatesFetchedFromTheRateService() throws Exception
    {
        // The rate service gives 0.92 euro per dollar.
        assertEquals(0.92, call("GET", "/exchangerate/usd/eur", "admin", null).json().getAsJsonObject().get("rate").getAsDouble(), 1e-6);
        // Rebased on the pound: CHF 0.88 and GBP 0.79 per dollar.
        assertEquals(0.88 / 0.79, call("GET", "/exchangerate/GBP/CHF", "admin", null).json().getAsJsonObject().get("rate")
                .getAsDouble(), 1e-6);
        // Each currency entry carries its code, symbol and name.
        assertTrue(call("GET", "/currency", "admin", null).body.contains("\"code\":\"NOK\",\"symbol\":\"kr\",\"name\":\"Norway Krone\""));
    }

    @Test
    public void positionRatesThroughTheApi() throws Exception
    {
        long folio = call("POST", "/folio/create", "admin", "{\"name\":\"Rate job " + System.nanoTime() + "\",\"startDate\":"
                + "\"01/Jan/24\",\"endDate\":\"31/Dec/24\",\"currencyCode\":\"USD\",\"savedFilterId\":10000}").json()
                .getAsJsonObject().getAsJsonObject("success").get("id").getAsLong();
        // Creates a team member position with one rate of 80 from the start of 2024 and full
        // allocation for the year. The success member is the new id.
        long position = call("POST", "/api/position", "admin", "{\"kind\":\".TeamMember\",\"folioId\":" + folio + ",\"name\":\"C\","
                + "\"member\":\"rated-" + System.nanoTime() + "\",\"teamRoleId\":1,\"rates\":[{\"startDate\":\"2024-01-01\",\"rate\":80}],"
                + "\"allocations\":[{\"startDate\":\"2024-01-01\",\"endDate\":\"2024-12-31\",\"percentage\":100}]}").json()
                .getAsJsonObject().get("success").getAsLong();
        // Adding a rate returns the id of the new rate.
        long added = call("POST", "/api/position/" + position + "/rate", "admin", "{\"startDate\":\"2024-07-01\",\"rate\":90}")
                .json().getAsJsonObject().get("success").getAsLong();
        // The update moves that rate to 1 August at 95.
        assertEquals(95.0, call("PUT", "/api/rate/" + added, "admin", "{\"startDate\":\"2024-08-01\",\"rate\":95}").json()
                .getAsJsonObject().getAsJsonObject("success").get("rate").getAsDouble(), 0.001);
        JsonArray rates = call("GET", "/api/position/" + position, "admin", null).json().getAsJsonObject()
                .getAsJsonObject("success").getAsJsonArray("rates");
        // Rates come back ordered by start date, so index 1 is the moved rate.
        assertEquals("2024-08-01", rates.get(1).getAsJsonObject().get("startDate").getAsString());

        assertEquals(200, call("DELETE", "/api/rate/" + added, "admin", null).status);
        long first = rates.get(0).getAsJsonObject().get("id").getAsLong();
        // Once the added rate is gone, the first rate is the only one left, so deleting it must be
        // refused.
        Reply last = TestHost.call("DELETE", REST + "/api/rate/" + first, "admin", null);
        assertEquals(400, last.status);
        assertTrue(last.body, last.body.contains("The last rate cannot be deleted."));
    }

    @Test
    public void aZeroExchangeRateIsRefused() throws Exception
    {
        // A rate of zero cannot convert between JPY and ISK and is refused with a 400.
        Reply zero = TestHost.call("POST", REST + "/exchangerate/", "admin", "{\"sourceCurrency\":{\"code\":\"JPY\"},"
                + "\"targetCurrency\":{\"code\":\"ISK\"},\"rate\":0,\"effectiveDate\":\"01/Jan/24\"}");
        assertEquals(zero.body, 400, zero.status);
        assertTrue(zero.body, zero.body.contains("The exchange rate must be a positive number."));
    }

    private static String rate(String user, int amount, String date)
    {
        // Body for a NOK rate of the given user from the given date.
        return "{\"user\":{\"userKey\":\"" + user + "\"},\"amount\":" + amount + ",\"currency\":{\"code\":\"NOK\"},\"effectiveDate\":\""
                + date + "\"}";
    }

    private static String exchangeRate(double rate, String date)
    {
        // Body for a NOK to DKK exchange rate from the given date.
        return "{\"sourceCurrency\":{\"code\":\"NOK\"},\"targetCurrency\":{\"code\":\"DKK\"},\"rate\":" + rate + ",\"effectiveDate\":\""
                + date + "\"}";
    }

    private static Reply call(String method, String path, String user, String json) throws Exception
    {
        Reply reply = TestHost.call(method, REST + path, user, json);
        // The reply body is the message, so a wrong status shows the server's error.
        assertEquals(reply.body, 200, reply.status);
        return reply;
    }

    private static JsonArray array(Reply reply)
    {
        // The reply must be a JSON array, such as the rate lists above.
        JsonElement json = reply.json();
        return json.getAsJsonArray();
    }
}
