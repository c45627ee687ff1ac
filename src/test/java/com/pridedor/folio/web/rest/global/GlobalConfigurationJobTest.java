/*
 * Integration tests for the global configuration endpoints. A single long test walks through them
 * in order: user flags, the rates admin list as seen through the sensible permission, overtime
 * rules and currencies with create, update and delete, a temporary custom field used for ranking,
 * the hide-empty-portfolios switch, exchange rate reset and the Tempo lookups. Other tests check
 * that a super admin list overrides Jira administrators, that a deleted currency can be recreated,
 * and that a blank overtime rule name is refused. call, which prefixes the REST base, carries
 * every request, and the helpers pick currencies by code or a single lookup result.
 */
package com.pridedor.folio.web.rest.global;

import static jirahost.TestHost.success;
import static jirahost.TestHost.successValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import jirahost.TestHost;
import jirahost.TestHost.Reply;

import org.junit.Test;

public class GlobalConfigurationJobTest
{
    /**
     * Base path prefixed to every endpoint path by call.
     */
    private static final String REST = "/rest/folio/1.0";

    @Test
    public void globalSettingsRatesManagersOvertimeCurrenciesFieldsAndLookUps() throws Exception
    {
        // carol is not a super admin, while admin is.
        JsonObject config = success(call("GET", "/global/config", "carol", null));
        assertEquals("carol", config.getAsJsonObject("user").get("userKey").getAsString());
        assertFalse(config.getAsJsonObject("user").get("isSuperAdmin").getAsBoolean());
        assertTrue(success(call("GET", "/global/config", "admin", null)).getAsJsonObject("user").get("isSuperAdmin").getAsBoolean());
        // Checked on the raw body, so the group entry must appear with exactly this spacing and
        // field order.
        assertTrue(call("GET", "/global/groups", "carol", null).body.contains("{\"name\":\"finance\",\"valid\":true}"));

        // sensible reads the permission flag. It is false for carol before she is added as a rates
        // admin, true while she is listed, and false again after removal.
        assertFalse(sensible("carol"));
        assertEquals("carol", success(call("POST", "/global/rates/carol", "admin", null)).getAsJsonArray("admins").get(0)
                .getAsJsonObject().getAsJsonObject("user").get("userKey").getAsString());
        assertTrue(sensible("carol"));
        // Zero admins after removing carol shows she was the only entry.
        assertEquals(0, success(call("DELETE", "/global/rates/carol", "admin", null)).getAsJsonArray("admins").size());
        assertFalse(sensible("carol"));

        // A unique rule name lets the query find only this run's rule.
        String rule = "Overtime " + System.nanoTime();
        JsonObject added = success(call("POST", "/global/overtime", "admin", "{\"name\":\"" + rule
                + "\",\"regularHours\":8,\"coefficient\":1.5,\"frequency\":{\"name\":\"DAILY\"}}"));
        JsonObject found = success(call("GET", "/global/overtime?query=" + rule.replace(' ', '+'), "carol", null))
                .getAsJsonArray("rules").get(0).getAsJsonObject();
        // The description is built from regularHours, coefficient and frequency, so 8, 1.5 and
        // DAILY read as "8 hours per day, at 1.5 times the rate".
        assertEquals("Overtime after 8 hours per day, at 1.5 times the rate", found.get("description").getAsString());
        long ruleId = found.get("id").getAsLong();
        assertTrue(added.toString().contains(rule));
        // A PUT carrying the rule's id updates it in place. Values 40, 2 and WEEKLY give "per
        // week" and print the coefficient 2 without decimals.
        success(call("PUT", "/global/overtime", "admin", "{\"id\":" + ruleId + ",\"name\":\"" + rule
                + "\",\"regularHours\":40,\"coefficient\":2,\"frequency\":{\"name\":\"WEEKLY\"}}"));
        assertTrue(call("GET", "/global/overtime?query=" + rule.replace(' ', '+'), "carol", null).body
                .contains("Overtime after 40 hours per week, at 2 times the rate"));
        // The DELETE reply no longer contains the rule name.
        assertFalse(call("DELETE", "/global/overtime/" + ruleId, "admin", null).body.contains(rule));

        // The code is sent as "xtt" but found as "XTT", so codes are stored upper-case; the
        // description reads code, name, then symbol in brackets.
        JsonObject xtt = currency(success(call("POST", "/global/currency", "admin", "{\"code\":\"xtt\",\"symbol\":\"T\",\"name\":\"Test tokens\"}")), "XTT");
        assertEquals("XTT Test tokens (T)", xtt.get("description").getAsString());
        long currencyId = xtt.get("id").getAsLong();
        // The update changes the symbol from T to TT and keeps the code.
        assertEquals("TT", currency(success(call("PUT", "/global/currency/" + currencyId, "admin", "{\"id\":" + currencyId
                + ",\"code\":\"XTT\",\"symbol\":\"TT\",\"name\":\"Test tokens\"}")), "XTT").get("symbol").getAsString());
        // After deletion currency finds no XTT and returns null.
        assertEquals(null, currency(success(call("DELETE", "/global/currency/" + currencyId, "admin", null)), "XTT"));

        String field = "Global field " + System.nanoTime();
        // The id is taken from the first entry of the returned customFields list.
        long fieldId = success(call("PUT", "/config/customfield/create", "admin", "{\"name\":\"" + field
                + "\",\"type\":\"FOLIO\",\"style\":\"NUMBER\"}")).getAsJsonArray("customFields").get(0).getAsJsonObject().get("id").getAsLong();
        try
        {
            assertEquals(1, successValue(call("GET", "/global/find/customfields?query=" + field.replace(' ', '+'), "carol", null)).getAsJsonArray().size());
            String dynamic = successValue(call("GET", "/global/find/dynamicfields?query=", "carol", null)).toString();
            // The dynamic field list holds both the new field and a built-in Owner entry with id
            // -10.
            assertTrue(dynamic, dynamic.contains(field) && dynamic.contains("\"id\":-10,\"name\":\"Owner\""));
            // The new field is made the global ranking field with descending order, and carol's
            // default portfolio ranking then reports exactly that field and order.
            success(call("PUT", "/global/ranking", "admin", "{\"id\":" + fieldId + "}"));
            success(call("PUT", "/global/ranking/" + fieldId + "/sort/true", "admin", null));
            assertEquals("{\"id\":" + fieldId + ",\"name\":\"" + field + "\",\"descOrder\":true}",
                    success(call("GET", "/portfolio/default", "carol", null)).toString());
        }
        finally
        {
            // Runs even when an assertion fails; its reply is not checked.
            call("DELETE", "/config/customfield/-1/" + fieldId, "admin", null);
        }

        // The switch is read back as carol and set back to false at the end.
        assertTrue(call("PUT", "/global/permission/hidingempty/true", "admin", null).body.contains("\"isHidingEmptyPortfolios\":true"));
        assertEquals("true", successValue(call("GET", "/global/permission/hidingempty", "carol", null)).toString());
        call("PUT", "/global/permission/hidingempty/false", "admin", null);

        // The reset is a GET that answers 204.
        assertEquals(204, call("GET", "/global/xrates/reset", "admin", null).status);
        assertEquals(200, call("GET", "/rates/list", "carol", null).status);
        // The lookups match without regard to case: "part" finds Part Time and "FINANCE" finds
        // Finance Office Holidays.
        assertEquals("Part Time", only(call("GET", "/tempo/scheme/workloads?query=part", "carol", null)).get("name").getAsString());
        assertEquals("Finance Office Holidays", only(call("GET", "/tempo/scheme/holidays?query=FINANCE", "carol", null)).get("name").getAsString());
        JsonObject team = call("GET", "/tempo/team/details/1", "carol", null).json().getAsJsonObject();
        assertEquals("Portal Team", team.get("name").getAsString());
        assertEquals(3, team.get("count").getAsInt());
        // The body is the bare text true, not a success wrapper.
        assertEquals("true", call("GET", "/tempo/license/valid?productKey=folio", "carol", null).body);
    }

