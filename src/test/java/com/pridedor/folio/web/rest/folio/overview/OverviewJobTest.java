/*
 * Checks the folio and portfolio overview endpoints on two 2024 folios in different currencies,
 * acting as carol throughout. The USD folio gets a planned purchase of 4,000 and an actual one of
 * 3,000. The PLN folio gets an actual hotel bill of 1,000. A manual rate of 0.25 from PLN to USD
 * lets the USD portfolio convert that bill. Items are looked up by name with named, so their order
 * in a reply does not matter.
 */
package com.pridedor.folio.web.rest.folio.overview;

import static jirahost.TestHost.success;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import jirahost.TestHost;
import jirahost.TestHost.Reply;

import org.junit.Test;

public class OverviewJobTest
{
    private static final String REST = "/rest/folio/1.0";

    @Test
    public void folioAndPortfolioOverviewsAndTimelines() throws Exception
    {
        String name = "Overview job " + System.nanoTime();
        long usd = folio(name + " USD", "USD");
        long pln = folio(name + " PLN", "PLN");
        expense("/budget/" + usd, "Laptops", 4000, "USD", "15/Mar/24");
        expense("/actual/" + usd, "Laptops bought", 3000, "USD", "20/Mar/24");
        expense("/actual/" + pln, "Hotel", 1000, "PLN", "20/Mar/24");
        // Without this rate the PLN cost could not be added into the USD portfolio: 1,000 PLN ×
        // 0.25 = 250 USD.
        assertEquals(200, call("POST", "/exchangerate/", "admin", "{\"sourceCurrency\":{\"code\":\"PLN\"},\"targetCurrency\":{\"code\":\"USD\"},"
                + "\"rate\":0.25,\"effectiveDate\":\"1/Jan/24\"}").status);

        JsonArray costs = success(call("GET", "/overview/" + usd, "carol", null)).getAsJsonObject("costs").getAsJsonArray("items");
        // displayValue is formatted text with grouping and two decimals, while amount is the bare
        // number.
        assertEquals("3,000.00", named(costs, "Actual cost").get("displayValue").getAsString());
        assertEquals(4000, named(costs, "Total budget").get("amount").getAsInt());
        // Consistent with total budget minus actual cost: 4,000 − 3,000 = 1,000.
        assertEquals(1000, named(costs, "Balance").get("amount").getAsInt());
        JsonObject timeline = success(call("GET", "/overview/folio/timeline/" + usd, "carol", null));
        // toDate holds actual cost so far, and totalPlanned holds the planned expenses.
        assertEquals(3000, timeline.getAsJsonObject("costs").get("toDate").getAsInt());
        assertEquals(4000, timeline.getAsJsonObject("costs").get("totalPlanned").getAsInt());
        assertEquals("31/Dec/24", named(success(call("GET", "/overview/folio/time/" + usd, "carol", null)).getAsJsonArray("dateItems"),
                "End date").get("displayValue").getAsString());

        long portfolio = success(call("POST", "/portfolio", "carol", "{\"name\":\"" + name + "\",\"currency\":{\"code\":\"USD\"}}")).get("id").getAsLong();
        success(call("PUT", "/portfolio/associate", "carol", "{\"id\":" + portfolio + ",\"folios\":[" + usd + "," + pln + "]}"));
        JsonObject portfolioCosts = success(call("GET", "/overview/portfolio/" + portfolio + "/costs", "carol", null));
        // 3,000 USD plus the converted 250 gives 3,250.
        assertEquals(3250, portfolioCosts.getAsJsonObject("costs").get("toDate").getAsInt());
        // The PLN folio's own row is already in portfolio currency: 250.
        assertEquals(250, named(portfolioCosts.getAsJsonArray("folios"), name + " PLN").getAsJsonObject("cost").get("toDate").getAsInt());
        JsonObject overview = success(call("GET", "/overview/portfolio/" + portfolio + "/overview", "carol", null));
        assertEquals(3250, overview.getAsJsonObject("costs").get("toDate").getAsInt());
        assertEquals("1/Jan/24", overview.get("startDate").getAsString());
        // Only the USD folio has a planned expense, so the planned total stays 4,000.
        assertEquals(4000, success(call("GET", "/overview/portfolio/" + portfolio + "/timeline", "carol", null)).getAsJsonObject("costs")
                .get("totalPlanned").getAsInt());
        assertEquals("3,250.00", named(success(call("GET", "/overview/portfolio/time/" + portfolio, "carol", null))
                .getAsJsonArray("financialItems"), "Actual cost").get("displayValue").getAsString());
        // The staff and whole-portfolio endpoints are checked only for the presence of their main
        // member.
        assertNotNull(success(call("GET", "/overview/portfolio/" + portfolio + "/staff", "carol", null)).get("staff"));
        assertNotNull(success(call("GET", "/overview/portfolio/" + portfolio, "carol", null)).get("costs"));
    }

    private static long folio(String name, String currency) throws Exception
    {
        // Builds a 2024 folio on project OPS in the given currency, with a budget field of 1,000,
        // and returns its id.
        return success(call("POST", "/folio/create", "carol", "{\"name\":\"" + name + "\",\"startDate\":\"01/Jan/24\",\"endDate\":"
                + "\"31/Dec/24\",\"projectKeys\":[\"OPS\"],\"currencyCode\":\"" + currency + "\",\"budget\":1000}")).get("id").getAsLong();
    }

    /**
     * mode is "/budget/" or "/actual/" plus the folio id, and it decides whether the cost is
     * planned or actual. The start and end are the same date, so the cost is paid once.
     */
    private static void expense(String mode, String name, int amount, String currency, String date) throws Exception
    {
        success(call("POST", mode + "/expense", "carol", "{\"name\":\"" + name + "\",\"type\":\"Hardware\",\"category\":{\"name\":\"CAPEX\"},"
                + "\"amount\":" + amount + ",\"currencyCode\":\"" + currency + "\",\"recurrence\":{\"frequency\":{\"name\":\"ONCE\"},"
                + "\"startDate\":\"" + date + "\",\"endDate\":\"" + date + "\",\"interval\":1}}"));
    }

    /**
     * Linear search on the "name" member. When nothing matches it throws with the whole array, so
     * the failure shows what was returned.
     */
    private static JsonObject named(JsonArray items, String name)
    {
        for (JsonElement item : items)
        {
            if (name.equals(item.getAsJsonObject().get("name").getAsString()))
            {
                return item.getAsJsonObject();
            }
        }
        throw new AssertionError(name + " not in " + items);
    }

    private static Reply call(String method, String path, String user, String json) throws Exception
    {
        // Unlike the other helpers, this one takes the acting user as a parameter. The status is
        // checked later by success.
        return TestHost.call(method, REST + path, user, json);
    }
}
