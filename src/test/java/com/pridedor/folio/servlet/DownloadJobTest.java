/*
 * Runs the plugin's download servlets end to end against a running test host. A class setup
 * creates one 2024 folio with two planned expenses through the REST API. Each test then fetches a
 * report workbook or a CSV for that folio as the admin user, and checks the content type and
 * chosen cells. Workbooks are parsed from the reply bytes with Apache POI. Cells are read through
 * a formatter, so the assertions compare the text as displayed rather than raw numbers. The tests
 * share the static folio id and name, so they rely on that setup having run first.
 */
package com.pridedor.folio.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jirahost.TestHost;
import jirahost.TestHost.Reply;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.BeforeClass;
import org.junit.Test;

public class DownloadJobTest
{
    /**
     * Path prefix shared by the report and data download routes; the report helper appends
     * "/report/<name>/xls/<name>.xls" to it.
     */
    private static final String SERVLETS = "/plugins/servlet/com.greffon.folio";

    private static long folioId;
    private static String folioName;

    /** A 2024 folio with servers planned at 1,200 in March and hosting planned at 500 a month. */
    @BeforeClass
    public static void folioWithCosts() throws Exception
    {
        // The nanoTime suffix keeps the name unique on a shared host, so the name assertions can
        // only match this folio.
        folioName = "Download job " + System.nanoTime();
        Reply folio = TestHost.call("POST", "/rest/folio/1.0/folio/create", "admin", "{\"name\":\"" + folioName + "\","
                + "\"startDate\":\"1/Jan/24\",\"endDate\":\"31/Dec/24\",\"projectKeys\":[\"DEMO\"],\"currencyCode\":\"USD\"}");
        // The create reply wraps the new folio in a "success" object; its id scopes every later
        // call in this class.
        folioId = folio.json().getAsJsonObject().getAsJsonObject("success").get("id").getAsLong();
        // Servers are a single 1200 expense and hosting is 500 each month; the plan helper gives
        // both the same recurrence dates, 15 Mar to 31 Dec.
        plan("Servers", "Hardware", "CAPEX", 1200, "ONCE");
        plan("Hosting", "Cloud", "OPEX", 500, "MONTHLY");
    }

