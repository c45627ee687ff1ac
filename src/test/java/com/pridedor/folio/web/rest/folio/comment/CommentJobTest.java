/*
 * Covers folio comments through REST as admin. The test adds a comment with wiki-style markup and
 * reads the HTML back, then lists and counts comments by type and updates the text and level. It
 * also checks that an update sent through another folio is refused, and then deletes the comment.
 * folio creates a fresh DEMO folio on each call, and success unwraps the "success" payload.
 */
package com.pridedor.folio.web.rest.folio.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import jirahost.TestHost;
import jirahost.TestHost.Reply;

import org.junit.Test;

public class CommentJobTest
{
    private static final String REST = "/rest/folio/1.0";

    @Test
    public void addListUpdateAndDeleteFolioComments() throws Exception
    {
        long folioId = folio();
        // Plain text is sent, and the reply renders *on track* as bold HTML inside a paragraph.
        JsonObject added = success("POST", "/comment/folio/" + folioId,
                "{\"plainTxt\":\"Costs are *on track*\",\"type\":\"cost\",\"level\":\"warning\"}");
        assertEquals("<p>Costs are <b>on track</b></p>", added.get("comment").getAsString());
        assertEquals("warning", added.get("level").getAsString());
        assertEquals("admin", added.getAsJsonObject("author").get("userKey").getAsString());
        long commentId = added.get("id").getAsLong();

        // List and count are filtered by type: the comment was added as "cost", so the "staff"
        // count below is 0.
        JsonObject costs = success("GET", "/comment/list/folio/" + folioId + "/cost", null);
        assertEquals(1, costs.get("count").getAsInt());
        assertEquals(commentId, costs.getAsJsonArray("comments").get(0).getAsJsonObject().get("id").getAsLong());
        assertEquals(0, success("GET", "/comment/count/folio/" + folioId + "/staff", null).get("count").getAsInt());

        JsonObject updated = success("PUT", "/comment/folio/" + folioId,
                "{\"id\":" + commentId + ",\"plainTxt\":\"Costs slipped\",\"level\":\"error\"}");
        // The update answers the new plain text and level.
        assertEquals("Costs slipped", updated.get("plainTxt").getAsString());
        assertEquals("error", updated.get("level").getAsString());

        // A comment is changed only through the folio it belongs to.
        Reply elsewhere = TestHost.call("PUT", REST + "/comment/folio/" + folio(), "admin",
                "{\"id\":" + commentId + ",\"plainTxt\":\"Hijacked\",\"level\":\"error\"}");
        // Only the message in the body is checked; the status of this refusal is not asserted.
        assertTrue(elsewhere.body, elsewhere.body.contains("Comment not found"));

        // The delete path takes the folio id, then the comment id.
        success("DELETE", "/comment/folio/" + folioId + "/" + commentId, null);
        assertEquals(0, success("GET", "/comment/count/folio/" + folioId + "/cost", null).get("count").getAsInt());
    }

    private static long folio() throws Exception
    {
        // The nanoTime suffix keeps names distinct, so two calls in one test give two folios.
        return success("POST", "/folio/create", "{\"name\":\"Comment job " + System.nanoTime() + "\",\"startDate\":\"1/Jan/24\","
                + "\"endDate\":\"31/Dec/24\",\"projectKeys\":[\"DEMO\"],\"currencyCode\":\"USD\"}").get("id").getAsLong();
    }

    private static JsonObject success(String method, String path, String json) throws Exception
    {
        return TestHost.success(TestHost.call(method, REST + path, "admin", json));
    }
}
