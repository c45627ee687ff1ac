/*
 * Drives a revenue-enabled folio through its planned, revenue and budget endpoints: expenses and
 * positions are added, and totals are checked before and after budget costs are imported into
 * revenue with markups. call() sends each request as admin to the folio REST base. ok() asserts
 * HTTP 200 and unwraps the "success" object. Each case makes its own folio, so no state carries
 * between cases.
 */
package com.pridedor.folio.web.rest.folio.revenue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import jirahost.TestHost;
import jirahost.TestHost.Reply;

import org.junit.Test;

public class RevenuesJobTest
{
    private static final String REST = "/rest/folio/1.0";

    @Test
    public void plansRevenuesRecordsActualOnesAndImportsPlannedCostsWithMarkup() throws Exception
    {
        long folio = revenueFolio("Revenues");
        // expense() appends its last argument right after "startDate":, so the argument begins
        // with the quoted start date and goes on with the remaining recurrence fields.
        ok(call("POST", "/planned/" + folio + "/expense", expense("Support", "MONTHLY", 2000,
                "\"1/Jan/25\",\"endDate\":\"30/Jun/25\",\"interval\":1,\"recurrenceBy\":{\"name\":\"DAY_OF_MONTH\"}")));
        // a consultant over the week of 3 March 2025: 40 h at 120
        ok(call("POST", "/planned/" + folio + "/position", position(120)));
        // 12000 is six monthly expenses of 2000 from January to June, and 4800 is 40 hours at 120.
        assertEquals(12000 + 4800, ok(call("GET", "/planned/" + folio, null)).get("totalCost").getAsDouble(), 0.001);

        ok(call("POST", "/revenue/" + folio + "/expense", expense("Licence sale", "ONCE", 5000,
                "\"15/Mar/25\",\"occurrences\":1")));
        JsonObject revenue = ok(call("GET", "/revenue/" + folio, null));
        assertEquals(5000, revenue.get("totalCost").getAsDouble(), 0.001);
        assertEquals("Licence sale", revenue.getAsJsonObject("opexCategory").getAsJsonArray("expenseTypes").get(0)
                .getAsJsonObject().getAsJsonArray("expenses").get(0).getAsJsonObject().get("name").getAsString());

        // Swapping OPEX for CAPEX files this expense under the capital category.
        ok(call("POST", "/budget/" + folio + "/expense", expense("Servers", "ONCE", 1000,
                "\"2/Feb/25\",\"occurrences\":1").replace("OPEX", "CAPEX")));
        ok(call("POST", "/budget/" + folio + "/position", position(100)));
        // The markups apply per kind: the 1000 capex expense with 10% gives 1100, and the 40 hours
        // at 100 with 25% become 40 at 125.
        JsonObject imported = ok(call("POST", "/revenue/" + folio + "/import/planned/costs",
                "{\"positionMarkup\":25,\"expenseMarkup\":10}"));
        assertEquals(1100, imported.getAsJsonObject("capexCategory").get("totalCost").getAsDouble(), 0.001);
        assertEquals(40 * 125, imported.getAsJsonObject("opexCategory").get("totalCost").getAsDouble(), 0.001);
        // The planned total grows from 16800 by 1100 + 5000 = 6100.
        assertEquals(12000 + 4800 + 1100 + 5000, ok(call("GET", "/planned/" + folio, null)).get("totalCost")
                .getAsDouble(), 0.001);
    }

    @Test
    public void refusesAConsultingRevenueWithoutAllocations() throws Exception
    {
        long folio = revenueFolio("No allocations");
        // bob consulting at 120 from January, with his allocations left empty (null)
        Reply refused = call("POST", "/revenue/" + folio + "/position", "{\"member\":{\"userKey\":\"bob\"},\"category\":"
                + "{\"name\":\"OPEX\"},\"teamRoleId\":2,\"wages\":[{\"startDate\":\"1/Jan/25\",\"wage\":120}],\"allocations\":null}");
        // The reply body is the assertion message, so a failure shows the server's answer.
        assertEquals(refused.body, 400, refused.status);
        assertTrue(refused.body, refused.body.contains("At least one allocation is required."));
    }

    /** A 2025 folio with revenue, named after the case. */
    private static long revenueFolio(String name) throws Exception
    {
        // nanoTime in the name keeps folios of repeated runs apart; the new folio's id is read
        // from the success object.
        return ok(call("POST", "/folio/create", "{\"name\":\"" + name + " " + System.nanoTime() + "\",\"startDate\":"
                + "\"1/Jan/25\",\"endDate\":\"31/Dec/25\",\"currencyCode\":\"USD\",\"projectKeys\":[\"DEMO\"],"
                + "\"withRevenue\":true,\"workloadScheme\":{\"id\":1},\"holidayScheme\":{\"id\":1}}")).get("id")
                .getAsLong();
    }

    private static String expense(String name, String frequency, int amount, String dates)
    {
        return "{\"name\":\"" + name + "\",\"category\":{\"name\":\"OPEX\"},\"type\":\"Sales\",\"amount\":" + amount
                + ",\"currencyCode\":\"USD\",\"recurrence\":{\"frequency\":{\"name\":\"" + frequency + "\"},"
                + "\"startDate\":" + dates + "}}";
    }

    /**
     * One 100-weight allocation from Monday 3 to Friday 7 March 2025; at eight hours a day that is
     * the 40 hours used above.
     */
    private static String position(int wage)
    {
        return "{\"name\":\"Consultant\",\"category\":{\"name\":\"OPEX\"},\"teamRoleId\":2,\"wages\":[{\"startDate\":"
                + "\"1/Jan/25\",\"wage\":" + wage + "}],\"allocations\":[{\"startDate\":\"3/Mar/25\",\"endDate\":"
                + "\"7/Mar/25\",\"weight\":100}]}";
    }

    private static Reply call(String method, String path, String json) throws Exception
    {
        return TestHost.call(method, REST + path, "admin", json);
    }

    private static JsonObject ok(Reply reply)
    {
        // The body is the failure message; the JSON's "success" member is returned as an object.
        assertEquals(reply.body, 200, reply.status);
        return reply.json().getAsJsonObject().getAsJsonObject("success");
    }
}
