/*
 * Loads, saves, links and deletes portfolios, turning stored rows into Portfolio models through
 * the mapper and then attaching lazy initializers for admins, exchange rates and dynamic custom
 * fields. A portfolio's children are filled on demand. A PortfolioChildrenInitializer calls back
 * into initializeFolios, which splits linked folios and child portfolios into those the user may
 * view and restricted ones, walking down the portfolio tree. Membership comes from two link
 * tables, folio-to-portfolio and portfolio-to-portfolio. A folio also belongs to a portfolio
 * dynamically when its custom field values match every active dynamic field of that portfolio.
 * Deleting a portfolio clears its links, admins, comments and dynamic fields before the row itself
 * is removed.
 */
package com.pridedor.folio.model.portfolio;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioAO;
import com.pridedor.folio.model.FolioDao;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.OneToManyRelationship;
import com.pridedor.folio.model.OneToOneRelationship;
import com.pridedor.folio.model.audit.AuditedActiveObjectsDao;
import com.pridedor.folio.model.comment.CommentDao;
import com.pridedor.folio.model.comparator.FolioCustomFieldComparator;
import com.pridedor.folio.model.comparator.FolioStatusComparator;
import com.pridedor.folio.model.exceptions.EntityNotFoundException;
import com.pridedor.folio.model.exchangerate.ExchangeRateDao;
import com.pridedor.folio.model.exchangerate.ExchangeRates;
import com.pridedor.folio.model.foliocustomfield.FolioCustomField;
import com.pridedor.folio.model.foliocustomfield.FolioCustomFieldDao;
import com.pridedor.folio.model.mappers.PortfolioMapper;
import com.pridedor.folio.model.permission.PortfolioAdmin;
import com.pridedor.folio.model.permission.PortfolioAdminDao;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.util.db.AoUtils;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.overview.LinkContextEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Extends the audited base DAO, whose create, delete and auditChange are used below; the inherited
 * ao handle runs every query in this class.
 */
@Service
public class PortfolioDao extends AuditedActiveObjectsDao<PortfolioAO, Portfolio> {
    @Autowired
    private FolioDao folioDao;
    @Autowired
    private CommentDao commentDao;
    @Autowired
    private PortfolioAdminDao portfolioAdminDao;
    @Autowired
    private FolioCustomFieldDao folioCustomFieldDao;
    @Autowired
    private PortfolioDynamicCFDao portfolioDynamicCFDao;
    @Autowired
    private ExchangeRateDao exchangeRateDao;
    @Autowired
    private PortfolioMapper portfolioMapper;

    /**
     * Fetches the row by id and converts it with toModel. If the mapper yields null, no
     * initializers are attached and null is returned.
     */
    public Portfolio load(Long id) {
        return toModel(loadAO(id));
    }

    /**
     * Every Portfolio built in this class goes through here, so admins, exchange rates and dynamic
     * fields are always wired. Each initializer only registers a relationship; its query runs when
     * that relationship is first read.
     */
    private Portfolio toModel(PortfolioAO record) {
        Portfolio portfolio = portfolioMapper.toModel(record);
        if (portfolio != null) {
            initializeAdmins(portfolio);
            initializeExchangeRates(portfolio);
            initializeDynamicCustomFields(portfolio);
        }
        return portfolio;
    }

    /**
     * @param user the user who wants to view this portfolio
     * @param id the portfolio id
     * @return portfolio, with only folios that user is allowed to view
     */
    public Portfolio loadWithAssociatedFolios(FolioUser user, Long id, boolean orphansOnly) {

        // Only the initializer is attached here. Folios and child portfolios are read later, when
        // the portfolio's initializer runs initializeFolios with this user and flag.
        Portfolio portfolio = load(id);
        if (portfolio != null) {
            portfolio.setFoliosInitializer(new PortfolioChildrenInitializer(this, user, orphansOnly));
        }
        return portfolio;
    }

    /**
     * Defaults orphansOnly to false, so each visible folio also gets its full list of parent
     * portfolios.
     */
    public Portfolio loadWithAssociatedFolios(FolioUser user, Long id) {
        return loadWithAssociatedFolios(user, id, false);
    }

