/*
 * Tests the CSV and marketplace importers through the REST API as admin. A file import takes two
 * calls in order. The first uploads the file to the header endpoint, which reports its columns.
 * The second runs the import, refers to the file by the same fileName and supplies the column
 * mapping and a date and number format. Each folio test makes its own folio, with revenues when it
 * imports sales. Each test checks the import statistics and then what was stored.
 */
package com.pridedor.folio.web.rest.folio.imports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import jirahost.TestHost;
import jirahost.TestHost.Reply;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ImportJobTest
{
    private static final String REST = "/rest/folio/1.0";
    /**
     * Shared format fragment: slash-separated dates, comma grouping and a point decimal, matching
     * the CSV rows. "1,200.00" is quoted in the CSV because of its grouping comma.
     */
    private static final String FORMAT = "\"formatEntry\":{\"dateFormat\":\"yyyy/MM/dd\",\"groupingSeparator\":\",\",\"decimalSeparator\":\".\"}";

    @Test
    public void plannedCostsFromCsv() throws Exception
    {
        long folioId = folio(false);
        // A one-off 1,200 purchase plus 500 a month for all of 2024 should total 1,200 + 12 × 500
        // = 7,200 in the budget.
        String csv = "Category,Type,Name,Amount,Currency,Start date,End date,Frequency,Interval,Repeat by\n"
                + "CAPEX,Hardware,Servers,\"1,200.00\",USD,2024/03/15,,ONCE,,\n"
                + "OPEX,Cloud,Hosting,500.00,USD,2024/01/01,2024/12/31,MONTHLY,1,DAY_OF_MONTH\n";
        JsonObject stats = importCosts(folioId, csv);
        assertEquals(2, stats.get("imported").getAsInt());
        assertEquals(0, stats.get("rejected").getAsInt());
        assertEquals(7200, success("GET", "/budget/" + folioId, null).get("totalCost").getAsDouble(), 0.001);
    }

    @Test
    public void aCostOnADayTheMonthHasNotIsSkipped() throws Exception
    {
        long folioId = folio(false);
        // 30 February does not exist, so the row is counted as skipped, a count kept apart from
        // the rejected one.
        String csv = "Category,Type,Name,Amount,Currency,Start date,End date,Frequency,Interval,Repeat by\n"
                + "CAPEX,Hardware,Servers,100.00,USD,2024/02/30,,ONCE,,\n";
        JsonObject stats = importCosts(folioId, csv);
        assertEquals(0, stats.get("imported").getAsInt());
        // The whole statistics object is the message, so a failure shows every count.
        assertEquals(stats.toString(), 1, stats.get("skipped").getAsInt());
    }

    /** Uploads the CSV as planned costs of the folio, maps every column by its matched field and imports it. */
    private static JsonObject importCosts(long folioId, String csv) throws Exception
    {
        // The upload reply lists the columns the importer found, each with the field its name
        // matched.
        Reply header = TestHost.upload(REST + "/imports/" + folioId + "/budget/header", "admin", "costs.csv",
                csv.getBytes(StandardCharsets.UTF_8));
        assertEquals(header.body, 200, header.status);
        StringBuilder mapping = new StringBuilder();
        for (JsonElement column : header.json().getAsJsonObject().getAsJsonArray("columns"))
        {
            // Every column of these files matches an importable field by its name.
            JsonObject field = column.getAsJsonObject().getAsJsonObject("matchedField");
            // Joins column-to-key pairs with commas, with no comma before the first. The id and
            // key are written as JSON values, so a string key keeps its quotes.
            mapping.append(mapping.length() == 0 ? "" : ",").append("{\"column\":").append(column.getAsJsonObject().get("id"))
                    .append(",\"key\":").append(field.get("key")).append("}");
        }

        // The fileName must be the one uploaded in the header step.
        return success("POST", "/imports/" + folioId + "/budget",
                "{\"fileName\":\"costs.csv\"," + FORMAT + ",\"mappedFields\":[" + mapping + "]}");
    }

    @Test
    public void exchangeRatesFromCsv() throws Exception
    {
        // A global import that belongs to no folio.
        Reply header = TestHost.upload(REST + "/imports/global/exchange_rates/header", "admin", "rates.csv",
                "Main currency,Target currency,Exchange rate,Effective date\nCHF,SEK,11.75,2021/02/03\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(header.body, 200, header.status);
        // Here the columns are mapped by position, not from the header reply.
        JsonObject stats = success("POST", "/imports/global/exchange_rates", "{\"fileName\":\"rates.csv\"," + FORMAT + ",\"mappedFields\":["
                + "{\"column\":0,\"key\":\"sourceCurrency\"},{\"column\":1,\"key\":\"targetCurrency\"},"
                + "{\"column\":2,\"key\":\"requiredAmount\"},{\"column\":3,\"key\":\"effectiveDate\"}]}");
        assertEquals(1, stats.get("imported").getAsInt());
        String rates = TestHost.call("GET", REST + "/exchangerate/CHF", "admin", null).body;
        // The CHF list must hold the SEK rate together with its effective date in display form.
        assertTrue(rates, rates.contains("\"code\":\"SEK\"") && rates.contains("\"rate\":11.75") && rates.contains("3/Feb/21"));
    }

    @Test
    public void marketplaceSalesBecomeRevenuesOnce() throws Exception
    {
        long folioId = folio(true);
        String vendor = "\"vendorId\":\"10418\",\"username\":\"vendor@greffon.example\",";
        // Only the message is checked, not the status, so the refusal is judged by its text alone.
        Reply refused = TestHost.call("POST", REST + "/imports/marketplace/" + folioId + "/header", "admin",
                "{" + vendor + "\"password\":\"wrong\"}");
        assertTrue(refused.body, refused.body.contains("The connection to the marketplace failed."));
        // With the right password the header call succeeds, and this check comes before any sales
        // import.
        success("POST", "/imports/marketplace/" + folioId + "/header", "{" + vendor + "\"password\":\"marketplace\"}");

        // The sales body repeats the credentials. It maps the first column to the amount and the
        // second to the start date, and uses ISO dates.
        String sales = "{" + vendor + "\"password\":\"marketplace\",\"pluginKey\":\"com.greffon.folio\",\"startDate\":\"2024-01-01\","
                + "\"endDate\":\"2024-03-31\",\"formatEntry\":{\"dateFormat\":\"yyyy-MM-dd\",\"groupingSeparator\":\",\","
                + "\"decimalSeparator\":\".\"},\"mappedFields\":[{\"column\":0,\"key\":\"amount\"},{\"column\":1,\"key\":\"startDate\"}]}";
        // The commercial sales of the add-on in the first quarter, at the vendor's amount.
        assertEquals(4, success("POST", "/imports/marketplace/" + folioId + "/revenue", sales).get("imported").getAsInt());
        JsonObject revenues = success("GET", "/revenue/" + folioId, null);
        // The four first-quarter sales add up to 4,740 of revenue.
        assertEquals(4740, revenues.get("totalCost").getAsDouble(), 0.001);
        assertTrue(revenues.toString().contains("\"name\":\"Acme Corp - AT-1001\""));
        // Sales already imported are left out.
        assertEquals(0, success("POST", "/imports/marketplace/" + folioId + "/revenue", sales).get("totalProcessed").getAsInt());
    }

    private static long folio(boolean withRevenue) throws Exception
    {
        // Builds a 2024 USD folio on project DEMO. withRevenue is true only for the marketplace
        // test, whose sales are stored as revenues.
        return success("POST", "/folio/create", "{\"name\":\"Import job " + System.nanoTime() + "\",\"startDate\":\"1/Jan/24\","
                + "\"endDate\":\"31/Dec/24\",\"projectKeys\":[\"DEMO\"],\"currencyCode\":\"USD\",\"withRevenue\":" + withRevenue + "}")
                .get("id").getAsLong();
    }

    private static JsonObject success(String method, String path, String json) throws Exception
    {
        // Acts as admin under the REST root and returns the unwrapped success object.
        return TestHost.success(TestHost.call(method, REST + path, "admin", json));
    }
}