    @Test
    public void listedSuperAdminsReplaceJiraAdministrators() throws Exception
    {
        try
        {
            // carol is not allowed to add super admins and gets 403.
            assertEquals(403, call("POST", "/global/admins/bob", "carol", null).status);
            assertEquals("bob", success(call("POST", "/global/admins/bob", "admin", null)).getAsJsonArray("admins").get(0)
                    .getAsJsonObject().getAsJsonObject("user").get("userKey").getAsString());
            // Once bob is listed, admin loses super admin rights and is refused rate management
            // with 403, while bob gains the rights.
            assertFalse(success(call("GET", "/global/config", "admin", null)).getAsJsonObject("user").get("isSuperAdmin").getAsBoolean());
            assertEquals(403, call("POST", "/global/rates/carol", "admin", null).status);
            assertTrue(success(call("GET", "/global/config", "bob", null)).getAsJsonObject("user").get("isSuperAdmin").getAsBoolean());
        }
        finally
        {
            // bob removes himself in the finally block so later tests see an empty list.
            assertEquals(200, call("DELETE", "/global/admins/bob", "bob", null).status);
        }
        // With the list empty again, admin is a super admin once more.
        assertTrue(success(call("GET", "/global/config", "admin", null)).getAsJsonObject("user").get("isSuperAdmin").getAsBoolean());
    }

