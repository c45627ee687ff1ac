// Replacement for the team add-on's TeamMember: a user, a group, or a user through a group, in one team.
package com.pridedor.team.api.member;

public interface TeamMember
{
    int getId();

    int getTeamId();

    Type getType();

    String getMemberName();

    String getUserKey();

    enum Type
    {
        USER,
        GROUP,
        GROUP_USER
    }
}
