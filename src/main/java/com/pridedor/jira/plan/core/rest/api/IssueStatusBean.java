/*
 * Pairs an issue status name with a display color, choosing a default color from the name when
 * none is given. Closed and Resolved map to green, and Open and Reopened to blue-gray. Every other
 * name, including In Progress and any custom status, maps to yellow.
 */
package com.pridedor.jira.plan.core.rest.api;

import javax.xml.bind.annotation.XmlAttribute;

public class IssueStatusBean
{
    public static final String OPEN_STATUS_NAME = "Open";
    public static final String IN_PROGRESS_STATUS_NAME = "In Progress";
    public static final String REOPENED_STATUS_NAME = "Reopened";
    public static final String RESOLVED_STATUS_NAME = "Resolved";
    public static final String CLOSED_STATUS_NAME = "Closed";

    public static final String OPEN_REOPENED_COLOR = "blue-gray";
    public static final String IN_PROGRESS_COLOR = "yellow";
    public static final String RESOLVED_CLOSED_COLOR = "green";

    @XmlAttribute
    private String name;

    @XmlAttribute
    private String color;

    public IssueStatusBean()
    {
    }

    public IssueStatusBean(String name)
    {
        this.name = name;
        this.color = getDefaultColorForName(name);
    }

    public IssueStatusBean(String name, String color)
    {
        this.name = name;
        this.color = color;
    }

    /**
     * Returns the status name; getType below returns the color.
     */
    public String getKey()
    {
        return name;
    }

    public String getType()
    {
        return color;
    }

    /**
     * The comparison is exact and case-sensitive, so "closed" gets yellow, and a null name throws
     * NullPointerException.
     */
    private String getDefaultColorForName(String name)
	{
		if (name.equals(CLOSED_STATUS_NAME) || name.equals(RESOLVED_STATUS_NAME)) return RESOLVED_CLOSED_COLOR;
		if (name.equals(OPEN_STATUS_NAME) || name.equals(REOPENED_STATUS_NAME)) return OPEN_REOPENED_COLOR;
		return IN_PROGRESS_COLOR;
	}
}
