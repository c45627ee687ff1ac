/*
 * A portfolio is a composite node whose children are leaf folios and nested portfolios, and most
 * of its scheduling values are derived from those children rather than stored. The derived values
 * include period, status, tolerance, reserve, contingency, closed and last-active dates, and the
 * working schedule. Child lists load lazily: getFolios and getRestrictedFolios pass this instance
 * to the Initializer while folios is still null. The default initializer does nothing, so an
 * unloaded portfolio reads as empty. expand, getChildrenPortfolios and getPathTo recurse through
 * nested portfolios, while admins, dynamic custom fields and exchange rates come from relationship
 * objects.
 */
package com.pridedor.folio.model.portfolio;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.pridedor.folio.model.AbstractModel;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.Label;
import com.pridedor.folio.model.OneToManyRelationship;
import com.pridedor.folio.model.OneToOneRelationship;
import com.pridedor.folio.model.PreloadedEntityRelationship;
import com.pridedor.folio.model.PreloadedOneToManyRelationship;
import com.pridedor.folio.model.audit.Audited;
import com.pridedor.folio.model.audit.ReplicableModel;
import com.pridedor.folio.model.comparator.FolioNameComparator;
import com.pridedor.folio.model.exchangerate.ExchangeRates;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.permission.PortfolioAdmin;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.time.WorkingSchedule;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.platform.annotation.EventType;
import com.pridedor.platform.annotation.PublicApi;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;

@PublicApi(
        basePackageName = "com.pridedor.budget",
        event = { EventType.CREATED, EventType.UPDATED, EventType.DELETED })
@Label("kt.folio.portfolio")
public class Portfolio extends ReplicableModel<Portfolio> implements IFolio {

    private static final long serialVersionUID = -3968342273858032685L;

    @Audited
    @Label("kt.folio.name.label")
    private String name;
    // Also returned by getOwnerUserKey, so the reporter is treated as the owner.
    @Audited
    @Label("kt.folio.owner")
    private String reporter;
    @Audited
    @Label("kt.folio.description")
    private String description;
    @Audited
    @Label("kt.folio.currency")
    private String currencyCode;
    @Audited
    @Label("kt.folio.private")
    private boolean isPrivate;
    private String color;

    // isRankingDefined treats null and any negative value as no ranking.
    private Long rankingFieldId;
    // Boxed, so it can be null here, while PortfolioAO stores it as a primitive boolean.
    private Boolean ascOrder;

    public static String[] fields() {
        // The base model's columns come first, followed by this entity's column names from
        // PortfolioAO.
        return (String[]) ArrayUtils.addAll(AbstractModel.fields(), new String[] { PortfolioAO.NAME, PortfolioAO.REPORTER, PortfolioAO.DESCRIPTION, PortfolioAO.COLOR, PortfolioAO.CURRENCY_CODE, PortfolioAO.RANKING_FIELD_ID, PortfolioAO.ASC_ORDER, PortfolioAO.PRIVATE });
    }

    // A non-empty list makes isDynamic true and isCustom false.
    private OneToManyRelationship<Portfolio, PortfolioDynamicCF> dynamicCustomFields = OneToManyRelationship.anUninitializedOneToManyRelationship(this);

    // Cache filled on the first getWorkingSchedule call and returned unchanged afterwards.
    private WorkingSchedule workingSchedule;

    private OneToManyRelationship<Portfolio, PortfolioAdmin> admins = OneToManyRelationship.anUninitializedOneToManyRelationship(this);

    // getExchangeRates substitutes ExchangeRates.empty() whenever this relationship yields null.
    private OneToOneRelationship<Portfolio, ExchangeRates> exchangeRates = OneToOneRelationship.anUninitializedOneToOneRelationship(this);

    public Portfolio(Long id) {
        super(id);
    }

