// Replacement for the core add-on's WorkloadService: the workload schemes of the seed data and their members, in memory.
package com.pridedor.core.workload.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import jirahost.SeedData;
import jirahost.users.SchemeMembers;
import org.apache.commons.lang3.StringUtils;

/**
 * Seed section "workloadSchemes": {id, name, description, default, days: {"1": seconds .. "7": seconds},
 * members: [user keys]}. Days left out require nothing. Users placed in no scheme follow the default scheme.
 */
public class WorkloadService
{
    private final Map<Integer, WorkloadScheme> schemes = new LinkedHashMap<>();
    private final SchemeMembers placements;
    private int lastSchemeId;

    public WorkloadService(UserRepository userRepository)
    {
        this.placements = new SchemeMembers(userRepository, schemes);
        for (JsonElement element : SeedData.array("workloadSchemes"))
        {
            JsonObject json = element.getAsJsonObject();
            WorkloadScheme.Builder builder = new WorkloadScheme.Builder().withId(json.get("id").getAsInt())
                    .withName(json.get("name").getAsString())
                    .withDescription(json.has("description") ? json.get("description").getAsString() : null);
            for (Map.Entry<String, JsonElement> day : json.getAsJsonObject("days").entrySet())
            {
                builder.addDay(new WorkloadScheme.WorkloadSchemeDay(Integer.parseInt(day.getKey()), day.getValue().getAsLong()));
            }
            WorkloadScheme scheme = builder.build();
            schemes.put(scheme.getId(), scheme);
            lastSchemeId = Math.max(lastSchemeId, scheme.getId());
            placements.seed(scheme.getId(), json);
        }
        if (!schemes.isEmpty())
        {
            placements.defaultUnlessSet(schemes.keySet().iterator().next());
        }
    }

    public synchronized Collection<WorkloadScheme> getAllSchemes()
    {
        return new ArrayList<>(schemes.values());
    }

    /** Null when there is no scheme at all. */
    public synchronized WorkloadScheme getDefaultScheme()
    {
        return schemes.get(placements.defaultSchemeId());
    }

    /** Null for an unknown id. */
    public synchronized WorkloadScheme getScheme(Integer schemeId)
    {
        return schemeId == null ? null : schemes.get(schemeId);
    }

    /** The scheme the user is placed in, else the default scheme. */
    public synchronized WorkloadScheme getUserScheme(TempoUser user)
    {
        return schemes.get(placements.schemeIdOf(user == null ? null : user.getKey()));
    }

    /** Stores a new scheme with the given name, description and days; it answers the stored one with its id. */
    public synchronized WorkloadScheme createScheme(WorkloadScheme scheme) throws SQLException
    {
        if (scheme == null || StringUtils.isBlank(scheme.getName()))
        {
            throw new SQLException("A workload scheme needs a name");
        }
        for (WorkloadScheme existing : schemes.values())
        {
            if (existing.getName().equalsIgnoreCase(scheme.getName().trim()))
            {
                throw new SQLException("A workload scheme named " + existing.getName() + " exists");
            }
        }
        WorkloadScheme.Builder builder = new WorkloadScheme.Builder().withId(++lastSchemeId)
                .withName(scheme.getName().trim()).withDescription(scheme.getDescription());
        for (WorkloadScheme.WorkloadSchemeDay day : scheme.getDays().values())
        {
            builder.addDay(new WorkloadScheme.WorkloadSchemeDay(day.getDay(), Math.max(0, day.getRequiredSeconds())));
        }
        WorkloadScheme stored = builder.build();
        schemes.put(stored.getId(), stored);
        placements.defaultUnlessSet(stored.getId());
        return stored;
    }

    /** The users placed in the scheme; for the default scheme also every user placed nowhere else. */
    public synchronized Set<TempoUser> getTempoUsersInScheme(int schemeId)
    {
        return placements.members(schemeId);
    }

    public synchronized void moveMemberToScheme(TempoUser user, int schemeId)
    {
        if (user == null || !schemes.containsKey(schemeId))
        {
            throw new IllegalArgumentException("No such user or workload scheme: " + schemeId);
        }
        placements.place(user.getKey(), schemeId);
    }

    /** The default scheme stays; the members of a deleted scheme follow the default one again. */
    public synchronized void deleteScheme(int schemeId)
    {
        if (schemeId == placements.defaultSchemeId())
        {
            throw new IllegalArgumentException("The default workload scheme cannot be deleted");
        }
        schemes.remove(schemeId);
        placements.removeScheme(schemeId);
    }
}
