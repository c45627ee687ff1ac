/*
 * Stores and loads folio entities through ActiveObjects and turns each FolioAO row into a Folio
 * model. Each model gets relationship objects for working days, non-working days, admins, groups,
 * formats, statuses, overtime rules, custom fields, exchange rates and external teams. Most
 * queries leave out the default-configuration folio, which is held in a value cache that is built
 * after construction and cleared whenever the notifier reports a folio reset. Deleting a folio
 * removes its dependent rows through the other DAOs and the link tables before the folio row
 * itself. Updates map the edited model onto the loaded entity, save it, and audit it against the
 * prior state.
 */
package com.pridedor.folio.model;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.core.holiday.api.HolidayManager;
import com.pridedor.core.holiday.api.HolidayScheme;
import com.pridedor.core.holiday.api.SchemeHolidays;
import com.pridedor.core.workload.api.WorkloadScheme;
import com.pridedor.folio.model.audit.AuditedActiveObjectsDao;
import com.pridedor.folio.model.comment.CommentDao;
import com.pridedor.folio.model.comparator.FolioNameComparator;
import com.pridedor.folio.model.customfield.CustomField;
import com.pridedor.folio.model.customfield.CustomFieldDao;
import com.pridedor.folio.model.exceptions.EntityNotFoundException;
import com.pridedor.folio.model.exchangerate.ExchangeRateDao;
import com.pridedor.folio.model.exchangerate.ExchangeRates;
import com.pridedor.folio.model.expense.BaselineDao;
import com.pridedor.folio.model.expense.Expenditure;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.ExpenseAO;
import com.pridedor.folio.model.expense.ExpenseDao;
import com.pridedor.folio.model.expense.OTRule;
import com.pridedor.folio.model.expense.OTRuleDao;
import com.pridedor.folio.model.expense.OTRuleToFolioAO;
import com.pridedor.folio.model.expense.PositionAO;
import com.pridedor.folio.model.expense.PositionDao;
import com.pridedor.folio.model.foliocustomfield.FolioCustomField;
import com.pridedor.folio.model.foliocustomfield.FolioCustomFieldDao;
import com.pridedor.folio.model.foliocustomfield.FolioCustomFieldValue;
import com.pridedor.folio.model.mappers.FolioMapper;
import com.pridedor.folio.model.mappers.OTRuleMapper;
import com.pridedor.folio.model.permission.FolioAdmin;
import com.pridedor.folio.model.permission.FolioAdminDao;
import com.pridedor.folio.model.permission.PermissionGroup;
import com.pridedor.folio.model.permission.PermissionGroupDao;
import com.pridedor.folio.model.portfolio.FolioToPortfolioAO;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.portfolio.PortfolioDynamicCF;
import com.pridedor.folio.model.portfolio.PortfolioDynamicQueryBuilder;
import com.pridedor.folio.model.team.ExternalTeam;
import com.pridedor.folio.model.team.ExternalTeamDao;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.EffortService;
import com.pridedor.folio.service.folio.FolioNotifier;
import com.pridedor.folio.service.folio.FolioObserver;
import com.pridedor.folio.service.schedule.ScheduleSchemeProvider;
import com.pridedor.folio.util.FolioCommand;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.web.rest.folio.overview.LinkContextEntry;
import com.pridedor.platform.api.cache.ObjectCache;
import com.pridedor.platform.api.cache.ObjectCacheFactory;
import com.pridedor.platform.api.cache.ValueCache;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.PostConstruct;

import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

import org.apache.commons.lang.Validate;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import static com.google.common.collect.Iterables.transform;
import static com.google.common.collect.Lists.newArrayList;
import static com.google.common.collect.Sets.newHashSet;
import static com.pridedor.folio.util.db.AoUtils.deleteEntitiesSafely;
import static com.pridedor.folio.util.fugue.Option.option;
import static net.java.ao.Query.select;
import static org.apache.commons.lang.StringUtils.join;

@Service
public class FolioDao extends AuditedActiveObjectsDao<FolioAO, Folio> implements FolioObserver {

    @Autowired
    private ExpenseDao expenseDao;

    @Autowired
    private PositionDao positionDao;

