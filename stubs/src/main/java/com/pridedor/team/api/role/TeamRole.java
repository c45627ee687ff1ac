// Replacement for the team add-on's TeamRole: a role a member holds in a team.
package com.pridedor.team.api.role;

public interface TeamRole
{
    int getId();

    String getName();

    boolean isDefault();
}
