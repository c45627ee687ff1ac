package com.pridedor.folio.model.team;

import com.pridedor.team.api.role.TeamRole;

import java.io.Serializable;

/**
 * A team role built by the folio code itself: the placeholder roles, and a new role handed to the
 * team role service to be stored.
 */
public class TeamRoleImpl implements TeamRole, Serializable {

    private static final long serialVersionUID = 1L;

    private final int id;

    private final String name;

    private final boolean isDefault;

    /**
     * No equals or hashCode, so two roles with the same id stay unequal; compare ids instead.
     */
    public TeamRoleImpl(int id, String name, boolean isDefault) {
        this.id = id;
        this.name = name;
        this.isDefault = isDefault;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public String toString() {
        // The name alone, so a role can be placed straight into text.
        return name;
    }
}
