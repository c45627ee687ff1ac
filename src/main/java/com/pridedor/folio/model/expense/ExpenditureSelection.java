/*
 * Collects the criteria for a request for expenditures through chained setters that each return
 * the same instance: collection types, category names, team role ids, expense types, folio ids,
 * baselines per collection type, custom field filters, grouping frequency, a label, an account key
 * and a cache flag. Instances start from expenditures() with nothing selected, or from selectAll()
 * with the select-all flag set. Query methods then cross the category names with the collection
 * types. They decide which collection types need position data and which need expense data, and
 * which categories apply to each type. Equality and hashing look only at the four filter lists.
 */
package com.pridedor.folio.model.expense;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.customfield.CustomFieldFilters;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.util.fugue.Maybe;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Designed to hold selected parameters for {@link Expenditure}s (such us collection type, category, position etc).
 */
public class ExpenditureSelection {

    /**
     * Set only by the selectAll() factories and copy(); when false, isFiltered() reports true even
     * with every list empty.
     */
    private boolean selectAll;

    /**
     * Category names that count as expense data for REVENUE and PLANNED in
     * getRequestedExpenseCollectionTypes; held as names because categories stores strings.
     */
    private static List<String> OTHER_REVENUE_CATEGORIES = Arrays.asList(
            CategorySelection.OPERATING.name(),
            CategorySelection.NON_OPERATING.name()
    );

    /**
     * Category names that count as expense data for BUDGET and ACTUAL, and the only names
     * getRequestedCategoriesOf passes through for those two types.
     */
    private static List<String> EXPENSE_CATEGORIES = Arrays.asList(
            CategorySelection.OPEX.name(),
            CategorySelection.CAPEX.name(),
            CategorySelection.FINEX.name()
    );

    /**
     * Filters start as empty lists rather than null, so isFiltered and the contains checks below
     * can run on a fresh instance; the List setters keep the caller's list itself, not a copy, so
     * later changes to it show through here.
     */
    private List<ExpenditureCollectionType> expenditureCollectionTypes = Lists.newArrayList();
    private List<String> categories = Lists.newArrayList();
    private List<Integer> teamRoleIds = Lists.newArrayList();
    private List<String> expenseTypes = Lists.newArrayList();
    private GroupingFrequency frequency;
    private boolean groupedByCategories;
    private boolean withCustomField;

    private String label;
    private boolean skipCache;

    /**
     * Maps each collection type to the id of its chosen baseline; only the id is kept, not the
     * Baseline.
     */
    private Map<ExpenditureCollectionType, Long> baselines = Maps.newHashMap();

    private List<Long> folioIds = Lists.newArrayList();
    private CustomFieldFilters customFieldsFilters;

    private String accountKey;


    /**
     * Private, so instances come only from the static factories or copy().
     */
    private ExpenditureSelection() {
    }

    public static ExpenditureSelection expenditures() {
        return new ExpenditureSelection();
    }

    public static ExpenditureSelection selectAllSkippingCache() {
        return selectAll(true);
    }


    public static ExpenditureSelection selectAll(boolean skipCache) {
        // noCache() flags the fresh instance itself and returns it, so both branches yield a
        // select-all selection.
        return skipCache ? selectAll().noCache() : selectAll();
    }

    public static ExpenditureSelection selectAll() {
        ExpenditureSelection expenditureSelection = new ExpenditureSelection();
        expenditureSelection.selectAll = true;
        return expenditureSelection;
    }

