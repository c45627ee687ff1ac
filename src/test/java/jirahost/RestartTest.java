package jirahost;

import static jirahost.TestHost.success;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A second start on the same database file keeps Jira's side as the first start left it: the budgets access
 * that upgrade task 025 granted, a folio's filter, an issue and worklog made through Jira's REST, a sample project.
 */
public class RestartTest
{
    private static final String REST = "/rest/folio/1.0";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aSecondStartOnTheSameDatabaseKeepsJirasSide() throws Exception
    {
        // Points the host at a file database under the rule's folder, which the restart below
        // reopens.
        System.setProperty("jirahost.db", "jdbc:h2:file:" + folder.getRoot() + "/db");
        // The folio runs from 70 days back to 10 days ahead, so the worklog from two days ago
        // falls inside it.
        long folio = success(TestHost.call("POST", REST + "/folio/create", "bob", "{\"name\":\"Kept\",\"startDate\":\""
                + day(-70) + "\",\"endDate\":\"" + day(10) + "\",\"currencyCode\":\"USD\",\"projectKeys\":[\"DEMO\"],"
                + "\"isSynchedWithJIRA\":true}")).get("id").getAsLong();
        String key = TestHost.call("POST", "/rest/api/2/issue", "bob", "{\"fields\":{\"project\":{\"id\":\"10000\"},"
                + "\"issuetype\":{\"id\":\"10000\"},\"summary\":\"Made before the restart\"}}").json().getAsJsonObject()
                .get("key").getAsString();
        assertEquals(201, TestHost.call("POST", "/rest/api/2/issue/" + key + "/worklog", "bob", "{\"timeSpent\":\"5h\","
                + "\"started\":\"" + LocalDate.now().minusDays(2) + "T10:00:00.000+0000\"}").status);
        // The position id is read from the first position of the OPEX category's first role.
        long position = success(TestHost.call("POST", REST + "/actual/" + folio + "/position", "bob", "{\"category\":"
                + "{\"name\":\"OPEX\"},\"teamRoleId\":2,\"member\":{\"userKey\":\"bob\",\"displayName\":\"Bob Builder\"},"
                + "\"isApplyingUserRates\":false,\"wages\":[{\"startDate\":\""
                + day(-70) + "\",\"wage\":100}],\"allocations\":[{\"startDate\":\"" + day(-70) + "\",\"endDate\":\""
                + day(10) + "\",\"weight\":100}]}")).getAsJsonObject("opexCategory").getAsJsonArray("positionRoles")
                .get(0).getAsJsonObject().getAsJsonArray("positions").get(0).getAsJsonObject().get("id").getAsLong();
        // Syncing the position with Jira pulls Bob's worked hours into the folio.
        success(TestHost.call("PUT", REST + "/hours/worked/" + folio + "/" + position + "/synch", "bob",
                "{\"isSynchedWithJIRA\":true}"));
        success(TestHost.call("POST", REST + "/folio/create/sample", "admin",
                "{\"name\":\"Restart\",\"key\":\"RST\",\"leaderUserKey\":\"admin\"}"));
        // The snapshot taken before the restart must come back unchanged after it.
        String before = kept(folio);
        assertEquals("[Kept, Sample folio for Restart] 8 issues, 22.0 hours", before);

        TestHost.restart();
        assertEquals(before, kept(folio));
        assertEquals(200, TestHost.call("GET", "/rest/api/2/project/RST", "admin", null).status);
    }

    /** Bob's folios, the folio's issues through its filter and bob's worked hours in it. */
    private static String kept(long folio) throws Exception
    {
        StringBuilder names = new StringBuilder();
        for (JsonElement listed : success(TestHost.call("GET", REST + "/folio/list", "bob", null)).getAsJsonArray("folios"))
        {
            names.append(names.length() == 0 ? "" : ", ").append(listed.getAsJsonObject().get("name").getAsString());
        }
        int issues = success(TestHost.call("GET", REST + "/budget/" + folio + "/estimate/filter", "bob", null))
                .get("issueCount").getAsInt();
        double hours = 0;
        JsonObject team = success(TestHost.call("GET", REST + "/team/" + folio, "bob", null));
        // Only the first member of the first team role is summed.
        for (JsonElement worked : team.getAsJsonArray("teamMemberRoles").get(0).getAsJsonObject()
                .getAsJsonArray("teamMembers").get(0).getAsJsonObject().getAsJsonArray("workedHours"))
        {
            hours += worked.getAsJsonObject().get("totalEffort").getAsDouble();
        }
        return "[" + names + "] " + issues + " issues, " + hours + " hours";
    }

    private static String day(int offset)
    {
        // Unpadded day, English month abbreviation and two-digit year; Locale.ENGLISH keeps the
        // month text independent of the default locale.
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("d/MMM/yy", Locale.ENGLISH));
    }
}
