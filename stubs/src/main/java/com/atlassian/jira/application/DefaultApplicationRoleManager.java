// Stand-in for Jira's ApplicationRoleManager implementation: the seed's "applicationRoles" (role key -> group names).
package com.atlassian.jira.application;

import com.atlassian.crowd.embedded.api.Group;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import jirahost.SeedData;
import jirahost.users.UserDirectory;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class DefaultApplicationRoleManager implements ApplicationRoleManager
{
    private final UserDirectory directory;

    public DefaultApplicationRoleManager(UserDirectory directory)
    {
        this.directory = directory;
    }

    @Override
    public Set<ApplicationRole> getRoles()
    {
        Set<ApplicationRole> roles = new LinkedHashSet<ApplicationRole>();
        JsonElement seed = SeedData.get().get("applicationRoles");
        if (seed != null && seed.isJsonObject())
        {
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) seed).entrySet())
            {
                final Set<Group> groups = new LinkedHashSet<Group>();
                for (JsonElement name : entry.getValue().getAsJsonArray())
                {
                    Group group = directory.group(name.getAsString());
                    if (group != null)
                    {
                        groups.add(group);
                    }
                }
                // Each seed entry's role key is dropped, so these roles carry only groups; Jira's
                // roles also have a key and a name.
                roles.add(new ApplicationRole()
                {
                    @Override
                    public Set<Group> getGroups()
                    {
                        return groups;
                    }
                });
            }
        }
        return roles;
    }
}