    @Autowired
    private WorkingDayDao workingDayDao;

    @Autowired
    private NwdDao nwdDao;

    @Autowired
    private StatusDao statusDao;

    @Autowired
    private CustomFieldDao customFieldDao;

    @Autowired
    private CommentDao commentDao;

    @Autowired
    private OTRuleDao otRuleDao;

    @Autowired
    private FolioAdminDao folioAdminDao;

    @Autowired
    private PermissionGroupDao permissionGroupDao;

    @Autowired
    private FolioFormatDao folioFormatDao;

    @Autowired
    private BaselineDao baselineDao;

    @Autowired
    private FolioMapper folioMapper;

    @Autowired
    private OTRuleMapper otRuleMapper;

    @Autowired
    private FolioCustomFieldDao folioCustomFieldDao;

    @Autowired
    private ExchangeRateDao exchangeRateDao;

    @Autowired
    private HolidayManager holidayManager;

    @Autowired
    private ObjectCacheFactory cacheFactory;

    @Autowired
    private ScheduleSchemeProvider scheduleSchemeProvider;

    @Autowired
    private FolioNotifier folioNotifier;

    /**
     * Holds the default-configuration folio wrapped in Maybe, so the case where no default exists
     * is cached as a value too; loadDefaultFolio turns that case back into null through getOrNull.
     * The field stays null until initialize runs, so loadDefaultFolio and
     * getDefaultRankingCustomField must not be called before post-construction.
     */
    private ValueCache<Maybe<Folio>> defaultFolio;

    @Autowired
    private ExternalTeamDao externalTeamDao;

    @PostConstruct
    public void initialize() {
        // The cache is created before this DAO registers as an observer, so a folioReset callback
        // can never reach resetCachedDefaultFolio while defaultFolio is still unset.
        defaultFolio = cacheFactory.getCachedReference(getClass(), "tempo.folio.default.folio.cache", new DefaultFolioLoader());

        folioNotifier.registerAsObserver(this);
    }

    @Override
    public void folioReset(FolioUser user, Folio folio) {
        // Any reset, whatever the user or folio, drops the cached default, so the next
        // loadDefaultFolio queries the database again through DefaultFolioLoader.
        resetCachedDefaultFolio();
    }

    /**
     * Called by the cache when it holds no value; wraps the result of getDefaultFolio, which is
     * null when no row has DEFAULT_CONFIG set to true.
     */
    class DefaultFolioLoader implements ObjectCache.ValueLoader<Maybe<Folio>> {
        @Override
        public Maybe<Folio> get() {
            return option(getDefaultFolio());
        }
    }

    /**
     * Returns null both when no row has this id and when the row is the default configuration, so
     * the default folio can only be obtained through loadDefaultFolio.
     */
    public Folio load(Long id) {
        FolioAO folioAO = loadAO(id);
        if (folioAO != null && !folioAO.isDefaultConfig()) {
            return toFolio(folioAO);
        }
        return null;
    }

    public Folio loadDefaultFolio() {
        return defaultFolio.get().getOrNull();
    }

    public void resetCachedDefaultFolio() {
        defaultFolio.reset();
    }

    public Folio findFirst(Predicate<Folio> predicate) {
        // Searches getAllUserFolios, which still includes soft-deleted folios, and returns null
        // when nothing matches.
        return Iterables.find(getAllUserFolios(), predicate, null);
    }

    List<Folio> findByName(String folioName) {
        // Leaves out deleted and default folios; the query does not limit the result, so folios
        // sharing a name all come back.
        return getFolios(select().where("DELETED_DATE IS NULL AND NAME = ? AND (DEFAULT_CONFIG IS NULL OR DEFAULT_CONFIG = ?)", folioName, false));
    }

    public Set<Folio> findBy(Predicate predicate) {
        // TreeSet uses the comparator for equality, so two folios that FolioNameComparator ranks
        // as equal keep only the first one met; the result is ordered by that comparator, not by
        // id.
        Set<Folio> folios = new TreeSet<Folio>(new FolioNameComparator());
        for (Folio folio : getUserFolios()) {
            if (predicate.apply(folio)) {
                folios.add(folio);
            }
        }
        return folios;
    }

