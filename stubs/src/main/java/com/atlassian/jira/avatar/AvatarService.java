// Stand-in for Jira's AvatarService: the plug-in only has it injected and calls none of its members.
package com.atlassian.jira.avatar;

public interface AvatarService
{
}
