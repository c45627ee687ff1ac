/*
 * Resolves an import column id to the field type that validates and converts it. It looks the id
 * up in a static map of PlannerImportFieldEnum constants and returns that constant's shared type
 * instance. The map is filled once when the class loads and is only read afterwards.
 */
package com.pridedor.jira.plan.core.importing.fields;

import com.pridedor.folio.service.importexport.fields.ImportFieldType;
import com.pridedor.jira.plan.core.api.PlannerFieldFactory;

import java.util.HashMap;
import java.util.Map;

import static com.pridedor.jira.plan.core.importing.fields.PlannerImportFieldEnum.*;

public class PlannerFieldFactoryImpl implements PlannerFieldFactory {

    /**
     * The keys repeat each constant's getKey value by hand, so a new constant needs its own entry
     * here or getFieldType will not find it.
     */
    private static final Map<String, PlannerImportFieldEnum> FIELD_TYPES;

    static {
        FIELD_TYPES = new HashMap<>();

        FIELD_TYPES.put("endTime", END_DATE);
        FIELD_TYPES.put("planItemId", PLAN_ITEM_ID);
        FIELD_TYPES.put("planItemType", PLAN_ITEM_TYPE);
        FIELD_TYPES.put("description", PLAN_SUMMARY);
        FIELD_TYPES.put("assigneeType", PLANNED_FOR_TYPE);
        FIELD_TYPES.put("commitment", PLANNED_TIME_FRACTION);
        FIELD_TYPES.put("hoursPerDay", PLANNED_TIME_HOURS_PER_DAY);
        FIELD_TYPES.put("includeNonWorkingDays", INCLUDES_NON_WORKING_DAYS);
        FIELD_TYPES.put("reflected", REFLECTED_INSTANCE);
        FIELD_TYPES.put("rule", REPEAT_FREQUENCY);
        FIELD_TYPES.put("recurrenceEndDate", REPEAT_UNTIL);
        FIELD_TYPES.put("recurring", REPEATED_PLAN);
        FIELD_TYPES.put("startTime", START_DATE);
        FIELD_TYPES.put("teamIdOrUserName", USERNAME_TEAMID);
    }

    @Override
    public ImportFieldType getFieldType(String fieldId) {
        PlannerImportFieldEnum field = FIELD_TYPES.get(fieldId);
        if (field != null) {
            return field.getTypeInstance();
        }
        // An unknown id, including null, yields null instead of an exception.
        return null;
    }

}