    public Folio update(FolioUser user, Folio folio) {
        // Fails fast on a null model, and on an id with no matching row.
        Validate.notNull(folio, "Folio object must not be null when updating");

        FolioAO folioAO = loadAO(folio.getId());
        if (folioAO == null) {
            throw new EntityNotFoundException(FolioAO.class, folio.getId());
        }
        // The prior state must be captured before folioMapper.update changes the entity. load
        // returns null for the default row, so that row is converted directly instead.
        Folio originalFolio = folioAO.isDefaultConfig() ? toFolio(folioAO) : load(folioAO.getId());
        folioMapper.update(folio, folioAO);
        folioAO.save();
        // The audit compares the state captured before the change with the incoming model; the
        // same model object is returned, not a reloaded copy.
        auditChange(user, originalFolio, folio);
        return folio;
    }

    @Override
    public void delete(Long folioId) {
        // Child collections go first through their own DAOs, then comments, custom field values
        // before their field definitions, baselines, external teams and the portfolio and
        // overtime-rule link rows. The folio row itself is removed last through super.delete.
        FolioAO folioToDelete = ao.get(FolioAO.class, folioId);
        workingDayDao.delete(folioToDelete.getWorkingDays());
        nwdDao.delete(folioToDelete.getNwds());
        statusDao.delete(folioToDelete.getStatuses());
        expenseDao.delete(folioToDelete.getExpenses());
        positionDao.delete(folioToDelete.getPositions());
        folioAdminDao.delete(folioToDelete.getAdmins());
        permissionGroupDao.delete(folioToDelete.getGroups());
        customFieldDao.delete(folioToDelete.getCustomFields());
        commentDao.deleteComments(folioToDelete.getId(), LinkContextEntry.FolioType.FOLIO);
        folioFormatDao.delete(folioToDelete.getFormats());
        folioCustomFieldDao.deleteFolioCustomFieldValues(folioId);
        folioCustomFieldDao.deleteFolioCustomFieldsFor(folioId);
        baselineDao.deleteBaselinesOfFolio(folioToDelete.getId());
        externalTeamDao.deleteExternalTeamsOfFolio(folioToDelete.getId());
        deleteFolioToPortfolios(folioId);
        deleteOTRuleToFolios(folioId);
        super.delete(folioToDelete.getId());
    }

    public Folio persist(FolioUser user, Map<String, Object> fields) {
        // create builds and saves the row from the field map on behalf of the user; the row is
        // then converted with every relationship attached.
        FolioAO folioAO = create(user, fields);
        return toFolio(folioAO);
    }

    public void initializeNonWorkingDays(Folio folio) {
        // A default-configuration folio has no period of its own here, so it gets a fixed window;
        // every other folio uses its own period to limit which scheme holidays are merged in.
        if (folio.isDefaultConfig()) {
            initializeNonWorkingDaysForDefaultFolio(folio);
        } else {
            initializeNonWorkingDays(folio, folio.getPeriod());
        }
    }

    private void initializeNonWorkingDaysForDefaultFolio(Folio defaultFolio) {
        // The window runs from ten years before today to ten years after, which is twenty years
        // centred on the current date.
        initializeNonWorkingDays(defaultFolio, new Period(TimeUtils.today().minusYears(10), TimeUtils.today().plusYears(10)));
    }

    private void initializeNonWorkingDays(Folio folio, Period period) {
        if (folio == null) {
            return;
        }
        // The period only controls which holiday-scheme dates are added; stored non-working days
        // are loaded whatever their date.
        folio.setNonWorkingDays(OneToManyRelationship.aOneToManyRelationship(folio, new FolioNonWorkingDaysInitializer(period)));
    }

    /**
     * Load the working days of this folio into the corresponding {@link com.pridedor.folio.model.Folio} object
     */
    public void initializeWorkingDays(Folio folio) {
        if (folio == null) {
            return;
        }
        folio.setWorkingDays(OneToManyRelationship.aOneToManyRelationship(folio, new FolioWorkingDaysInitializer()));
    }

    public void initializeExternalTeam(Folio folio) {
        if (folio == null) {
            return;
        }
        folio.setExternalTeams(OneToManyRelationship.aOneToManyRelationship(folio, new FolioExternalTeamsInitializer<Folio>()));
    }