    /**
     * Builds the children list for one portfolio. Directly linked folios come first, then child
     * portfolios, each loaded recursively with the same user and flag. Restricted folios from the
     * whole subtree are gathered without duplicates. For example, take A linking visible f1 and
     * hidden f2, with a visible child B that links hidden f3: A's folios become [f1, B] before
     * sorting, and its restricted list becomes [f2, f3].
     */
    private void initializeFolios(FolioUser user, Portfolio portfolio, boolean orphansOnly) {
        List<IFolio> filteredFolios = Lists.newArrayList();
        List<IFolio> restrictedFolios = Lists.newArrayList();

        for (Folio folio : folioDao.findByPortfolio(portfolio)) {
            if (folio != null) {
                if (user.canView(folio)) {
                    // With orphansOnly set, this lookup is skipped. findByFolio queries the link
                    // table and scans every dynamic portfolio for each folio, so skipping it saves
                    // that work.
                    if (!orphansOnly) {
                        folio.setPortfolios(findByFolio(folio));
                    }
                    filteredFolios.add(folio);
                } else {

                    // List contains uses equals, so a folio reached twice is stored only once.
                    if (!restrictedFolios.contains(folio)) {
                        restrictedFolios.add(folio);
                    }
                }
            }
        }
        // add all child portfolios
        List<Portfolio> childPortfolios = findByParentPortfolio(portfolio);
        for (Portfolio childPortfolio : childPortfolios) {
            if (childPortfolio != null) {
                // Reloads the child by id so that it gets its own children initializer; reading
                // its folios or restricted folios repeats this method one level down.
                Portfolio childPortfolioWithChildren = loadWithAssociatedFolios(user, childPortfolio.getId(), orphansOnly);
                if (user.canView(childPortfolioWithChildren)) {
                    filteredFolios.add(childPortfolioWithChildren);
                }
                // Hidden descendants are passed up even when the child portfolio itself is not
                // visible to the user.
                for (IFolio restrictedFolio: childPortfolioWithChildren.getRestrictedFolios()) {
                    if (!restrictedFolios.contains(restrictedFolio)) {
                        restrictedFolios.add(restrictedFolio);
                    }
                }
            }
        }
        // Sorting uses the portfolio's ranking field, with folio status as the base ordering (see
        // getFolioOrdering).
        Collections.sort(filteredFolios, getFolioOrdering(portfolio));
        portfolio.setFolios(filteredFolios);
        portfolio.setRestrictedFolios(restrictedFolios);
    }

    /**
     * Streams every portfolio row with no deleted-date filter. Each model gets an orphansOnly
     * initializer before the predicate runs, so a predicate that reads folios triggers that lazy
     * load.
     */
    public List<Portfolio> loadAllApply(final FolioUser user, final Predicate<IFolio> predicate) {
        final List<Portfolio> portfolios = Lists.newArrayList();
        ao.stream(PortfolioAO.class, new EntityStreamCallback<PortfolioAO, Long>() {
            @Override
            public void onRowRead(PortfolioAO portfolioAO) {
                Portfolio portfolio = toModel(portfolioAO);
                portfolio.setFoliosInitializer(new PortfolioChildrenInitializer(PortfolioDao.this, user, true));
                if (predicate.apply(portfolio)) {
                    portfolios.add(portfolio);
                }
            }
        });
        return portfolios;
    }

    /**
     * Collects all rows first, deleted ones included, then keeps only the portfolios the user can
     * view.
     */
    public List<Portfolio> loadAllVisiblePortfolios(final FolioUser user) {
        final List<Portfolio> portfolios = Lists.newArrayList();
        ao.stream(PortfolioAO.class, new EntityStreamCallback<PortfolioAO, Long>() {
            @Override
            public void onRowRead(PortfolioAO portfolioAO) {
                Portfolio portfolio = toModel(portfolioAO);
                portfolio.setFoliosInitializer(new PortfolioChildrenInitializer(PortfolioDao.this, user, true));
                portfolios.add(portfolio);
            }
        });
        List<Portfolio> visiblePortfolios = Lists.newArrayList();
        for (Portfolio portfolio : portfolios) {
            if (user.canView(portfolio)) {
                visiblePortfolios.add(portfolio);
            }
        }
        return visiblePortfolios;
    }

    /**
     * Reads all rows at once through find, with no deleted-date filter, unlike the no-argument
     * getPortfolios.
     */
    public List<Portfolio> getAllPortfolios() {
        List<Portfolio> portfolios = Lists.newArrayList();
        for (PortfolioAO portfolioAO : ao.find(PortfolioAO.class)) {
            portfolios.add(toModel(portfolioAO));
        }
        return portfolios;
    }

