// Stand-in for Jira's GlobalPermissionManager implementation: the seed's "globalPermissions" (key -> groups), kept in the database.
package com.atlassian.jira.security;

import com.atlassian.fugue.Option;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.permission.GlobalPermissionType;
import com.atlassian.jira.user.ApplicationUser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import jirahost.SeedData;
import jirahost.users.UserDirectory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** System administrators are administrators too. */
public class DefaultGlobalPermissionManager implements GlobalPermissionManager
{
    private static final GlobalPermissionKey SYSTEM_ADMIN = GlobalPermissionKey.of("SYSTEM_ADMIN");

    private final UserDirectory directory;
    private final Map<GlobalPermissionKey, Set<String>> groupsByPermission = new LinkedHashMap<GlobalPermissionKey, Set<String>>();

    public DefaultGlobalPermissionManager(UserDirectory directory)
    {
        this.directory = directory;
        JsonElement seed = SeedData.get().get("globalPermissions");
        if (seed != null && seed.isJsonObject())
        {
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) seed).entrySet())
            {
                Set<String> groups = new LinkedHashSet<String>();
                for (JsonElement group : entry.getValue().getAsJsonArray())
                {
                    groups.add(group.getAsString());
                }
                groupsByPermission.put(GlobalPermissionKey.of(entry.getKey()), groups);
            }
        }
        save();
    }

    /** Stores the grants in the seed's shape. */
    private synchronized void save()
    {
        JsonObject grants = new JsonObject();
        for (Map.Entry<GlobalPermissionKey, Set<String>> entry : groupsByPermission.entrySet())
        {
            grants.add(entry.getKey().getKey(), SeedData.texts(entry.getValue()));
        }
        JsonObject sections = new JsonObject();
        sections.add("globalPermissions", grants);
        SeedData.save(sections);
    }

    @Override
    public synchronized Collection<GlobalPermissionType> getAllGlobalPermissions()
    {
        List<GlobalPermissionType> types = new ArrayList<GlobalPermissionType>();
        // Only keys listed in the seed's "globalPermissions" come back, while Jira lists every
        // global permission type it knows, granted or not; getGlobalPermission below likewise
        // gives none for an unlisted key.
        for (GlobalPermissionKey key : groupsByPermission.keySet())
        {
            types.add(new GlobalPermissionType(key));
        }
        return types;
    }

    @Override
    public synchronized Option<GlobalPermissionType> getGlobalPermission(GlobalPermissionKey key)
    {
        return groupsByPermission.containsKey(key) ? Option.some(new GlobalPermissionType(key)) : Option.<GlobalPermissionType>none();
    }

    @Override
    public synchronized Collection<String> getGroupNamesWithPermission(GlobalPermissionKey key)
    {
        Set<String> groups = groupsByPermission.get(key);
        return groups == null ? new ArrayList<String>() : new ArrayList<String>(groups);
    }

    @Override
    public synchronized boolean addPermission(GlobalPermissionType type, String groupName)
    {
        Set<String> groups = groupsByPermission.get(type.getGlobalPermissionKey());
        // A key the seed does not list has no set, so granting it returns false and saves nothing,
        // while Jira can add a grant to any global permission type it knows.
        if (groups == null || !groups.add(groupName))
        {
            return false;
        }
        save();
        return true;
    }

    @Override
    public boolean hasPermission(GlobalPermissionKey key, ApplicationUser user)
    {
        if (user == null || !user.isActive())
        {
            return false;
        }
        if (directory.isMember(user, getGroupNamesWithPermission(key)))
        {
            return true;
        }
        return GlobalPermissionKey.ADMINISTER.equals(key) && directory.isMember(user, getGroupNamesWithPermission(SYSTEM_ADMIN));
    }
}
