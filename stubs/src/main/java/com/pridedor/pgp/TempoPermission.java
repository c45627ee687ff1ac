// Replacement for the permissions add-on's TempoPermission: the team permissions the plug-in checks, with their keys.
package com.pridedor.pgp;

/** The key is the name of the permission in a team's "permissions" of the seed data. */
public enum TempoPermission
{
    PLAN_VIEW("tempo.planner.plan.view"),
    PLAN_MANAGE("tempo.planner.plan.manage"),
    PLAN_APPROVE("tempo.planner.plan.approve"),
    WORKLOG_APPROVE("tempo.teams.approve.worklogs"),
    /** Lets a user edit and delete the work of the team's members (the team worklog policy). */
    WORKLOG_MANAGE("tempo.teams.manage.worklogs");

    private final String key;

    TempoPermission(String key)
    {
        this.key = key;
    }

    public String getKey()
    {
        return key;
    }
}