    public List<Portfolio> getPortfolios() {
        // Restricts the result to rows whose DELETED_DATE is unset.
        return getPortfolios(Query.select(all(Portfolio.fields())).where("DELETED_DATE IS NULL"));
    }

    /**
     * Streams the rows matched by the query and converts each one through toModel, so the query
     * must select the portfolio fields the mapper reads.
     */
    public List<Portfolio> getPortfolios(Query query) {
        final List<Portfolio> portfolios = Lists.newArrayList();
        ao.stream(PortfolioAO.class, query, new EntityStreamCallback<PortfolioAO, Long>() {
            @Override
            public void onRowRead(PortfolioAO portfolioAO) {
                portfolios.add(toModel(portfolioAO));
            }
        });
        return portfolios;
    }

    /**
     * The predicate sees raw rows, so rejected rows never go through toModel. There is no
     * deleted-date filter here.
     */
    public List<Portfolio> getPortfolios(final Predicate<PortfolioAO> predicate) {
        final List<Portfolio> portfolios = Lists.newArrayList();
        ao.stream(PortfolioAO.class, new EntityStreamCallback<PortfolioAO, Long>() {
            @Override
            public void onRowRead(PortfolioAO portfolioAO) {
                if (predicate.apply(portfolioAO)) {
                    portfolios.add(toModel(portfolioAO));
                }
            }
        });
        return portfolios;
    }

    /**
     * The base class creates the row from the field map for this user, and the result is then
     * wrapped with its initializers.
     */
    public Portfolio persist(FolioUser user, Map<String, Object> fields) {
        return toModel(super.create(user, fields));
    }

    /**
     * Chooses the link table by runtime type. A Folio gets a folio-to-portfolio row; any other
     * IFolio is loaded as a portfolio and linked as a child of parent.
     */
    public void associateFolioToPortfolio(IFolio folio, Portfolio parent) {
        if (folio instanceof Folio) {
            associateFolioToPortfolio(folioDao.loadAO(folio.getId()), loadAO(parent.getId()));
        } else {
            associatePortfolioToPortfolio(loadAO(folio.getId()), loadAO(parent.getId()));
        }
    }

    //---------- UN-ASSOCIATE FOLIO FROM A PORTFOLIO ----------//

    public void unAssociateFolioFromPortfolio(Long folioId, Long portfolioId) {
        // Removes every link row for this folio and portfolio pair; when none exists, nothing is
        // deleted.
        Query query = Query.select()
                           .alias(FolioToPortfolioAO.class, "FTC")
                           .where("FTC.PORTFOLIO_ID = ? AND FTC.FOLIO_ID = ?", portfolioId, folioId);

        FolioToPortfolioAO[] folioToPortfolioAOs = ao.find(FolioToPortfolioAO.class, query);

        delete(folioToPortfolioAOs);
    }

    public void unAssociateAllFoliosFromPortfolio(Long portfolioId) {
        Query query = Query.select()
                           .alias(FolioToPortfolioAO.class, "FTC")
                           .where("FTC.PORTFOLIO_ID = ?", portfolioId);

        FolioToPortfolioAO[] folioToPortfolioAOs = ao.find(FolioToPortfolioAO.class, query);

        delete(folioToPortfolioAOs);
    }

    /**
     * Guards against a null result from find before handing the rows to AoUtils.
     */
    private void delete(FolioToPortfolioAO[] folioToPortfolioAOs) {
        if (folioToPortfolioAOs != null) {
            AoUtils.deleteEntitiesSafely(ao, folioToPortfolioAOs);
        }
    }

    //---------- UN-ASSOCIATE PORTFOLIO FROM A PORTFOLIO ----------//

    public void unAssociatePortfolioFromPortfolio(Long childPortfolioId, Long parentPortfolioId) {
        Query query = Query.select()
                           .alias(PortfolioToPortfolioAO.class, "PTP")
                           .where("PTP.CHILD_ID = ? AND PTP.PARENT_ID = ?", childPortfolioId, parentPortfolioId);

        PortfolioToPortfolioAO[] portfolioToPortfolioAOs = ao.find(PortfolioToPortfolioAO.class, query);

        delete(portfolioToPortfolioAOs);
    }

