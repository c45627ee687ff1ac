// Stand-in for Jira's ComponentAccessor: answers from the host's Spring context (jirahost.Launcher).
package com.atlassian.jira.component;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.IssueManager;
import jirahost.Launcher;

import org.springframework.context.ApplicationContext;

public final class ComponentAccessor
{
    private ComponentAccessor()
    {
    }

    /** The host's component of that type; null when the host has none (or is not started). */
    public static <T> T getComponent(Class<T> componentClass)
    {
        // An unstarted host gives null here; Jira instead throws IllegalStateException while
        // uninitialised.
        ApplicationContext context = Launcher.hostContext();
        return context == null ? null : context.getBeanProvider(componentClass).getIfUnique();
    }

    public static IssueManager getIssueManager()
    {
        return getComponent(IssueManager.class);
    }

    public static ApplicationProperties getApplicationProperties()
    {
        return getComponent(ApplicationProperties.class);
    }
}
