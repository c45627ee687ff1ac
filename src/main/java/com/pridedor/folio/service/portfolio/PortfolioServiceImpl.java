/*
 * Manages portfolios, which group folios and other portfolios. It loads and lists them, creates,
 * edits and deletes them, links folios and child portfolios to them, grants and removes admin
 * write rights, and builds the team, forecast, steering-report, ETC and warning views. Most public
 * methods wrap their body in a CommandWithReturn and hand it to
 * doWithUserWithAccessFolioPermission for reads or doWithUserWithPortfolioEditPermission for
 * changes; getPortfolioTeam and getCustomFieldsForFiltering run without a wrapper. Each result is
 * a ServiceOutcome carrying either a value or an error collection. Reads resolve the portfolio
 * through getPortfolioAsOf, while changes mutate the Portfolio object in place, persist it through
 * savePortfolio and finish by reloading through getPortfolioEntry. associatePortfolios keeps each
 * child portfolio under at most one parent.
 */
package com.pridedor.folio.service.portfolio;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.pridedor.budget.api.event.PortfolioCreatedEvent;
import com.pridedor.budget.api.event.PortfolioDeletedEvent;
import com.pridedor.budget.api.event.PortfolioUpdatedEvent;
import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.IFolioStatus;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.ExpenditureSelection;
import com.pridedor.folio.model.expense.PositionCollection;
import com.pridedor.folio.model.foliocustomfield.FolioCustomField;
import com.pridedor.folio.model.permission.PortfolioAdmin;
import com.pridedor.folio.model.permission.PortfolioAdminDao;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.portfolio.PortfolioDao;
import com.pridedor.folio.model.portfolio.PortfolioDtoBuilder;
import com.pridedor.folio.model.portfolio.PortfolioStaff;
import com.pridedor.folio.model.portfolio.PortfolioStatus;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.FolioEditService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.GlobalConfigurationService;
import com.pridedor.folio.service.api.PortfolioHistoryService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.service.expense.CachedFolioMatrices;
import com.pridedor.folio.service.expense.FolioMatrixFactory;
import com.pridedor.folio.service.folio.FolioFactory;
import com.pridedor.folio.service.forecast.ForecastFactory;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldFiltersEntry;
import com.pridedor.folio.web.rest.folio.FolioListModel;
import com.pridedor.folio.web.rest.folio.ManagePortfolioEntry;
import com.pridedor.folio.web.rest.folio.config.PermissionEntry;
import com.pridedor.folio.web.rest.folio.forecast.ForecastEntry;
import com.pridedor.folio.web.rest.folio.overview.LinkContextEntry;
import com.pridedor.folio.web.rest.portfolio.ETCEntry;
import com.pridedor.folio.web.rest.portfolio.PortfolioEntry;
import com.pridedor.folio.web.rest.portfolio.PortfolioListEntry;
import com.pridedor.folio.web.rest.portfolio.PortfolioRequestEntry;
import com.pridedor.folio.web.rest.portfolio.PortfolioResource;
import com.pridedor.folio.web.rest.portfolio.PortfolioWarnings;
import com.pridedor.folio.web.rest.portfolio.overview.PortfolioSteeringCommitteeReportEntry;
import com.pridedor.folio.web.rest.portfolio.team.PortfolioTeamEntry;
import com.pridedor.platform.api.event.EventPublisher;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * A Spring-managed bean whose collaborators are injected into fields, so it holds no per-call
 * state; all per-request data lives in method locals and in the anonymous commands.
 */
@Service
public class PortfolioServiceImpl extends AbstractResultService implements PortfolioService {

    /**
     * Supplies the default folio, whose custom fields decide which columns the folio list entries
     * in the manage views carry.
     */
    @Autowired
    private GlobalConfigurationService globalConfigurationService;

    /**
     * Loads, persists, updates and deletes portfolios, and keeps the association rows linking
     * folios and child portfolios to a parent; it also finds the orphan folios and portfolios.
     */
    @Autowired
    private PortfolioDao portfolioDao;

    /**
     * Reads and writes the per-portfolio admin rows that carry the write flag used by
     * addWriteRight and removeWriteRight.
     */
    @Autowired
    private PortfolioAdminDao portfolioAdminDao;

    /**
     * Checks create and update requests, portfolio associations and admin keys, returning an
     * ErrorCollection that callers test with hasAnyErrors before changing anything.
     */
    @Autowired
    private PortfolioValidator portfolioValidator;

    /**
     * Turns portfolios into the REST entries returned by most methods: portfolio, permission and
     * steering-report entries.
     */
    @Autowired
    private PortfolioFactory portfolioFactory;

    @Autowired
    private FolioFactory folioFactory;

    @Autowired
    private PortfolioTeamFactory portfolioTeamFactory;

    /**
     * Builds the forecast entry from a portfolio and its already computed PortfolioStatus.
     */
    @Autowired
    private ForecastFactory forecastFactory;

    /**
     * Called with the user and portfolio id by the report, forecast, team and admin-right methods
     * after their portfolio has been resolved.
     */
    @Autowired
    private PortfolioHistoryService portfolioHistoryService;

    /**
     * Computes PortfolioStatus for a portfolio and single-folio matrices for orphan folios; these
     * are the inputs to the report, forecast and ETC views.
     */
    @Autowired
    private FolioMatrixFactory matrixFactory;

    @Autowired
    private FolioService folioService;

    @Autowired
    private FolioEditService folioEditService;

    /**
     * Holds cached expenditure matrices keyed by folio id; actualize removes entries so they are
     * rebuilt on the next request.
     */
    @Autowired
    protected CachedFolioMatrices cachedExpenditureMatrices;

    /**
     * Receives the created, deleted and updated events, each carrying a DTO built from the
     * portfolio at publish time.
     */
    @Autowired
    private EventPublisher eventPublisher;

    @Override
    public ServiceOutcome<Portfolio> getPortfolio(final FolioUser user, final Long portfolioId) {
        // Delegates with today's date, so the outcome is either the portfolio with its folios or a
        // NOT_FOUND error when it is missing or not viewable.
        return getPortfolioAsOf(user, portfolioId, TimeUtils.today());
    }

