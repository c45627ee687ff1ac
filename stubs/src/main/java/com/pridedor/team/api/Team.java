// Replacement for the team add-on's Team: a team of the seed data.
package com.pridedor.team.api;

import com.pridedor.platform.api.user.TempoUser;

public interface Team
{
    int getId();

    String getName();

    String getSummary();

    TempoUser getTempoLead();
}
