// Part of the Jira host stand-in: the users, groups and memberships of the seed data, kept in the database; changes publish Crowd's events.
package jirahost.users;

import com.atlassian.crowd.event.group.GroupDeletedEvent;
import com.atlassian.crowd.event.group.GroupMembershipCreatedEvent;
import com.atlassian.crowd.event.group.GroupMembershipDeletedEvent;
import com.atlassian.crowd.event.user.UserCreatedEvent;
import com.atlassian.crowd.event.user.UserDeletedEvent;
import com.atlassian.crowd.event.user.UserUpdatedEvent;
import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.user.ApplicationUser;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import jirahost.SeedData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static jirahost.SeedData.text;

/**
 * Users by key, groups by lower-case name with the keys of their members. Names compare without case, as in Jira.
 */
public class UserDirectory
{
    private final EventPublisher eventPublisher;
    private final Map<String, HostUser> usersByKey = new LinkedHashMap<String, HostUser>();
    private final Map<String, String> passwords = new LinkedHashMap<String, String>();
    private final Map<String, HostGroup> groups = new LinkedHashMap<String, HostGroup>();
    private final Map<String, Set<String>> members = new LinkedHashMap<String, Set<String>>();
    private long nextId = 10000;

    public UserDirectory(EventPublisher eventPublisher)
    {
        this.eventPublisher = eventPublisher;
        for (JsonElement element : SeedData.array("groups"))
        {
            addGroup(element.getAsString());
        }
        for (JsonElement element : SeedData.array("users"))
        {
            JsonObject json = element.getAsJsonObject();
            String name = json.get("name").getAsString();
            String key = json.has("key") ? json.get("key").getAsString() : name.toLowerCase();
            HostUser user = new HostUser(nextId++, key, name, text(json, "displayName", name), text(json, "email", null),
                    !json.has("active") || json.get("active").getAsBoolean());
            usersByKey.put(key, user);
            passwords.put(key, text(json, "password", null));
            if (json.has("groups"))
            {
                for (JsonElement group : json.getAsJsonArray("groups"))
                {
                    addGroup(group.getAsString());
                    members.get(group.getAsString().toLowerCase()).add(key);
                }
            }
        }
        save();
    }

    /** Stores the users and groups in the seed's shape (the order of the users gives their ids). */
    private synchronized void save()
    {
        JsonArray users = new JsonArray();
        for (HostUser user : usersByKey.values())
        {
            JsonObject json = new JsonObject();
            json.addProperty("key", user.getKey());
            json.addProperty("name", user.getName());
            json.addProperty("password", passwords.get(user.getKey()));
            json.addProperty("displayName", user.getDisplayName());
            json.addProperty("email", user.getEmailAddress());
            json.addProperty("active", user.isActive());
            json.add("groups", SeedData.texts(groupNamesOf(user.getKey())));
            users.add(json);
        }
        JsonArray groupNames = new JsonArray();
        for (HostGroup group : groups.values())
        {
            groupNames.add(group.getName());
        }
        JsonObject sections = new JsonObject();
        sections.add("users", users);
        sections.add("groups", groupNames);
        SeedData.save(sections);
    }

    private HostGroup addGroup(String name)
    {
        String id = name.toLowerCase();
        if (!groups.containsKey(id))
        {
            groups.put(id, new HostGroup(name));
            members.put(id, new LinkedHashSet<String>());
        }
        return groups.get(id);
    }

    public synchronized ApplicationUser userByKey(String key)
    {
        return key == null ? null : usersByKey.get(key);
    }

    public synchronized ApplicationUser userByName(String name)
    {
        if (name == null)
        {
            return null;
        }
        for (HostUser user : usersByKey.values())
        {
            if (user.getName().equalsIgnoreCase(name))
            {
                return user;
            }
        }
        return null;
    }

    public synchronized List<ApplicationUser> users()
    {
        return new ArrayList<ApplicationUser>(usersByKey.values());
    }

    /** The user with this name and password, or null: the host's HTTP authentication asks this. */
    public synchronized ApplicationUser authenticate(String name, String password)
    {
        ApplicationUser user = userByName(name);
        return user != null && user.isActive() && password != null && password.equals(passwords.get(user.getKey())) ? user : null;
    }

    public ApplicationUser createUser(String name, String password, String email, String displayName)
    {
        HostUser user;
        synchronized (this)
        {
            if (userByName(name) != null)
            {
                throw new IllegalArgumentException("A user named " + name + " exists");
            }
            String key = name.toLowerCase();
            user = new HostUser(nextId++, key, name, displayName, email, true);
            usersByKey.put(key, user);
            passwords.put(key, password);
            save();
        }
        eventPublisher.publish(new UserCreatedEvent(user));
        return user;
    }