    @Override
    public ServiceOutcome<PortfolioEntry> getPortfolioEntry(final FolioUser user, final Long portfolioId) {

        // Also the final step of every change method, which returns a freshly reloaded entry
        // rather than the object it modified.
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<PortfolioEntry>>() {
            @Override
            public ServiceOutcome<PortfolioEntry> execute() throws Exception {
                final ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolioAsOf(user, portfolioId, TimeUtils.today());
                if (!portfolioServiceOutcome.isValid()) {
                    // The error collection is passed on with a null value, so the caller sees the
                    // same NOT_FOUND reason that getPortfolioAsOf produced.
                    return ServiceOutcomeImpl.from(portfolioServiceOutcome.getErrorCollection(), null);
                }

                return ServiceOutcomeImpl.ok(portfolioFactory.buildPortfolioEntry(user, portfolioServiceOutcome.getReturnedValue()));
            }
        });
    }

    @Override
    public ServiceOutcome<PermissionEntry> getPortfolioPermissions(final FolioUser user, final Long portfolioId) {

        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<PermissionEntry>>() {
            @Override
            public ServiceOutcome<PermissionEntry> execute() throws Exception {
                // The permission entry is built only for a portfolio that loaded and is viewable;
                // otherwise only the errors go back.
                final ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolioAsOf(user, portfolioId, TimeUtils.today());
                if (portfolioServiceOutcome.isValid()) {
                    final Portfolio portfolio = portfolioServiceOutcome.getReturnedValue();
                    final PermissionEntry permissionEntry = portfolioFactory.buildPermissionEntry(user, portfolio);
                    return ServiceOutcomeImpl.from(portfolioServiceOutcome.getErrorCollection(), permissionEntry);
                } else {
                    return ServiceOutcomeImpl.from(portfolioServiceOutcome.getErrorCollection(), null);
                }
            }
        });
    }

    @Override
    public ServiceOutcome<PortfolioListEntry> getPortfolios(final FolioUser user) {

        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<PortfolioListEntry>>() {
            @Override
            public ServiceOutcome<PortfolioListEntry> execute() throws Exception {
                final PortfolioListEntry entry = new PortfolioListEntry();
                // AllPortfolios is handed to the DAO as the filter, so every portfolio the DAO
                // returns for this user is considered here.
                for (final Portfolio portfolio : portfolioDao.loadAllApply(user, new AllPortfolios())) {
                    // A portfolio is listed when it has at least one direct folio or the user can
                    // edit it; for example, an empty portfolio the user cannot edit is left out,
                    // while an empty one the user owns is kept.
                    if (portfolio.getFolios().size() > 0 //only if it contains folios
                            || portfolio.isOpenForEditionBy(user)) {
                        entry.portfolios.add(portfolioFactory.buildPortfolioEntry(user, portfolio));
                    }
                }
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    @Override
    public ServiceOutcome<PortfolioListEntry> getPortfoliosHierarchy(final FolioUser user) {

        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<PortfolioListEntry>>() {
            @Override
            public ServiceOutcome<PortfolioListEntry> execute() throws Exception {
                final PortfolioListEntry entry = new PortfolioListEntry();
                // Unlike getPortfolios, no content or edit check is applied here, so every
                // portfolio the DAO reports as visible is returned.
                for (final Portfolio portfolio : portfolioDao.loadAllVisiblePortfolios(user)) {
                    entry.portfolios.add(portfolioFactory.buildPortfolioEntry(user, portfolio));
                }
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    @Override
    public ServiceOutcome<PortfolioSteeringCommitteeReportEntry> getPortfolioSteeringCommitteeReport(final FolioUser user, final Long portfolioId,
                                                                                                     final LocalDate evaluationDate, final LocalDate referenceDate) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<PortfolioSteeringCommitteeReportEntry>>() {
            @Override
            public ServiceOutcome<PortfolioSteeringCommitteeReportEntry> execute() throws Exception {
                // The evaluation date is used both to resolve the portfolio and to compute its
                // status, while the reference date only reaches the report factory.
                final ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolioAsOf(user, portfolioId, evaluationDate);
                if (portfolioServiceOutcome.isValid()) {
                    final Portfolio portfolio = portfolioServiceOutcome.getReturnedValue();
                    // Recorded only after the portfolio resolved, so a missing or hidden id leaves
                    // no history entry.
                    portfolioHistoryService.storePortfolio(user, portfolioId);

                    PortfolioSteeringCommitteeReportEntry portfolioSteeringCommitteeReport =
                            portfolioFactory.buildPortfolioSteeringCommitteeReportEntry(user, matrixFactory.getPortfolioStatus(user, portfolio, evaluationDate, true), evaluationDate, referenceDate);

                    return ServiceOutcomeImpl.from(portfolioServiceOutcome.getErrorCollection(), portfolioSteeringCommitteeReport);
                } else {
                    return ServiceOutcomeImpl.from(portfolioServiceOutcome.getErrorCollection(), null);
                }
            }
        });
    }

    @Override
    public ServiceOutcome<ForecastEntry> getForecast(final FolioUser user, final Long portfolioId, final CostOrRevenue costOrRevenue, final ExpenditureSelection selection) {
        // Uses a lambda where the other methods use anonymous CommandWithReturn classes; the
        // behaviour of the wrapper is the same.
        return doWithUserWithAccessFolioPermission(user, () -> {

            final ServiceOutcome<Portfolio> portfolioServiceOutcome = getPortfolioAsOf(user, portfolioId, TimeUtils.today());
            if (portfolioServiceOutcome.isValid()) {
                final Portfolio portfolio = portfolioServiceOutcome.getReturnedValue();
                portfolioHistoryService.storePortfolio(user, portfolioId);

                // The status covers the portfolio's own period evaluated as of today and is
                // narrowed by the expenditure selection before the forecast is built from it.
                final PortfolioStatus portfolioStatus =
                        matrixFactory.getPortfolioStatus(user, portfolio, portfolio.getPeriod(), TimeUtils.today(), selection);

                final ForecastEntry forecastEntry = forecastFactory.buildEntry(user, portfolio, portfolioStatus, costOrRevenue);
                return ServiceOutcomeImpl.from(portfolioServiceOutcome.getErrorCollection(), forecastEntry);
            } else {
                return ServiceOutcomeImpl.from(portfolioServiceOutcome.getErrorCollection(), null);
            }
        });
    }

    @Override
    public ServiceOutcome<PortfolioTeamEntry> getTeamFor(final FolioUser user, final Portfolio portfolio, final Period evaluationPeriod) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<PortfolioTeamEntry>>() {
            @Override
            public ServiceOutcome<PortfolioTeamEntry> execute() throws Exception {
                // History is stored before the team is computed and uses the id of the passed
                // portfolio, which is not reloaded or checked for view rights here.
                portfolioHistoryService.storePortfolio(user, portfolio.getId());
                final ServiceOutcome<PortfolioStaff> portfolioTeam = getPortfolioTeam(portfolio);

                if (!portfolioTeam.isValid()) {
                    return ServiceOutcomeImpl.from(portfolioTeam.getErrorCollection(), null);
                }
                // Team roles are looked up per user and passed with the evaluation period, so the
                // same staff can yield different entries for different users.
                return ServiceOutcomeImpl.ok(portfolioTeamFactory.buildTeam(user, portfolioTeam.get(), evaluationPeriod, getTeamRoles(user)));
            }
        });
    }

    /**
     * Runs without a permission wrapper; callers reach it either through getTeamFor or directly
     * with a portfolio they already hold.
     */
    @Override
    public ServiceOutcome<PortfolioStaff> getPortfolioTeam(final Portfolio portfolio) {
        Map<Folio, PositionCollection> portfolioTeamMembers = Maps.newHashMap();
        // expand(false) yields the folios to scan; the map is keyed by Folio, so a folio returned
        // twice keeps a single entry according to Folio's equals.
        for (Folio folio : portfolio.expand(false)) {
            portfolioTeamMembers.put(folio, new PositionCollection(positionDao.getAssignedTeamMembers(folio)));
        }
        return ServiceOutcomeImpl.ok(PortfolioStaff.portfolioStaffFromFolioPositions(portfolio, portfolioTeamMembers));
    }

    @Override
    public ServiceOutcome<PortfolioTeamEntry> getTeamForTimeLine(final FolioUser user, final Portfolio portfolio, final Period evaluationPeriod) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<PortfolioTeamEntry>>() {
            @Override
            public ServiceOutcome<PortfolioTeamEntry> execute() throws Exception {
                portfolioHistoryService.storePortfolio(user, portfolio.getId());

                // Builds the same folio-to-positions map as getPortfolioTeam, inline, and then
                // hands it to the timeline builder instead of the team builder.
                Map<Folio, PositionCollection> portfolioTeamMembers = Maps.newHashMap();
                for (Folio folio : portfolio.expand(false)) {
                    portfolioTeamMembers.put(folio, new PositionCollection(positionDao.getAssignedTeamMembers(folio)));
                }

                return ServiceOutcomeImpl.ok(portfolioTeamFactory.buildTeamForTimeLine(user, PortfolioStaff.portfolioStaffFromFolioPositions(portfolio, portfolioTeamMembers), evaluationPeriod, getTeamRoles(user)));
            }
        });
    }

    /**
     * Return a portfolio if user has permission for it
     *
     * @param user        A folio user
     * @param portfolioId The portfolio identifier
     * @param date        The date for the requested portfolio
     * @return A portfolio
     */
    private ServiceOutcome<Portfolio> getPortfolioAsOf(final FolioUser user, final Long portfolioId, final LocalDate date) {

        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Portfolio>>() {
            @Override
            public ServiceOutcome<Portfolio> execute() throws Exception {
                // Loading with associated folios matters because callers read getFolios, expand
                // and status data from the returned object.
                final Portfolio portfolio = portfolioDao.loadWithAssociatedFolios(user, portfolioId);
                // A missing portfolio and one the user cannot view give the same NOT_FOUND error,
                // so a caller cannot tell the two apart.
                if (portfolio != null && user.canView(portfolio)) {
                    return ServiceOutcomeImpl.ok(portfolio);
                } else {
                    return ServiceOutcomeImpl.error(user.getI18n().getText("kt.folio.portfolio.error.none"), ErrorCollection.Reason.NOT_FOUND);
                }
            }
        });
    }

    @Override
    public ServiceOutcome<PortfolioEntry> createPortfolio(final FolioUser user, final PortfolioRequestEntry request) {

        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<PortfolioEntry>>() {
            @Override
            public ServiceOutcome<PortfolioEntry> execute() throws Exception {

                // Validation runs before anything is persisted, so a rejected request leaves no
                // partial portfolio behind.
                final ErrorCollection errorCollection = portfolioValidator.validate(user, request);
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                // Defaults are filled here: the color falls back to "#666666", and without a
                // ranking field both ranking id and ascending flag are null; with a ranking field
                // whose descOrder is true the stored ascending flag is false.
                final Portfolio portfolio = portfolioDao.persist(user, Portfolio.createFieldsMap(
                        request.name,
                        user.getUserKey(),
                        request.description,
                        request.color != null ? request.color : "#666666",
                        request.currency.code,
                        request.rankingField != null ? request.rankingField.id : null,
                        request.rankingField != null ? !request.rankingField.descOrder : null));

                // Custom fields are attached only after persist, because the portfolio must
                // already exist to be linked.
                associateDynamicCustomFields(user, portfolio, request.customFields());

                if (request.portfolios != null) {
                    // Ids are deduplicated first; each call to associatePortfolios unlinks the new
                    // portfolio from any other parent, so with several ids only the one iterated
                    // last stays linked.
                    for (final Long portfolioId : Sets.<Long>newHashSet(request.portfolios)) {
                        associatePortfolios(portfolio, portfolioDao.load(portfolioId));
                    }
                }

                // The created event goes out after the custom fields and parent links are in
                // place, then the entry is rebuilt through the normal read path.
                eventPublisher.publish(new PortfolioCreatedEvent(PortfolioDtoBuilder.from(portfolio)));
                return getPortfolioEntry(user, portfolio.getId());
            }
        });
    }

    @Override
    public ServiceOutcome<PortfolioEntry> delete(FolioUser user, final Portfolio portfolio) {
        return doWithUserWithPortfolioEditPermission(user, portfolio, new CommandWithReturn<ServiceOutcome<PortfolioEntry>>() {
            @Override
            public ServiceOutcome<PortfolioEntry> execute() throws Exception {
                // The DTO for the event and the returned entry are built from the in-memory
                // object, because after deletion the portfolio can no longer be reloaded.
                portfolioDao.delete(portfolio);
                eventPublisher.publish(new PortfolioDeletedEvent(PortfolioDtoBuilder.from(portfolio)));
                return ServiceOutcomeImpl.ok(portfolioFactory.buildPortfolioEntry(user, portfolio));
            }
        });
    }

    @Override
    public ServiceOutcome<PortfolioEntry> updatePortfolio(final FolioUser user, final Portfolio portfolio, final PortfolioRequestEntry request) {

        return doWithUserWithPortfolioEditPermission(user, portfolio, new CommandWithReturn<ServiceOutcome<PortfolioEntry>>() {
            @Override
            public ServiceOutcome<PortfolioEntry> execute() throws Exception {

                final List<Portfolio> parentPortfolios = Lists.newArrayList();

                // The request check and the per-parent association checks are gathered into one
                // collection, so all problems are reported together.
                final ErrorCollection errorCollection = portfolioValidator.validate(user, request);

                // Each deduplicated parent is loaded once here and kept in parentPortfolios, so
                // the linking step later reuses these objects instead of loading again.
                if (request.portfolios != null && request.portfolios.size() > 0) {
                    for (final Long portfolioId : Sets.<Long>newHashSet(request.portfolios)) {
                        Portfolio parentPortfolio = portfolioDao.load(portfolioId);
                        parentPortfolios.add(parentPortfolio);
                        // The check asks whether this portfolio may be placed under the given
                        // parent, passing its own id as the single child.
                        errorCollection.addErrorCollection(portfolioValidator.validatePortfolioAssociations(user, parentPortfolio, Lists.newArrayList(portfolio.getId())));
                    }
                }

                // Nothing on the portfolio is modified until every check has passed.
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                // Color is not part of this update; updateColor changes it separately.
                portfolio.setName(request.name);
                portfolio.setCurrencyCode(request.currency.code);
                portfolio.setDescription(request.description);
                portfolio.setRankingFieldId(request.rankingField != null ? request.rankingField.id : null);
                // The ascending flag is the negation of descOrder, and null when the request has
                // no ranking field.
                portfolio.setAscOrder(request.rankingField != null ? !request.rankingField.descOrder : null);

                associateDynamicCustomFields(user, portfolio, request.customFields());

                // Saved before the parent links change, so the update event carries the new fields
                // but not the new hierarchy.
                savePortfolio(user, portfolio);

                // A null parent list removes every parent, while an empty list leaves
                // parentPortfolios empty, so the existing parents stay as they are.
                if (request.portfolios != null) {
                    for (Portfolio parentPortfolio : parentPortfolios) {
                        associatePortfolios(portfolio, parentPortfolio);
                    }
                } else {
                    //Disassociate all of its parents
                    for (Portfolio parent : portfolioDao.findByChildPortfolio(portfolio)) {
                        // Each current parent is unlinked by the pair of child id and parent id.
                        portfolioDao.unAssociatePortfolioFromPortfolio(portfolio.getId(), parent.getId());
                    }
                }

                return getPortfolioEntry(user, portfolio.getId());
            }
        });
    }

    @Override
    public ServiceOutcome<PortfolioEntry> updateColor(final FolioUser user, final Portfolio portfolio, final PortfolioRequestEntry request) {
        return doWithUserWithPortfolioEditPermission(user, portfolio, new CommandWithReturn<ServiceOutcome<PortfolioEntry>>() {
            @Override
            public ServiceOutcome<PortfolioEntry> execute() throws Exception {
                // No validation runs here, so whatever color the request carries, including null,
                // is stored.
                portfolio.setColor(request.color);
                savePortfolio(user, portfolio);
                return getPortfolioEntry(user, portfolio.getId());
            }
        });
    }

    @Override
    public ServiceOutcome<PortfolioEntry> addFolios(final FolioUser user, final Portfolio portfolio, final PortfolioRequestEntry request) {
        return doWithUserWithPortfolioEditPermission(user, portfolio, new CommandWithReturn<ServiceOutcome<PortfolioEntry>>() {
            @Override
            public ServiceOutcome<PortfolioEntry> execute() throws Exception {

                // The requested child portfolios are checked against this portfolio before any
                // folio or portfolio is linked, so a failure adds nothing.
                final ErrorCollection validationOutcome = portfolioValidator.validatePortfolioAssociations(user, portfolio, request.portfolios);
                if (validationOutcome.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(validationOutcome);
                }

                //add folios
                if (request.folios != null) {
                    for (final Long folioId : request.folios) {
                        // Unknown ids load as null and are skipped, and a folio already in
                        // getFolios (by equals) is not linked a second time.
                        final Folio folio = folioDao.load(folioId);
                        if (folio != null && portfolio.getFolios().indexOf(folio) < 0) {
                            portfolioDao.associateFolioToPortfolio(folio, portfolio);
                        }
                    }
                }

                //add portfolios
                if (request.portfolios != null) {
                    for (final Long portfolioId : Sets.<Long>newHashSet(request.portfolios)) {
                        Portfolio newChildPortfolio = portfolioDao.load(portfolioId);
                        // Here this portfolio is the parent; each listed child is moved under it
                        // and loses its previous parent.
                        associatePortfolios(newChildPortfolio, portfolio);
                    }
                }

                return getPortfolioEntry(user, portfolio.getId());
            }
        });
    }

    @Override
    public ServiceOutcome<PortfolioEntry> removeFolio(final FolioUser user, final Portfolio portfolio, final Long folioId) {
        return doWithUserWithPortfolioEditPermission(user, portfolio, new CommandWithReturn<ServiceOutcome<PortfolioEntry>>() {
            @Override
            public ServiceOutcome<PortfolioEntry> execute() throws Exception {
                // Unlinks by the pair of ids without checking that the folio is in the portfolio;
                // the entry is then reloaded to reflect the change.
                portfolioDao.unAssociateFolioFromPortfolio(folioId, portfolio.getId());
                return getPortfolioEntry(user, portfolio.getId());
            }
        });
    }

    @Override
    public ServiceOutcome<PortfolioEntry> removePortfolio(final FolioUser user, final Portfolio portfolio, final Long childPortfolioId) {
        return doWithUserWithPortfolioEditPermission(user, portfolio, new CommandWithReturn<ServiceOutcome<PortfolioEntry>>() {
            @Override
            public ServiceOutcome<PortfolioEntry> execute() throws Exception {
                // Removes only the link between this parent and the given child; the child
                // portfolio itself remains.
                portfolioDao.unAssociatePortfolioFromPortfolio(childPortfolioId, portfolio.getId());
                return getPortfolioEntry(user, portfolio.getId());
            }
        });
    }

    @Override
    public ServiceOutcome<PortfolioEntry> updateName(final FolioUser user, final Portfolio portfolio, final PortfolioRequestEntry updateRequest) {
        return doWithUserWithPortfolioEditPermission(user, portfolio, new CommandWithReturn<ServiceOutcome<PortfolioEntry>>() {
            @Override
            public ServiceOutcome<PortfolioEntry> execute() throws Exception {
                portfolio.setName(updateRequest.name);
                savePortfolio(user, portfolio);
                return getPortfolioEntry(user, portfolio.getId());
            }
        });
    }

    @Override
    public ServiceOutcome<PortfolioEntry> updateDescription(final FolioUser user, final Portfolio portfolio, final PortfolioRequestEntry updateRequest) {
        return doWithUserWithPortfolioEditPermission(user, portfolio, new CommandWithReturn<ServiceOutcome<PortfolioEntry>>() {
            @Override
            public ServiceOutcome<PortfolioEntry> execute() throws Exception {
                portfolio.setDescription(updateRequest.description);
                savePortfolio(user, portfolio);
                return getPortfolioEntry(user, portfolio.getId());
            }
        });
    }

    @Override
    public ServiceOutcome<PortfolioEntry> updateOwner(final FolioUser user, final Portfolio portfolio, final PortfolioRequestEntry updateRequest) {
        return doWithUserWithPortfolioEditPermission(user, portfolio, new CommandWithReturn<ServiceOutcome<PortfolioEntry>>() {
            @Override
            public ServiceOutcome<PortfolioEntry> execute() throws Exception {
                // The owner is stored as the reporter user key taken from the request.
                portfolio.setReporter(updateRequest.ownerUserKey);
                savePortfolio(user, portfolio);
                // Flushed after saving because changing the owner can change what the calling user
                // may do, and the reload that follows should see the new rights.
                user.flushPermissions();
                return getPortfolioEntry(user, portfolio.getId());
            }
        });
    }

    @Override
    public ServiceOutcome<PortfolioEntry> updateCurrency(final FolioUser user, final Portfolio portfolio, final PortfolioRequestEntry updateRequest) {
        return doWithUserWithPortfolioEditPermission(user, portfolio, new CommandWithReturn<ServiceOutcome<PortfolioEntry>>() {
            @Override
            public ServiceOutcome<PortfolioEntry> execute() throws Exception {
                portfolio.setCurrencyCode(updateRequest.currencyCode);
                savePortfolio(user, portfolio);
                return getPortfolioEntry(user, portfolio.getId());
            }
        });
    }

    @Override
    public ServiceOutcome<PortfolioEntry> updateRanking(final FolioUser user, final Portfolio portfolio, final PortfolioRequestEntry updateRequest) {
        return doWithUserWithPortfolioEditPermission(user, portfolio, new CommandWithReturn<ServiceOutcome<PortfolioEntry>>() {
            @Override
            public ServiceOutcome<PortfolioEntry> execute() throws Exception {
                // The ranking field id comes from the request's id field; the ascending flag is
                // left as it was.
                portfolio.setRankingFieldId(updateRequest.id);
                savePortfolio(user, portfolio);
                return getPortfolioEntry(user, portfolio.getId());
            }
        });
    }

    @Override
    public ServiceOutcome<PortfolioEntry> updateOrder(final FolioUser user, final Portfolio portfolio, final boolean descOrder) {
        return doWithUserWithPortfolioEditPermission(user, portfolio, new CommandWithReturn<ServiceOutcome<PortfolioEntry>>() {
            @Override
            public ServiceOutcome<PortfolioEntry> execute() throws Exception {
                // The stored flag is ascending, so descOrder true is saved as false.
                portfolio.setAscOrder(!descOrder);
                savePortfolio(user, portfolio);
                return getPortfolioEntry(user, portfolio.getId());
            }
        });
    }

    @Override
    public ServiceOutcome<PermissionEntry> addWriteRight(final FolioUser user, final Portfolio portfolio, final String adminKey) {
        return doWithUserWithPortfolioEditPermission(user, portfolio, new CommandWithReturn<ServiceOutcome<PermissionEntry>>() {
            @Override
            public ServiceOutcome<PermissionEntry> execute() throws Exception {
                // Validation sees the current admin list, so it can judge the key against the
                // admins already present.
                ErrorCollection errorCollection = portfolioValidator.validatePortfolioAdmin(user, portfolio.getAdmins(), adminKey, true);

                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                // An existing admin row is switched to writable and updated; only when none exists
                // is a new writable row created, so repeated grants do not duplicate rows.
                final PortfolioAdmin admin = portfolioAdminDao.getAdmin(portfolio.getId(), adminKey);
                if (admin != null) {
                    admin.setCanWrite(true);
                    portfolioAdminDao.update(user, admin);
                } else {
                    portfolioAdminDao.persist(user, PortfolioAdmin.createFieldsMap(adminKey, true, portfolio.getId()));
                }
                // Reloads the admins on the in-memory portfolio so that the permission entry built
                // below includes the change.
                portfolioDao.initializeAdmins(portfolio);

                portfolioHistoryService.storePortfolio(user, portfolio.getId());

                return ServiceOutcomeImpl.from(errorCollection, portfolioFactory.buildPermissionEntry(user, portfolio));
            }
        });
    }

    @Override
    public ServiceOutcome<PermissionEntry> removeWriteRight(final FolioUser user, final Portfolio portfolio, final String adminKey) {
        return doWithUserWithPortfolioEditPermission(user, portfolio, new CommandWithReturn<ServiceOutcome<PermissionEntry>>() {
            @Override
            public ServiceOutcome<PermissionEntry> execute() throws Exception {
                // Only the first writer with a matching user key is soft-deleted and the admin
                // list reloaded; when no writer matches nothing is removed and the result is still
                // ok.
                for (PortfolioAdmin admin : portfolio.whoCanWrite()) {
                    if (admin.getUserKey().equals(adminKey)) {
                        portfolioAdminDao.softDelete(user, admin.getId());
                        portfolioDao.initializeAdmins(portfolio);
                        break;
                    }
                }
                portfolioHistoryService.storePortfolio(user, portfolio.getId());

                return ServiceOutcomeImpl.ok(portfolioFactory.buildPermissionEntry(user, portfolio));
            }
        });
    }

    @Override
    public ServiceOutcome<CustomFieldFiltersEntry> getCustomFieldsForFiltering(FolioUser user, Portfolio portfolio, List<ExpenditureCollectionType> expenditureCollectionTypes, List<CustomFieldType> customFieldTypes) {
        // Runs without a permission wrapper; an empty portfolio yields an empty filter entry.
        final Collection<Folio> allFoliosInPortfolio = portfolio.expand(false);
        CustomFieldFiltersEntry customFieldFilters = new CustomFieldFiltersEntry();

        for (Folio folio : allFoliosInPortfolio) {
            final ServiceOutcome<CustomFieldFiltersEntry> customFieldsForFiltering = folioService.getCustomFieldsForFiltering(user, folio, expenditureCollectionTypes, customFieldTypes);
            // The first folio whose lookup fails aborts the merge and its errors are returned,
            // dropping whatever was merged so far.
            if (!customFieldsForFiltering.isValid()) {
                return ServiceOutcomeImpl.from(customFieldsForFiltering.getErrorCollection());
            }

            // Each folio's filters are merged into one entry, so the result spans every folio
            // found by expand.
            customFieldFilters.merge(customFieldsForFiltering.get());
        }
        return ServiceOutcomeImpl.ok(customFieldFilters);
    }

    @Override
    public ServiceOutcome<PortfolioWarnings> getPortfolioWarnings(final FolioUser user, final Long portfolioId) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<PortfolioWarnings>>() {
            @Override
            public ServiceOutcome<PortfolioWarnings> execute() throws Exception {
                // getPortfolio applies the view check, and its error is returned before the
                // portfolio-based overload is reached.
                final ServiceOutcome<Portfolio> portfolio = getPortfolio(user, portfolioId);
                if (!portfolio.isValid()) {
                    return ServiceOutcomeImpl.from(portfolio.getErrorCollection(), null);
                }
                return getPortfolioWarnings(user, portfolio.get());
            }
        });
    }

    @Override
    public ServiceOutcome<PortfolioWarnings> getPortfolioWarnings(final FolioUser user, final Portfolio portfolio) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<PortfolioWarnings>>() {
            @Override
            public ServiceOutcome<PortfolioWarnings> execute() throws Exception {

                final PortfolioWarnings portfolioWarnings = new PortfolioWarnings();

                final List<String> duplicateFolioNames = portfolio.getDuplicateFolioNames();
                if (!duplicateFolioNames.isEmpty()) {
                    // Names are joined with ", " into the message; duplicates ["A", "B"] become
                    // "A, B".
                    portfolioWarnings.addWarning(user.getI18n().getText("kt.portfolio.contains.duplicates", StringUtils.join(duplicateFolioNames, ", ")));
                }

                final List<String> restrictedFolioNames = portfolio.getRestrictedFolioNames();
                if (!restrictedFolioNames.isEmpty()) {
                    // The restricted-folio warning is added separately, so a portfolio can carry
                    // both warnings at once.
                    portfolioWarnings.addWarning(user.getI18n().getText("kt.portfolio.contains.restricted.folios", StringUtils.join(restrictedFolioNames, ", ")));
                }

                return ServiceOutcomeImpl.ok(portfolioWarnings);
            }
        });
    }

    @Override
    public ServiceOutcome<Boolean> actualize(final FolioUser user, final Portfolio portfolio) {
        return doWithUserWithPortfolioEditPermission(user, portfolio, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                // For each folio the cached matrix is dropped and its other caches reset, so the
                // next status computation starts from stored data.
                for (Folio folio : portfolio.expand(false)) {
                    cachedExpenditureMatrices.remove(folio.getId());
                    folioEditService.resetFolioCaches(user, folio);
                }
                // Returns true whenever the permission check passes; it does not report whether
                // any cache held an entry.
                return ServiceOutcomeImpl.ok(true);
            }
        });
    }

    @Override
    public ServiceOutcome<Set<ETCEntry>> getPortfoliosETC(final FolioUser user, final List<Long> portfolioIds) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Set<ETCEntry>>>() {
            @Override
            public ServiceOutcome<Set<ETCEntry>> execute() throws Exception {
                // The three maps are per-call caches keyed by id, so a folio or portfolio reached
                // through several requested portfolios is computed and emitted once; with ids [5,
                // 7] both holding folio 12, only the entry built under 5 is kept.
                final Set<ETCEntry> allEntries = new HashSet<>();
                final Map<Long, PortfolioStatus> portfolioStatuses = Maps.newHashMap();
                final Map<Long, ETCEntry> portfolioETCEntries = Maps.newHashMap();
                final Map<Long, ETCEntry> folioETCEntries = Maps.newHashMap();

                for (Long portfolioId : portfolioIds) {
                    final ServiceOutcome<Portfolio> portfolioSO = getPortfolio(user, portfolioId);

                    // An id that fails to resolve, missing or not viewable, is read as a request
                    // for the orphans, that is folios and portfolios with no parent portfolio.
                    if (!portfolioSO.isValid()) {//No such portfolio: use the orphan folios and portfolios instead
                        for (IFolio iFolio : portfolioDao.findOrphanFolios(user)) {
                            // Orphan folios get their own matrix, evaluated at the earlier of
                            // today and the folio's last active date, and go straight into
                            // allEntries instead of through folioETCEntries.
                            IFolioStatus status = matrixFactory.buildMatrix(user, (Folio) iFolio, iFolio.getPeriod(), DateUtils.earliest(TimeUtils.today(), iFolio.getLastActiveDate()), null);
                            allEntries.add(buildETCEntry(iFolio, status));
                        }

                        for (IFolio iFolio : portfolioDao.findOrphanPortfolios(user)) {
                            // Orphan portfolio statuses and entries go through the caches, so
                            // repeating an unresolved id does not recompute them.
                            PortfolioStatus status = portfolioStatuses.get(iFolio.getId());
                            if (status == null) {
                                status = matrixFactory.getPortfolioStatus(user, (Portfolio) iFolio, TimeUtils.today());
                                portfolioStatuses.put(iFolio.getId(), status);
                            }

                            ETCEntry entry = portfolioETCEntries.get(iFolio.getId());
                            if (entry == null) {
                                entry = buildETCEntry(iFolio, status);
                                portfolioETCEntries.put(iFolio.getId(), entry);
                            }
                        }
                    } else {
                        //First get all of the folios and portfolios information
                        final Portfolio portfolio = portfolioSO.getReturnedValue();

                        //Get the portfolio status from the cache, calculate if not present
                        PortfolioStatus status = portfolioStatuses.get(portfolio.getId());
                        // The status is computed once for each requested portfolio, and every
                        // direct child's entry is read from it.
                        if (status == null) {
                            status = matrixFactory.getPortfolioStatus(user, (Portfolio) portfolio, TimeUtils.today());
                            portfolioStatuses.put(portfolio.getId(), status);
                        }

                        //Transform all of the results to entries
                        for (IFolio iFolio : portfolio.getFolios()) {

                            // Only direct children are turned into entries; the requested
                            // portfolio itself gets no entry of its own.
                            final LinkContextEntry.FolioType folioType = LinkContextEntry.FolioType.ofFolio(iFolio);
                            // Plain folios go to the folio map and anything else to the portfolio
                            // map, each built from the child's status inside the parent's status.
                            if (folioType == LinkContextEntry.FolioType.FOLIO) {//To avoid duplicating folios that were already processed

                                ETCEntry entry = folioETCEntries.get(iFolio.getId());
                                if (entry == null) {
                                    entry = buildETCEntry(iFolio, status.getFolioStatus(iFolio));
                                    folioETCEntries.put(iFolio.getId(), entry);
                                }
                            } else {//To avoid duplicating portfolios that were already processed
                                ETCEntry entry = portfolioETCEntries.get(iFolio.getId());
                                if (entry == null) {
                                    entry = buildETCEntry(iFolio, status.getFolioStatus(iFolio));
                                    portfolioETCEntries.put(iFolio.getId(), entry);
                                }
                            }
                        }
                    }
                }

                //Only then add all of the entries on the list to be returned
                allEntries.addAll(portfolioETCEntries.values());
                // Added after the loop, so each cached entry appears once no matter how many
                // requested portfolios contained it.
                allEntries.addAll(folioETCEntries.values());

                return ServiceOutcomeImpl.ok(allEntries);
            }
        });
    }

    /**
     * Builds the ETC entry for one folio or portfolio from its status.
     */
    private ETCEntry buildETCEntry(final IFolio iFolio, final IFolioStatus status) {

        ETCEntry etcEntry = new ETCEntry();
        etcEntry.id = iFolio.getId();
        etcEntry.folioType = LinkContextEntry.FolioType.ofFolio(iFolio);

        // Pending or closed items report their end date and are never over budget; the status is
        // not read in this branch, so it is not consulted for them.
        if (iFolio.isPending() || iFolio.isClosed()) {
            etcEntry.etcDate = datePickerHelper.parseDateToString(iFolio.getEndDate());
            etcEntry.overBudget = false;
        } else {
            // Open items take the estimated completion date of costs from the status and its
            // over-budget flag.
            etcEntry.etcDate = datePickerHelper.parseDateToString(status.getEstimatedCompletionDate(CostOrRevenue.COSTS));
            etcEntry.overBudget = status.isOverBudget();
        }

        return etcEntry;
    }

    @Override
    public ServiceOutcome<PortfolioListEntry> getPortfolioList(final FolioUser user, final Predicate<IFolio> predicate, final int max) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<PortfolioListEntry>>() {
            @Override
            public ServiceOutcome<PortfolioListEntry> execute() throws Exception {
                final PortfolioListEntry entry = new PortfolioListEntry();
                for (final Portfolio portfolio : portfolioDao.loadAllApply(user, predicate)) {
                    // Zero means no limit; the check runs before each addition and counts only
                    // added entries, so max 2 stops on the first portfolio seen after two were
                    // added.
                    if (max != 0 && entry.portfolios.size() >= max) {
                        break;
                    }
                    // Only portfolios the user can edit are listed, regardless of whether they
                    // match more through the predicate.
                    if (portfolio.isOpenForEditionBy(user)) {
                        entry.portfolios.add(portfolioFactory.buildPortfolioEntry(user, portfolio));
                    }
                }
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    @Override
    public ServiceOutcome<ManagePortfolioEntry> getPortfoliosContent(final FolioUser user, final List<Long> portfolioIds) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<ManagePortfolioEntry>>() {
            @Override
            public ServiceOutcome<ManagePortfolioEntry> execute() throws Exception {

                // The default folio is required here, because its custom fields decide the folio
                // columns; without it the whole call fails.
                final ServiceOutcome<Folio> defaultFolio = globalConfigurationService.getDefaultFolio(user);

                if (!defaultFolio.isValid()) {
                    return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                }

                // A null or empty id list, or the id -1, makes the content come from the orphan
                // folios and portfolios.
                final Collection<IFolio> iFolios = findPortfolioContent(user, portfolioIds);

                return ServiceOutcomeImpl.ok(buildManagePortfolioEntry(user, defaultFolio.getReturnedValue(), iFolios));
            }
        });
    }

    private ManagePortfolioEntry buildManagePortfolioEntry(final FolioUser user, final Folio defaultFolio, final Collection<IFolio> iFolios) {

        final ManagePortfolioEntry entry = new ManagePortfolioEntry();
        // The user's choice of custom fields is applied once and reused for every folio entry.
        final List<FolioCustomField> customFields = user.getCustomFieldsToDisplay(defaultFolio.getFolioCustomFields());

        for (IFolio iFolio : iFolios) {
            // Folio instances become folio list entries and every other item is cast to Portfolio
            // for a portfolio entry.
            if (iFolio instanceof Folio) {
                entry.folios.add(folioFactory.buildFolioListEntry(user, (Folio) iFolio, customFields));
            } else {
                entry.portfolios.add(portfolioFactory.buildPortfolioEntry(user, (Portfolio) iFolio));
            }
        }
        return entry;
    }

    private Portfolio savePortfolio(final FolioUser user, final Portfolio portfolio) {
        // The update event is published before the DAO update, with a DTO built from the already
        // modified in-memory portfolio.
        eventPublisher.publish(new PortfolioUpdatedEvent(PortfolioDtoBuilder.from(portfolio)));
        return portfolioDao.update(user, portfolio);
    }

    private Set<IFolio> findPortfolioContent(final FolioUser user, final List<Long> portfolioIds) {
        // Ids that fail to resolve are skipped silently, so invalid ids simply add nothing.
        final Set<IFolio> foliosAndPortfolios = Sets.newHashSet();//A set drops duplicated entries coming from the dao

        if ((portfolioIds != null && portfolioIds.size() > 0)) {
            for (final Long portfolioId : portfolioIds) {
                // -1 selects the orphans; for example [-1, 4] returns the orphans plus the direct
                // folios and portfolios of portfolio 4.
                if (portfolioId == -1) {
                    foliosAndPortfolios.addAll(findOrphanFoliosAndPortfolios(user));
                } else {
                    final ServiceOutcome<Portfolio> portfolio = getPortfolio(user, portfolioId);
                    if (portfolio.isValid()) {
                        // Only direct contents are added, and child portfolios are not expanded.
                        foliosAndPortfolios.addAll(portfolio.getReturnedValue().getFolios());
                    }
                }
            }
        } else {
            // Without any ids the content defaults to the orphans.
            foliosAndPortfolios.addAll(findOrphanFoliosAndPortfolios(user));
        }
        return foliosAndPortfolios;
    }

    private List<IFolio> findOrphanFoliosAndPortfolios(final FolioUser user) {
        List<IFolio> orphans = Lists.newArrayList();
        // Portfolios come before folios in the list; no duplicates are removed here, and callers
        // needing that go through the set in findPortfolioContent.
        orphans.addAll(portfolioDao.findOrphanPortfolios(user));
        orphans.addAll(portfolioDao.findOrphanFolios(user));
        return orphans;
    }

    private void associatePortfolios(final Portfolio childPortfolio, final Portfolio parentPortfolio) {
        // A null child or parent, such as an id that failed to load, makes this a no-op.
        if (childPortfolio != null && parentPortfolio != null) {

            boolean alreadyAssociated = false;

            //First disassociate the child from any other parent
            final List<Portfolio> originalParentPortfolios = portfolioDao.findByChildPortfolio(childPortfolio);

            // Every parent other than the target is unlinked, and a link to the target is
            // remembered; for example, child 3 under parents 1 and 2 with target 2 loses 1 and
            // keeps 2 without a new link.
            for (Portfolio originalParentPortfolio : originalParentPortfolios) {
                if (!originalParentPortfolio.hasId(parentPortfolio.getId())) {
                    portfolioDao.unAssociatePortfolioFromPortfolio(childPortfolio.getId(), originalParentPortfolio.getId());
                } else {
                    alreadyAssociated = true;
                }
            }

            // The hasId check stops a portfolio from being linked as its own parent.
            if (!alreadyAssociated && !childPortfolio.hasId(parentPortfolio.getId())) {
                // The portfolio is linked through the folio association call, which here accepts a
                // portfolio as the child.
                portfolioDao.associateFolioToPortfolio(childPortfolio, parentPortfolio);
            }
        }
    }

    @Override
    public ServiceOutcome<ManagePortfolioEntry> getFoliosAndPortfoliosList(final FolioUser user, final String query,
                                                                           final List<PortfolioResource.SearchCriteriaEntry> params, final int max) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<ManagePortfolioEntry>>() {
            @Override
            public ServiceOutcome<ManagePortfolioEntry> execute() throws Exception {
                final ServiceOutcome<Folio> defaultFolio = globalConfigurationService.getDefaultFolio(user);

                // The predicate is built from both the free-text query and the criteria, and it
                // applies in either branch.
                final Predicate<IFolio> predicate = PortfolioResource.SearchCriteriaEntry.buildSearchPredicate(query, params);
                final List<Long> portfolioIds = getPortfolioParams(params);

                // A "portfolios" criterion switches to filtering that portfolio content; the
                // default folio is required only in this branch.
                if (portfolioIds.size() > 0) {
                    if (!defaultFolio.isValid()) {
                        return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                    }
                    // Collections2.filter returns a filtered view of the content set, which is
                    // then read once to build the entry.
                    final Collection<IFolio> listItems = Collections2.filter(findPortfolioContent(user, portfolioIds), predicate);
                    return ServiceOutcomeImpl.ok(buildManagePortfolioEntry(user, defaultFolio.getReturnedValue(), listItems));
                } else {
                    // Portfolios and folios are capped independently, so with max 10 up to 20
                    // items in total can come back.
                    final ServiceOutcome<PortfolioListEntry> portfolioList = getPortfolioList(user, predicate, max);
                    final ServiceOutcome<FolioListModel> folioList = folioService.getFolioList(user, predicate, max);

                    if (portfolioList.isValid() && folioList.isValid()) {
                        ManagePortfolioEntry managePortfolioEntry = new ManagePortfolioEntry();
                        managePortfolioEntry.portfolios = portfolioList.getReturnedValue().portfolios;
                        managePortfolioEntry.folios = folioList.getReturnedValue().folios;
                        return ServiceOutcomeImpl.ok(managePortfolioEntry);
                    } else {
                        // Errors from both lists are merged so the caller sees every failure, not
                        // just the first.
                        final SimpleErrorCollection errorCollection = new SimpleErrorCollection();
                        errorCollection.addErrorCollection(portfolioList.getErrorCollection());
                        errorCollection.addErrorCollection(folioList.getErrorCollection());
                        return ServiceOutcomeImpl.from(errorCollection, null);
                    }
                }
            }
        });
    }

    private List<Long> getPortfolioParams(final List<PortfolioResource.SearchCriteriaEntry> params) {
        final List<Long> portfolioIds = Lists.newArrayList();
        // Only the first criterion whose id matches "portfolios" ignoring case is read; for
        // "Portfolios" with values ["4", "9"] the result is [4, 9].
        for (PortfolioResource.SearchCriteriaEntry param : params) {
            if (!param.id.equalsIgnoreCase("portfolios")) {
                continue;
            }
            for (String portfolioId : param.values) {
                // Long.valueOf throws NumberFormatException on a non-numeric value, which ends the
                // call.
                portfolioIds.add(Long.valueOf(portfolioId));
            }
            // Later criteria named "portfolios" are ignored because of this break.
            break;
        }
        return portfolioIds;
    }

    private void associateDynamicCustomFields(FolioUser user, final Portfolio portfolio, List<CustomFieldEntry> customFields) {
        // An absent or empty list makes no DAO call, so no custom-field associations are written
        // through this path.
        if (customFields == null || customFields.isEmpty()) {
            return;
        }
        portfolioDao.associateDynamicCustomFields(user, portfolio, customFields);
    }
}
