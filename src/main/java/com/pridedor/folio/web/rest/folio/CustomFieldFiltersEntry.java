/*
 * Collects custom field filters for REST transport, with one CustomFieldFilterEntry per distinct
 * field name, and re-sorts the list by name after each addition. Callers add a field with its
 * known values through addCustomField. A field whose name matches an existing filter is merged
 * into that filter instead of creating a second one, and merge replays another collection through
 * the same path. toModel, getValueByCustomField and getDisplayValueByCustomFieldName read the same
 * list to build the domain model, a field-to-value map or a name-to-display-value map. The static
 * variants return an empty map when given null.
 */
package com.pridedor.folio.web.rest.folio;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pridedor.folio.model.comparator.StringComparator;
import com.pridedor.folio.model.customfield.CustomField;
import com.pridedor.folio.model.customfield.CustomFieldFilters;
import com.pridedor.folio.web.rest.OptionEntry;
import com.pridedor.folio.web.rest.RestTemplate;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang3.StringUtils;

@XmlRootElement
public class CustomFieldFiltersEntry extends RestTemplate {
    @XmlElement
    private List<CustomFieldFilterEntry> customFieldFilters = Lists.newArrayList();

    public CustomFieldFiltersEntry() {
    }

    /**
     * Adds a new customField into this collection.
     * If a customField filter already exists with the same name, simply merges the filter options
     *
     * @return this
     */
    public CustomFieldFiltersEntry addCustomField(CustomFieldEntry customField, List<String> existingValuesOfCustomField) {
        // Wraps each raw string as an OptionEntry and copies the lazy transformed view into a new
        // list, so the collection overload receives a materialized list rather than a view over
        // the caller's list.
        return addCustomField(customField,
                Lists.newArrayList(Lists.transform(existingValuesOfCustomField, new Function<String, OptionEntry>() {
                    @Override
                    public OptionEntry apply(final String value) {
                        return new OptionEntry(value);
                    }
                })));
    }

    /**
     *
     * @return this
     */
    public CustomFieldFiltersEntry addCustomField(CustomFieldEntry customField, Collection<OptionEntry> existingValuesOfCustomField) {
        // Null field or null option collection fails here with NullPointerException before the
        // filter list is touched.
        Preconditions.checkNotNull(customField);
        Preconditions.checkNotNull(existingValuesOfCustomField);
        // Lookup by name is what merges: two fields both named "Region" end up in one filter whose
        // options combine both value sets.
        CustomFieldFilterEntry customFieldFilterWithMatchingName = getCustomFieldFilter(customField.name);
        if (customFieldFilterWithMatchingName == null) {
            customFieldFilterWithMatchingName = new CustomFieldFilterEntry();
            // The new filter is appended while still empty; the next line gives it the field, and
            // with it the name that later lookups match on.
            customFieldFilters.add(customFieldFilterWithMatchingName);
        }
        customFieldFilterWithMatchingName.addCustomField(customField, existingValuesOfCustomField);
        // Sorting after every single add keeps the list ordered by name at all times, at the cost
        // of a full sort per call.
        Collections.sort(customFieldFilters, CustomFieldFilterEntry.byName());
        return this;
    }

    @XmlTransient
    public CustomFieldFilterEntry getCustomFieldFilter(final String customFieldName) {
        // Linear scan that returns the first filter whose name equals customFieldName, or null
        // when none matches; StringUtils.equals treats two nulls as equal.
        return Iterables.find(customFieldFilters, new Predicate<CustomFieldFilterEntry>() {
            @Override
            public boolean apply(final CustomFieldFilterEntry customFieldFilter) {
                return StringUtils.equals(customFieldFilter.getName(), customFieldName);
            }
        }, null);
    }

    public Integer size() {
        return customFieldFilters.size();
    }

    public CustomFieldFilters toModel() {
        CustomFieldFilters customFieldFilters = new CustomFieldFilters();
        for (CustomFieldFilterEntry customFieldFilter : this.customFieldFilters) {
            customFieldFilters.add(customFieldFilter.toModel());
        }
        return customFieldFilters;
    }

    @XmlTransient
    public Map<CustomField, String> getValueByCustomField() {
        Map<CustomField, String> customFieldValues = Maps.newHashMap();
        for (CustomFieldFilterEntry customFieldFilter : customFieldFilters) {
            for (CustomFieldEntry customFieldEntry : customFieldFilter.getCustomFields()) {
                // Every field of a filter maps to that filter's single value, so fields merged
                // under one name share it; a later put for an equal key replaces the earlier one.
                customFieldValues.put(customFieldEntry.toModel(), customFieldFilter.value);
            }
        }
        return customFieldValues;
    }

    @XmlTransient
    public Map<String, String> getDisplayValueByCustomFieldName() {
        // The TreeMap with the alphabetical comparator makes names iterate in alphabetical order;
        // names the comparator considers equal collapse to one entry, the last filter's display
        // value winning.
        Map<String, String> customFieldValues = Maps.newTreeMap(StringComparator.byAlphabeticalOrder());
        for (CustomFieldFilterEntry customFieldFilter : customFieldFilters) {
            customFieldValues.put(customFieldFilter.getName(), customFieldFilter.getDisplayValue());
        }
        return customFieldValues;
    }

    public static Map<CustomField, String> getValueByCustomField(CustomFieldFiltersEntry customFieldFilters) {
        return customFieldFilters != null ? customFieldFilters.getValueByCustomField() : Maps.<CustomField, String>newHashMap();
    }

    public static Map<String, String> getDisplayValueByCustomFieldName(CustomFieldFiltersEntry customFieldFilters) {
        return customFieldFilters != null ? customFieldFilters.getDisplayValueByCustomFieldName() : Maps.<String, String>newHashMap();
    }

    public void merge(CustomFieldFiltersEntry customFieldFilters) {
        // For each filter, each of its fields is re-added together with that filter's whole option
        // list; a null argument throws NullPointerException here.
        for (CustomFieldFilterEntry customFieldFilter : customFieldFilters.customFieldFilters) {
            for (CustomFieldEntry customFieldEntry : customFieldFilter.getCustomFields()) {
                addCustomField(customFieldEntry, customFieldFilter.getOptions());
            }
        }
    }
}
