// Stand-in for Jira's Scheme: a scheme (permissions, issue security, ...) known by its id.
package com.atlassian.jira.scheme;

public class Scheme
{
    private final Long id;
    private final String type;
    private final String name;

    public Scheme(Long id, String type, String name)
    {
        this.id = id;
        this.type = type;
        this.name = name;
    }

    public Long getId()
    {
        return id;
    }

    @Override
    public String toString()
    {
        return type + " " + id + " " + name;
    }
}