    /**
     * Removes links in both directions, so the portfolio is detached from its children and from
     * its parents.
     */
    public void unAssociateAllPortfoliosFromPortfolio(Long portfolioId) {
        // delete relationships where portfolioId is in column PARENT_ID
        PortfolioToPortfolioAO[] portfolioToChildrenRelationships =
                ao.find(PortfolioToPortfolioAO.class, Query.select()
                                                           .alias(PortfolioToPortfolioAO.class, "PTP")
                                                           .where("PTP.PARENT_ID = ?", portfolioId));
        delete(portfolioToChildrenRelationships);

        // delete relationships where portfolioId is in column CHILD_ID
        PortfolioToPortfolioAO[] portfolioToParentsRelationships =
                ao.find(PortfolioToPortfolioAO.class, Query.select()
                                                           .alias(PortfolioToPortfolioAO.class, "PTP")
                                                           .where("PTP.CHILD_ID = ?", portfolioId));
        delete(portfolioToParentsRelationships);
    }

    private void delete(PortfolioToPortfolioAO[] portfolioToPortfolioAOs) {
        if (portfolioToPortfolioAOs != null) {
            AoUtils.deleteEntitiesSafely(ao, portfolioToPortfolioAOs);
        }
    }

    //---------- UPDATE PORTFOLIO ----------//

    public Portfolio update(FolioUser user, Portfolio portfolio) {
        // The model is copied onto the existing row, the row is saved, and the change is audited
        // against the state read before the copy. The same object that was passed in is returned.
        Validate.notNull(portfolio, "Portfolio object must not be null when updating");

        PortfolioAO portfolioAO = loadAO(portfolio.getId());
        // The original is snapshotted before the mapper overwrites the row, so the audit records
        // the old values against the new ones.
        Portfolio originalPortfolio = toModel(portfolioAO);

        if (portfolioAO == null) {
            throw new EntityNotFoundException(PortfolioAO.class, portfolio.getId());
        }

        portfolioMapper.update(portfolio, portfolioAO);
        portfolioAO.save();

        auditChange(user, originalPortfolio, portfolio);

        return portfolio;
    }

    //---------- DELETE PORTFOLIO ----------//

    @Override
    public void delete(final Portfolio portfolio) {
        // Delegates to the id-based delete so that the same cleanup order applies.
        delete(portfolio.getId());
    }

    @Override
    public void delete(final Long portfolioId) {
        // Links are removed first. The row is then read only to get its admins, then comments and
        // dynamic fields are removed, and the base delete removes the portfolio row last.
        unAssociateAllFoliosFromPortfolio(portfolioId);
        unAssociateAllPortfoliosFromPortfolio(portfolioId);

        PortfolioAO portfolioToDelete = ao.get(PortfolioAO.class, portfolioId);
        portfolioAdminDao.delete(portfolioToDelete.getAdmins());

        commentDao.deleteComments(portfolioId, LinkContextEntry.FolioType.PORTFOLIO);

        portfolioDynamicCFDao.deleteDynamicCustomFields(portfolioId);

        super.delete(portfolioId);
    }

    //---------- CONNECT FOLIOS WITH PORTFOLIOS ----------//

    public List<Portfolio> findByFolio(Folio folio) {
        // The TreeSet orders by name, then by id, so only the same portfolio found twice (as a
        // custom and a dynamic parent) collapses into one entry.
        Set<Portfolio> uniquePortfolios = Sets.newTreeSet(Comparator.comparing(Portfolio::getName).thenComparing(Portfolio::getId));
        // Static parents from the link table are added first, then dynamic parents whose field
        // rules match this folio.
        uniquePortfolios.addAll(findParentCustomPortfolioFor(folio));
        uniquePortfolios.addAll(findParentDynamicPortfolioFor(folio));
        return Lists.newArrayList(uniquePortfolios);
    }

    private List<Portfolio> findParentCustomPortfolioFor(Folio folio) {
        // Joins the link table to the portfolio table on PORTFOLIO_ID and keeps the portfolios
        // linked to this folio id. The mapper converts them without attaching initializers.
        final List<Portfolio> portfolios = portfolioMapper.toModel(
                Lists.newArrayList(ao.find(PortfolioAO.class,
                                           Query.select()
                                                .join(FolioToPortfolioAO.class, "FTC.PORTFOLIO_ID = FC.ID")
                                                .alias(PortfolioAO.class, "FC")
                                                .alias(FolioToPortfolioAO.class, "FTC")
                                                .where("FTC.FOLIO_ID = ?", folio.getId()))));
        return portfolios;
    }

