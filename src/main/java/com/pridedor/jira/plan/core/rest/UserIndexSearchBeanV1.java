/*
 * Carries the filters and paging of a user-index search request, bound from the request by the
 * field annotations, and turns them into UserIndexSearchParams through toUserIndexParams. The
 * chained with-setters each set one field and return the same instance, so a search can be built
 * in one expression, starting from aValidSearch for its paging defaults.
 */
package com.pridedor.jira.plan.core.rest;

import com.pridedor.team.indexing.UserIndexSearchParams;

import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

@Deprecated
public class UserIndexSearchBeanV1
{
    @XmlElement
    private Set<String> userKeys;

    @XmlAttribute
    private String from;

    @XmlAttribute
    private String to;

    @XmlElement
    private Set<String> groupNames;

    @XmlElement
    private Set<String> roleNames;

    @XmlElement
    private Set<Integer> roleIds;

    @XmlElement
    private Set<Integer> teamIds;

    /**
     * Left at 0 when the request omits it, which is also the offset of the first result.
     */
    @XmlAttribute
    private int startAt;

    /**
     * Also 0 when the request omits it; only aValidSearch gives it a non-zero default.
     */
    @XmlAttribute
    private int maxResults;

    public Set<String> getUserKeys()
    {
        return userKeys;
    }

    public String getFrom()
    {
        return from;
    }

    public String getTo()
    {
        return to;
    }

    public Set<String> getGroupNames()
    {
        return groupNames;
    }

    public Set<String> getRoleNames()
    {
        return roleNames;
    }

    public Set<Integer> getRoleIds()
    {
        return roleIds;
    }

    public Set<Integer> getTeamIds()
    {
        return teamIds;
    }

    public int getStartAt()
    {
        return startAt;
    }

    public int getMaxResults()
    {
        return maxResults;
    }

    /**
     * Copies all nine fields unchanged into a new UserIndexSearchParams, nulls included. A null
     * set stays null rather than becoming empty, so how an absent filter is treated is up to the
     * params object.
     */
    public UserIndexSearchParams toUserIndexParams()
    {
        return new UserIndexSearchParams().withUserKeys(getUserKeys())
                .withGroupNames(getGroupNames()).withRoleNames(getRoleNames()).withRoleIds(getRoleIds())
                .withTeamIds(getTeamIds()).withFrom(getFrom()).withTo(getTo()).withStartAt(getStartAt())
                .withMaxResults(getMaxResults());
    }

    /**
     * Starts a search at offset 0 with a page size of 50; every filter stays null until set.
     */
    public static UserIndexSearchBeanV1 aValidSearch()
    {
        return new UserIndexSearchBeanV1().withStartAt(0).withMaxResults(50);
    }

    public UserIndexSearchBeanV1 withFrom(String from)
    {
        this.from = from;
        return this;
    }

    public UserIndexSearchBeanV1 withTo(String to)
    {
        this.to = to;
        return this;
    }

    public UserIndexSearchBeanV1 withUserKeys(Set<String> keys)
    {
        this.userKeys = keys;
        return this;
    }

    public UserIndexSearchBeanV1 withTeamIds(Set<Integer> ids)
    {
        this.teamIds = ids;
        return this;
    }

    public UserIndexSearchBeanV1 withGroupNames(Set<String> keys)
    {
        this.groupNames = keys;
        return this;
    }

    public UserIndexSearchBeanV1 withRoleIds(Set<Integer> ids)
    {
        this.roleIds = ids;
        return this;
    }

    public UserIndexSearchBeanV1 withStartAt(int num)
    {
        this.startAt = num;
        return this;
    }

    public UserIndexSearchBeanV1 withMaxResults(int num)
    {
        this.maxResults = num;
        return this;
    }

}
