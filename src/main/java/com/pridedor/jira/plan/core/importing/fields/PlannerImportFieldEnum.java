/*
 * Lists the planner import columns, pairing each key with the field type object that checks and
 * converts its text. The type objects are created once when the enum loads and reused for every
 * lookup. Builder-made ones therefore keep their settings for all imports, such as the required
 * StringField for teamIdOrUserName, and START_DATE and END_DATE share one IsoDateField.
 */
package com.pridedor.jira.plan.core.importing.fields;

import com.pridedor.folio.model.utils.LocalizedEnum;
import com.pridedor.folio.service.importexport.fields.BooleanField;
import com.pridedor.folio.service.importexport.fields.ImportFieldType;
import com.pridedor.folio.service.importexport.fields.StringField;

public enum PlannerImportFieldEnum implements LocalizedEnum {
    END_DATE("endTime", IsoDateField.getInstance()),
    /**
     * A fresh LongField with no settings: optional, and -10 for text it can't read.
     */
    PLAN_ITEM_ID("planItemId", LongField.aLongField()),
    PLAN_ITEM_TYPE("planItemType", PlanItemTypeField.getInstance()),
    PLAN_SUMMARY("description", StringField.aStringField()),
    PLANNED_FOR_TYPE("assigneeType", AssigneeTypeField.getInstance()),
    PLANNED_TIME_FRACTION("commitment", DoubleField.aDoubleField()),
    PLANNED_TIME_HOURS_PER_DAY("hoursPerDay", DoubleField.aDoubleField()),
    INCLUDES_NON_WORKING_DAYS("includeNonWorkingDays", BooleanField.getInstance()),
    REFLECTED_INSTANCE("reflected", ReflectionField.getInstance()),
    REPEAT_FREQUENCY("rule", RecurrenceRuleField.getInstance()),
    REPEAT_UNTIL("recurrenceEndDate", RecurrenceEndField.getInstance()),
    REPEATED_PLAN("recurring", RecurrenceField.getInstance()),
    START_DATE("startTime", IsoDateField.getInstance()),
    USERNAME_TEAMID("teamIdOrUserName", StringField.aStringField().required());

    private String key;
    private ImportFieldType type;

    PlannerImportFieldEnum(String key, ImportFieldType type) {
        this.key = key;
        this.type = type;
    }

    @Override
    public String getKey() {
        return key;
    }

    public ImportFieldType getTypeInstance() {
        return type;
    }
}