    private List<Portfolio> findParentDynamicPortfolioFor(Folio folio) {
        Set<Portfolio> portfolios = Sets.newHashSet();

        // Builds a map from field id to value. Entries from DynamicField.mappedValues replace
        // custom-field values that have the same key.
        Map<Long, String> folioCustomFieldValues = folioCustomFieldDao.getFolioCustomFieldValuesById(folio);
        folioCustomFieldValues.putAll(DynamicField.mappedValues(folio));

        // do nothing if folio has no custom fields
        if (!folioCustomFieldValues.isEmpty()) {
            // Selects each portfolio that has at least one non-deleted dynamic field row. The join
            // can return the same portfolio once per such row, and the results are gathered into a
            // set.
            Query query = Query.select(all(Portfolio.fields()))
                               .join(PortfolioDynamicCFAO.class, "PFO.ID = PCF.PORTFOLIO_ID")
                               .alias(PortfolioAO.class, "PFO")
                               .alias(PortfolioDynamicCFAO.class, "PCF")
                               .where("PCF.DELETED_DATE IS NULL");
            List<Portfolio> dynamicPortfolios = getPortfolios(query);
            for (Portfolio dynamicPortfolio : dynamicPortfolios) {
                // These come from the lazy dynamic-field initializer, which returns only active
                // fields.
                List<PortfolioDynamicCF> dynamicCFs = dynamicPortfolio.getDynamicCustomFields();
                // if portfolio does not have custom fields, skip it
                if (dynamicCFs.isEmpty()) {
                    continue;
                }

                // Every dynamic field must match for the folio to join the portfolio. With fields
                // {7:"High", 9:"Open"} and folio values {7:"High", 9:"Closed"}, matchCount is 1 of
                // 2, so the portfolio is skipped. Objects.equals treats a null stored value as
                // matching a folio that has no value for that field.
                int matchCount = 0;
                for (PortfolioDynamicCF dynamicCF : dynamicCFs) {
                    String checkValue = folioCustomFieldValues.get(dynamicCF.getFolioFieldId());
                    if (Objects.equals(dynamicCF.getFolioFieldValue(), checkValue)) {
                        matchCount++;
                    }
                }

                if (matchCount == dynamicCFs.size()) {
                    portfolios.add(dynamicPortfolio);
                }
            }
        }
        return new ArrayList<>(portfolios);
    }

    //---------- ASSOCIATE/ CREATE ----------//

    public void copyAssociations(Folio source, Folio destination) {
        // Copies only the static links of source onto destination. Each copied link is written to
        // storage and also added to the destination model's portfolio list. Dynamic membership is
        // not copied, because it follows from field values.
        FolioAO destinationFolioAO = folioDao.loadAO(destination.getId());

        FolioToPortfolioAO[] folioToPortfolioAOs = folioDao.getFolioToPortfolioAOs(source.getId());
        if (folioToPortfolioAOs != null) {
            for (FolioToPortfolioAO folioToPortfolioAO : folioToPortfolioAOs) {
                associateFolioToPortfolio(destinationFolioAO, folioToPortfolioAO.getPortfolio());
                destination.addPortfolio(this.toModel(folioToPortfolioAO.getPortfolio()));
            }
        }
    }

    /**
     * Creates one new link row on every call; no check is made for an existing link between the
     * pair.
     */
    private void associateFolioToPortfolio(FolioAO folioAO, PortfolioAO portfolioAO) {
        FolioToPortfolioAO folioToPortfolioAO = ao.create(FolioToPortfolioAO.class);
        folioToPortfolioAO.setPortfolio(portfolioAO);
        folioToPortfolioAO.setFolio(folioAO);
        folioToPortfolioAO.save();
    }

    /**
     * Writes the child and parent sides of a portfolio-to-portfolio link row.
     */
    private void associatePortfolioToPortfolio(PortfolioAO child, PortfolioAO parent) {
        PortfolioToPortfolioAO portfolioToPortfolioAO = ao.create(PortfolioToPortfolioAO.class);
        portfolioToPortfolioAO.setChild(child);
        portfolioToPortfolioAO.setParent(parent);
        portfolioToPortfolioAO.save();
    }

    //---------- SEARCH ----------//

    public List<Portfolio> findByPartialName(String partialName) {
        // Loads every row sorted by name and filters in memory with a case-insensitive contains. A
        // null partialName becomes "", which every name contains, so every row is returned.
        // Deleted rows are not excluded.
        Query query = Query.select().order("NAME ASC");

        List<PortfolioAO> portfolioAOs = Arrays.asList(ao.find(PortfolioAO.class, query));

        List<Portfolio> portfolios = new ArrayList<Portfolio>();

        for (PortfolioAO ao : portfolioAOs) {
            if (ao.getName().toLowerCase().contains(StringUtils.defaultString(partialName).toLowerCase())) {
                Portfolio portfolio = toModel(ao);
                portfolios.add(portfolio);
            }
        }
        return portfolios;
    }


