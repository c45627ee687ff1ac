// Stand-in for Jira's JiraWebActionSupport: the base of Jira's webwork 1 page actions.
package com.atlassian.jira.web.action;

import webwork.action.ActionSupport;

public class JiraWebActionSupport extends ActionSupport
{
}
