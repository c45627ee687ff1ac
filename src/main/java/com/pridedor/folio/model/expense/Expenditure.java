/*
 * Abstract model of one folio cost or revenue entry, with a name, category, type, frequency,
 * labels, an account key, custom field values and an optional baseline link. The two flags actual
 * and revenue together select one of the four ExpenditureCollectionType kinds. createFieldsMap and
 * fields() use the same column names as the ExpenditureAO constants, with the label set flattened
 * into one space-joined string. Subclasses supply the cost calculations through actualCostTo and
 * the three-argument getCostOnIssue. Static helpers filter lists by custom field filters and build
 * Guava predicates on type and category.
 */
package com.pridedor.folio.model.expense;

import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.pridedor.folio.model.AbstractModel;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.Label;
import com.pridedor.folio.model.audit.Audited;
import com.pridedor.folio.model.audit.CustomFieldValues;
import com.pridedor.folio.model.audit.ReplicableModel;
import com.pridedor.folio.model.customfield.CustomField;
import com.pridedor.folio.model.customfield.CustomFieldFilters;
import com.pridedor.folio.model.issue.ExpenditureIssueCost;
import com.pridedor.folio.model.issue.IssueDetails;
import com.pridedor.folio.model.issue.Scope;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.util.CollectionUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.math.MathUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class Expenditure<T extends ReplicableModel> extends ReplicableModel<T> {

    private static final long serialVersionUID = -3414094356341733154L;

    /**
     * The base model fields followed by this class's column names, the same keys that
     * createFieldsMap fills.
     */
    public static String[] fields() {
        return ArrayUtils.addAll(AbstractModel.fields(),
                "NAME", "ACTUAL", "REVENUE", "CATEGORY", "TYPE", "REPORTER", "DESCRIPTION", "FREQUENCY",
                "FOLIO_ID", "LABELS", "ACCOUNT_KEY", "BASELINE_ID");
    }

    @Audited
    @Label("kt.folio.name.label")
    private String name;
    @Audited
    @Label("kt.folio.repeat")
    private Frequency frequency;
    @Audited
    @Label("kt.folio.category")
    private ExpenseCategory category;
    @Audited
    @Label("kt.folio.type")
    private String type;

    @Audited
    @Label("kt.folio.description")
    private String description;
    /**
     * Starts as an empty sorted set, so labels are kept in natural order unless setLabels passes
     * in some other kind of set.
     */
    @Audited
    @Label("kt.folio.labels")
    private Set<String> labels = Sets.newTreeSet();

    @Audited
    @Label("kt.folio.account")
    private String accountKey;
    private String reporter;
    private boolean actual;
    private boolean revenue;
    private Long folioId;
    private Long baselineId;
    /**
     * Null means the values have not been set yet, which hasCustomFieldValuesInitialized reports;
     * an empty map means they were set and hold nothing.
     */
    @Audited
    @CustomFieldValues
    private Map<Long, String> customFieldValues = null;

    protected Expenditure(Long id) {
        super(id);
    }

    public String getName() {
        return name;
    }

    /**
     * Surrounding whitespace is trimmed, so "  Rent " is stored as "Rent"; null stays null.
     */
    public void setName(String name) {
        this.name = name != null ? name.trim() : null;
    }

    public boolean isActual() {
        return actual;
    }

    public boolean isRevenue() {
        return revenue;
    }

    public boolean isActualRevenue() {
        return isRevenue() && isActual();
    }

    public void setActual(boolean actual) {
        this.actual = actual;
    }

    public void setRevenue(boolean revenue) {
        this.revenue = revenue;
    }

    public Set<String> getLabels() {
        return labels;
    }

    /**
     * Null becomes a new empty TreeSet, so addLabel and removeLabel never act on a null set.
     */
    public void setLabels(Set<String> labels) {
        this.labels = labels != null ? labels : new TreeSet<String>();
    }

    public void addLabel(String label) {
        this.labels.add(label);
    }

    public void removeLabel(String label) {
        this.labels.remove(label);
    }

    public Frequency getFrequency() {
        return frequency;
    }

    public void setFrequency(Frequency frequency) {
        this.frequency = frequency;
    }

    public ExpenseCategory getCategory() {
        return category;
    }

    public void setCategory(ExpenseCategory category) {
        this.category=category;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getReporter() {
        return reporter;
    }

    public void setReporter(String reporter) {
        this.reporter = reporter;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getFolioId() {
        return folioId;
    }

    public void setFolioId(Long folioId) {
        this.folioId = folioId;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    public Long getBaselineId() {
        return baselineId;
    }

    public void setBaselineId(Long baselineId) {
        this.baselineId = baselineId;
    }

    /**
     * Returns null, not "", when there are no labels; with the default sorted set, the labels {b,
     * a} give "a b".
     */
    public String getJoinedLabels() {
        return CollectionUtils.isEmpty(labels) ? null : Joiner.on(" ").join(this.labels);
    }

    /**
     * Returns a read-only view, so callers change values only through the setters; an unset map
     * reads as an empty map.
     */
    public Map<Long, String> getCustomFieldValues() {
        return customFieldValues == null ? Collections.<Long, String>unmodifiableMap(Maps.<Long, String>newHashMap()) : Collections.unmodifiableMap(this.customFieldValues);
    }

    /**
     * Passing null stores an empty map, so hasCustomFieldValuesInitialized is true afterwards.
     */
    public void setCustomFieldValues(Map<Long, String> customFieldValues) {
        this.customFieldValues = customFieldValues != null ? customFieldValues : new HashMap<Long, String>();
    }

    /**
     * Creates the map on first use, which also marks the values as initialized.
     */
    public void setCustomFieldValue(Long fieldId, String value) {
        if (customFieldValues == null) {
            customFieldValues = Maps.newHashMap();
        }
        customFieldValues.put(fieldId, value);
    }

    /**
     * Builds a column-keyed map for persistence: the name is trimmed as in setName, and the labels
     * are space-joined, or null when the set is null or empty.
     */
    public static Map<String, Object> createFieldsMap(String name, boolean isActual, boolean isRevenue, String category,
                                                      String frequency, String type, String reporter, String description,
                                                      Long folioId, Set<String> labels, Long baselineId,
                                                      String accountKey) {
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("NAME", (name != null ? name.trim() : null));
        map.put("ACTUAL", isActual);
        map.put("REVENUE", isRevenue);
        map.put("CATEGORY", category);
        map.put("FREQUENCY", frequency);
        map.put("TYPE", type);
        map.put("DESCRIPTION", description);
        map.put("REPORTER", reporter);
        map.put("LABELS",CollectionUtils.isEmpty(labels) ? null : Joiner.on(" ").join(labels));
        map.put("FOLIO_ID", folioId);
        map.put("BASELINE_ID", baselineId);
        map.put("ACCOUNT_KEY", accountKey);
        return map;
    }

    /**
     * Subclasses compute the actual cost of this entry within the given folio and period.
     */
    public abstract AbstractActualCost actualCostTo(Folio  folio, Period period);

    public boolean hasLabel(String label) {
        return CollectionUtils.contains(labels, label);
    }

    /**
     * The destination's baseline id is not changed. Labels and custom field values go into new
     * collections, so the two objects share no mutable state.
     */
    public void copyTo(Expenditure destination) {
        destination.setFolioId(getFolioId());
        destination.setName(getName());
        destination.setActual(isActual());
        destination.setRevenue(isRevenue());
        destination.setFrequency(getFrequency());
        destination.setCategory(getCategory());
        destination.setType(getType());
        destination.setReporter(getReporter());
        destination.setDescription(getDescription());
        destination.setLabels(Sets.<String>newTreeSet(getLabels()));
        destination.setAccountKey(getAccountKey());
        Map<Long, String> customFieldsCopy = Maps.newHashMap();
        for (Long id : getCustomFieldValues().keySet()) {
            customFieldsCopy.put(id, getCustomFieldValues().get(id));
        }
        destination.setCustomFieldValues(customFieldsCopy);
    }

    public abstract String getCategoryKey();

    /**
     * For example, actual=true and revenue=false gives ACTUAL.
     */
    public ExpenditureCollectionType getExpenditureCollectionType() {
        return ExpenditureCollectionType.getType(isActual(), isRevenue());
    }
    /**
     * True when both the argument and baselineId are null, or when a baseline is given and
     * MathUtils.compare finds its id equal to baselineId. A null argument with a set baselineId
     * gives false.
     */
    public boolean isInBaseline(Baseline baseline) {
        return baseline == null && baselineId == null || baseline != null && MathUtils.compare(baseline.getId(), baselineId) == 0;
    }

    public boolean hasCustomFieldsValuesMatching(CustomFieldFilters customFieldFilters){
        return customFieldFilters.accepts(this);
    }

    /**
     * When the filters are null or empty, the same list instance is returned; otherwise the result
     * is a new ArrayList holding the accepted entries in their original order.
     */
    public static <E extends Expenditure> List<E>  filterByCustomFieldsConstraints(
            List<E> expenditures, final CustomFieldFilters customFieldFilters) {
        if (customFieldFilters == null || customFieldFilters.isEmpty()){
            return expenditures;
        }

        return Lists.newArrayList(Iterables.filter(expenditures, new Predicate<E>() {
            @Override
            public boolean apply(E expense) {
                return expense.hasCustomFieldsValuesMatching(customFieldFilters);
            }
        }));
    }

    /**
     * A field with no stored value reads as null, so asking for a null value matches an absent
     * field.
     */
    public boolean hasCustomFieldValue(CustomField customField, String value) {
        return StringUtils.equals(getCustomFieldValues().get(customField.getId()), value);
    }

    public boolean hasAccountKey(String accountKey){
        return StringUtils.equals(this.accountKey, accountKey);
    }

    public abstract ExpenditureIssueCost getCostOnIssue(IssueDetails issue, Scope scope, Period period);

    /**
     * Uses the period from the folio's start date up to today.
     */
    public ExpenditureIssueCost getCostOnIssue(IssueDetails issue, Scope scope) {
        return getCostOnIssue(issue, scope, new Period(scope.getFolio().getStartDate(), TimeUtils.today()));
    }

    /**
     * Separates never-set values from an empty map, because getCustomFieldValues shows both as an
     * empty map.
     */
    public boolean hasCustomFieldValuesInitialized(){
        return customFieldValues != null;
    }

    /**
     * Guava predicates for filtering expenditures; each one returns false for a null expenditure.
     */
    public static class Predicates {
        public static Predicate<Expenditure> hasTypeIn(final List<String> types) {
            // A null list matches nothing, rather than matching everything.
            if (types == null) {
                return com.google.common.base.Predicates.alwaysFalse();
            }
            return new Predicate<Expenditure>() {
                @Override
                public boolean apply(Expenditure expenditure) {
                    return expenditure != null && types.contains(expenditure.getType());
                }
            };
        }

        public static Predicate<Expenditure> hasCategoryIn(final List<String> categories) {
            if (categories == null) {
                return com.google.common.base.Predicates.alwaysFalse();
            }
            return new Predicate<Expenditure>() {
                @Override
                public boolean apply(Expenditure expenditure) {
                    // Compares the category by its enum constant name, so the expenditure must
                    // have a non-null category.
                    return expenditure != null && categories.contains(expenditure.getCategory().name());
                }
            };
        }
    }
}