    //---------- DYNAMIC PORTFOLIOS ----------//

    /**
     * Deletes the dynamic portfolios that have an active dynamic field on the given Folio Custom Field.
     */
    public void removeDynamicPortfoliosFor(Long folioCustomFieldId) {
        // Finds portfolios whose non-deleted dynamic field points at this custom field id, joining
        // the portfolio and dynamic-field tables.
        Query query = Query.select(all(Portfolio.fields()))
                           .join(PortfolioDynamicCFAO.class, "PFO.ID = PCF.PORTFOLIO_ID")
                           .alias(PortfolioAO.class, "PFO")
                           .alias(PortfolioDynamicCFAO.class, "PCF")
                           .where("PCF.FOLIO_FIELD_ID = ? AND PCF.DELETED_DATE IS NULL", folioCustomFieldId);

        PortfolioAO[] portfolioAOs = ao.find(PortfolioAO.class, query);
        for (PortfolioAO portfolioAO : portfolioAOs) {
            // Folio links, portfolio-to-portfolio links, admins, comments and dynamic fields are
            // cleared here. The deletion then goes through AoUtils rather than delete(Long).
            unAssociateAllFoliosFromPortfolio(portfolioAO.getId());
            portfolioAdminDao.delete(portfolioAO.getAdmins());
            commentDao.deleteComments(portfolioAO.getId(), LinkContextEntry.FolioType.PORTFOLIO);
            unAssociateAllPortfoliosFromPortfolio(portfolioAO.getId());
            portfolioDynamicCFDao.deleteDynamicCustomFields(portfolioAO.getId());
        }
        // After each portfolio's dependents are cleared, all matched rows are removed in a single
        // call.
        AoUtils.deleteEntitiesSafely(ao, portfolioAOs);
    }

    /**
     * Reverts Portfolios ranked by the given Folio Custom Field to the default ascending ranking.
     */
    public void removeRankingField(Long folioCustomFieldId) {
        // Clearing the ranking id makes getFolioOrdering fall back to the default ranking field,
        // and ascOrder is reset to true.
        PortfolioAO[] portfolioAOs = ao.find(PortfolioAO.class, Query.select().where("RANKING_FIELD_ID = ?", folioCustomFieldId));
        for (PortfolioAO portfolioAO : portfolioAOs) {
            portfolioAO.setRankingFieldId(null);
            portfolioAO.setAscOrder(true);
            portfolioAO.save();
        }
    }

    //---------- RELATIONSHIPS ----------//

    /**
     * Sets up lazy loading of the portfolio's admins.
     *
     * @param portfolio the portfolio to be associated
     */
    public void initializeAdmins(Portfolio portfolio) {
        // Null is ignored so that callers can pass a possibly failed load straight through.
        if (portfolio == null) {
            return;
        }

        // Admins are read through portfolioAdminDao by portfolio id on first access.
        portfolio.setAdmins(OneToManyRelationship.aOneToManyRelationship(portfolio,
                                                                         new PortfolioToAdminRelationshipInitializer()));
    }

    /**
     * Sets up lazy loading of the exchange rates for the portfolio's currency.
     *
     * @param portfolio the portfolio to be associated
     */
    private void initializeExchangeRates(Portfolio portfolio) {
        if (portfolio == null) {
            return;
        }

        // Exchange rates are looked up by the portfolio's currency code on first access.
        portfolio.setExchangeRates(OneToOneRelationship.aOneToOneRelationship(portfolio,
                                                                              new PortfolioExchangeRatesInitializer()));
    }

    /**
     * Sets up lazy loading of the portfolio's active dynamic custom fields.
     *
     * @param portfolio the portfolio to be associated
     */
    private void initializeDynamicCustomFields(Portfolio portfolio) {
        if (portfolio == null) {
            return;
        }

        // Only active dynamic fields are loaded; findParentDynamicPortfolioFor depends on this
        // list.
        portfolio.setDynamicCustomFields(OneToManyRelationship.aOneToManyRelationship(portfolio,
                                                                                      new PortfolioDynamicCFInitializer()));
    }


    //----------- FOLIOS FROM PORTFOLIOS ----------//