    /**
     * Each list and the baseline map go into new containers, so setters or puts on the copy leave
     * this one alone. The elements themselves, the label, the key and the frequency are shared.
     * Custom field filters are duplicated through their own copy() when present.
     */
    public ExpenditureSelection copy() {
        ExpenditureSelection expenditureSelection = new ExpenditureSelection();
        expenditureSelection.selectAll = this.selectAll;
        expenditureSelection.expenditureCollectionTypes = Lists.newArrayList(expenditureCollectionTypes);
        expenditureSelection.categories = Lists.newArrayList(categories);
        expenditureSelection.teamRoleIds = Lists.newArrayList(teamRoleIds);
        expenditureSelection.expenseTypes = Lists.newArrayList(expenseTypes);
        expenditureSelection.customFieldsFilters = customFieldsFilters != null ? customFieldsFilters.copy() : null;
        expenditureSelection.frequency = frequency;
        expenditureSelection.groupedByCategories = groupedByCategories;
        expenditureSelection.withCustomField = withCustomField;
        expenditureSelection.label = label;
        expenditureSelection.skipCache = skipCache;
        expenditureSelection.baselines = Maps.newHashMap(baselines);
        expenditureSelection.folioIds = Lists.newArrayList(folioIds);
        expenditureSelection.accountKey = accountKey;
        return expenditureSelection;
    }

    public ExpenditureSelection noCache() {
        this.skipCache = true;
        return this;
    }

    public ExpenditureSelection withCustomField(boolean withCustomField) {
        this.withCustomField = withCustomField;
        return this;
    }

    public ExpenditureSelection withFrequency(GroupingFrequency frequency) {
        this.frequency = frequency;
        return this;
    }

    public ExpenditureSelection withBaseline(ExpenditureCollectionType expenditureType, Baseline baseline) {
        // Only the baseline's id is stored; a second call for the same type replaces the earlier
        // id.
        this.baselines.put(expenditureType, baseline.getId());
        return this;
    }

    public ExpenditureSelection withBaseline(ExpenditureCollectionType expenditureType, Maybe<Baseline> baseline) {
        // An undefined Maybe leaves any baseline already set for the type in place.
        return baseline.isDefined() ? withBaseline(expenditureType, baseline.get()) : this;
    }

    public ExpenditureSelection groupedByCategories(boolean groupedByCategories) {
        this.groupedByCategories = groupedByCategories;
        return this;
    }

    public ExpenditureSelection withPositionTypeIn(List<Integer> ids) {
        this.teamRoleIds = ids;
        return this;
    }

    public ExpenditureSelection withExpenseTypeIn(List<String> types) {
        this.expenseTypes = types;
        return this;
    }

    public ExpenditureSelection withLabel(String label) {
        this.label = label;
        return this;
    }

    public ExpenditureSelection withCategoryIn(Collection<CategorySelection> categories) {
        // Stores each enum's name(), so later checks compare strings such as
        // CategorySelection.OPEX.name() rather than enum values.
        this.categories = Lists.newArrayList(Iterables.transform(categories, new Function<CategorySelection, String>() {
            @Override
            public String apply(CategorySelection categorySelection) {
                return categorySelection.name();
            }
        }));
        return this;

    }

    public ExpenditureSelection withCategoryIn(List<String> categories) {
        // Kept as given; entries must be CategorySelection names for the category checks below to
        // match them.
        this.categories = categories;
        return this;
    }

    public ExpenditureSelection withCategoryIn(CategorySelection... categories) {
        // Lists.newArrayList here yields a List of CategorySelection. That resolves to the
        // Collection overload above, not the List of String one, so the values are converted to
        // names.
        return withCategoryIn(Lists.newArrayList(categories));
    }

    public ExpenditureSelection withCollectionTypeIn(List<ExpenditureCollectionType> collectionTypes) {
        this.expenditureCollectionTypes = collectionTypes;
        return this;
    }

    public ExpenditureSelection withCollectionTypeIn(ExpenditureCollectionType... collectionTypes) {
        // The varargs are copied into a new list, unlike the List overload, which keeps the
        // caller's list.
        return withCollectionTypeIn(Lists.newArrayList(collectionTypes));
    }

    public boolean isFiltered() {
        // True when any of the category, expense type or role lists is non-empty, or when the
        // selection did not start from selectAll; collection types, folios and label play no part.
        // Example: selectAll() alone gives false, while selectAll().withCategoryIn(OPEX) gives
        // true.
        return !categories.isEmpty() || !expenseTypes.isEmpty() || !teamRoleIds.isEmpty() || !selectAll;
    }

