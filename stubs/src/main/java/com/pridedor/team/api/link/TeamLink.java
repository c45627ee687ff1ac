// Replacement for the team add-on's TeamLink: a team linked to a project.
package com.pridedor.team.api.link;

public interface TeamLink
{
    Type getScopeType();

    /** The linked project's id. */
    long getScope();

    enum Type
    {
        project
    }
}