    /**
     * @param portfolio the parent portfolio
     * @return the {@code List} of non-deleted child portfolios of the given portfolio
     */
    public List<Portfolio> findByParentPortfolio(Portfolio portfolio) {
        // Joins link rows on CHILD_ID and keeps non-deleted portfolios whose link names the given
        // parent.
        Query query = Query.select(all(Portfolio.fields()))
                           .alias(PortfolioToPortfolioAO.class, "PTP")
                           .alias(PortfolioAO.class, "PO")
                           .join(PortfolioToPortfolioAO.class, "PTP.CHILD_ID = PO.ID")
                           .where("PO.DELETED_DATE IS NULL AND PTP.PARENT_ID = ?",
                                  portfolio.getId());

        return getPortfolios(query);
    }

    public List<Portfolio> findByChildPortfolio(Portfolio childPortfolio) {
        // Mirror of findByParentPortfolio: joins on PARENT_ID and filters by the given child id.
        Query query = Query.select(all(Portfolio.fields()))
                           .alias(PortfolioToPortfolioAO.class, "PTP")
                           .alias(PortfolioAO.class, "PO")
                           .join(PortfolioToPortfolioAO.class, "PTP.PARENT_ID = PO.ID")
                           .where("PO.DELETED_DATE IS NULL AND PTP.CHILD_ID = ?",
                                  childPortfolio.getId());

        return getPortfolios(query);
    }


    /**
     * An orphan portfolio never appears as a child in any portfolio-to-portfolio link. The
     * candidate rows are not filtered by deleted date. Each one gets an orphansOnly children
     * initializer, and the list is then limited to those the user can view.
     */
    public List<Portfolio> findOrphanPortfolios(FolioUser user) {
        final List<Long> associatedIds = Lists.newArrayList();

        // Only the distinct CHILD_ID column is selected, and getChild is the only value read from
        // these rows.
        Query query = Query.select("CHILD_ID").distinct();

        for (PortfolioToPortfolioAO portfolioToPortfolioAO : Arrays.asList(ao.find(PortfolioToPortfolioAO.class, query))) {
            associatedIds.add(portfolioToPortfolioAO.getChild().getId());
        }
        List<Portfolio> orphanPortfolios = getPortfolios(new Predicate<PortfolioAO>() {
            @Override
            public boolean apply(PortfolioAO portfolioAO) {
                return !associatedIds.contains(portfolioAO.getId());
            }
        });
        for (Portfolio portfolio : orphanPortfolios) {
            portfolio.setFoliosInitializer(new PortfolioChildrenInitializer(this, user, true));
        }
        return Lists.newArrayList(Collections2.filter(orphanPortfolios, IFolio.Predicates.isVisibleBy(user)));
    }

    /**
     * A folio counts as an orphan only when it has no static link, is visible to the user, and
     * matches no dynamic portfolio. The dynamic check scans every dynamic portfolio for each
     * remaining candidate.
     */
    public List<Folio> findOrphanFolios(final FolioUser user) {
        final Set<Long> associatedIds = Sets.newHashSet();

        Query query = Query.select("FOLIO_ID").distinct();

        for (FolioToPortfolioAO folioToPortfolioAO : Arrays.asList(ao.find(FolioToPortfolioAO.class, query))) {
            associatedIds.add(folioToPortfolioAO.getFolio().getId());
        }

        List<Folio> orphanFolios = Lists.newArrayList(Collections2.filter(folioDao.getUserFolios(),
                                                                          new Predicate<Folio>() {
                                                                              @Override
                                                                              public boolean apply(Folio folio) {
                                                                                  if (associatedIds.contains(folio.getId()) || !user.canView(folio)) {
                                                                                      return false;
                                                                                  }
                                                                                  // only folios with no static OR dynamic portfolio should be counted as orphan
                                                                                  return findParentDynamicPortfolioFor(folio).isEmpty();
                                                                              }
                                                                          }));

        return orphanFolios;
    }

    public Comparator<IFolio> getFolioOrdering(Portfolio portfolio) {
        // Uses folio status as the base ordering.
        return getFolioOrdering(portfolio, new FolioStatusComparator());
    }