    /**
     * Translates the selected positions to all corresponding position titles
     */
    public List<Integer> getTeamRoleIds(TempoTeamRoles tempoTeamRoles,  PositionDao positionDao, Folio folio) {
        // Collection types paired with CONSULTING or SALARY; with none of them, or with no role
        // ids, the stored list object itself is returned.
        List<ExpenditureCollectionType> requestedPositionCollectionTypes = getRequestedPositionCollectionTypes();
        if (teamRoleIds.isEmpty() || requestedPositionCollectionTypes.isEmpty()) {
            return teamRoleIds;
        }
        // Works on a copy so the stored role ids are not replaced. Each pass feeds the previous
        // result, plus the role ids positionDao gives for that collection type, into
        // convertToSelectedRoles. The outcome therefore follows the order from
        // getRequestedPositionCollectionTypes.
        List<Integer> completeTeamRoleIds = Lists.newArrayList(teamRoleIds);
        for(ExpenditureCollectionType requestedPositionCollectionType : requestedPositionCollectionTypes){
            completeTeamRoleIds =
                    tempoTeamRoles.convertToSelectedRoles(completeTeamRoleIds, positionDao.getTeamRoleIds(folio, requestedPositionCollectionType));

        }
        return completeTeamRoleIds;
    }

    public boolean isWithCustomField() {
        return withCustomField;
    }

    public boolean doGroupByCategories() {
        return groupedByCategories;
    }

    public List<String> getExpenseTypes() {
        return expenseTypes;
    }

    public boolean hasLabels() {
        // Blank covers null, empty and whitespace-only labels.
        return !StringUtils.isBlank(label);
    }

    public String getLabel() {
        return label;
    }

    public Long getBaselineId(ExpenditureCollectionType expenditureCollectionType) {
        // Null when no baseline was set for the type; hasBaseline tells that case apart.
        return baselines.get(expenditureCollectionType);
    }

    public boolean isActual() {
        // REVENUE counts as actual here, as well as ACTUAL.
        return expenditureCollectionTypes.contains(ExpenditureCollectionType.ACTUAL) || expenditureCollectionTypes.contains(ExpenditureCollectionType.REVENUE);
    }

    /**
     * Whether there is any expense selection for collection type and category
     */
    public boolean hasExpenseSelection(ExpenditureCollectionType type) {
        // Needs the type among the selected collection types and at least one category name from
        // its group. That group is OPERATING or NON_OPERATING when the type reports itself as
        // revenue, else OPEX, CAPEX or FINEX.
        if (type.isRevenue()) {
            return expenditureCollectionTypes.contains(type) &&
                    (categories.contains(CategorySelection.OPERATING.name())
                            || categories.contains(CategorySelection.NON_OPERATING.name()));
        } else {
            return expenditureCollectionTypes.contains(type) &&
                    (categories.contains(CategorySelection.OPEX.name())
                            || categories.contains(CategorySelection.CAPEX.name())
                            || categories.contains(CategorySelection.FINEX.name()));
        }
    }

    /**
     * Whether there is any position selection for collection type and category
     */
    public boolean hasPositionSelection(ExpenditureCollectionType type) {
        if (type.isRevenue()) {
            // Position categories are CONSULTING for revenue types and SALARY for the others; a
            // selected category is not enough without the type.
            return expenditureCollectionTypes.contains(type) && categories.contains(CategorySelection.CONSULTING.name());
        } else {
            return expenditureCollectionTypes.contains(type) && categories.contains(CategorySelection.SALARY.name());
        }
    }

