/*
 * Declares the builders that turn computed forecast figures into REST entries: a forecast entry
 * from a folio and its matrix, another from a portfolio and its status, and a simulator entry
 * holding a folio's cost series.
 */
package com.pridedor.folio.service.forecast;

import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.matrix.FolioMatrix;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.portfolio.PortfolioStatus;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.forecast.ForecastEntry;
import com.pridedor.folio.web.rest.folio.forecast.SimulatorEntry;

public interface ForecastFactory {

    ForecastEntry buildCostEntry(FolioUser user, Folio folio, FolioMatrix folioEntry, CostOrRevenue costOrRevenue);

    ForecastEntry buildEntry(FolioUser user, Portfolio portfolio, PortfolioStatus matrix, CostOrRevenue costOrRevenue);

    SimulatorEntry buildSimulatorEntry(FolioUser user, Folio entry, FolioMatrix matrix);

}
