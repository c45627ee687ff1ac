/*
 * Integration tests for portfolios, mostly sent as carol, with bob used for ownership and
 * permission checks. The folio helper creates folios over OPS with a budget of 1000, and the
 * portfolio helper creates empty portfolios. content and search reduce replies to sorted name
 * sets, so comparisons ignore order. The tests cover association and date span, nesting,
 * single-field updates, ranking, the API view, the timeline, search, unassociation and deletion.
 * Further tests cover dynamic portfolios built from a select field, cycle refusal, duplicate-folio
 * warnings, the suggestion limit, same-named portfolios, saving without a ranking field, and write
 * rights.
 */
package com.pridedor.folio.web.rest.portfolio;

import static jirahost.TestHost.success;
import static jirahost.TestHost.successValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import jirahost.TestHost;
import jirahost.TestHost.Reply;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class PortfolioJobTest
{
    private static final String REST = "/rest/folio/1.0";

    @Test
    public void createAssociateUpdateSearchAndDelete() throws Exception
    {
        // The nanoTime prefix keeps this run's folios and portfolios apart from others in name
        // searches.
        String name = "Portfolio job " + System.nanoTime();
        long a = folio(name + " A", "01/Jan/24", "30/Jun/24", "USD");
        long b = folio(name + " B", "01/Mar/24", "31/Dec/24", "EUR");
        long parent = portfolio(name + " parent", "USD");
        long child = portfolio(name + " child", "EUR");

        // The parent's span runs from A's start to B's end. The reply prints the start unpadded as
        // "1/Jan/24", although "01/Jan/24" was sent.
        JsonObject associated = success(call("PUT", "/portfolio/associate", "carol", "{\"id\":" + parent + ",\"folios\":[" + a + "," + b
                + "],\"portfolios\":[" + child + "]}"));
        assertEquals("1/Jan/24", associated.get("startDate").getAsString());
        assertEquals("31/Dec/24", associated.get("endDate").getAsString());
        // Content lists the folios and sub-portfolios together.
        assertEquals(names(name + " A", name + " B", name + " child"), content(parent));
        // The child reports the parent as the first of its containing portfolios.
        assertEquals(parent, success(call("GET", "/portfolio/" + child, "carol", null)).getAsJsonArray("portfolios").get(0)
                .getAsJsonObject().get("id").getAsLong());

        // Three single-field updates; the owner update's reply shows all three changes.
        success(call("PUT", "/portfolio/update/name", "carol", "{\"id\":" + child + ",\"name\":\"" + name + " renamed\"}"));
        success(call("PUT", "/portfolio/update/currency", "carol", "{\"id\":" + child + ",\"currencyCode\":\"GBP\"}"));
        JsonObject renamed = success(call("PUT", "/portfolio/update/owner", "carol", "{\"id\":" + child + ",\"ownerUserKey\":\"bob\"}"));
        assertEquals(name + " renamed", renamed.get("name").getAsString());
        assertEquals("bob", renamed.getAsJsonObject("owner").get("userKey").getAsString());
        assertEquals("GBP", renamed.getAsJsonObject("currency").get("code").getAsString());
        // Ranking field id -1 reads back as "Default", now with descending order.
        success(call("PUT", "/portfolio/" + parent + "/update/ranking", "carol", "{\"id\":-1}"));
        JsonObject ranked = success(call("PUT", "/portfolio/" + parent + "/update/order", "carol", "{\"descOrder\":true}"));
        assertEquals("{\"id\":-1,\"name\":\"Default\",\"descOrder\":true}", ranked.get("rankingField").toString());

        JsonObject api = success(call("GET", "/api/portfolio/" + parent, "carol", null));
        // The API view lists the two folios only; the child portfolio is not among them.
        assertEquals(2, api.getAsJsonArray("folios").size());
        assertEquals(-1, api.getAsJsonObject("ordering").get("rankingFieldId").getAsLong());

        String timeline = successValue(call("GET", "/portfolio/timeline?id=" + parent, "carol", null)).toString();
        // A's timeline entry shows its end date as etcDate and is not over budget.
        assertTrue(timeline, timeline.contains("{\"id\":" + a + ",\"etcDate\":\"30/Jun/24\",\"overBudget\":false,\"folioType\":\"FOLIO\"}"));

        // The criteria go as the request body; "[]" sends none.
        assertEquals(names(name + " A", name + " B", name + " parent"), search(name, "[]"));
        // The PORTFOLIOS criterion carries the parent's id as a string value.
        assertEquals(names(name + " B"), search(name + " B", "[{\"id\":\"PORTFOLIOS\",\"values\":[\"" + parent + "\"]}]"));

        success(call("PUT", "/portfolio/" + parent + "/unassociate/folio/" + b, "carol", null));
        // bob, set as the child's owner above, deletes it.
        success(call("DELETE", "/portfolio/" + child, "bob", null));
        // After B is unassociated and the child is deleted, the parent holds only A and the child
        // answers 404.
        assertEquals(names(name + " A"), content(parent));
        assertEquals(404, call("GET", "/portfolio/" + child, "carol", null).status);
    }

    @Test
    public void dynamicPortfolioGathersFoliosByFieldValue() throws Exception
    {
        String name = "Dynamic job " + System.nanoTime();
        // Select field with options North and South; its id is taken from the first customFields
        // entry.
        long field = success(call("PUT", "/config/customfield/create", "admin", "{\"name\":\"" + name + "\",\"type\":\"FOLIO\",\"style\":"
                + "\"SELECT\",\"options\":[\"North\",\"South\"]}")).getAsJsonArray("customFields").get(0).getAsJsonObject().get("id").getAsLong();
        try
        {
            long north = folio(name + " north", "01/Jan/24", "30/Jun/24", "USD");
            long south = folio(name + " south", "01/Jan/24", "30/Jun/24", "USD");
            success(call("PUT", "/folio/update/customfield/value/" + north, "carol", "{\"id\":" + field + ",\"style\":\"SELECT\",\"value\":{\"value\":\"North\"}}"));
            success(call("PUT", "/folio/update/customfield/value/" + south, "carol", "{\"id\":" + field + ",\"style\":\"SELECT\",\"value\":{\"value\":\"South\"}}"));

            // A portfolio created with a field value gathers folios by that value, so it holds
            // only the north folio.
            JsonObject dynamic = success(call("POST", "/portfolio", "carol", "{\"name\":\"" + name + "\",\"currency\":{\"code\":\"USD\"},"
                    + "\"customFieldValues\":[{\"id\":" + field + ",\"style\":\"SELECT\",\"value\":{\"value\":\"North\"}}]}"));
            assertEquals("North", dynamic.getAsJsonArray("customFieldValues").get(0).getAsJsonObject().getAsJsonObject("value").get("value").getAsString());
            long id = dynamic.get("id").getAsLong();
            assertEquals(names(name + " north"), content(id));
            // The dynamic portfolio is not offered by the options lookup.
            assertFalse(call("GET", "/portfolio/list/options?query=" + name.replace(' ', '+'), "carol", null).body.contains(name));
            // The portfolio is deleted inside try; the field is removed in finally even when an
            // assertion fails.
            success(call("DELETE", "/portfolio/" + id, "carol", null));
        }
        finally
        {
            call("DELETE", "/config/customfield/-1/" + field, "admin", null);
        }
    }

    @Test
    public void associationRulesWarningsAndSuggestionLimit() throws Exception
    {
        String name = "Rules job " + System.nanoTime();
        long a = folio(name + " A", "01/Jan/24", "30/Jun/24", "USD");
        long parent = portfolio(name + " parent", "USD");
        long child = portfolio(name + " child", "USD");
        success(call("PUT", "/portfolio/associate", "carol", "{\"id\":" + parent + ",\"folios\":[" + a + "],\"portfolios\":[" + child + "]}"));

        // The child already sits inside the parent, so making the parent a member of the child
        // would form a cycle. The server refuses it with 400, and the message shows the path
        // "parent > child".
        Reply cycle = call("PUT", "/portfolio/associate", "carol", "{\"id\":" + child + ",\"portfolios\":[" + parent + "]}");
        assertEquals(400, cycle.status);
        assertEquals("The portfolio " + name + " child cannot contain " + name + " parent, because " + name + " child is already inside it ("
                + name + " parent > " + name + " child).", cycle.json().getAsJsonObject().getAsJsonObject("errors").get("association").getAsString());

        // A now reaches the parent twice, directly and through the child, which the warnings
        // report.
        success(call("PUT", "/portfolio/associate", "carol", "{\"id\":" + child + ",\"folios\":[" + a + "]}"));
        assertEquals("[\"These folios are in the portfolio more than once: " + name + " A\"]",
                success(call("GET", "/portfolio/" + parent + "/warnings", "carol", null)).get("warnings").toString());

        // Both parent and child match the name. max=1 returns one of them, max=5 returns both.
        assertEquals(1, success(call("GET", "/portfolio/list/options?max=1&query=" + name.replace(' ', '+'), "carol", null))
                .getAsJsonArray("portfolios").size());
        assertEquals(2, success(call("GET", "/portfolio/list/options?max=5&query=" + name.replace(' ', '+'), "carol", null))
                .getAsJsonArray("portfolios").size());
    }

    @Test
    public void folioShowsEveryPortfolioEvenWithTheSameName() throws Exception
    {
        String name = "Twin job " + System.nanoTime();
        long a = folio(name + " A", "01/Jan/24", "30/Jun/24", "USD");
        for (int i = 0; i < 2; i++)
        {
            // Each pass creates a new portfolio with the same name and adds A, so the folio lists
            // two portfolios.
            success(call("PUT", "/portfolio/associate", "carol", "{\"id\":" + portfolio(name, "USD") + ",\"folios\":[" + a + "]}"));
        }
        assertEquals(2, success(call("GET", "/folio/" + a, "carol", null)).getAsJsonArray("portfolios").size());
    }

    @Test
    public void portfolioWithoutRankingFieldIsSaved() throws Exception
    {
        String name = "Unranked job " + System.nanoTime();
        long id = portfolio(name, "USD");
        // The update carries only id, name and currency, and still saves.
        assertEquals(name + " edited", success(call("PUT", "/portfolio/update", "carol", "{\"id\":" + id + ",\"name\":\"" + name
                + " edited\",\"currency\":{\"code\":\"USD\"}}")).get("name").getAsString());
    }

    @Test
    public void onlyOwnersAndWritersEditAPortfolio() throws Exception
    {
        long id = portfolio("Rights job " + System.nanoTime(), "USD");
        // bob neither owns the portfolio nor holds write rights, so he gets 403 and canEdit is
        // false. After carol grants him write access, the same update succeeds.
        assertEquals(403, call("PUT", "/portfolio/update/color", "bob", "{\"id\":" + id + ",\"color\":\"#00ff00\"}").status);
        assertFalse(success(call("GET", "/portfolio/" + id + "/permissions", "bob", null)).get("canEdit").getAsBoolean());

        success(call("POST", "/config/write/portfolio/" + id + "/bob", "carol", null));
        assertTrue(success(call("GET", "/portfolio/" + id + "/permissions", "bob", null)).get("canEdit").getAsBoolean());
        assertEquals("#00ff00", success(call("PUT", "/portfolio/update/color", "bob", "{\"id\":" + id + ",\"color\":\"#00ff00\"}"))
                .get("color").getAsString());
    }

    private static long folio(String name, String start, String end, String currency) throws Exception
    {
        // The dates are sent zero-padded in d/MMM/yy form. Every folio uses project OPS and a
        // budget of 1000.
        return success(call("POST", "/folio/create", "carol", "{\"name\":\"" + name + "\",\"startDate\":\"" + start + "\",\"endDate\":\""
                + end + "\",\"projectKeys\":[\"OPS\"],\"currencyCode\":\"" + currency + "\",\"budget\":1000}")).get("id").getAsLong();
    }

    private static long portfolio(String name, String currency) throws Exception
    {
        return success(call("POST", "/portfolio", "carol", "{\"name\":\"" + name + "\",\"currency\":{\"code\":\"" + currency + "\"}}"))
                .get("id").getAsLong();
    }

    private static Set<String> content(long portfolioId) throws Exception
    {
        return names(success(call("GET", "/portfolio/content?id=" + portfolioId, "carol", null)));
    }

    private static Set<String> search(String query, String criteria) throws Exception
    {
        return names(success(call("POST", "/portfolio/search?query=" + query.replace(' ', '+'), "carol", criteria)));
    }

    private static Set<String> names(JsonObject content)
    {
        // Folio and portfolio names merge into one sorted set, so order is ignored and duplicate
        // names collapse. Both arrays must be present.
        Set<String> names = new TreeSet<>();
        for (String kind : new String[] {"folios", "portfolios"})
        {
            for (JsonElement item : content.getAsJsonArray(kind))
            {
                names.add(item.getAsJsonObject().get("name").getAsString());
            }
        }
        return names;
    }

    private static Set<String> names(String... names)
    {
        // Builds the expected set to compare with content and search results.
        return new TreeSet<>(java.util.Arrays.asList(names));
    }

    private static Reply call(String method, String path, String user, String json) throws Exception
    {
        return TestHost.call(method, REST + path, user, json);
    }

}
