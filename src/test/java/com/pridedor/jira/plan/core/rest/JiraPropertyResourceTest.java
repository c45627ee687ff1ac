/*
 * Checks that the planning REST API reports a Jira option as the plain text "true" or "false": for
 * bob, time tracking is on and voting is off.
 */
package com.pridedor.jira.plan.core.rest;

import static org.junit.Assert.assertEquals;

import jirahost.TestHost;

import org.junit.Test;

public class JiraPropertyResourceTest
{
    private static final String OPTION = "/rest/tempo-planning-api/1.0/jira-property/option/";

    @Test
    public void answersWhetherJiraOptionIsSet() throws Exception
    {
        assertEquals("true", TestHost.call("GET", OPTION + "jira.option.timetracking", "bob", null).body);
        assertEquals("false", TestHost.call("GET", OPTION + "jira.option.voting", "bob", null).body);
    }
}
