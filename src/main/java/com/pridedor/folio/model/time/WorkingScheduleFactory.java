/*
 * Builds a folio's working schedule from scheme ids or from a position; the id FOLIO_DEFAULT keeps
 * the folio's own setting.
 */
package com.pridedor.folio.model.time;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Position;

public interface WorkingScheduleFactory {

    Integer FOLIO_DEFAULT = -1;

    WorkingSchedule createWorkSchedule(Folio folio, Integer workloadSchemeId, Integer holidaySchemeId);

    WorkingSchedule createWorkSchedule(Folio folio, Position position);
}