    /**
     * Accepts any IFolio, but only Folio and Portfolio are handled; any other implementation is
     * left unchanged. The rates are looked up by the owner's currency code, not by its id.
     */
    @SuppressWarnings("unchecked")
    public void initializeExchangeRates(IFolio folio) {
        if (folio == null) {
            return;
        }
        if (folio instanceof Folio) {
            ((Folio)folio).setExchangeRates(OneToOneRelationship.aOneToOneRelationship((Folio)folio, new FolioExchangeRatesInitializer<Folio>()));
        } else if (folio instanceof Portfolio) {
            ((Portfolio)folio).setExchangeRates(OneToOneRelationship.aOneToOneRelationship((Portfolio)folio, new FolioExchangeRatesInitializer<Portfolio>()));
        }
    }

    public void initializeStatuses(Folio folio) {
        if (folio == null) {
            return;
        }
        folio.setStatuses(OneToManyRelationship.aOneToManyRelationship(folio, new FolioStatusesInitializer()));
    }

    public void initializeCustomFields(Folio folio) {
        if (folio == null) {
            return;
        }
        folio.setCustomFields(OneToManyRelationship.aOneToManyRelationship(folio, new FolioExpenditureCustomFieldsInitializer()));
    }

    public void initializeAdmins(Folio folio) {
        if (folio == null) {
            return;
        }
        folio.setAdmins(OneToManyRelationship.aOneToManyRelationship(folio, new FolioAdminsInitializer()));
        // Admins and permission groups are always attached together, so callers that need either
        // call this one method.
        folio.setGroups(OneToManyRelationship.aOneToManyRelationship(folio, new FolioPermissionGroupInitializer()));
    }

    public void initializeFormats(Folio folio) {
        if (folio == null) {
            return;
        }
        folio.setFormats(OneToManyRelationship.aOneToManyRelationship(folio, new FolioFormatsInitializer()));
    }

    public void initializeOTRules(Folio folio) {
        if (folio == null) {
            return;
        }
        folio.setOvertimeRules(OneToManyRelationship.aOneToManyRelationship(folio, new FolioOvertimeRulesInitializer()));
    }

    public void initializeFolioCustomFields(Folio folio) {
        if (folio == null) {
            return;
        }
        folio.setFolioCustomFields(OneToManyRelationship.aOneToManyRelationship(folio, new FolioCustomFieldsInitializer()));
    }

    public void initializeFolioCustomFieldsValues(Folio folio) {
        if (folio == null) {
            return;
        }
        folio.setFolioCustomFieldValues(OneToManyRelationship.aOneToManyRelationship(folio, new FolioCustomFieldValuesInitializer()));
    }

    public Folio findByExpenseId(Long expenseId) {
        // Joins folio to expense through EX.FOLIO_ID and filters on the expense id. Deleted and
        // default folios are not excluded here.
        Query query = Query.select().join(ExpenseAO.class, "EX.FOLIO_ID = FO.ID").
                alias(FolioAO.class, "FO").alias(ExpenseAO.class, "EX").where("EX.ID = ?", expenseId);
        FolioAO[] folioAOs = ao.find(FolioAO.class, query);
        // Returns the first matching row, or null when the expense has no folio.
        if (folioAOs != null && folioAOs.length != 0) {
            return toFolio(folioAOs[0]);
        }
        return null;
    }

    public Folio findByPositionId(Long positionId) {
        Query query = Query.select().join(PositionAO.class, "PO.FOLIO_ID = FO.ID").
                alias(FolioAO.class, "FO").alias(PositionAO.class, "PO").where("PO.ID = ?", positionId);
        FolioAO[] folioAOs = ao.find(FolioAO.class, query);
        if (folioAOs != null && folioAOs.length != 0) {
            return toFolio(folioAOs[0]);
        }
        return null;
    }

    public Folio findByAttachmentId(Long attachmentId) {
        // Expenses are searched first; positions are consulted only when no expense owns the
        // attachment.
        Expenditure expenditure = expenseDao.findByAttachmentId(attachmentId);
        if (expenditure != null) {
            return findByExpenseId(expenditure.getId());
        }

        expenditure = positionDao.findByAttachmentId(attachmentId);

        return findByPositionId(expenditure.getId());
    }

