/*
 * Names the four kinds of custom field, each with a message key and a description key. Static
 * helpers choose which kinds apply to one expenditure or to a list of collection types.
 */
package com.pridedor.folio.model.customfield;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.folio.model.expense.Expenditure;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.utils.LocalizedEnum;

import java.util.List;
import java.util.Set;

public enum CustomFieldType implements LocalizedEnum {
    ACTUAL("kt.folio.fields.actual", "kt.folio.fields.actual.desc"),
    TEAM("kt.folio.fields.team", "kt.folio.fields.team.desc"),
    REVENUE("kt.folio.fields.revenue", "kt.folio.fields.revenue.desc"),
    FOLIO("kt.folio.custom.fields", "kt.folio.custom.fields.desc");

    private String key;
    private String desc;

    CustomFieldType(String key, String desc) {
        this.key = key;
        this.desc = desc;
    }

    @Override
    public String getKey() {
        return key;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Revenue is tested before the Position check, so a revenue position maps to REVENUE; FOLIO is
     * never returned here.
     */
    public static CustomFieldType customFieldTypeFor(Expenditure expenditure) {
        if (expenditure.isRevenue()) {
            return REVENUE;
        }
        else if (expenditure instanceof Position) {
            return TEAM;
        }
        else {
            return ACTUAL;
        }
    }

    public static List<CustomFieldType> customFieldTypesFor(List<ExpenditureCollectionType> expenditureCollectionTypes) {
        // The TreeSet sorts by enum declaration order and drops repeats. For [BUDGET, ACTUAL] both
        // entries yield ACTUAL and TEAM, so the result is [ACTUAL, TEAM] once.
        Set<CustomFieldType> customFieldTypes = Sets.newTreeSet();
        for(ExpenditureCollectionType expenditureCollectionType : expenditureCollectionTypes) {
            customFieldTypes.addAll(customFieldTypesFor(expenditureCollectionType));
        }
        return Lists.newArrayList(customFieldTypes);
    }

    public static List<CustomFieldType> customFieldTypesFor(ExpenditureCollectionType expenditureCollectionType) {
        // A null collection type yields an empty list, which adds nothing in the loop above.
        if (expenditureCollectionType == null) {
            return Lists.newArrayList();
        }

        // ACTUAL and BUDGET collections use actual and team fields; every other non-null
        // collection type uses revenue fields only.
        return expenditureCollectionType == ExpenditureCollectionType.ACTUAL ||
                expenditureCollectionType == ExpenditureCollectionType.BUDGET ?
                Lists.newArrayList(ACTUAL, TEAM) :
                Lists.newArrayList(REVENUE);
    }
}
