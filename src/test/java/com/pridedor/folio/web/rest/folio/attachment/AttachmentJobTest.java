/*
 * Exercises expense attachments end to end. The first test creates a folio over DEMO and a one-off
 * CAPEX expense, and uploads a text file with a URL-encoded comment. It then lists the attachment,
 * downloads it through the servlet URL that the listing gives, deletes it, and checks that the
 * list is empty. The second test asks the attachment servlet for an unknown file and expects a
 * redirect back to the application page. success calls as admin under the REST base and unwraps
 * the "success" payload.
 */
package com.pridedor.folio.web.rest.folio.attachment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import jirahost.TestHost;
import jirahost.TestHost.Reply;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class AttachmentJobTest
{
    private static final String REST = "/rest/folio/1.0";

    @Test
    public void uploadListDownloadAndDelete() throws Exception
    {
        // The nanoTime suffix gives each run a distinct folio name.
        long folioId = success("POST", "/folio/create", "{\"name\":\"Attachment job " + System.nanoTime() + "\",\"startDate\":"
                + "\"1/Jan/24\",\"endDate\":\"31/Dec/24\",\"projectKeys\":[\"DEMO\"],\"currencyCode\":\"USD\"}").get("id").getAsLong();
        // The create call answers the whole budget tree; the new expense is the first expense of
        // the first type in the CAPEX category, since the fresh folio holds nothing else.
        long expenseId = success("POST", "/budget/" + folioId + "/expense", "{\"name\":\"Servers\",\"type\":\"Hardware\",\"amount\":1200,"
                + "\"currencyCode\":\"USD\",\"category\":{\"name\":\"CAPEX\"},\"recurrence\":{\"frequency\":{\"name\":\"ONCE\"},"
                + "\"startDate\":\"15/Mar/24\",\"endDate\":\"15/Mar/24\"}}").getAsJsonObject("capexCategory")
                .getAsJsonArray("expenseTypes").get(0).getAsJsonObject().getAsJsonArray("expenses").get(0).getAsJsonObject()
                .get("id").getAsLong();
        // The same resource path serves upload and listing; listing strips the REST base again
        // because success adds it back.
        String attachments = REST + "/attachments/" + folioId + "/expense/" + expenseId;
        byte[] invoice = "Invoice 42: 1,200.00 USD".getBytes(StandardCharsets.UTF_8);

        // The comment travels URL-encoded in the "encodedComment" field; the next assertions check
        // that the server decodes %20 into spaces.
        Reply upload = TestHost.upload(attachments, "admin", "invoice.txt", invoice, "encodedComment", "Paid%20in%20March");
        assertEquals(upload.body, 200, upload.status);
        JsonObject uploaded = upload.json().getAsJsonObject().getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals("invoice.txt", uploaded.get("filename").getAsString());
        assertEquals("Paid in March", uploaded.get("comment").getAsString());
        // filesize is counted in bytes: this ASCII text is 24 bytes in UTF-8.
        assertEquals(invoice.length, uploaded.get("filesize").getAsInt());
        // The uploaded entry must carry no "i18n" member.
        assertFalse(upload.body, uploaded.has("i18n"));

        JsonObject listed = success("GET", attachments.substring(REST.length()), null).getAsJsonArray("attachments").get(0)
                .getAsJsonObject();
        assertEquals(uploaded.get("id"), listed.get("id"));
        String url = listed.get("url").getAsString();
        // Only the part of the listed URL from /plugins/servlet/ on is sent, so any prefix in
        // front of it is dropped before the host is called.
        Reply download = TestHost.call("GET", url.substring(url.indexOf("/plugins/servlet/")), "admin", null);
        assertEquals(200, download.status);
        // The download must return exactly the uploaded bytes.
        assertArrayEquals(invoice, download.bytes);

        // Deletion is addressed by the attachment id under the folio, not through the expense
        // path.
        success("DELETE", "/attachments/" + folioId + "/attachment/" + listed.get("id").getAsLong(), null);
        assertEquals(0, success("GET", attachments.substring(REST.length()), null).getAsJsonArray("attachments").size());
    }

    @Test
    public void unknownAttachmentSendsBackToTheApp() throws Exception
    {
        // The path names an attachment id and file that this run never created.
        Reply reply = TestHost.call("GET", "/plugins/servlet/com.greffon.folio/attachment/987654/missing.txt", "admin", null);
        assertEquals(302, reply.status);
        // The Location header doubles as the message, so a wrong redirect shows its target.
        assertTrue(reply.header("Location"), reply.header("Location").endsWith("/secure/TempoAppView.jspa"));
    }

    private static JsonObject success(String method, String path, String json) throws Exception
    {
        return TestHost.success(TestHost.call(method, REST + path, "admin", json));
    }
}
