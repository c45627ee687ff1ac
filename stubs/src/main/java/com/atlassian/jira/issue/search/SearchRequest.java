// Stand-in for Jira's SearchRequest: a saved filter (JQL query, owner, name, shares); the host keeps its own copies.
package com.atlassian.jira.issue.search;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.sharing.SharedEntity;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.query.Query;

public class SearchRequest implements SharedEntity
{
    private Long id;
    private String name;
    private String description;
    private String ownerUserName;
    private Query query;
    private SharePermissions permissions = SharePermissions.PRIVATE;

    public SearchRequest(Query query, String ownerUserName, String name, String description)
    {
        this.query = query;
        this.ownerUserName = ownerUserName;
        this.name = name;
        this.description = description;
    }

    /** A copy of another filter. */
    public SearchRequest(SearchRequest other)
    {
        this(other.query, other.ownerUserName, other.name, other.description);
        this.id = other.id;
        this.permissions = other.permissions;
    }

    @Override
    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    @Override
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getOwnerUserName()
    {
        return ownerUserName;
    }

    public void setOwnerUserName(String ownerUserName)
    {
        this.ownerUserName = ownerUserName;
    }

    @Override
    public ApplicationUser getOwner()
    {
        if (ownerUserName == null)
        {
            return null;
        }
        UserManager userManager = ComponentAccessor.getComponent(UserManager.class);
        ApplicationUser owner = userManager.getUserByKey(ownerUserName);
        return owner != null ? owner : userManager.getUserByName(ownerUserName);
    }

    public Query getQuery()
    {
        return query;
    }

    public void setQuery(Query query)
    {
        this.query = query;
    }

    @Override
    public SharePermissions getPermissions()
    {
        return permissions;
    }

    public void setPermissions(SharePermissions permissions)
    {
        this.permissions = permissions == null ? SharePermissions.PRIVATE : permissions;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof SearchRequest && id != null && id.equals(((SearchRequest) other).id);
    }

    @Override
    public int hashCode()
    {
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    @Override
    public String toString()
    {
        return "SearchRequest[" + id + ", " + name + ", " + query + "]";
    }
}
