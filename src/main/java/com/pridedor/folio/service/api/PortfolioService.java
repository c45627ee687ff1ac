/*
 * Declares the portfolio operations. Reads cover portfolios, lists and hierarchies, the steering
 * committee report, forecasts, teams and warnings. Changes cover a portfolio's content, its
 * attributes and its write rights. Every method reports its result through a ServiceOutcome and
 * acts for a FolioUser, except getPortfolioTeam, which takes only the portfolio. The changing
 * methods are marked @Transactional, so where Active Objects transaction support wraps the
 * service, each such call commits or rolls back as one unit. Every transactional change except
 * creation takes an already loaded Portfolio.
 */
package com.pridedor.folio.service.api;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.base.Predicate;
import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.ExpenditureSelection;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.portfolio.PortfolioStaff;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.CustomFieldFiltersEntry;
import com.pridedor.folio.web.rest.folio.ManagePortfolioEntry;
import com.pridedor.folio.web.rest.folio.config.PermissionEntry;
import com.pridedor.folio.web.rest.folio.forecast.ForecastEntry;
import com.pridedor.folio.web.rest.portfolio.ETCEntry;
import com.pridedor.folio.web.rest.portfolio.PortfolioEntry;
import com.pridedor.folio.web.rest.portfolio.PortfolioListEntry;
import com.pridedor.folio.web.rest.portfolio.PortfolioRequestEntry;
import com.pridedor.folio.web.rest.portfolio.PortfolioResource;
import com.pridedor.folio.web.rest.portfolio.PortfolioWarnings;
import com.pridedor.folio.web.rest.portfolio.overview.PortfolioSteeringCommitteeReportEntry;
import com.pridedor.folio.web.rest.portfolio.team.PortfolioTeamEntry;

import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

public interface PortfolioService {
    /**
     * Message key for a portfolio that cannot be found; PortfolioOverviewService declares the same
     * string.
     */
    String PORTFOLIO_NOT_FOUND = "kt.folio.portfolio.error.none";
    /**
     * Message keys for two warnings: the portfolio contains duplicates, and it contains restricted
     * folios.
     */
    String PORTFOLIO_CONTAINS_DUPLICATES_WARNING = "kt.portfolio.contains.duplicates";
    String PORTFOLIO_CONTAINS_RESTRICTED_FOLIOS_WARNING = "kt.portfolio.contains.restricted.folios";

    ServiceOutcome<PortfolioEntry> getPortfolioEntry(FolioUser user, Long portfolioId);

    ServiceOutcome<PermissionEntry> getPortfolioPermissions(FolioUser user, Long portfolioId);

    ServiceOutcome<PortfolioListEntry> getPortfolios(FolioUser user);

    ServiceOutcome<PortfolioListEntry> getPortfoliosHierarchy(FolioUser user);

    /**
     * The report spans from the start of a start week to the start of an end week, both given as
     * LocalDate.
     */
    ServiceOutcome<PortfolioSteeringCommitteeReportEntry> getPortfolioSteeringCommitteeReport(FolioUser user, Long portfolioId, LocalDate startOfStartWeek, LocalDate startOfEndWeek);

    ServiceOutcome<Portfolio> getPortfolio(FolioUser user, Long portfolioId);

    /**
     * Forecast of either cost or revenue, narrowed by an expenditure selection.
     */
    ServiceOutcome<ForecastEntry> getForecast(FolioUser user, Long portfolioId, CostOrRevenue costOrRevenue, ExpenditureSelection selection);

    /**
     * Team of a loaded portfolio over a period; getTeamForTimeLine below has the same inputs and
     * result type.
     */
    ServiceOutcome<PortfolioTeamEntry> getTeamFor(FolioUser user, Portfolio portfolio, Period period);

    ServiceOutcome<PortfolioStaff> getPortfolioTeam(Portfolio portfolio);

    ServiceOutcome<PortfolioTeamEntry> getTeamForTimeLine(FolioUser user, Portfolio portfolio, Period period);

    ServiceOutcome<Boolean> actualize(FolioUser user, Portfolio portfolio);

    /**
     * Takes several portfolio ids in one call and returns their ETC entries as a Set.
     */
    ServiceOutcome<Set<ETCEntry>> getPortfoliosETC(FolioUser user, List<Long> ids);

