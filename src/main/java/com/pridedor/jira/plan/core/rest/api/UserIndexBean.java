/*
 * One user in a user index search result, serialized by JAXB with the scalar fields as attributes
 * and the role name set as an element. The constructor fills everything except the avatar, which
 * is added afterwards through setAvatar.
 */
package com.pridedor.jira.plan.core.rest.api;

import java.net.URI;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * One user of a user index search: the user's data, the role names of the user's memberships and
 * the avatar.
 */
public class UserIndexBean
{
    @XmlAttribute
    private String name;

    @XmlAttribute
    private String displayName;

    @XmlAttribute
    private String key;

    @XmlAttribute
    private boolean active;

    /**
     * A set cannot be an XML attribute, so the role names go out as an element.
     */
    @XmlElement
    private Set<String> roleNames;

    @XmlAttribute
    private URI avatar;

    /**
     * Kept for JAXB, which needs a no-argument constructor to unmarshal.
     */
    public UserIndexBean()
    {
    }

    public UserIndexBean(String name, String displayName, String key, boolean active, Set<String> roleNames)
    {
        this.name = name;
        this.displayName = displayName;
        this.key = key;
        this.active = active;
        // Stores the caller's set itself, so later changes to that set show through getRoleNames.
        this.roleNames = roleNames;
    }

    public String getName()
    {
        return name;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getKey()
    {
        return key;
    }

    public boolean isActive()
    {
        return active;
    }

    public Set<String> getRoleNames()
    {
        return roleNames;
    }

    public void setRoleNames(Set<String> roleNames)
    {
        this.roleNames = roleNames;
    }

    public URI getAvatar()
    {
        return avatar;
    }

    /**
     * The only way to set the avatar, since the full constructor leaves it null.
     */
    public void setAvatar(URI avatar)
    {
        this.avatar = avatar;
    }
}
