/*
 * Exercises the folio REST API end to end for planned costs. Each test makes its own folio with
 * createFolio, posts planned expenses and staff positions, and then reads the budget back. It
 * checks the totals, the recurrence display and the effort and weight calculators. Every request
 * goes through call, which adds the REST root and acts as admin, and most replies then pass
 * through ok, which requires status 200 and unwraps the success object. A failed request therefore
 * stops the test with the server's reply as the message. The nanoTime suffix keeps folio names
 * apart between runs.
 */
package com.pridedor.folio.web.rest.folio.cost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import jirahost.TestHost;
import jirahost.TestHost.Reply;

import org.junit.Test;

public class PlannedCostsJobTest
{
    /**
     * Root put in front of every path given to call, so each path argument must start with a
     * slash.
     */
    private static final String REST = "/rest/folio/1.0";

    @Test
    public void plansExpensesAndPositionsAndSumsTheBudget() throws Exception
    {
        long folio = createFolio("Planned costs " + System.nanoTime());
        // Repeats monthly on day 1 from 1 Feb to 30 Apr 2025, which gives three payments of 1,200,
        // so this expense adds 3,600 to the budget.
        ok(call("POST", "/budget/" + folio + "/expense", "{\"name\":\"Laptops\",\"category\":{\"name\":\"CAPEX\"},"
                + "\"type\":\"Hardware\",\"amount\":1200,\"currencyCode\":\"USD\",\"recurrence\":{\"frequency\":"
                + "{\"name\":\"MONTHLY\"},\"startDate\":\"1/Feb/25\",\"endDate\":\"30/Apr/25\",\"interval\":1,"
                + "\"recurrenceBy\":{\"name\":\"DAY_OF_MONTH\"}}}"));
        // two positions at half time over March 2025 (21 working days): 84 h each, at 80 an hour
        JsonArray positions = ok(call("POST", "/budget/" + folio + "/position", "{\"name\":\"Developer\","
                + "\"category\":{\"name\":\"OPEX\"},\"teamRoleId\":2,\"times\":2,\"wages\":[{\"startDate\":"
                + "\"1/Jan/25\",\"wage\":80}],\"allocations\":[{\"startDate\":\"3/Mar/25\",\"endDate\":\"31/Mar/25\","
                + "\"weight\":50}]}"))
                .getAsJsonObject("opexCategory").getAsJsonArray("positionRoles").get(0).getAsJsonObject()
                .getAsJsonArray("positions");
        // One request with "times":2 yields two positions, and index 1 is the second of them. It
        // carries the two-digit suffix the test expects and the full 84 h: 21 days × 8 h × 50 % =
        // 84.
        assertEquals("Developer #02", positions.get(1).getAsJsonObject().get("name").getAsString());
        assertEquals(84.0, positions.get(1).getAsJsonObject().get("effort").getAsDouble(), 0.001);

        JsonObject budget = ok(call("GET", "/budget/" + folio, null));
        // 3,600 of laptops plus two positions at 84 h × 80 = 6,720 each gives 17,040. The
        // positions alone make the OPEX total of 13,440 checked next.
        assertEquals(3600 + 2 * 6720, budget.get("totalCost").getAsDouble(), 0.001);
        assertEquals(13440, budget.getAsJsonObject("opexCategory").get("totalCost").getAsDouble(), 0.001);
        // The path follows the nesting of the budget reply: category, then expense type, then
        // expense, then its recurrence.
        JsonObject recurrence = budget.getAsJsonObject("capexCategory").getAsJsonArray("expenseTypes").get(0)
                .getAsJsonObject().getAsJsonArray("expenses").get(0).getAsJsonObject().getAsJsonObject("recurrence");
        assertEquals("Monthly on day 1 from 1/Feb/25 to 30/Apr/25", recurrence.get("displayRecurrence").getAsString());
        // Day 1 of February, March and April: three entries.
        assertEquals(3, recurrence.getAsJsonObject("payments").getAsJsonArray("paymentList").size());

        String march = "startDate=3/Mar/25&endDate=31/Mar/25";
        // The two calculators are inverses over the same period: 50 % gives 84 h, and 84 h gives
        // back 50 %, the same figures as the position created above.
        assertEquals(84.0, ok(call("GET", "/budget/compute/hours/" + folio + "?" + march + "&weight=50", null))
                .get("effort").getAsDouble(), 0.001);
        assertEquals(50.0, ok(call("GET", "/budget/compute/weight/" + folio + "?" + march + "&effort=84", null))
                .get("weight").getAsDouble(), 0.001);
        // bob works part time: 4 h Monday to Thursday, 17 such days in March 2025
        assertEquals(34.0, ok(call("GET", "/budget/compute/hours/" + folio + "?" + march + "&weight=50&userKey=bob",
                null)).get("effort").getAsDouble(), 0.001);

        // The removal body has the shape of a budget but names only the ids to drop. Here that is
        // the first position, which leaves one position worth 6,720.
        assertEquals("{\"success\":true}", call("POST", "/budget/" + folio + "/remove/expenses",
                "{\"opexCategory\":{\"positionRoles\":[{\"positions\":[{\"id\":" + positions.get(0).getAsJsonObject()
                        .get("id") + "}]}]}}").body);
        // After removal: 3,600 + 6,720 = 10,320.
        assertEquals(3600 + 6720, ok(call("GET", "/budget/" + folio, null)).get("totalCost").getAsDouble(), 0.001);
    }

