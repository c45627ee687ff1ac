package com.pridedor.folio.service.team;

import com.pridedor.folio.model.expense.Position;
import com.pridedor.team.api.Team;

import java.util.List;

/**
 * Converts teams into the positions of their members.
 */
public interface TeamRepository {
    /**
     * Returns one position per team member.
     */
    List<Position> convertToPositions(Team team);
}