    public Folio findByExpenditure(Class<? extends Expenditure> expenditureType, Long expenditureId) {
        // Any expenditure type other than Expense is treated as a position.
        return expenditureType == Expense.class ? findByExpenseId(expenditureId): findByPositionId(expenditureId);
    }

    public List<Folio> findByPortfolio(Portfolio portfolio) {
        // A dynamic portfolio has no link rows; its folios are chosen by its custom-field criteria
        // instead.
        if (portfolio.isDynamic()) {
            return getFoliosForDynamicPortfolio(portfolio);
        }

        // A static portfolio finds its folios through the FolioToPortfolioAO link table, leaving
        // out soft-deleted folios.
        Query query = Query.select(all(Folio.fields())).
                alias(FolioToPortfolioAO.class, "FTP").
                alias(FolioAO.class, "FO").
                join(FolioToPortfolioAO.class, "FTP.FOLIO_ID = FO.ID").
                where("FO.DELETED_DATE IS NULL AND FTP.PORTFOLIO_ID = ?", portfolio.getId());
        return getFolios(query);
    }

    public void doWithAllFolios(FolioCommand folioCommand) {
        // Covers every folio row, including soft-deleted folios and the default configuration.
        List<Folio> folios = getAllFolios();
        for (Folio folio : folios) {
            folioCommand.executeOn(folio);
        }
    }

    public FolioCustomField getDefaultRankingCustomField() {
        Folio defaultFolio = loadDefaultFolio();
        // Returns the first field flagged as ranking in the default folio's list, or null when
        // none is flagged.
        for (FolioCustomField customField : defaultFolio.getFolioCustomFields()) {
            if (customField.isRanking()) {
                return customField;
            }
        }
        return null;
    }

    public List<Folio> getAllUserFolios() {
        // Includes soft-deleted folios; a NULL DEFAULT_CONFIG counts as a user folio just like
        // false.
        return getFolios(select(all(Folio.fields())).where("DEFAULT_CONFIG IS NULL OR DEFAULT_CONFIG = ?", false));
    }

    public List<Folio> getUserFolios() {
        // Same as getAllUserFolios but also excludes rows with a deleted date.
        return getFolios(select(all(Folio.fields())).where("DELETED_DATE IS NULL AND (DEFAULT_CONFIG IS NULL OR DEFAULT_CONFIG = ?)", false));
    }

    public Set<String> getAllOwners() {
        final Set<String> owners = newHashSet();
        // Only the ID and OWNER_USER_NAME columns are selected, so nothing but the owner name is
        // read from each streamed entity. The hash set collapses owners of several folios into one
        // entry.
        ao.stream(FolioAO.class,select(join(newArrayList("ID", "OWNER_USER_NAME"), ",")).
                where("DELETED_DATE IS NULL AND (DEFAULT_CONFIG IS NULL OR DEFAULT_CONFIG = ?)", false),
                new EntityStreamCallback<FolioAO, Long>() {
                    @Override
                    public void onRowRead(FolioAO folio) {
                        owners.add(folio.getOwnerUserName());
                    }
                }
        );
        return owners;
    }

    private List<Folio> getFolios(Query query) {
        final List<FolioAO> folioAOs = newArrayList();
        // Rows are streamed into a list before conversion, so the relationship setup in toFolio
        // happens after the stream finishes.
        ao.stream(FolioAO.class, query, new EntityStreamCallback<FolioAO, Long>() {
            @Override
            public void onRowRead(FolioAO folio) {
                folioAOs.add(folio);
            }
        });
        // Iterables.transform returns a lazy view; copying it into a new list runs toFolio once
        // per row here, instead of on every later iteration.
        return newArrayList(transform(folioAOs, toFolios()));
    }

    private List<Folio> getAllFolios() {
        final List<FolioAO> folioAOs = newArrayList();
        // Streams every row with no filter, default and deleted ones included.
        ao.stream(FolioAO.class, new EntityStreamCallback<FolioAO, Long>() {
            @Override
            public void onRowRead(FolioAO folio) {
                folioAOs.add(folio);
            }
        });
        return newArrayList(transform(folioAOs, toFolios()));
    }