    /**
     * A ranking id of null or -1 selects the default ranking field. Otherwise the stored field is
     * loaded and its direction is set from ascOrder. For example, with id 12 and ascOrder false,
     * field 12 is marked descending, and the base ordering is passed to the comparator with it. If
     * no field is found, only the base ordering is returned.
     */
    public Comparator<IFolio> getFolioOrdering(Portfolio portfolio, Comparator<IFolio> baseFolioOrdering) {
        FolioCustomField rankingField;
        // use default field if no ranking field is defined
        if (portfolio.getRankingFieldId() == null || portfolio.getRankingFieldId() == -1) {
            rankingField = folioDao.getDefaultRankingCustomField();
        } else {
            rankingField = folioCustomFieldDao.getFolioCustomField(portfolio.getRankingFieldId());
            if (rankingField != null) {
                rankingField.setDescendant(!portfolio.isAscOrder());
            }
        }

        return rankingField != null ? new FolioCustomFieldComparator(rankingField, baseFolioOrdering) : baseFolioOrdering;
    }

    public Set<Portfolio> findAllConnectedPortfolios(FolioUser user, Long portfolioId) {
        // Loads the portfolio by id and walks its connections from there.
        Portfolio portfolio = load(portfolioId);
        return findAllConnectedPortfolios(user, portfolio);
    }

    public Set<Portfolio> findAllConnectedPortfolios(FolioUser user, Portfolio portfolio) {
        // Starts the walk with an empty visited set; the result includes the starting portfolio.
        return findAllConnectedPortfolios(user, portfolio, new HashSet());
    }

    /**
     * Depth-first walk over both child and parent links. All calls share one visited set, so a
     * portfolio reached again returns at once, and cycles end. The visited check relies on
     * Portfolio's equals and hashCode.
     */
    private Set<Portfolio> findAllConnectedPortfolios(FolioUser user, Portfolio portfolio, Set<Portfolio> visitedPortfolios) {
        if (visitedPortfolios.contains(portfolio)) {
            return visitedPortfolios;
        }
        visitedPortfolios.add(portfolio);

        // get children
        for (Portfolio childPortfolio : findByParentPortfolio(portfolio)) {
            visitedPortfolios.addAll(findAllConnectedPortfolios(user, childPortfolio, visitedPortfolios));
        }

        // get parents
        for (Portfolio parentPortfolio : findByChildPortfolio(portfolio)) {
            visitedPortfolios.addAll(findAllConnectedPortfolios(user, parentPortfolio, visitedPortfolios));
        }

        return visitedPortfolios;
    }

    public void associateDynamicCustomFields(FolioUser user, Portfolio portfolio, List<CustomFieldEntry> customFields) {
        // Hands storage of the dynamic-field rules to portfolioDynamicCFDao, keyed by portfolio
        // id.
        portfolioDynamicCFDao.associateDynamicCustomFields(user, portfolio.getId(), customFields);
    }

    // ---------------- Inner classes ----------------
    public static class PortfolioChildrenInitializer implements Portfolio.Initializer {
        private PortfolioDao portfolioDao;
        private FolioUser user;
        private boolean orphansOnly;

        public PortfolioChildrenInitializer(PortfolioDao portfolioDao, FolioUser user, boolean orphansOnly) {
            this.portfolioDao = portfolioDao;
            this.user = user;
            this.orphansOnly = orphansOnly;
        }

        @Override
        public void initialize(Portfolio portfolio) {
            portfolioDao.initializeFolios(user, portfolio, orphansOnly);
        }
    }

    /**
     * This class and the two below are inner classes, so they reach the enclosing DAO's injected
     * DAOs for their lookups.
     */
    public class PortfolioToAdminRelationshipInitializer implements OneToManyRelationship.RelationshipInitializer<Portfolio, PortfolioAdmin> {
        @Override
        public List<PortfolioAdmin> initialize(Portfolio owner) {
            return portfolioAdminDao.getAdmins(owner.getId());
        }
    }

    public class PortfolioExchangeRatesInitializer implements OneToOneRelationship.RelationshipInitializer<Portfolio, ExchangeRates> {
        @Override
        public ExchangeRates initialize(Portfolio owner) {
            return exchangeRateDao.getExchangeRates(owner.getCurrencyCode());
        }
    }

    public class PortfolioDynamicCFInitializer implements OneToManyRelationship.RelationshipInitializer<Portfolio, PortfolioDynamicCF> {
        @Override
        public List<PortfolioDynamicCF> initialize(Portfolio owner) {
            // Returns only the portfolio's active dynamic fields, the rules that
            // findParentDynamicPortfolioFor checks.
            return portfolioDynamicCFDao.findActiveDynamicCustomFields(owner.getId());
        }
    }
}