    @Test
    public void reportExportsOpenInExcel() throws Exception
    {
        Reply expenses = report("expenses", "{\"from\":\"1/Jan/24\",\"to\":\"31/Dec/24\",\"frequency\":\"QUARTERLY\","
                + "\"types\":[\"BUDGET\"],\"categories\":[\"OPEX\",\"CAPEX\"],\"expenseTypes\":[\"Hardware\",\"Cloud\"]}");
        assertEquals("application/vnd.ms-excel", expenses.header("Content-Type"));
        // try-with-resources closes the workbook once the cells are read.
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(expenses.bytes)))
        {
            Sheet sheet = workbook.getSheet("Expenses");
            // Row 0 is the header, and column 11 is the amount column.
            assertEquals("Amount", text(sheet.getRow(0), 11));
            // One row per expense and quarter: hosting in each quarter, the servers in the first.
            assertEquals(5, sheet.getLastRowNum());
            // getLastRowNum is zero-based, so the count above means a header plus five data rows:
            // four quarters of hosting and one of servers. The first data row carries the folio
            // name in column 0.
            assertEquals(folioName, text(sheet.getRow(1), 0));
            // Column 5 holds the expense name, and the amount is formatted with two decimals.
            assertEquals("Servers", text(sheet.getRow(2), 5));
            assertEquals("1200.00", text(sheet.getRow(2), 11));
            // The Parameters sheet echoes the request, showing the QUARTERLY frequency as
            // "Quarter".
            assertEquals("Quarter", text(workbook.getSheet("Parameters").getRow(4), 1));
        }

        // The steering report takes only an evaluation date; its first sheet shows the folio name
        // at row 0, column 1.
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(report("steering",
                "{\"evaluationDate\":\"31/Dec/24\"}").bytes)))
        {
            assertEquals(folioName, text(workbook.getSheetAt(0).getRow(0), 1));
        }
    }

    @Test
    public void earnedValueExportKeepsEveryCategoryOfAPeriod() throws Exception
    {
        // Narrowing the range to the first quarter leaves a single period, and both expenses fall
        // in it because both start on 15 Mar.
        Reply earned = report("earnedvalue", "{\"from\":\"1/Jan/24\",\"to\":\"31/Mar/24\",\"frequency\":\"QUARTERLY\","
                + "\"types\":[\"BUDGET\"],\"categories\":[\"OPEX\",\"CAPEX\"],\"expenseTypes\":[\"Hardware\",\"Cloud\"]}");
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(earned.bytes)))
        {
            // The first quarter holds hosting and the servers, each category on its own row.
            Sheet sheet = workbook.getSheet("Earned value");
            // Hosting (OPEX) and servers (CAPEX) fall in the same quarter but sit on rows 2 and 3,
            // not merged into one row.
            assertEquals("Hosting", text(sheet.getRow(2), 4));
            assertEquals("CAPEX", text(sheet.getRow(3), 2));
            assertEquals("Servers", text(sheet.getRow(3), 4));
        }
    }

    @Test
    public void dataExportGivesTheBudgetAsCsv() throws Exception
    {
        // The data route takes only the folio id, not report parameters.
        Reply budget = TestHost.call("GET", SERVLETS + "/data/budget/csv/budget.csv?isFolio=true&id=" + folioId, "admin", null);
        assertEquals(200, budget.status);
        assertEquals("text/csv", budget.header("Content-Type"));
        // String.split drops trailing empty strings, so a final newline does not add a line;
        // header plus two expenses gives three.
        String[] lines = budget.body.split("\n");
        assertEquals(3, lines.length);
        assertTrue(lines[0], lines[0].startsWith("\"Category\",\"Type\",\"Name\""));
        // The amount here uses a thousands separator, "1,200.00", unlike the workbook cell, and
        // two empty fields sit between the name and the user.
        assertTrue(budget.body, budget.body.contains("\"CAPEX\",\"Hardware\",\"Servers\",\"\",\"\",\"admin\",\"1,200.00\",\"USD\""));
    }

    @Test
    public void unknownReportSendsBackToTheApp() throws Exception
    {
        // An unknown report name yields a redirect back to the app view instead of an error
        // status.
        Reply reply = report("nosuchreport", "{}");
        assertEquals(302, reply.status);
        assertTrue(reply.header("Location"), reply.header("Location").endsWith("/secure/TempoAppView.jspa"));
    }

    private static Reply report(String name, String parameters) throws Exception
    {
        // The report name appears both as the path segment and as the file name; the JSON
        // parameters are URL-encoded into report_parameters.
        return TestHost.call("GET", SERVLETS + "/report/" + name + "/xls/" + name + ".xls?isFolio=true&id=" + folioId
                + "&report_parameters=" + URLEncoder.encode(parameters, "UTF-8"), "admin", null);
    }

    private static String text(Row row, int column)
    {
        // DataFormatter returns the cell text as displayed, and an empty string for a missing
        // cell.
        return new DataFormatter().formatCellValue(row.getCell(column));
    }

    private static void plan(String name, String type, String category, int amount, String frequency) throws Exception
    {
        // Every expense gets interval 1, day-of-month recurrence, and dates from 15 Mar 24 to 31
        // Dec 24; only name, type, category, amount and frequency vary.
        Reply reply = TestHost.call("POST", "/rest/folio/1.0/budget/" + folioId + "/expense", "admin", "{\"name\":\"" + name
                + "\",\"type\":\"" + type + "\",\"amount\":" + amount + ",\"currencyCode\":\"USD\",\"category\":{\"name\":\""
                + category + "\"},\"recurrence\":{\"frequency\":{\"name\":\"" + frequency + "\"},\"interval\":1,"
                + "\"recurrenceBy\":{\"name\":\"DAY_OF_MONTH\"},\"startDate\":\"15/Mar/24\",\"endDate\":\"31/Dec/24\"}}");
        // Passing the body as the message makes a failed call show the server's reason.
        assertEquals(reply.body, 200, reply.status);
    }
}