    public List<Folio> getDeletedFolios() {
        List<Folio> folios = newArrayList();
        // Loads every row and filters in memory; the default configuration is skipped and only
        // rows with a deleted date are kept.
        for (FolioAO folioAO : ao.find(FolioAO.class)) {
            if (!folioAO.isDefaultConfig() && folioAO.getDeletedDate() != null) {
                folios.add(toFolio(folioAO));
            }
        }
        return folios;
    }

    public FolioToPortfolioAO[] getFolioToPortfolioAOs(Long folioId) {
        Query query = select().alias(FolioToPortfolioAO.class, "FTC").
                where("FTC.FOLIO_ID = ?", folioId);
        return ao.find(FolioToPortfolioAO.class, query);
    }

    public void associateOTRule(Folio folio, OTRule otRule) {
        // Always creates a new link row without looking for an existing one, so associating the
        // same rule twice yields two link rows and the rule is listed twice by
        // FolioOvertimeRulesInitializer.
        OTRuleToFolioAO otRuleToFolioAO = ao.create(OTRuleToFolioAO.class);
        otRuleToFolioAO.setFolio(loadAO(folio.getId()));
        otRuleToFolioAO.setOTRule(otRuleDao.loadAO(otRule.getId()));
        otRuleToFolioAO.save();

    }

    private List<Folio> getFoliosForDynamicPortfolio(Portfolio portfolio) {
        List<PortfolioDynamicCF> dynamicCustomFields = portfolio.getDynamicCustomFields();
        // With no dynamic criteria the method returns an empty list rather than building a query.
        if (dynamicCustomFields.isEmpty()) {
            return newArrayList();
        }
        return getFolios(new PortfolioDynamicQueryBuilder(dynamicCustomFields).build());
    }

    private void deleteFolioToPortfolios(Long folioId) {
        FolioToPortfolioAO[] folioToPortfolioAOs = getFolioToPortfolioAOs(folioId);
        // Guards against a null find result before the link rows are removed.
        if (folioToPortfolioAOs != null) {
            deleteEntitiesSafely(ao, folioToPortfolioAOs);
        }
    }

    private void deleteOTRuleToFolios(Long folioId) {
        OTRuleToFolioAO[] otRuleToFolioAOs = getOTRuleAOs(folioId);
        // Same null guard as deleteFolioToPortfolios, applied to the overtime-rule link rows.
        if (otRuleToFolioAOs != null) {
            deleteEntitiesSafely(ao, otRuleToFolioAOs);
        }
    }

    private OTRuleToFolioAO[] getOTRuleAOs(Long folioId) {
        Query query = select().alias(OTRuleToFolioAO.class, "OTC").
                where("OTC.FOLIO_ID = ?", folioId);
        return ao.find(OTRuleToFolioAO.class, query);
    }

    private Folio toFolio(FolioAO ao) {
        // Every folio returned by this DAO passes through here, so each one carries the full set
        // of relationships from initializeDependencies.
        Folio folio = folioMapper.toModel(ao);
        initializeDependencies(folio);
        return folio;
    }

    public void initializeDependencies(Folio folio) {
        initializeWorkingDays(folio);
        initializeNonWorkingDays(folio);
        initializeAdmins(folio);
        initializeFormats(folio);
        initializeStatuses(folio);
        initializeOTRules(folio);
        initializeCustomFields(folio);
        initializeFolioCustomFields(folio);
        initializeFolioCustomFieldsValues(folio);
        initializeExchangeRates(folio);
        initializeExternalTeam(folio);
    }

    /**
     * Wraps toFolio for use with Iterables.transform in getFolios and getAllFolios.
     */
    private Function<FolioAO, Folio> toFolios() {
        return new Function<FolioAO, Folio>() {
            @Override
            public Folio apply(FolioAO folioAO) {
                return toFolio(folioAO);
            }
        };
    }