    /**
     * Extracts only CollectionTypes appearing for which position data should be collected
     *
     * @return List of CollectionTypes requested for positions
     */
    public List<ExpenditureCollectionType> getRequestedPositionCollectionTypes() {
        // The result order is fixed as REVENUE, PLANNED, BUDGET, ACTUAL, each at most once.
        // Example: categories CONSULTING and SALARY with types ACTUAL and REVENUE give [REVENUE,
        // ACTUAL]; SALARY with only PLANNED gives an empty list.
        List<ExpenditureCollectionType> positionCollectionTypes = Lists.newArrayList();
        if (categories.contains(CategorySelection.CONSULTING.name())) {
            if (expenditureCollectionTypes.contains(ExpenditureCollectionType.REVENUE)) {
                positionCollectionTypes.add(ExpenditureCollectionType.REVENUE);
            }
            if (expenditureCollectionTypes.contains(ExpenditureCollectionType.PLANNED)) {
                positionCollectionTypes.add(ExpenditureCollectionType.PLANNED);
            }
        }
        if (categories.contains(CategorySelection.SALARY.name())) {
            if (expenditureCollectionTypes.contains(ExpenditureCollectionType.BUDGET)) {
                positionCollectionTypes.add(ExpenditureCollectionType.BUDGET);
            }
            if (expenditureCollectionTypes.contains(ExpenditureCollectionType.ACTUAL)) {
                positionCollectionTypes.add(ExpenditureCollectionType.ACTUAL);
            }
        }
        return positionCollectionTypes;
    }

    /**
     * Extracts only CollectionTypes appearing for which expense data should be collected
     *
     * @return List of CollectionTypes requested for expenses
     */
    public List<ExpenditureCollectionType> getRequestedExpenseCollectionTypes() {
        // A set, because several categories can map to the same collection type: OPEX and CAPEX
        // with BUDGET selected add BUDGET once. The returned list's order follows the HashSet, not
        // the selection.
        Set<ExpenditureCollectionType> expenseCollectionTypes = Sets.newHashSet();
        for (String category : categories) {
            if (OTHER_REVENUE_CATEGORIES.contains(category)) {
                if (expenditureCollectionTypes.contains(ExpenditureCollectionType.REVENUE)) {
                    expenseCollectionTypes.add(ExpenditureCollectionType.REVENUE);
                }
                if (expenditureCollectionTypes.contains(ExpenditureCollectionType.PLANNED)) {
                    expenseCollectionTypes.add(ExpenditureCollectionType.PLANNED);
                }
            }
            if (EXPENSE_CATEGORIES.contains(category)) {
                if (expenditureCollectionTypes.contains(ExpenditureCollectionType.BUDGET)) {
                    expenseCollectionTypes.add(ExpenditureCollectionType.BUDGET);
                }
                if (expenditureCollectionTypes.contains(ExpenditureCollectionType.ACTUAL)) {
                    expenseCollectionTypes.add(ExpenditureCollectionType.ACTUAL);
                }
            }
        }
        return Lists.newArrayList(expenseCollectionTypes);
    }

