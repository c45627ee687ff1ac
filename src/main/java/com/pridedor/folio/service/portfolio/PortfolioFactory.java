/*
 * Declares builders that turn a Portfolio, as seen by a given FolioUser, into REST entries: a full
 * portfolio entry and a basic one, the custom field entries of its dynamic fields, and a
 * permission entry.
 */
package com.pridedor.folio.service.portfolio;

import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.portfolio.PortfolioStatus;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.config.PermissionEntry;
import com.pridedor.folio.web.rest.portfolio.PortfolioEntry;
import com.pridedor.folio.web.rest.portfolio.overview.PortfolioSteeringCommitteeReportEntry;

import java.util.List;

import org.joda.time.LocalDate;

public interface PortfolioFactory
{
    PortfolioEntry buildPortfolioEntry(FolioUser folioUser, Portfolio portfolio);

    PortfolioEntry buildBasicPortfolioEntry(FolioUser folioUser, Portfolio portfolio);

    List<CustomFieldEntry> getPortfolioDynamicFieldEntries(FolioUser folioUser, Portfolio portfolio);

    /**
     * Unlike the other methods, the report entry starts from a PortfolioStatus rather than a
     * Portfolio, and is bounded by a start and an end date.
     */
    PortfolioSteeringCommitteeReportEntry buildPortfolioSteeringCommitteeReportEntry(FolioUser user,
                                                                                                PortfolioStatus portfolioStatus,
                                                                                                LocalDate startDate,
                                                                                                final LocalDate endDate);

    PermissionEntry buildPermissionEntry(FolioUser user, Portfolio portfolio);
}
