/*
 * Groups custom field entries that share a name into one filter and collects the values already
 * present for them as a sorted option set. addCustomField takes the filter's name and id from the
 * first field added and rejects later fields with a different name. getDisplayValue matches the
 * selected value against the options to find a display label. toModel converts the filter and each
 * grouped field into model objects.
 */
package com.pridedor.folio.web.rest.folio;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.folio.model.customfield.CustomFieldFilter;
import com.pridedor.folio.util.CollectionUtils;
import com.pridedor.folio.web.rest.OptionEntry;
import com.pridedor.folio.web.rest.RestTemplate;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang3.StringUtils;

@XmlRootElement
public class CustomFieldFilterEntry extends RestTemplate {

    @XmlElement
    private String id;

    @XmlElement
    private String name;

    @XmlElement
    public String value;

    /**
     * Sorted by label through OptionEntry.byAlphabeticalLabels, so options that this comparator
     * treats as equal are kept only once.
     */
    @XmlElement
    private Set<OptionEntry> options = Sets.newTreeSet(OptionEntry.byAlphabeticalLabels());

    @XmlElement
    private List<CustomFieldEntry> customFields = Lists.newArrayList();

    public void addCustomField(CustomFieldEntry customField, Collection<OptionEntry> existingValuesOfCustomField) {
        // Once a name is set, a field with a different name throws; for example, adding Cost to a
        // filter named Region fails. The name comparison is null-safe.
        if (!StringUtils.isBlank(name) && !org.apache.commons.lang.StringUtils.equals(name, customField.name)) {
            throw new IllegalArgumentException("Cannot add custom field with different name to same filter: " + name + " != " + customField.name);
        }
        // A blank name counts as unset, so the first field fixes the name. The id becomes the
        // decimal text of that name's hashCode, which gives filters with equal names equal ids.
        if (StringUtils.isBlank(name)) {
            name = customField.name;
            id = String.valueOf(name.hashCode());
        }
        options.addAll(existingValuesOfCustomField);
        customFields.add(customField);
    }

    public String getName() {
        return name;
    }

    public List<CustomFieldEntry> getCustomFields() {
        return customFields;
    }

    @XmlTransient
    public List<OptionEntry> getOptions() {
        // Returns a new list in the set's sorted order, so callers cannot change the filter's
        // options through it.
        return Lists.newArrayList(options);
    }

    @XmlTransient
    public List<String> getOptionValues() {
        return Lists.newArrayList(
            Iterables.transform(options, new Function<OptionEntry, String>() {
                @Override
                public String apply(OptionEntry option) {
                    return option.value;
                }
            })
        );
    }

    @XmlTransient
    public String getDisplayValue() {
        // If no option's value equals the filter's value, a new OptionEntry built from that value
        // is used, and its label is returned.
        OptionEntry selectedOption = Iterables.find(options, new Predicate<OptionEntry>() {
                @Override
                public boolean apply(OptionEntry option) {
                    return org.apache.commons.lang.StringUtils.equals(option.value, value);
                }
            },
            new OptionEntry(value)
        );
        return selectedOption.label;
    }

    public static Comparator<CustomFieldFilterEntry> byName() {
        return new Comparator<CustomFieldFilterEntry>() {
            @Override
            public int compare(CustomFieldFilterEntry customFieldFilter1, CustomFieldFilterEntry customFieldFilter2) {
                // Null filters sort before non-null ones and two nulls compare equal; otherwise
                // names are compared through the collation helper.
                if (customFieldFilter1 == null) {
                    return customFieldFilter2 == null ? 0 : -1;
                }
                else if (customFieldFilter2 == null) {
                    return 1;
                }
                return CollectionUtils.compareWithCollation(customFieldFilter1.name, customFieldFilter2.name);
            }
        };
    }

    public CustomFieldFilter toModel() {
        CustomFieldFilter customFieldFilter = new CustomFieldFilter();
        customFieldFilter.setName(name);
        customFieldFilter.setValue(value);
        for (CustomFieldEntry customField : customFields) {
            customFieldFilter.add(customField.toModel());
        }
        return customFieldFilter;
    }

}
