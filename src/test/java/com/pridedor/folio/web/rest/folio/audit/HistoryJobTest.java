/*
 * Checks the audit history kept for expenses, positions, folios and portfolios. As carol, the test
 * creates a folio over OPS, adds and edits an expense, adds a position and changes its wage,
 * renames the folio and removes the expense. It also creates and renames a portfolio and grants
 * bob write access on it, reading each history after its changes. Histories come back newest
 * first, and changes flattens each entry to "description|old|new" so a whole history compares as
 * one string. wageId and adminId read back the ids that some descriptions embed in brackets.
 */
package com.pridedor.folio.web.rest.folio.audit;

import static jirahost.TestHost.success;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import jirahost.TestHost;
import jirahost.TestHost.Reply;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HistoryJobTest
{
    private static final String REST = "/rest/folio/1.0";

    @Test
    public void historyOfExpensesPositionsFoliosAndPortfolios() throws Exception
    {
        // One unique name serves both the folio and the portfolio and recurs in the expected
        // history strings.
        String name = "History job " + System.nanoTime();
        long folio = success(call("POST", "/folio/create", "carol", "{\"name\":\"" + name + "\",\"startDate\":\"01/Jan/24\",\"endDate\":"
                + "\"31/Dec/24\",\"projectKeys\":[\"OPS\"],\"currencyCode\":\"USD\",\"budget\":1000}")).get("id").getAsLong();
        long expense = success(call("POST", "/budget/" + folio + "/expense", "carol", "{\"name\":\"Laptops\",\"type\":\"Hardware\",\"category\":"
                + "{\"name\":\"CAPEX\"},\"amount\":4000,\"currencyCode\":\"USD\",\"recurrence\":{\"frequency\":{\"name\":\"ONCE\"},"
                + "\"startDate\":\"15/Mar/24\",\"endDate\":\"15/Mar/24\",\"interval\":1}}")).getAsJsonObject("capexCategory")
                .getAsJsonArray("expenseTypes").get(0).getAsJsonObject().getAsJsonArray("expenses").get(0).getAsJsonObject().get("id").getAsLong();
        // The amount changes before the name, so newest first, the rename is listed ahead of the
        // amount change.
        success(call("PUT", "/budget/update/amount/" + folio, "carol", "{\"id\":" + expense + ",\"amount\":4500}"));
        success(call("PUT", "/budget/update/name/" + folio, "carol", "{\"id\":" + expense + ",\"name\":\"Laptops v2\"}"));
        // The old amount reads 4000.0 and the new one 4500.00, so the two values are formatted
        // differently. The creation entry has no values, leaving empty text after both separators.
        assertEquals("[changed name|Laptops|Laptops v2, changed amount|4000.0|4500.00, created||]",
                changes(call("GET", "/history/" + folio + "/expense/" + expense, "carol", null)).toString());

        // The position's id lies under the OPEX category, in the first position role's first
        // position.
        long position = success(call("POST", "/budget/" + folio + "/position", "carol", "{\"name\":\"Developer\",\"teamRoleId\":2,\"category\":"
                + "{\"name\":\"OPEX\"},\"currencyCode\":\"USD\",\"wages\":[{\"startDate\":\"1/Jan/24\",\"wage\":50,\"isCurrent\":true}],"
                + "\"allocations\":[{\"startDate\":\"1/Jan/24\",\"endDate\":\"31/Mar/24\",\"weight\":50}]}")).getAsJsonObject("opexCategory")
                .getAsJsonArray("positionRoles").get(0).getAsJsonObject().getAsJsonArray("positions").get(0).getAsJsonObject().get("id").getAsLong();
        // The wage list is replaced by one rate of 60 with the same start date as before.
        success(call("PUT", "/budget/update/wage/" + folio, "carol", "{\"id\":" + position + ",\"wages\":[{\"startDate\":\"1/Jan/24\",\"wage\":60,\"isCurrent\":true}]}"));
        // The wage entry names the rate by its start date in ISO form and by the wage id in
        // brackets, with four decimals per value; contains is used because the history also holds
        // the creation entry.
        assertTrue(changes(call("GET", "/history/" + folio + "/position/" + position, "carol", null))
                .contains("changed amount of rate starting on 2024-01-01 [" + wageId(folio, position) + "]|50.0000|60.0000"));

        success(call("PUT", "/config/update/name", "carol", "{\"id\":" + folio + ",\"name\":\"" + name + " renamed\"}"));
        // The removal body mirrors the budget tree with the expense id and an actual cost; only
        // the status is checked.
        assertEquals(200, call("POST", "/budget/" + folio + "/remove/expenses", "carol", "{\"capexCategory\":{\"expenseTypes\":[{\"name\":\"Hardware\","
                + "\"expenses\":[{\"id\":" + expense + ",\"actualCost\":4500}]}]}}").status);
        List<String> folioChanges = changes(call("GET", "/history/folio/" + folio, "carol", null));
        // The deletion, done last, comes first; it names the expense by its latest name and its id
        // and carries no values.
        assertEquals("deleted expense Laptops v2 [" + expense + "]||", folioChanges.get(0));
        assertEquals("changed name|" + name + "|" + name + " renamed", folioChanges.get(1));
        // bob holds no right on carol's folio, and its history answers 404.
        assertEquals(404, call("GET", "/history/folio/" + folio, "bob", null).status);

        long portfolio = success(call("POST", "/portfolio", "carol", "{\"name\":\"" + name + "\",\"currency\":{\"code\":\"USD\"}}")).get("id").getAsLong();
        success(call("PUT", "/portfolio/update/name", "carol", "{\"id\":" + portfolio + ",\"name\":\"" + name + " P\"}"));
        // Granting bob write access on the portfolio is recorded as the creation of an
        // administrator, named with that admin's id.
        success(call("POST", "/config/write/portfolio/" + portfolio + "/bob", "carol", null));
        // Newest first: the admin grant, the rename, then the creation.
        assertEquals("[created administrator bob [" + adminId(portfolio) + "]||, changed name|" + name + "|" + name + " P, created||]",
                changes(call("GET", "/history/portfolio/" + portfolio, "carol", null)).toString());
    }

    /** Each change as "description|old value|new value", newest first. */
    private static List<String> changes(Reply reply)
    {
        List<String> changes = new ArrayList<>();
        // The order of the "changes" array is kept as it arrives.
        for (JsonElement change : success(reply).getAsJsonArray("changes"))
        {
            JsonObject entry = change.getAsJsonObject();
            changes.add(entry.get("description").getAsString() + "|" + text(entry, "oldValue") + "|" + text(entry, "newValue"));
        }
        return changes;
    }

    /**
     * A missing old or new value becomes empty text, so every entry keeps both separators.
     */
    private static String text(JsonObject entry, String key)
    {
        return entry.has(key) ? entry.get(key).getAsString() : "";
    }

    /**
     * Reads the id of the first wage of the only position created in the test, from the folio's
     * budget tree.
     */
    private static long wageId(long folio, long position) throws Exception
    {
        return success(call("GET", "/budget/" + folio, "carol", null)).getAsJsonObject("opexCategory").getAsJsonArray("positionRoles").get(0)
                .getAsJsonObject().getAsJsonArray("positions").get(0).getAsJsonObject().getAsJsonArray("wages").get(0).getAsJsonObject()
                .get("id").getAsLong();
    }

    /**
     * Reads the id of the first admin listed on the portfolio, which the expected history pairs
     * with bob's grant.
     */
    private static long adminId(long portfolio) throws Exception
    {
        return success(call("GET", "/api/portfolio/" + portfolio, "carol", null)).getAsJsonArray("admins").get(0).getAsJsonObject()
                .get("id").getAsLong();
    }

    /**
     * Every call goes under the REST base, and each test step names its own user.
     */
    private static Reply call(String method, String path, String user, String json) throws Exception
    {
        return TestHost.call(method, REST + path, user, json);
    }
}