    /**
     * Filters folios with a Guava predicate and returns the list from the given offset.
     */
    ServiceOutcome<PortfolioListEntry> getPortfolioList(FolioUser user, Predicate<IFolio> predicate, int offset);

    /**
     * Searches folios and portfolios together by free text plus structured search criteria, from
     * the given offset.
     */
    ServiceOutcome<ManagePortfolioEntry> getFoliosAndPortfoliosList(FolioUser user, String query, List<PortfolioResource.SearchCriteriaEntry> searchCriteria, int offset);

    /**
     * Returns the content for a list of ids in the same entry type as the search above.
     */
    ServiceOutcome<ManagePortfolioEntry> getPortfoliosContent(FolioUser user, List<Long> folioIds);

    /**
     * Only creation starts from a request entry with no loaded Portfolio.
     */
    @Transactional
    ServiceOutcome<PortfolioEntry> createPortfolio(FolioUser user, PortfolioRequestEntry portfolioRequestEntry);

    @Transactional
    ServiceOutcome<PortfolioEntry> updatePortfolio(FolioUser user, Portfolio portfolio, PortfolioRequestEntry portfolioRequestEntry);

    @Transactional
    ServiceOutcome<PortfolioEntry> delete(FolioUser user, Portfolio portfolio);

    @Transactional
    ServiceOutcome<PortfolioEntry> updateColor(FolioUser user, Portfolio portfolio, PortfolioRequestEntry portfolioRequestEntry);

    @Transactional
    ServiceOutcome<PortfolioEntry> addFolios(FolioUser user, Portfolio portfolio, PortfolioRequestEntry portfolioRequestEntry);

    @Transactional
    ServiceOutcome<PortfolioEntry> removeFolio(FolioUser user, Portfolio portfolio, Long folioId);

    /**
     * Like removeFolio, this takes the id of the item to remove as folioId.
     */
    @Transactional
    ServiceOutcome<PortfolioEntry> removePortfolio(FolioUser user, Portfolio portfolio, Long folioId);

    @Transactional
    ServiceOutcome<PortfolioEntry> updateName(FolioUser user, Portfolio portfolio, PortfolioRequestEntry portfolioRequestEntry);

    @Transactional
    ServiceOutcome<PortfolioEntry> updateDescription(FolioUser user, Portfolio portfolio, PortfolioRequestEntry portfolioRequestEntry);

    @Transactional
    ServiceOutcome<PortfolioEntry> updateOwner(FolioUser user, Portfolio portfolio, PortfolioRequestEntry portfolioRequestEntry);

    @Transactional
    ServiceOutcome<PortfolioEntry> updateCurrency(FolioUser user, Portfolio portfolio, PortfolioRequestEntry portfolioRequestEntry);

    @Transactional
    ServiceOutcome<PortfolioEntry> updateRanking(FolioUser user, Portfolio portfolio, PortfolioRequestEntry portfolioRequestEntry);

    /**
     * Only the direction is passed in; the sort key is left to the implementation.
     */
    @Transactional
    ServiceOutcome<PortfolioEntry> updateOrder(FolioUser user, Portfolio portfolio, boolean ascending);

    /**
     * Write rights are granted and revoked per user key, and both calls return a PermissionEntry,
     * the same type getPortfolioPermissions returns.
     */
    @Transactional
    ServiceOutcome<PermissionEntry> addWriteRight(FolioUser user, Portfolio portfolio, String userKey);

    @Transactional
    ServiceOutcome<PermissionEntry> removeWriteRight(FolioUser user, Portfolio portfolio, String userKey);

    /**
     * Lists the custom fields offered for filtering, limited to the given expenditure collection
     * types and custom field types.
     */
    ServiceOutcome<CustomFieldFiltersEntry> getCustomFieldsForFiltering(FolioUser user, Portfolio portfolio, List<ExpenditureCollectionType> types, List<CustomFieldType> cfTypes);

    /**
     * Two overloads: one looks the portfolio up by id, the other takes one already loaded.
     */
    ServiceOutcome<PortfolioWarnings> getPortfolioWarnings(FolioUser user, Long portfolioId);

    ServiceOutcome<PortfolioWarnings> getPortfolioWarnings(FolioUser user, Portfolio portfolio);
}
