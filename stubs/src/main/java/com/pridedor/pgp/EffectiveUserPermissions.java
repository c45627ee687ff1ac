// Replacement for the permissions add-on's EffectiveUserPermissions: the teams in which one user holds each permission.
package com.pridedor.pgp;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class EffectiveUserPermissions
{
    private final Map<Integer, Set<TempoPermission>> permissionsByTeam;

    public EffectiveUserPermissions(Map<Integer, Set<TempoPermission>> permissionsByTeam)
    {
        this.permissionsByTeam = new LinkedHashMap<Integer, Set<TempoPermission>>(permissionsByTeam);
    }

    public Set<Integer> teamsWithPermission(TempoPermission permission)
    {
        Set<Integer> teamIds = new LinkedHashSet<Integer>();
        for (Map.Entry<Integer, Set<TempoPermission>> entry : permissionsByTeam.entrySet())
        {
            if (entry.getValue().contains(permission))
            {
                teamIds.add(entry.getKey());
            }
        }
        return teamIds;
    }

    public boolean hasPermissions(int teamId, TempoPermission permission)
    {
        Set<TempoPermission> permissions = permissionsByTeam.get(teamId);
        return permissions != null && permissions.contains(permission);
    }

    public boolean hasPermissionInAnyTeam(TempoPermission permission)
    {
        return !teamsWithPermission(permission).isEmpty();
    }

    static Set<TempoPermission> none()
    {
        return EnumSet.noneOf(TempoPermission.class);
    }
}