    @Override
    public Portfolio copy() {
        // Scalars are copied by value, and each list is rebuilt from per-element copy() calls.
        // Lists.newArrayList forces Guava's lazy Lists.transform view into a separate list.
        // getFolios runs on the original first, so children are already resolved even though the
        // copy keeps the no-op initializer and no cached working schedule.
        Portfolio copy = new Portfolio(id);
        copy.setName(name);
        copy.setReporter(reporter);
        copy.setDescription(description);
        copy.setCurrencyCode(currencyCode);
        copy.setColor(color);
        copy.setRankingFieldId(rankingFieldId);
        copy.setAscOrder(ascOrder);
        copy.setExchangeRates(getExchangeRates().copy());
        copy.setPrivate(isPrivate);
        copy.setAdmins(Lists.newArrayList(Lists.transform(getAdmins(), new Function<PortfolioAdmin, PortfolioAdmin>() {
            @Override
            public PortfolioAdmin apply(PortfolioAdmin input) {
                return input.copy();
            }
        })));
        copy.setFolios(Lists.newArrayList(Lists.transform(getFolios(), new Function<IFolio, IFolio>() {
            @Override
            public IFolio apply(IFolio input) {
                return input.copy();
            }
        })));
        copy.setRestrictedFolios(Lists.newArrayList(Lists.transform(getRestrictedFolios(), new Function<IFolio, IFolio>() {
            @Override
            public IFolio apply(IFolio input) {
                return input.copy();
            }
        })));
        copy.setDynamicCustomFields(Lists.newArrayList(Lists.transform(getDynamicCustomFields(), new Function<PortfolioDynamicCF, PortfolioDynamicCF>() {
            @Override
            public PortfolioDynamicCF apply(PortfolioDynamicCF input) {
                return input.copy();
            }
        })));
        return copy;
    }

    // Only consulted while folios is null, so it must be set before the first getFolios or
    // getRestrictedFolios call to have any effect.
    public void setFoliosInitializer(Initializer foliosInitializer) {
        this.foliosInitializer = foliosInitializer;
    }

