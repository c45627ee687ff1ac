// Stand-in for Jira's ConfigurationItemAccessLevel: who may edit a managed configuration item.
package com.atlassian.jira.config.managedconfiguration;

public enum ConfigurationItemAccessLevel
{
    ADMIN, SYS_ADMIN, LOCKED
}
