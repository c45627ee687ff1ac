/*
 * Holds one filter condition, a value and the custom fields it may appear in, and tests
 * expenditures against it.
 */
package com.pridedor.folio.model.customfield;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.expense.Expenditure;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CustomFieldFilter {
    private String name;
    private String value;
    private List<CustomField> customFields = Lists.newArrayList();

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void add(CustomField customField) {
        customFields.add(customField);
    }

    /**
     * The copy gets its own list filled with field copies, so adding fields to it leaves this
     * filter's list unchanged.
     */
    public CustomFieldFilter copy() {
        CustomFieldFilter customFieldFilter = new CustomFieldFilter();
        customFieldFilter.name = name;
        customFieldFilter.value = value;
        for(CustomField customField : customFields) {
            customFieldFilter.add(customField.copy());
        }
        return customFieldFilter;
    }

    /**
     * A null or blank value accepts every expenditure. Otherwise the expenditure passes when any
     * listed field holds the value, so a non-blank value with no fields added rejects everything.
     */
    public boolean accepts(final Expenditure expenditure) {
        return StringUtils.isBlank(value) || Iterables.any(customFields, new Predicate<CustomField>() {
            @Override
            public boolean apply(CustomField customField) {
                return expenditure.hasCustomFieldValue(customField, value);
            }
        });
    }
}
