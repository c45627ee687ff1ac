// Stand-in for Jira's GenericConfigManager: handed to custom field types; the callers use none of its members.
package com.atlassian.jira.issue.customfields.manager;

public interface GenericConfigManager
{
}