    @Test
    public void listsRolesAndTypesOfFolioAndPortfolio() throws Exception
    {
        long folio = createFolio("Planned types " + System.nanoTime());
        ok(call("POST", "/budget/" + folio + "/expense", "{\"name\":\"Cloud\",\"category\":{\"name\":\"OPEX\"},"
                + "\"type\":\"Hosting\",\"amount\":99,\"currencyCode\":\"USD\",\"recurrence\":{\"frequency\":"
                + "{\"name\":\"ONCE\"},\"startDate\":\"15/Jun/25\",\"occurrences\":1}}"));
        ok(call("POST", "/budget/" + folio + "/position", "{\"name\":\"Lead\",\"category\":{\"name\":\"OPEX\"},"
                + "\"teamRoleId\":4,\"wages\":[{\"startDate\":\"1/Jan/25\",\"wage\":90}],\"allocations\":"
                + "[{\"startDate\":\"3/Mar/25\",\"endDate\":\"7/Mar/25\",\"weight\":100}]}"));
        // The same selection, budget costs in the OPEX and SALARY categories, goes first to the
        // folio and then to the portfolio, so the two replies can be compared.
        String selection = "{\"types\":[\"BUDGET\"],\"categories\":[\"OPEX\",\"SALARY\"]}";
        JsonObject types = ok(call("POST", "/expenditure/categories/types/" + folio, selection));
        // Roles come from the position's team role, and expense types from the OPEX expense's
        // type.
        assertEquals("Team Lead", types.getAsJsonArray("roles").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("Hosting", types.getAsJsonArray("expenseTypes").get(0).getAsJsonObject().get("name")
                .getAsString());

        long portfolio = ok(call("POST", "/portfolio", "{\"name\":\"Planned types " + System.nanoTime()
                + "\",\"currency\":{\"code\":\"USD\"}}")).get("id").getAsLong();
        // The association makes this folio the portfolio's only member, so the portfolio's expense
        // types must equal the folio's.
        ok(call("PUT", "/portfolio/associate", "{\"id\":" + portfolio + ",\"folios\":[" + folio + "]}"));
        JsonObject portfolioTypes = ok(call("POST", "/portfolio/expenditure/categories/types/" + portfolio, selection));
        assertEquals(folio, portfolioTypes.getAsJsonArray("folios").get(0).getAsJsonObject().get("id").getAsLong());
        // JsonArray equality compares content element by element, not identity.
        assertEquals(types.getAsJsonArray("expenseTypes"), portfolioTypes.getAsJsonArray("expenseTypes"));
    }

    @Test
    public void apiExpenseKeepsItsPaymentsAndRefusesAnEndBeforeTheStart() throws Exception
    {
        long folio = createFolio("Planned api " + System.nanoTime());
        // Template with two format slots. The first takes an optional "id" member, so one body
        // serves both create and update. The second takes the end date. The API form uses ISO
        // dates and a plain category string, unlike the budget endpoints.
        String expense = "{%s\"kind\":\".PlannedExpense\",\"folioId\":" + folio + ",\"name\":\"Licences\",\"type\":"
                + "\"Software\",\"amount\":300,\"currencyCode\":\"USD\",\"category\":\"OPEX\",\"recurrence\":"
                + "{\"kind\":\".Monthly\",\"startDate\":\"2025-01-15\",\"endDate\":\"%s\",\"interval\":1,"
                + "\"recurrenceBy\":\"DAY_OF_MONTH\"}}";
        // This call skips ok because the success member of the create reply is the new id, a
        // number rather than an object.
        long id = TestHost.call("POST", REST + "/api/expense", "admin", String.format(expense, "", "2025-03-31")).json()
                .getAsJsonObject().get("success").getAsLong();
        // Moving the end to 28 Feb drops the March payment and leaves 15 Jan and 15 Feb.
        ok(call("PUT", "/api/expense", String.format(expense, "\"id\":" + id + ",", "2025-02-28")));
        Reply payments = call("GET", "/api/expense/" + id + "/payments", null);
        // The payments are compared as raw JSON text, so the four-decimal form of the amounts is
        // part of what is checked.
        assertEquals(payments.body, "[{\"date\":\"2025-01-15\",\"amount\":300.0000},{\"date\":\"2025-02-15\","
                + "\"amount\":300.0000}]", payments.json().getAsJsonObject().get("success").toString());

        // This call skips ok because a 400 is expected: the end, 1 Feb, comes before the start, 1
        // May.
        Reply refused = call("POST", "/budget/" + folio + "/expense", "{\"name\":\"Bad\",\"category\":{\"name\":"
                + "\"CAPEX\"},\"type\":\"Hardware\",\"amount\":10,\"currencyCode\":\"USD\",\"recurrence\":"
                + "{\"frequency\":{\"name\":\"MONTHLY\"},\"startDate\":\"1/May/25\",\"endDate\":\"1/Feb/25\",\"interval\":1,"
                + "\"recurrenceBy\":{\"name\":\"DAY_OF_MONTH\"}}}");
        assertEquals(refused.body, 400, refused.status);
        assertTrue(refused.body, refused.body.contains("The end date is before the start date."));
    }

    private static long createFolio(String name) throws Exception
    {
        // Builds a 2025 USD folio on project DEMO, with id 1 for both the workload and holiday
        // schemes, and returns its id. Its bounds hold every date used above.
        return ok(call("POST", "/folio/create", "{\"name\":\"" + name + "\",\"startDate\":\"1/Jan/25\",\"endDate\":"
                + "\"31/Dec/25\",\"currencyCode\":\"USD\",\"projectKeys\":[\"DEMO\"],\"workloadScheme\":{\"id\":1},"
                + "\"holidayScheme\":{\"id\":1}}")).get("id").getAsLong();
    }

    private static Reply call(String method, String path, String json) throws Exception
    {
        return TestHost.call(method, REST + path, "admin", json);
    }

    private static JsonObject ok(Reply reply)
    {
        // The reply body is the assertion message, so a wrong status shows the server's error
        // text.
        assertEquals(reply.body, 200, reply.status);
        return reply.json().getAsJsonObject().getAsJsonObject("success");
    }
}
