/*
 * Reports on one shared 2024 folio, built once before the tests. It has planned servers at 1,200
 * and hosting at 500 a month, and actual servers bought for 1,000 in March. Reports on expenses,
 * on budget against actual, the gadget, the steering committee and workload are checked against
 * totals worked out from these costs. A revenue report on this folio, which has no revenues, must
 * be refused. The tests only read the folio, so their order does not matter.
 */
package com.pridedor.folio.web.rest.folio.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import jirahost.TestHost;
import jirahost.TestHost.Reply;

import org.junit.BeforeClass;
import org.junit.Test;

public class ReportJobTest
{
    private static final String REST = "/rest/folio/1.0";
    /**
     * Shared request fragment covering all of 2024, the three categories and both expense types
     * the folio uses.
     */
    private static final String PERIOD = "\"from\":\"1/Jan/24\",\"to\":\"31/Dec/24\",\"categories\":[\"OPEX\",\"CAPEX\",\"SALARY\"],"
            + "\"expenseTypes\":[\"Hardware\",\"Cloud\"]";

    /**
     * Set once by folioWithCosts and read by every test.
     */
    private static long folioId;

    /** A 2024 folio: servers planned at 1,200 and bought for 1,000 in March, hosting planned at 500 a month. */
    @BeforeClass
    public static void folioWithCosts() throws Exception
    {
        folioId = success("POST", "/folio/create", "{\"name\":\"Report job " + System.nanoTime() + "\",\"startDate\":\"1/Jan/24\","
                + "\"endDate\":\"31/Dec/24\",\"projectKeys\":[\"DEMO\"],\"currencyCode\":\"USD\"}").getAsJsonObject().get("id").getAsLong();
        success("POST", "/budget/" + folioId + "/expense", expense("Servers", "Hardware", "CAPEX", 1200, "ONCE", "15/Mar/24", "15/Mar/24"));
        success("POST", "/actual/" + folioId + "/expense", expense("Servers bought", "Hardware", "CAPEX", 1000, "ONCE", "20/Mar/24", "20/Mar/24"));
        // Monthly from 1 Jan to 31 Dec gives twelve payments of 500.
        success("POST", "/budget/" + folioId + "/expense", expense("Hosting", "Cloud", "OPEX", 500, "MONTHLY", "1/Jan/24", "31/Dec/24"));
    }

    @Test
    public void reportsShowTheFolioCosts() throws Exception
    {
        JsonObject expenses = success("POST", "/report/expenses/" + folioId,
                "{" + PERIOD + ",\"frequency\":\"QUARTERLY\",\"types\":[\"BUDGET\"]}").getAsJsonObject();
        // 1,200 + 12 × 500 = 7,200.
        assertEquals(7200, expenses.get("totalCost").getAsDouble(), 0.001);
        JsonArray quarters = expenses.getAsJsonArray("periods");
        assertEquals(4, quarters.size());
        // Q1 holds the servers plus three months of hosting, 1,200 + 1,500 = 2,700, while Q4 holds
        // only hosting, 3 × 500 = 1,500.
        assertEquals(2700, quarters.get(0).getAsJsonObject().get("totalCost").getAsDouble(), 0.001);
        assertEquals(1500, quarters.get(3).getAsJsonObject().get("totalCost").getAsDouble(), 0.001);

        JsonObject bva = success("POST", "/report/bva/" + folioId, "{" + PERIOD + ",\"frequency\":\"TOTAL\",\"types\":[\"BUDGET\",\"ACTUAL\"]}")
                .getAsJsonObject();
        // Planned 7,200 minus actual 1,000.
        assertEquals(6200, bva.get("balance").getAsDouble(), 0.001);
        // Hardware alone: 1,200 − 1,000 = 200.
        assertEquals(200, balanceOf(bva, "Hardware"), 0.001);
        // The gadget takes an ISO date in the query string and gives the same balance.
        assertEquals(6200, success("GET", "/gadget/folio/" + folioId + "/report/bva?costsOrRevenue=COSTS&from=2024-01-01", null)
                .getAsJsonObject().get("balance").getAsDouble(), 0.001);

        // The steering committee report of a folio with no completed scope yet.
        JsonArray costs = success("GET", "/report/steering/" + folioId + "?date=31/Dec/24", null).getAsJsonObject()
                .getAsJsonObject("costs").getAsJsonArray("items");
        // Item 0 is the actual cost, and item 2 shows the planned total of 7,200.
        assertEquals("Actual cost", costs.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("1,000.00", costs.get(0).getAsJsonObject().get("displayValue").getAsString());
        assertEquals("7,200.00", costs.get(2).getAsJsonObject().get("displayValue").getAsString());

        // No member chosen: an empty workload report.
        assertEquals(0, success("POST", "/report/workload/" + folioId, "{\"from\":\"1/Jan/24\",\"to\":\"31/Dec/24\"}")
                .getAsJsonObject().getAsJsonArray("periods").size());
    }

    @Test
    public void revenueReportNeedsAFolioWithRevenues() throws Exception
    {
        // Goes straight to TestHost.call because a 400 is expected.
        Reply reply = TestHost.call("POST", REST + "/report/expenses/" + folioId, "admin",
                "{" + PERIOD + ",\"frequency\":\"TOTAL\",\"types\":[\"REVENUE\"]}");
        assertEquals(400, reply.status);
        assertTrue(reply.body, reply.body.contains("Revenues can only be reported for a folio with revenues."));
    }

    private static double balanceOf(JsonObject bva, String type)
    {
        // Finds the entry for the given expense type. It throws with the whole report when the
        // type is absent.
        for (JsonElement entry : bva.getAsJsonArray("types"))
        {
            if (type.equals(entry.getAsJsonObject().get("type").getAsString()))
            {
                return entry.getAsJsonObject().get("balance").getAsDouble();
            }
        }
        throw new AssertionError("No " + type + " in " + bva);
    }

    static String expense(String name, String type, String category, int amount, String frequency, String start, String end)
    {
        // Builds an expense body in USD that repeats by day of month, for either the budget or the
        // actual endpoint.
        return "{\"name\":\"" + name + "\",\"type\":\"" + type + "\",\"amount\":" + amount + ",\"currencyCode\":\"USD\","
                + "\"category\":{\"name\":\"" + category + "\"},\"recurrence\":{\"frequency\":{\"name\":\"" + frequency + "\"},"
                + "\"interval\":1,\"recurrenceBy\":{\"name\":\"DAY_OF_MONTH\"},\"startDate\":\"" + start + "\",\"endDate\":\"" + end + "\"}}";
    }

    static JsonElement success(String method, String path, String json) throws Exception
    {
        // Acts as admin, requires status 200 and returns the success member as a plain element,
        // since callers differ in the shape they expect.
        Reply reply = TestHost.call(method, REST + path, "admin", json);
        assertEquals(reply.body, 200, reply.status);
        return reply.json().getAsJsonObject().get("success");
    }
}