    /**
     * Filters requested categories for the given collection type
     * @param expenditureCollectionType collection type to filter for
     * @return List of expense categories requested for this collection type
     */
    public List<String> getRequestedCategoriesOf(ExpenditureCollectionType expenditureCollectionType) {
        List<String> collectionTypeCategories = Lists.newArrayList();
        for (String category : categories) {
            // A collection type not listed in this switch adds nothing.
            switch (expenditureCollectionType) {
                // PLANNED and REVENUE translate revenue category names into expense categories:
                // OPERATING becomes OPEX and NON_OPERATING becomes CAPEX. Other names, including
                // OPEX itself, are dropped, and there is no check that the type was selected.
                // Example: categories [OPEX, OPERATING] for PLANNED give [OPEX].
                case PLANNED:
                    if (CategorySelection.OPERATING.name().equals(category)) {
                        collectionTypeCategories.add(ExpenseCategory.OPEX.name());
                    }
                    if (CategorySelection.NON_OPERATING.name().equals(category)) {
                        collectionTypeCategories.add(ExpenseCategory.CAPEX.name());
                    }
                    break;
                case REVENUE:
                    if (CategorySelection.OPERATING.name().equals(category)) {
                        collectionTypeCategories.add(ExpenseCategory.OPEX.name());
                    }
                    if (CategorySelection.NON_OPERATING.name().equals(category)) {
                        collectionTypeCategories.add(ExpenseCategory.CAPEX.name());
                    }
                    break;
                case ACTUAL:
                    // ACTUAL and BUDGET pass expense category names through unchanged, but only
                    // when that type is among the selected collection types; otherwise the result
                    // is empty. Example: categories [OPEX, OPERATING] with only ACTUAL selected
                    // give [OPEX] for ACTUAL and [] for BUDGET.
                    if (expenditureCollectionTypes.contains(ExpenditureCollectionType.ACTUAL) && EXPENSE_CATEGORIES.contains(category)) {
                        collectionTypeCategories.add(category);
                    }
                    break;
                case BUDGET:
                    if (expenditureCollectionTypes.contains(ExpenditureCollectionType.BUDGET) && EXPENSE_CATEGORIES.contains(category)) {
                        collectionTypeCategories.add(category);
                    }
                    break;
            }
        }
        return collectionTypeCategories;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ExpenditureSelection)) return false;

        ExpenditureSelection that = (ExpenditureSelection) o;

        // Compares only the four filter lists, so selections that differ in label, baselines,
        // folios, frequency or flags are still equal. Lists compare by element and position, so
        // the same categories in another order differ.
        if (categories != null ? !categories.equals(that.categories) : that.categories != null) return false;
        if (expenditureCollectionTypes != null ? !expenditureCollectionTypes.equals(that.expenditureCollectionTypes) : that.expenditureCollectionTypes != null)
            return false;
        if (expenseTypes != null ? !expenseTypes.equals(that.expenseTypes) : that.expenseTypes != null) return false;
        return teamRoleIds != null ? teamRoleIds.equals(that.teamRoleIds) : that.teamRoleIds == null;

    }

    @Override
    public int hashCode() {
        // Uses the same four lists as equals, so equal selections hash alike.
        int result = expenditureCollectionTypes != null ? expenditureCollectionTypes.hashCode() : 0;
        result = 31 * result + (categories != null ? categories.hashCode() : 0);
        result = 31 * result + (teamRoleIds != null ? teamRoleIds.hashCode() : 0);
        result = 31 * result + (expenseTypes != null ? expenseTypes.hashCode() : 0);
        return result;
    }

    public boolean isMonthly() {
        // A null frequency counts as not monthly.
        return frequency != null && frequency.equals(GroupingFrequency.MONTHLY);
    }

    public boolean isUnfiltered(){
        // Unlike isFiltered, this ignores the filter lists: a select-all selection with a blank
        // label counts as unfiltered even after categories were added.
        return selectAll && StringUtils.isBlank(label);
    }

    public boolean skipsCache() {
        return skipCache;
    }

    public ExpenditureSelection withFoliosIn(List<Long> folioIds){
        this.folioIds = folioIds;
        return this;
    }

    /**
     * An empty list, like the other empty filters, selects every folio; otherwise matches through
     * the boxed id's equals, so a folio with a null id matches only a null entry in the list.
     */
    public boolean includesFolio(IFolio folio){
        return folioIds.isEmpty() || folioIds.indexOf(folio.getId())>=0;
    }

    public boolean hasBaseline(ExpenditureCollectionType expenditureCollectionType){
        // False when no baseline was set for the type.
        return baselines != null ? baselines.containsKey(expenditureCollectionType):false;
    }

    public ExpenditureSelection withCustomFieldFilters(CustomFieldFilters customFieldFilters) {
        this.customFieldsFilters = customFieldFilters;
        return this;

    }

    public CustomFieldFilters getCustomFieldsFilters() {
        return customFieldsFilters;
    }

    public ExpenditureSelection withAccountKey(String accountKey) {
        this.accountKey = accountKey;
        return this;
    }

    public String getAccountKey() {
        return accountKey;
    }

}