    @Test
    public void deletedCurrencyCanBeAddedAgain() throws Exception
    {
        // The same payload is posted three times: create, duplicate and recreate.
        String qpu = "{\"code\":\"QPU\",\"symbol\":\"Q\",\"name\":\"Test units\"}";
        long id = currency(success(call("POST", "/global/currency", "admin", qpu)), "QPU").get("id").getAsLong();
        // A second currency with an existing code is refused with 400.
        assertEquals(400, call("POST", "/global/currency", "admin", qpu).status);
        assertEquals(null, currency(success(call("DELETE", "/global/currency/" + id, "admin", null)), "QPU"));
        // After deletion the same code is accepted again, and the new currency is deleted at the
        // end.
        id = currency(success(call("POST", "/global/currency", "admin", qpu)), "QPU").get("id").getAsLong();
        success(call("DELETE", "/global/currency/" + id, "admin", null));
    }

    @Test
    public void overtimeRuleWithoutNameIsRefused() throws Exception
    {
        // A name of a single space counts as missing; the message comes under errors.name.
        Reply reply = call("POST", "/global/overtime", "admin", "{\"name\":\" \",\"regularHours\":8,\"coefficient\":1.5,\"frequency\":{\"name\":\"DAILY\"}}");
        assertEquals(400, reply.status);
        assertEquals("The overtime rule needs a name.", reply.json().getAsJsonObject().getAsJsonObject("errors").get("name").getAsString());
    }

    private static boolean sensible(String user) throws Exception
    {
        return success(call("GET", "/global/permission/sensible", user, null)).get("value").getAsBoolean();
    }

    /**
     * Linear scan of the currencies array by exact code; returns null when none matches.
     */
    private static JsonObject currency(JsonObject currencies, String code)
    {
        for (JsonElement currency : currencies.getAsJsonArray("currencies"))
        {
            if (code.equals(currency.getAsJsonObject().get("code").getAsString()))
            {
                return currency.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Asserts status 200 and a one-element top-level array, then returns that element.
     */
    private static JsonObject only(Reply reply)
    {
        assertEquals(reply.body, 200, reply.status);
        JsonArray array = reply.json().getAsJsonArray();
        assertEquals(reply.body, 1, array.size());
        return array.get(0).getAsJsonObject();
    }

    private static Reply call(String method, String path, String user, String json) throws Exception
    {
        return TestHost.call(method, REST + path, user, json);
    }

}
