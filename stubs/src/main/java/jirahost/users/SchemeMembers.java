// Part of the host stand-ins: which users the holiday and workload scheme replacements place in which scheme; the rest follow the default one.
package jirahost.users;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** The owner keeps the schemes (by id) and guards the calls. */
public final class SchemeMembers
{
    private final UserRepository userRepository;
    private final Set<Integer> schemeIds;
    private final Map<String, Integer> schemeOfUser = new HashMap<>();
    private int defaultSchemeId;

    public SchemeMembers(UserRepository userRepository, Map<Integer, ?> schemes)
    {
        this.userRepository = userRepository;
        this.schemeIds = schemes.keySet();
    }

    /** Reads a seeded scheme's "default" flag and its "members" (user keys). */
    public void seed(int schemeId, JsonObject json)
    {
        if (json.has("default") && json.get("default").getAsBoolean())
        {
            defaultSchemeId = schemeId;
        }
        if (json.has("members"))
        {
            for (JsonElement member : json.getAsJsonArray("members"))
            {
                schemeOfUser.put(member.getAsString(), schemeId);
            }
        }
    }

    /** Makes the scheme the default one while there is none. */
    public void defaultUnlessSet(int schemeId)
    {
        if (defaultSchemeId == 0)
        {
            defaultSchemeId = schemeId;
        }
    }

    public int defaultSchemeId()
    {
        return defaultSchemeId;
    }

    public int schemeIdOf(String userKey)
    {
        Integer schemeId = userKey == null ? null : schemeOfUser.get(userKey);
        return schemeId != null && schemeIds.contains(schemeId) ? schemeId : defaultSchemeId;
    }

    /** The users placed in the scheme; for the default scheme also every user placed nowhere else. */
    public Set<TempoUser> members(int schemeId)
    {
        Set<TempoUser> members = new LinkedHashSet<>();
        if (schemeId == defaultSchemeId)
        {
            for (TempoUser user : userRepository.getAllUsers())
            {
                if (schemeIdOf(user.getKey()) == schemeId)
                {
                    members.add(user);
                }
            }
        }
        for (Map.Entry<String, Integer> entry : schemeOfUser.entrySet())
        {
            if (entry.getValue() == schemeId)
            {
                members.add(userRepository.getUserByKeyEvenWhenUnknown(entry.getKey()));
            }
        }
        return members;
    }

    public void place(String userKey, int schemeId)
    {
        schemeOfUser.put(userKey, schemeId);
    }

    /** The users placed in the scheme follow the default one again. */
    public void removeScheme(int schemeId)
    {
        schemeOfUser.values().removeIf(id -> id == schemeId);
    }
}
