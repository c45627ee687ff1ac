/*
 * Contract for assembling a folio's budget summary entry from its expenditures over an evaluation
 * period with the given team roles.
 */
package com.pridedor.folio.service.budget;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Expenditures;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.cost.BudgetEntry;

public interface BudgetFactory {

    BudgetEntry buildEntry(final FolioUser user, final Folio folio, final Expenditures expenditures, Period evaluationPeriod, TempoTeamRoles roles);

}