    private Folio getDefaultFolio() {
        // Picks the first row with DEFAULT_CONFIG true; null when there is none. That null becomes
        // the cached empty value in DefaultFolioLoader.
        FolioAO[] folioAOs = ao.find(FolioAO.class, select().where("DEFAULT_CONFIG = ?", true));
        return folioAOs.length > 0 ? toFolio(folioAOs[0]) : null;
    }

    /**
     * When the folio names a workload scheme, that scheme's days replace the stored working-day
     * rows. An id that resolves to no scheme yields null, not the stored rows.
     */
    public class FolioWorkingDaysInitializer implements OneToManyRelationship.RelationshipInitializer<Folio, WorkingDay> {
        @Override
        public List<WorkingDay> initialize(Folio owner) {
            if (owner.getWorkloadSchemeId() != null) {
                WorkloadScheme workloadScheme = scheduleSchemeProvider.getWorkloadScheme(owner.getWorkloadSchemeId());
                return workloadScheme == null ? null : toWorkingDays(workloadScheme);
            }
            return workingDayDao.getWorkingDays(owner.getId());
        }

        private List<WorkingDay> toWorkingDays(WorkloadScheme workloadScheme) {
            // The scheme's day map values are copied into a list, and the lazy Lists.transform
            // view is copied again so the conversion runs only once.
            return newArrayList(Lists.transform(newArrayList(workloadScheme.getDays().values()), new Function<WorkloadScheme.WorkloadSchemeDay, WorkingDay>() {
                @Override
                public WorkingDay apply(WorkloadScheme.WorkloadSchemeDay dayOfWeek) {
                    // doubleValue forces floating-point division, so a day needing 27000 seconds
                    // becomes 7.5 hours if SECONDS_PER_HOUR is 3600, where integer division would
                    // give 7.
                    return WorkingDay.createWorkingDay(dayOfWeek.getDay(),
                            dayOfWeek.getRequiredSeconds() / EffortService.SECONDS_PER_HOUR.doubleValue());
                }
            }));
        }
    }

    /**
     * Starts from the stored non-working days and lays holiday-scheme dates over them. The period
     * given to the constructor limits which scheme holidays are fetched.
     */
    public class FolioNonWorkingDaysInitializer implements OneToManyRelationship.RelationshipInitializer<Folio, Nwd> {
        private Period period;

        public FolioNonWorkingDaysInitializer(Period period) {
            this.period = period;
        }

        @Override
        public List<Nwd> initialize(Folio owner) {
            List<Nwd> nonWorkingDays = nwdDao.getNonWorkingDays(owner.getId());
            // With no holiday scheme id, or an id that resolves to no scheme, only the stored rows
            // are returned.
            if (owner.getHolidaySchemeId() == null) {
                return nonWorkingDays;
            }
            HolidayScheme holidayScheme = scheduleSchemeProvider.getHolidayScheme(owner.getHolidaySchemeId());
            if (holidayScheme == null) {
                return nonWorkingDays;
            }
            SchemeHolidays schemeHolidays = holidayManager.getAllHolidaysInPeriodForHolidayScheme(holidayScheme.getId(), period.dateRange());
            // Each holiday becomes a non-working day tagged with the scheme id and replaces any
            // stored entries on the same date. For example, a stored Dec 25 row is dropped and the
            // scheme's Dec 25 takes its place, leaving one entry for that date.
            for (Date date : schemeHolidays.getHolidayMap().keySet()) {
                Nwd holiday = Nwd.asNonWorkingDay(date);
                holiday.setHolidaySchemeId(schemeHolidays.getSchemeId());
                replaceNonWorkingDay(nonWorkingDays, holiday);
            }
            return nonWorkingDays;
        }

        private void replaceNonWorkingDay(List<Nwd> nonWorkingDays, Nwd nonWorkingDayToAdd) {
            // Removes every entry on that date, not just the first, then appends the new one, so
            // each holiday date appears once in the result.
            removeNonWorkingDay(nonWorkingDays, nonWorkingDayToAdd.getDate());
            nonWorkingDays.add(nonWorkingDayToAdd);
        }

