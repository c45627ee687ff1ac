// Stand-in for Jira's ProjectRoleService implementation: the seed's "projectRoles" with their actors per project key.
package com.atlassian.jira.bc.projectroles;

import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleImpl;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import jirahost.SeedData;
import jirahost.users.UserDirectory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Seed form: {@code [{"id": 10000, "name": "Users", "actors": {"PRJ": {"users": ["bob"], "groups": ["developers"]}},
 * "defaultActors": {"groups": ["jira-software-users"]}}]}.
 */
public class DefaultProjectRoleService implements ProjectRoleService
{
    private final UserDirectory directory;
    private final Map<Long, ProjectRole> roles = new LinkedHashMap<Long, ProjectRole>();
    private final Map<Long, JsonObject> actors = new LinkedHashMap<Long, JsonObject>();

    public DefaultProjectRoleService(UserDirectory directory)
    {
        this.directory = directory;
        for (JsonElement element : SeedData.array("projectRoles"))
        {
            JsonObject json = element.getAsJsonObject();
            Long id = json.get("id").getAsLong();
            roles.put(id, new ProjectRoleImpl(id, json.get("name").getAsString()));
            actors.put(id, json.has("actors") ? json.getAsJsonObject("actors") : new JsonObject());
        }
    }

    @Override
    public ProjectRole getProjectRole(Long id, ErrorCollection errorCollection)
    {
        if (id == null)
        {
            errorCollection.addErrorMessage("A project role id is required.", ErrorCollection.Reason.VALIDATION_FAILED);
            return null;
        }
        return roles.get(id);
    }

    /** A new project gets each role's "defaultActors" (seed), as Jira does when it creates a project. */
    public synchronized void addDefaultActors(String projectKey)
    {
        for (JsonElement element : SeedData.array("projectRoles"))
        {
            JsonObject json = element.getAsJsonObject();
            if (json.has("defaultActors"))
            {
                actors.get(json.get("id").getAsLong()).add(projectKey, json.getAsJsonObject("defaultActors").deepCopy());
            }
        }
    }

    /** The roles the user plays in the project of this key, as a user or through a group. */
    public List<ProjectRole> getRolesOf(ApplicationUser user, String projectKey)
    {
        if (user == null || projectKey == null)
        {
            return Collections.emptyList();
        }
        List<ProjectRole> result = new ArrayList<ProjectRole>();
        for (Map.Entry<Long, JsonObject> entry : actors.entrySet())
        {
            JsonObject project = entry.getValue().getAsJsonObject(projectKey);
            if (project != null && (contains(project, "users", user.getName())
                    || directory.isMember(user, strings(project, "groups"))))
            {
                result.add(roles.get(entry.getKey()));
            }
        }
        return result;
    }

    private static boolean contains(JsonObject project, String member, String name)
    {
        for (String value : strings(project, member))
        {
            if (value.equalsIgnoreCase(name))
            {
                return true;
            }
        }
        return false;
    }

    private static List<String> strings(JsonObject project, String member)
    {
        List<String> values = new ArrayList<String>();
        if (project.has(member))
        {
            for (JsonElement value : project.getAsJsonArray(member))
            {
                values.add(value.getAsString());
            }
        }
        return values;
    }
}
