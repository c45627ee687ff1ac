/*
 * Checks the app page through the test host: a signed-in user gets the page with their user key,
 * week start and planner and budget access as data attributes, and an anonymous visitor is
 * redirected to log in.
 */
package com.pridedor.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jirahost.TestHost;
import jirahost.TestHost.Reply;

import org.junit.Test;

/** The app page at /secure/TempoAppView.jspa. */
public class TempoAppViewActionJobTest
{
    private static final String PAGE = "/secure/TempoAppView.jspa";

    @Test
    public void showsTheAppPageWithTheUsersSettingsAndAccess() throws Exception
    {
        Reply page = TestHost.call("GET", PAGE, "carol", null);
        assertEquals(200, page.status);
        assertTrue(page.body, page.body.contains("data-user-key=\"carol\""));
        assertTrue(page.body, page.body.contains("data-week-start-day=\"7\""));
        assertTrue(page.body, page.body.contains("data-planner-access=\"true\""));
        assertTrue(page.body, page.body.contains("data-budgets-access=\"true\""));
    }

    @Test
    public void sendsAnonymousVisitorsToTheLoginPage() throws Exception
    {
        Reply page = TestHost.call("GET", PAGE, null, null);
        assertEquals(302, page.status);
        // The redirect must carry the page's own path, URL-encoded, in os_destination.
        assertTrue(page.header("Location"), page.header("Location").contains("/login.jsp?os_destination=%2Fsecure%2FTempoAppView.jspa"));
    }
}
