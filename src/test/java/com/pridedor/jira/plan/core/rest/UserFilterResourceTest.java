/*
 * Tests the user filter and user index REST calls as different users. Filters are created, listed,
 * read, changed and deleted by their creator, and row() reads the stored row directly through the
 * host's DataSource so the stored values are checked apart from the API. The index tests search
 * team members with paging, role filters and a date check, each result formatted by members().
 */
package com.pridedor.jira.plan.core.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import jirahost.TestHost;
import jirahost.TestHost.Reply;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Test;

public class UserFilterResourceTest
{
    private static final String FILTERS = "/rest/tempo-planning-api/1.0/userFilter";
    private static final String INDEX = "/rest/tempo-planning-api/1.0/indexing";

    @Test
    public void createListReadChangeDelete() throws Exception
    {
        // Members of group finance are resolved at creation: the reply lists carol as the filter's
        // only user key.
        Reply created = TestHost.call("POST", FILTERS, "bob",
                "{\"name\":\"Finance\",\"groupNames\":[\"finance\"],\"minAvailability\":0.5}");
        assertEquals(created.body, 200, created.status);
        JsonObject filter = created.json().getAsJsonObject();
        long id = filter.get("id").getAsLong();
        assertEquals("bob", filter.get("creator").getAsString());
        assertEquals("[\"carol\"]", filter.get("userKeys").toString());

        assertTrue(TestHost.call("GET", FILTERS, "bob", null).body.contains("\"Finance\""));
        // Carol gets an empty list; bob's filter is not among hers.
        assertEquals("[]", TestHost.call("GET", FILTERS, "carol", null).body);
        assertEquals("Finance", TestHost.call("GET", FILTERS + "/" + id, "bob", null).json()
                .getAsJsonObject().get("name").getAsString());

        // The change swaps the group for a user name, so the stored value becomes a query over
        // users and userKeys, and minAvailability reads back as 1.0.
        Reply changed = TestHost.call("PUT", FILTERS + "/" + id, "bob",
                "{\"name\":\"Carol\",\"userNames\":[\"carol\"],\"minAvailability\":1.0}");
        assertEquals(changed.body, 200, changed.status);
        assertEquals("Carol|bob|(users = (carol) OR userKeys = (carol))|1.0", row(id));

        assertEquals(200, TestHost.call("DELETE", FILTERS + "/" + id, "bob", null).status);
        Reply gone = TestHost.call("GET", FILTERS + "/" + id, "bob", null);
        assertEquals(404, gone.status);
        assertTrue(gone.body, gone.body.contains("User filter " + id + " does not exist."));
        // No row is left after deletion, which row() reports as an empty string.
        assertEquals("", row(id));
    }

    @Test
    public void refusesCallsWithoutUser() throws Exception
    {
        assertEquals(401, TestHost.call("GET", FILTERS, null, null).status);
        // Both no user and the "bob:wrong" user string get 401 rather than an empty list.
        assertEquals(401, TestHost.call("GET", FILTERS, "bob:wrong", null).status);
    }

    /** The user index holds the members of the teams the searcher may browse, with their roles, served a page at a time. */
    @Test
    public void userIndexFindsTeamMembersWithTheirRoles() throws Exception
    {
        // The indexing call runs before the searches that read the index.
        assertEquals(200, TestHost.call("POST", INDEX + "/users", "admin", null).status);
        // The period runs from today for a week.
        String period = "\"from\":\"" + LocalDate.now() + "\",\"to\":\"" + LocalDate.now().plusDays(7) + "\"";
        assertEquals("2 [Bob Builder [\"Developer\"], Carol Clerk [\"Team Lead\"]]",
                members("carol", "{\"teamIds\":[2]," + period + ",\"maxResults\":10}"));
        // With startAt 1 and maxResults 1, total stays 2 while values hold only the second member.
        assertEquals("2 [Carol Clerk [\"Team Lead\"]]", members("carol", "{\"teamIds\":[2]," + period + ",\"startAt\":1,\"maxResults\":1}"));
        // Bob's search of team 2 finds nothing, and the total is 0 as well.
        assertEquals("0 []", members("bob", "{\"teamIds\":[2]," + period + ",\"maxResults\":10}"));
        // roleIds narrows team 1 to the members who hold that role.
        assertEquals("1 [Bob Builder [\"Team Lead\"]]", members("bob", "{\"teamIds\":[1],\"roleIds\":[4]," + period + ",\"maxResults\":10}"));

        Reply backwards = TestHost.call("POST", INDEX + "/search/users", "carol", "{\"from\":\"2030-02-01\",\"to\":\"2030-01-01\"}");
        assertEquals(400, backwards.status);
        assertTrue(backwards.body, backwards.body.contains("The start date must be before the end date."));
    }

    /** "total [name roles, ...]" of a user index search. */
    private static String members(String user, String search) throws Exception
    {
        Reply found = TestHost.call("POST", INDEX + "/search/users", user, search);
        assertEquals(found.body, 200, found.status);
        List<String> members = new ArrayList<String>();
        for (JsonElement member : found.json().getAsJsonObject().getAsJsonArray("values"))
        {
            members.add(member.getAsJsonObject().get("displayName").getAsString() + " " + member.getAsJsonObject().get("roleNames"));
        }
        // The total comes from the reply, not the list size, so a paged search still reports every
        // match in the count.
        return found.json().getAsJsonObject().get("total").getAsInt() + " " + members;
    }

    /**
     * Reads one filter row by id as "name|creator|value|minAvailability", or returns "" when there
     * is no such row.
     */
    private static String row(long id) throws Exception
    {
        DataSource dataSource = TestHost.get().hostContext().getBean(DataSource.class);
        // VALUE is quoted because it is a reserved word in SQL; the connection and statement close
        // when the block ends.
        try (Connection connection = dataSource.getConnection();
             PreparedStatement select = connection.prepareStatement(
                     "SELECT NAME, CREATOR, \"VALUE\", MIN_AVAILABILITY FROM AO_2D3BEA_USER_FILTER WHERE ID = ?"))
        {
            select.setLong(1, id);
            try (ResultSet rows = select.executeQuery())
            {
                // getDouble gives the availability as 1.0, matching the assertion's text.
                return rows.next() ? rows.getString(1) + "|" + rows.getString(2) + "|" + rows.getString(3) + "|"
                        + rows.getDouble(4) : "";
            }
        }
    }
}
