package com.pridedor.jira.plan.core.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import jirahost.TestHost;
import jirahost.TestHost.Reply;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.sql.DataSource;

import org.junit.Test;

public class UserFilterResourceTest
{
    private static final String FILTERS = "/rest/tempo-planning-api/1.0/userFilter";

    @Test
    public void createListReadChangeDelete() throws Exception
    {
        Reply created = TestHost.call("POST", FILTERS, "bob",
                "{\"name\":\"Finance\",\"groupNames\":[\"finance\"],\"minAvailability\":0.5}");
        assertEquals(created.body, 200, created.status);
        JsonObject filter = created.json().getAsJsonObject();
        long id = filter.get("id").getAsLong();
        assertEquals("bob", filter.get("creator").getAsString());
        assertEquals("[\"carol\"]", filter.get("userKeys").toString());

        assertTrue(TestHost.call("GET", FILTERS, "bob", null).body.contains("\"Finance\""));
        assertEquals("[]", TestHost.call("GET", FILTERS, "carol", null).body);
        assertEquals("Finance", TestHost.call("GET", FILTERS + "/" + id, "bob", null).json()
                .getAsJsonObject().get("name").getAsString());

        Reply changed = TestHost.call("PUT", FILTERS + "/" + id, "bob",
                "{\"name\":\"Carol\",\"userNames\":[\"carol\"],\"minAvailability\":1.0}");
        assertEquals(changed.body, 200, changed.status);
        assertEquals("Carol|bob|(users = (carol) OR userKeys = (carol))|1.0", row(id));

        assertEquals(200, TestHost.call("DELETE", FILTERS + "/" + id, "bob", null).status);
        Reply gone = TestHost.call("GET", FILTERS + "/" + id, "bob", null);
        assertEquals(404, gone.status);
        assertTrue(gone.body, gone.body.contains("User filter " + id + " does not exist."));
        assertEquals("", row(id));
    }

    @Test
    public void refusesCallsWithoutUser() throws Exception
    {
        assertEquals(401, TestHost.call("GET", FILTERS, null, null).status);
        assertEquals(401, TestHost.call("GET", FILTERS, "bob:wrong", null).status);
    }

    private static String row(long id) throws Exception
    {
        DataSource dataSource = TestHost.get().hostContext().getBean(DataSource.class);
        try (Connection connection = dataSource.getConnection();
             PreparedStatement select = connection.prepareStatement(
                     "SELECT NAME, CREATOR, \"VALUE\", MIN_AVAILABILITY FROM AO_2D3BEA_USER_FILTER WHERE ID = ?"))
        {
            select.setLong(1, id);
            try (ResultSet rows = select.executeQuery())
            {
                return rows.next() ? rows.getString(1) + "|" + rows.getString(2) + "|" + rows.getString(3) + "|"
                        + rows.getDouble(4) : "";
            }
        }
    }
}