        private void removeNonWorkingDay(List<Nwd> nonWorkingDays, LocalDate date) {
            // The iterator's own remove is used because removing through the list while looping
            // over it would throw ConcurrentModificationException.
            for (Iterator<Nwd> iterator = nonWorkingDays.iterator(); iterator.hasNext();) {
                Nwd nonWorkingDay = iterator.next();
                if (nonWorkingDay.getDate().equals(date)) {
                    iterator.remove();
                }
            }
        }
    }

    public class FolioAdminsInitializer implements OneToManyRelationship.RelationshipInitializer<Folio, FolioAdmin> {
        @Override
        public List<FolioAdmin> initialize(Folio owner) {
            // Admins come only from the stored admin rows of this folio id.
            return folioAdminDao.getAdmins(owner.getId());
        }
    }

    public class FolioPermissionGroupInitializer implements OneToManyRelationship.RelationshipInitializer<Folio, PermissionGroup> {
        @Override
        public List<PermissionGroup> initialize(Folio owner) {
            // Groups come only from the stored permission-group rows of this folio id.
            return permissionGroupDao.getGroups(owner.getId());
        }
    }

    public class FolioFormatsInitializer implements OneToManyRelationship.RelationshipInitializer<Folio, FolioFormat> {
        @Override
        public List<FolioFormat> initialize(Folio owner) {
            // Formats come only from the stored format rows of this folio id.
            return folioFormatDao.getFormats(owner.getId());
        }

    }

    public class FolioStatusesInitializer implements OneToManyRelationship.RelationshipInitializer<Folio, Status> {
        @Override
        public List<Status> initialize(Folio owner) {
            // Statuses come only from the stored status rows of this folio id.
            return statusDao.getStatuses(owner.getId());
        }
    }

    public class FolioExpenditureCustomFieldsInitializer implements OneToManyRelationship.RelationshipInitializer<Folio, CustomField> {
        @Override
        public List<CustomField> initialize(Folio owner) {
            // These are expenditure custom fields keyed by folio id, separate from the folio-level
            // custom fields loaded below.
            return customFieldDao.getCustomFields(owner.getId());
        }
    }

    public class FolioCustomFieldsInitializer implements OneToManyRelationship.RelationshipInitializer<Folio, FolioCustomField> {
        @Override
        public List<FolioCustomField> initialize(Folio owner) {
            // Loads the folio-level custom field definitions of this folio id.
            return folioCustomFieldDao.getFolioCustomFieldsFor(owner.getId());
        }
    }

    public class FolioCustomFieldValuesInitializer implements OneToManyRelationship.RelationshipInitializer<Folio, FolioCustomFieldValue> {
        @Override
        public List<FolioCustomFieldValue> initialize(Folio owner) {
            // Unlike the other initializers, this passes the whole folio rather than its id to the
            // DAO.
            return folioCustomFieldDao.getFolioCustomFieldValues(owner);
        }
    }

    /**
     * Generic over IFolio so it can serve any owner with an id, though this DAO only applies it to
     * Folio.
     */
    public class FolioExternalTeamsInitializer<T extends IFolio> implements OneToManyRelationship.RelationshipInitializer<T, ExternalTeam> {
        @Override
        public List<ExternalTeam> initialize(T owner) {
            return externalTeamDao.getExternalTeams(owner.getId());
        }
    }

    /**
     * Generic over IFolio so initializeExchangeRates can use it for both Folio and Portfolio
     * owners.
     */
    public class FolioExchangeRatesInitializer<T extends IFolio> implements OneToOneRelationship.RelationshipInitializer<T, ExchangeRates> {
        @Override
        public ExchangeRates initialize(T owner) {
            return exchangeRateDao.getExchangeRates(owner.getCurrencyCode());
        }
    }

    public class FolioOvertimeRulesInitializer implements OneToManyRelationship.RelationshipInitializer<Folio, OTRule> {
        @Override
        public List<OTRule> initialize(Folio owner) {
            List<OTRule> rules = newArrayList();
            // Rules are reached through the OTRuleToFolioAO link rows of this folio and mapped one
            // by one, keeping the order the query returns them; a rule linked twice appears twice.
            for (OTRuleToFolioAO folioRule : getOTRuleAOs(owner.getId())) {
                rules.add(otRuleMapper.toModel(folioRule.getOTRule()));
            }
            return rules;
        }
    }
}