    @Override
    public String getKey() {
        // Prefixes the id with "P", e.g. id 42 gives "P42". A null id gives "Pnull" by string
        // concatenation.
        return "P" + id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReporter() {
        return reporter;
    }

    public void setReporter(String reporter) {
        this.reporter = reporter;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    @Override
    public ExchangeRates getExchangeRates() {
        return exchangeRates.get() == null ? ExchangeRates.empty() : exchangeRates.get();
    }

    public void setExchangeRates(ExchangeRates rates) {
        setExchangeRates(PreloadedEntityRelationship.preloadedEntity(this, rates));
    }

    public void setExchangeRates(OneToOneRelationship<Portfolio, ExchangeRates> rates) {
        this.exchangeRates = rates;
    }

    @Override
    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public List<PortfolioAdmin> getAdmins() {
        // Returns a read-only view of the loaded list, or a new empty list when the relationship
        // holds none.
        return admins.list() == null ? Lists.<PortfolioAdmin>newArrayList() : Collections.unmodifiableList(admins.list());
    }

    public void setAdmins(List<PortfolioAdmin> admins) {
        // Wraps the plain list in a preloaded relationship so later reads use it directly.
        setAdmins(PreloadedOneToManyRelationship.preloadedList(this, admins));
    }

    public void setAdmins(OneToManyRelationship<Portfolio, PortfolioAdmin> admins) {
        this.admins = admins;
    }

    public List<PortfolioAdmin> whoCanWrite() {
        // Builds a new list holding only admins whose canWrite() is true.
        return Lists.newArrayList(Iterables.filter(getAdmins(), new Predicate<PortfolioAdmin>() {
            @Override
            public boolean apply(PortfolioAdmin input) {
                return input.canWrite();
            }
        }));
    }

    @Override
    public Map<Long, String> getCustomFieldNames(ExpenditureCollectionType expenditureCollectionType) {
        // Merges each child's map in getFolios order. When two children share a field id, the
        // later child's name wins.
        Map<Long, String> names = Maps.newHashMap();
        for (IFolio folio : getFolios()) {
            names.putAll(folio.getCustomFieldNames(expenditureCollectionType));
        }
        return names;

    }

    @Override
    public String getOwnerUserKey() {
        return reporter;
    }

    @Override
    public String getCustomer() {
        // Portfolios have no customer of their own.
        return null;
    }

    @Override
    public Double getTolerance() {
        // Takes the smallest non-null child tolerance, e.g. children 5.0, null and 3.0 give 3.0.
        // If no child has a value, the result is null.
        Double lowestTolerance = null;
        for (IFolio folio : getFolios()) {
            Double folioTolerance = folio.getTolerance();
            if (folioTolerance == null) {
                continue;
            }
            if ((lowestTolerance == null || lowestTolerance.compareTo(folioTolerance) > 0)) {
                lowestTolerance = folioTolerance;
            }
        }
        return lowestTolerance;
    }

    @Override
    public Double getReserve() {
        // Same minimum-over-children rule as getTolerance, applied to reserve.
        Double lowestReserve = null;
        for (IFolio folio : getFolios()) {
            Double folioReserve = folio.getReserve();
            if (folioReserve == null) {
                continue;
            }
            if ((lowestReserve == null || lowestReserve.compareTo(folioReserve) > 0)) {
                lowestReserve = folioReserve;
            }
        }
        return lowestReserve;
    }

    @Override
    public Double getContingency() {
        // Same minimum-over-children rule as getTolerance, applied to contingency.
        Double lowestContingency = null;
        for (IFolio folio : getFolios()) {
            Double folioContingency = folio.getContingency();
            if (folioContingency == null) {
                continue;
            }
            if ((lowestContingency == null || lowestContingency.compareTo(folioContingency) > 0)) {
                lowestContingency = folioContingency;
            }
        }
        return lowestContingency;
    }

    public static Map<String, Object> createFieldsMap(String name, String reporter, String description, String color,
                                                     String currencyCode, Long rankingFieldId, Boolean ascOrder) {
        // Keys are the PortfolioAO column names, and null arguments are stored as null values,
        // which HashMap permits.
        Map<String, Object> fields = Maps.newHashMap();
        fields.put(PortfolioAO.NAME, name);
        fields.put(PortfolioAO.REPORTER, reporter);
        fields.put(PortfolioAO.DESCRIPTION, description);
        fields.put(PortfolioAO.COLOR, color);
        fields.put(PortfolioAO.CURRENCY_CODE, currencyCode);
        fields.put(PortfolioAO.RANKING_FIELD_ID, rankingFieldId);
        fields.put(PortfolioAO.ASC_ORDER, ascOrder);
        return fields;
    }

    // Replaced through setFoliosInitializer. The default leaves folios null, so the portfolio
    // reads as having no children.
    private Initializer foliosInitializer = new NoOpPortfolioInitializer();
    // Null means not yet loaded, which differs from an empty list and is what triggers the
    // initializer.
    private List<IFolio> folios = null;

    public List<IFolio> getFolios() {
        initializeChildrenFoliosIfRequired();
        // Read-only view of the loaded list, or a new empty list if the initializer left folios
        // null.
        return folios == null ? new ArrayList<IFolio>() : Collections.unmodifiableList(folios);
    }

    public <T extends IFolio> List<T> getFolios(Class<T> iFolioClass) {
        // The double cast is unchecked and relies on the predicate keeping only elements of the
        // requested class.
        return (List<T>) (List<?>) Lists.newArrayList(Iterables.filter(getFolios(), IFolio.Predicates.isOfClass(iFolioClass)));
    }

    // Starts as an empty list, not null, and is read after the same lazy initialization as folios.
    private List<IFolio> restrictedFolios = Lists.newArrayList();

    public void setRestrictedFolios(List<IFolio> restrictedFolios) {
        this.restrictedFolios = restrictedFolios;
    }

    public List<IFolio> getRestrictedFolios() {
        initializeChildrenFoliosIfRequired();
        return restrictedFolios == null ? new ArrayList<IFolio>() : Collections.unmodifiableList(restrictedFolios);
    }

    public List<String> getRestrictedFolioNames() {
        // Folios are deduplicated by equality before mapping, but two distinct folios with the
        // same name still give repeated names. HashSet iteration leaves the order unspecified.
        return Lists.newArrayList(Iterables.transform(Sets.newHashSet(getRestrictedFolios()),
                new Function<IFolio, String>() {
                    public String apply(IFolio folio) {
                        return folio.getName();
                    }
                }));
    }

    @Override
    public Collection<Folio> expand(boolean includeDuplicatedFolios) {
        if (getFolios() == null) {
            return Sets.newHashSet();
        }
        // A list keeps a leaf reached through several nested portfolios once per path, while a set
        // collapses such repeats by equals.
        Collection<Folio> expandedFolios = includeDuplicatedFolios ? new ArrayList<Folio>() : new HashSet<Folio>();
        for (IFolio folio : getFolios()) {
            expandedFolios.addAll(folio.expand(includeDuplicatedFolios));
        }
        return expandedFolios;
    }

    /**
     * @return transitive sublist of this portfolio
     */
    public List<Portfolio> getChildrenPortfolios() {
        if (getFolios() == null) {
            return Lists.newArrayList();
        }
        // Depth-first pre-order that excludes this portfolio. For example, if A holds B (which
        // holds C) and D, the result is [B, C, D].
        List<Portfolio> childrenPortfolios = Lists.newArrayList();
        for (IFolio folio : getFolios()) {
            if (folio instanceof Portfolio) {
                Portfolio childPortfolio = (Portfolio) folio;
                childrenPortfolios.add(childPortfolio);
                childrenPortfolios.addAll(childPortfolio.getChildrenPortfolios());
            }
        }
        return childrenPortfolios;
    }

    public boolean containsPortfolioWithId(Long id) {
        // Searches every nested portfolio at any depth, but not this portfolio itself.
        return Iterables.any(getChildrenPortfolios(), AbstractModel.Predicates.hasId(id));
    }

    @Override
    public boolean isPending() {
        // Each status test compares against the status computed for today.
        return StringUtils.equals("pending", getStatus());
    }

    @Override
    public boolean isExecuting() {
        return StringUtils.equals("executing", getStatus());
    }

    @Override
    public boolean isExpired() {
        return StringUtils.equals("expired", getStatus());
    }

    @Override
    public boolean isClosed() {
        return StringUtils.equals("closed", getStatus());
    }

    @Override
    public String getStatus() {
        return getStatusOn(TimeUtils.today());
    }

    @Override
    public boolean isOpenForEditionBy(FolioUser user) {
        return user.canEdit(this);
    }

    @Override
    public String getStatusOn(LocalDate date) {
        // Precedence: closed if every child is closed on the date. Expired if every child is
        // closed or expired. Executing if the combined period contains the date, otherwise
        // pending. An empty portfolio skips the first two checks, so it can only be executing or
        // pending.
        if (!getFolios().isEmpty() && Iterables.all(getFolios(), IFolio.Predicates.isClosedOn(date))) {
            return "closed";
        }
        if (!getFolios().isEmpty() && Iterables.all(getFolios(), com.google.common.base.Predicates.or(IFolio.Predicates.isClosedOn(date), IFolio.Predicates.isExpiredOn(date)))) {
            return "expired";
        }
        if (getPeriod().contains(date)) {
            return "executing";
        }
        return "pending";
    }

    public void setFolios(List<IFolio> folios) {
        this.folios = folios;
    }

    public int size() {
        return getFolios().size();
    }

    @Override
    public Period getPeriod() {
        // Builds the union span from the earliest child start to the latest child end, ignoring
        // gaps. For example, Jan–Mar and May–Jun give Jan–Jun. An empty accumulated period is
        // replaced by the next child's period, and no children yields Period.emptyPeriod().
        Period period = null;
        for (IFolio folio : getFolios()) {
            Period folioPeriod = folio.getPeriod();
            if (period == null || period.isEmpty()) {
                period = folioPeriod;
            } else {
                if (folioPeriod.startsBefore(period)) {
                    period = new Period(folioPeriod.start(), period.end());
                }
                if (folioPeriod.endsAfter(period)) {
                    period = new Period(period.start(), folioPeriod.end());
                }
            }
        }
        return period == null ? Period.emptyPeriod() : period;
    }

    @Override
    public Period getActivePeriod() {
        // Runs from the combined start to the latest child's last active date, not to the planned
        // end.
        return new Period(getStartDate(), getLastActiveDate());
    }

    @Override
    public boolean isWithRevenue() {
        // True as soon as any direct child reports revenue; false for no children.
        for (IFolio folio : getFolios()) {
            if (folio.isWithRevenue()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public LocalDate getStartDate() {
        return getPeriod().start();
    }

    @Override
    public LocalDate getEndDate() {
        return getPeriod().end();
    }

    @Override
    public LocalDate getClosedDate() {
        // Latest non-null child closed date, or null when no child has one.
        LocalDate latestCloseDate = null;
        for (IFolio folio : getFolios()) {
            LocalDate folioClosedDate = folio.getClosedDate();
            if (folioClosedDate == null)
                continue;

            if (latestCloseDate == null)
                latestCloseDate = folioClosedDate;

            if (folioClosedDate.isAfter(latestCloseDate))
                latestCloseDate = folioClosedDate;
        }
        return latestCloseDate;
    }

    @Override
    public LocalDate getLastActiveDate() {
        // Latest non-null child last-active date, or null when no child has one.
        LocalDate lastActiveDate = null;
        for (IFolio folio : getFolios()) {
            LocalDate folioLastActiveDate = folio.getLastActiveDate();
            if (lastActiveDate == null)
                lastActiveDate = folioLastActiveDate;
            if (folioLastActiveDate != null && folioLastActiveDate.isAfter(lastActiveDate))
                lastActiveDate = folioLastActiveDate;
        }
        return lastActiveDate;
    }

    public BigDecimal getTotalWorkingDays() {
        WorkingSchedule workingSchedule = getWorkingSchedule();
        // Zero when no schedule can be derived, e.g. when the portfolio has no leaf folios.
        return workingSchedule == null ? BigDecimal.ZERO : workingSchedule.countWorkingDays();
    }

    public BigDecimal countWorkingDays(Period period) {
        WorkingSchedule workingSchedule = getWorkingSchedule();
        return workingSchedule == null ? BigDecimal.ZERO : workingSchedule.forPeriod(period).countWorkingDays();
    }

    @Override
    public WorkingSchedule getWorkingSchedule() {
        // Once computed, the cached schedule is returned even if children change later.
        if (workingSchedule != null) {
            return workingSchedule;
        }
        // Starts from the first distinct leaf's schedule and merges each further leaf's schedule
        // into it. Stays null when there are no leaves.
        for (Folio folio : expand(false)) {
            if (workingSchedule == null) {
                workingSchedule = folio.getWorkingSchedule();
            } else {
                workingSchedule = workingSchedule.mergeWith(folio.getWorkingSchedule());
            }
        }
        return workingSchedule;
    }

    public void setRankingFieldId(Long rankingFieldId) {
        this.rankingFieldId = rankingFieldId;
    }

    public Long getRankingFieldId() {
        return rankingFieldId;
    }

    public boolean isRankingDefined() {
        return rankingFieldId != null && rankingFieldId >= 0;
    }

    public void setAscOrder(Boolean ascOrder) {
        this.ascOrder = ascOrder;
    }

    public Boolean isAscOrder() {
        return ascOrder;
    }

    public List<PortfolioDynamicCF> getDynamicCustomFields() {
        return dynamicCustomFields.list() == null ? Lists.<PortfolioDynamicCF>newArrayList() : Collections.unmodifiableList(dynamicCustomFields.list());
    }

    public void setDynamicCustomFields(List<PortfolioDynamicCF> dynamicCustomFields) {
        setDynamicCustomFields(PreloadedOneToManyRelationship.preloadedList(this, dynamicCustomFields));
    }

    public void setDynamicCustomFields(OneToManyRelationship<Portfolio, PortfolioDynamicCF> dynamicCustomFields) {
        this.dynamicCustomFields = dynamicCustomFields;
    }

    public boolean isCustom() {
        // Exact complement of isDynamic: true only when no dynamic custom fields exist.
        return getDynamicCustomFields().isEmpty();
    }

    public boolean isDynamic() {
        return !getDynamicCustomFields().isEmpty();
    }

    @Override
    public boolean isWithEarned() {
        // True when any child has earned value. isAllEvm below requires every child, and it is
        // true for an empty portfolio because Iterables.all holds vacuously.
        return Iterables.any(getFolios(), IFolio.Predicates.isWithEarned());
    }

    @Override
    public Map<Long, String> getCustomFieldValues() {
        // Portfolios carry no custom field values; a fresh empty map is returned on every call.
        return Maps.newHashMap();
    }

    @Override
    public boolean isAllEvm() {
        return Iterables.all(getFolios(), IFolio.Predicates.isWithEarned());
    }

    public Maybe<Folio> getFirstFolio() {
        // expand(false) yields a HashSet, so which leaf counts as first is not determined by child
        // order.
        Collection<Folio> folios = expand(false);
        return folios.isEmpty() ? Option.none(Folio.class) : Option.some(folios.iterator().next());
    }

    public Maybe<Portfolio> getFirstPortfolioContainingFolio(Long folioId) {
        // This portfolio's own direct leaves are checked first. Then nested portfolios at every
        // depth are checked in FolioNameComparator order, so a deep portfolio can win over a
        // shallower one that sorts later.
        if (hasDirectFolioChild(folioId)) {
            return Option.some(this);
        }
        List<Portfolio> childrenPortfolios = getChildrenPortfolios();
        Collections.sort(childrenPortfolios, new FolioNameComparator());
        for (Portfolio childPortfolio : childrenPortfolios) {
            if (childPortfolio.hasDirectFolioChild(folioId)) {
                return Option.some(childPortfolio);
            }
        }
        return Option.none();
    }

    public boolean hasDirectFolioChild(Long folioId) {
        for (IFolio folio : getFolios()) {
            // Only leaf Folio children count; nested portfolios holding the id are not matched
            // here.
            if (folio instanceof Folio && MathUtils.compare(folio.getId(), folioId) == 0) {
                return true;
            }
        }
        return false;
    }

    public Set<IFolio> getDuplicateFolios() {
        // Returns early for an empty portfolio. Otherwise each leaf seen a second or later time in
        // the expanded list is recorded, so a leaf reached by three paths appears once in the
        // result.
        Set<IFolio> duplicatedFolios = Sets.newHashSet();
        if (getFolios().isEmpty()) {
            return duplicatedFolios;
        }
        Set<Folio> allFolios = Sets.newHashSet();
        for (Folio folio : expand(true)) {
            if (!allFolios.add(folio)) {
                duplicatedFolios.add(folio);
            }
        }
        return duplicatedFolios;
    }

    public List<String> getDuplicateFolioNames() {
        return Lists.newArrayList(Iterables.transform(Sets.newHashSet(getDuplicateFolios()),
                new Function<IFolio, String>() {
                    public String apply(IFolio folio) {
                        return folio.getName();
                    }
                }));
    }

    @Override
    public boolean isAncestorOf(IFolio folio) {
        // True when any direct child satisfies the isAncestorOf predicate for the given folio.
        return Iterables.any(getFolios(), IFolio.Predicates.isAncestorOf(folio));
    }

    @Override
    public List<IFolio> findChildrenIn(Collection<? extends IFolio> folios) {
        // Keeps, in their given order, the elements of the supplied collection that the isChildOf
        // predicate matches for this portfolio.
        return Lists.newArrayList(Iterables.filter(folios, IFolio.Predicates.isChildOf(this)));
    }

    @Override
    public List<String> findChildrenNamesIn(Collection<? extends IFolio> folios) {
        return Lists.newArrayList(Lists.transform(findChildrenIn(folios), new Function<IFolio, String>() {
            @Override
            public String apply(IFolio folio) {
                return folio.getName();
            }
        }));
    }

    @Override
    public Maybe<List<IFolio>> getPathTo(IFolio child) {
        // Returns the path from this node down to the child. If the child is this portfolio, the
        // path is just [this]. Otherwise this is prefixed to the path returned by the first direct
        // child that finds it, so P holding Q holding F gives [P, Q, F].
        if (child != null && this.equals(child)) {
            return Option.some((List<IFolio>) Collections.singletonList((IFolio) this));
        }
        List<IFolio> path = Lists.<IFolio>newArrayList(this);
        for (IFolio iFolio : getFolios()) {
            Maybe<List<IFolio>> pathToChild = iFolio.getPathTo(child);
            if (pathToChild.isDefined()) {
                path.addAll(pathToChild.get());
                return Option.some((List<IFolio>) path);
            }
        }
        return Option.none();
    }

    public String getPrettyPathTo(IFolio child) {
        StringBuilder prettyPath = new StringBuilder();
        Maybe<List<IFolio>> path = getPathTo(child);
        if (path.isDefined()) {
            // Joins names as "P > Q > F". The result is an empty string when no path exists.
            String separator = "";
            for (IFolio iFolio : path.get()) {
                prettyPath.append(separator).append(iFolio.getName());
                separator = " > ";
            }
        }
        return prettyPath.toString();
    }

    public boolean isEmpty() {
        // Also true when getFolios returns an empty list.
        return CollectionUtils.isEmpty(getFolios());
    }

    // Receives the portfolio whose children are needed. It is expected to populate folios, and
    // restricted folios when relevant.
    public interface Initializer {
        void initialize(Portfolio portfolio);
    }

    // Default initializer that loads nothing.
    class NoOpPortfolioInitializer implements Initializer {
        @Override
        public void initialize(Portfolio portfolio) {
        }
    }

    private void initializeChildrenFoliosIfRequired() {
        // Runs on every access while folios stays null, so an initializer that never sets folios
        // is invoked again on each call.
        if (folios == null && foliosInitializer != null) {
            foliosInitializer.initialize(this);
        }
    }
}
