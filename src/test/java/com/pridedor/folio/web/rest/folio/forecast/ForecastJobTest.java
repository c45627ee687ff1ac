/*
 * Checks the folio forecast and its portfolio roll-up against one folio for 2024. The folio has
 * one half-time member at 50 an hour and one 3,000 purchase, all set up through the REST API as
 * admin. It then reads the forecast, runs the simulator, takes a budget baseline and reads the
 * portfolio forecast. Each is compared with amounts worked out from 4 h a day at 50 an hour.
 */
package com.pridedor.folio.web.rest.folio.forecast;

import static jirahost.TestHost.success;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import jirahost.TestHost;
import jirahost.TestHost.Reply;

import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Test;

public class ForecastJobTest
{
    private static final String REST = "/rest/folio/1.0";

    @Test
    public void folioAndPortfolioForecastsOverTime() throws Exception
    {
        long folio = success(call("POST", "/folio/create", "{\"name\":\"Forecast job " + System.nanoTime() + "\",\"startDate\":"
                + "\"01/Jan/24\",\"endDate\":\"31/Dec/24\",\"currencyCode\":\"USD\",\"savedFilterId\":10000}")).get("id").getAsLong();
        // Carol at half time for 2024 at 50 an hour: 260 working days (New Year's and Christmas Day off) x 4 h x 50.
        success(call("POST", "/team/create/position/" + folio, "{\"member\":{\"userKey\":\"carol\",\"displayName\":\"Carol\"},"
                + "\"teamRoleId\":3,\"isApplyingUserRates\":false,\"isSynchedWithJIRA\":false,\"wages\":[{\"startDate\":\"01/Jan/24\","
                + "\"wage\":50}],\"allocations\":[{\"startDate\":\"01/Jan/24\",\"endDate\":\"31/Dec/24\",\"weight\":50}]}"));
        success(call("POST", "/budget/" + folio + "/expense", "{\"name\":\"Laptops\",\"type\":\"Hardware\",\"category\":{\"name\":"
                + "\"CAPEX\"},\"amount\":3000,\"currencyCode\":\"USD\",\"recurrence\":{\"frequency\":{\"name\":\"ONCE\"},\"startDate\":"
                + "\"15/Mar/24\"}}"));

        JsonObject cost = success(call("GET", "/forecast/" + folio, null)).getAsJsonObject("cost");
        // The member's cost, 260 × 4 × 50 = 52,000, counts as actual cost, and the planned
        // purchase counts as planned value.
        assertEquals(52000.0, cost.get("currentActualCost").getAsDouble(), 0.001);
        assertEquals(3000.0, cost.get("currentPlannedValue").getAsDouble(), 0.001);
        // The last point of the cost series reaches the same 52,000 as the current actual cost.
        assertEquals(52000.0, last(cost.getAsJsonArray("allCosts")), 0.001);
        assertEquals(1, cost.get("currentTeamSize").getAsInt());

        // Simulated to the end of June: 129 working days. The simulation leaves the forecast as it was.
        long june = LocalDate.of(2024, 6, 30).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // The simulator ends at midnight on 30 June in the JVM's default time zone: 129 days × 4 h
        // × 50 = 25,800.
        assertEquals(25800.0, last(success(call("POST", "/forecast/simulator", "{\"folioId\":" + folio + ",\"endDateMillis\":" + june + "}"))
                .getAsJsonArray("allCosts")), 0.001);
        // Reading the stored forecast again shows the simulation did not change it.
        assertEquals(52000.0, success(call("GET", "/forecast/" + folio, null)).getAsJsonObject("cost").get("currentActualCost")
                .getAsDouble(), 0.001);

        // The baseline copies the budget as it stands, so the last value of its series is the
        // single 3,000 planned expense.
        long baseline = success(call("POST", "/baseline/" + folio + "/budget", "{\"name\":\"Plan\",\"approvedBy\":{\"userKey\":\"admin\"}}"))
                .get("id").getAsLong();
        assertEquals(3000.0, last(success(call("GET", "/forecast/" + folio + "/baseline/" + baseline + "/budget", null))
                .getAsJsonArray("values")), 0.001);

        // The portfolio's forecast sums its folios'.
        long portfolio = success(call("POST", "/portfolio", "{\"name\":\"Forecast job " + System.nanoTime()
                + "\",\"currency\":{\"code\":\"USD\"}}")).get("id").getAsLong();
        success(call("PUT", "/portfolio/associate", "{\"id\":" + portfolio + ",\"folios\":[" + folio + "]}"));
        // With only one folio associated, the portfolio's figures must equal that folio's.
        JsonObject portfolioCost = success(call("GET", "/forecast/portfolio/" + portfolio + "/costs", null)).getAsJsonObject("cost");
        assertEquals(52000.0, portfolioCost.get("currentActualCost").getAsDouble(), 0.001);
        assertEquals(3000.0, portfolioCost.get("currentPlannedValue").getAsDouble(), 0.001);
    }

    /**
     * Returns the amount of the final point of a time series, so the array must not be empty.
     */
    private static double last(JsonArray values)
    {
        return values.get(values.size() - 1).getAsJsonObject().get("amount").getAsDouble();
    }

    private static Reply call(String method, String path, String json) throws Exception
    {
        // Every call acts as admin under the REST root, and no status is checked here.
        return TestHost.call(method, REST + path, "admin", json);
    }
}
