package com.pridedor.folio.service.wage;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.member.Wage;
import com.pridedor.folio.model.user.FolioUser;

import java.util.List;

/**
 * Supplies a position's wages in the folio's currency, sorted by start date, for the folio cost
 * calculations.
 */
public interface UserWageProvider {
    /**
     * Get a user's wages, falling back to defaults if the user has no rates set.
     * If the position has allocations, the earliest wage is moved back to start
     * at the earliest allocation date.
     */
    List<Wage> getUserWages(FolioUser user, Folio folio, Position position);

    /**
     * Get default wages for a user.
     */
    List<Wage> getDefaultWages(FolioUser user, Folio folio, Position position);
}