    /** Changes the user's display name, e-mail and active flag, as Jira's user administration does. */
    public ApplicationUser updateUser(ApplicationUser user, String displayName, String email, boolean active)
    {
        HostUser updated;
        synchronized (this)
        {
            if (user == null || !usersByKey.containsKey(user.getKey()))
            {
                throw new IllegalArgumentException("No such user: " + (user == null ? null : user.getName()));
            }
            updated = new HostUser(user.getId(), user.getKey(), user.getName(), displayName, email, active);
            usersByKey.put(user.getKey(), updated);
            save();
        }
        eventPublisher.publish(new UserUpdatedEvent(updated));
        return updated;
    }

    public void removeUser(ApplicationUser user)
    {
        List<String> groupNames;
        synchronized (this)
        {
            if (user == null || usersByKey.remove(user.getKey()) == null)
            {
                return;
            }
            passwords.remove(user.getKey());
            groupNames = groupNamesOf(user.getKey());
            for (Set<String> keys : members.values())
            {
                keys.remove(user.getKey());
            }
            save();
        }
        for (String groupName : groupNames)
        {
            eventPublisher.publish(new GroupMembershipDeletedEvent(user.getKey()));
        }
        eventPublisher.publish(new UserDeletedEvent(user.getName()));
    }

    public synchronized Group group(String name)
    {
        return name == null ? null : groups.get(name.toLowerCase());
    }

    public synchronized List<Group> groups()
    {
        return new ArrayList<Group>(groups.values());
    }

    public synchronized Group createGroup(String name)
    {
        // An existing name gives back that group and no event is published; Jira's group creation
        // rejects an existing name and publishes a group-created event.
        HostGroup group = addGroup(name);
        save();
        return group;
    }

    /** Deletes the group; its members join the swap group when one is named. */
    public boolean deleteGroup(String name, String swapGroup)
    {
        Set<String> formerMembers;
        synchronized (this)
        {
            HostGroup group = groups.remove(name.toLowerCase());
            if (group == null)
            {
                return false;
            }
            name = group.getName();
            formerMembers = members.remove(name.toLowerCase());
            save();
        }
        for (String key : formerMembers)
        {
            eventPublisher.publish(new GroupMembershipDeletedEvent(key));
        }
        eventPublisher.publish(new GroupDeletedEvent());
        // Jira's group deletion instead hands the deleted group's comment and worklog visibility
        // to the swap group and moves no members.
        if (swapGroup != null && group(swapGroup) != null)
        {
            for (String key : formerMembers)
            {
                addMember(userByKey(key), swapGroup);
            }
        }
        return true;
    }

    public void addMember(ApplicationUser user, String groupName)
    {
        synchronized (this)
        {
            // An unknown group returns quietly here, where Jira's group manager throws a
            // group-not-found exception.
            Set<String> keys = members.get(groupName.toLowerCase());
            if (user == null || keys == null || !keys.add(user.getKey()))
            {
                return;
            }
            groupName = groups.get(groupName.toLowerCase()).getName();
            save();
        }
        eventPublisher.publish(new GroupMembershipCreatedEvent(groupName));
    }

    public void removeMember(ApplicationUser user, String groupName)
    {
        synchronized (this)
        {
            Set<String> keys = members.get(groupName.toLowerCase());
            if (user == null || keys == null || !keys.remove(user.getKey()))
            {
                return;
            }
            groupName = groups.get(groupName.toLowerCase()).getName();
            save();
        }
        eventPublisher.publish(new GroupMembershipDeletedEvent(user.getKey()));
    }

    public synchronized List<ApplicationUser> membersOf(String groupName)
    {
        List<ApplicationUser> result = new ArrayList<ApplicationUser>();
        Set<String> keys = groupName == null ? null : members.get(groupName.toLowerCase());
        if (keys != null)
        {
            for (String key : keys)
            {
                result.add(usersByKey.get(key));
            }
        }
        return result;
    }

    public synchronized List<String> groupNamesOf(String userKey)
    {
        List<String> result = new ArrayList<String>();
        for (Map.Entry<String, Set<String>> entry : members.entrySet())
        {
            if (entry.getValue().contains(userKey))
            {
                result.add(groups.get(entry.getKey()).getName());
            }
        }
        return result;
    }

    public synchronized boolean isMember(ApplicationUser user, Collection<String> groupNames)
    {
        if (user == null)
        {
            return false;
        }
        for (String groupName : groupNames)
        {
            Set<String> keys = members.get(groupName.toLowerCase());
            if (keys != null && keys.contains(user.getKey()))
            {
                return true;
            }
        }
        return false;
    }
}
