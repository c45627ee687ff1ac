package com.pridedor.jira.plan.core.rest.api;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * One page of a search: the values of the page, the requested page size and offset, and the total
 * number of matches.
 */
public class PaginatedResult<T>
{
    @XmlElement
    private List<T> values;

    @XmlAttribute
    private int maxResults;

    @XmlAttribute
    private int startAt;

    @XmlAttribute
    private int total;

    /**
     * No-argument constructor for binding.
     */
    public PaginatedResult()
    {
    }

    /**
     * total counts every match, not only this page: with startAt 100, maxResults 50 and total 120,
     * the page holds 20 values. The list is stored as given.
     */
    public PaginatedResult(List<T> values, int maxResults, int startAt, int total)
    {
        this.values = values;
        this.maxResults = maxResults;
        this.startAt = startAt;
        this.total = total;
    }

    public List<T> getValues()
    {
        return values;
    }

    public int getMaxResults()
    {
        return maxResults;
    }

    public int getStartAt()
    {
        return startAt;
    }

    public int getTotal()
    {
        return total;
    }
}
