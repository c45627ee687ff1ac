/*
 * Lists the built-in import field kinds, pairing each localization key with the ImportFieldType
 * that validates and converts its values. The type objects are built once, when the enum
 * initializes, and every lookup shares them. That includes the builder-configured string, decimal,
 * integer and currency types. FieldFactoryImpl maps column ids onto these constants.
 */
package com.pridedor.folio.service.importexport.fields;

import static com.pridedor.folio.service.importexport.fields.StringField.aStringField;

import com.pridedor.folio.model.utils.LocalizedEnum;

public enum ImportFieldEnum implements LocalizedEnum {
    DATE("kt.field.type.date", DateField.getInstance()),
    INTERVAL("kt.field.type.interval", IntervalField.getInstance()),
    OCCURRENCE("kt.field.type.occurrence", OccurrenceField.getInstance()),
    NAME("kt.field.type.name", aStringField()),
    ISSUE("kt.field.type.issue", aStringField()),
    /**
     * MEMBER, USERNAME and ROLENAME lower-case their text and use null as the default, whereas
     * NAME, ISSUE and the other plain aStringField entries keep StringField's own defaults.
     */
    MEMBER("kt.field.type.member", aStringField().lowercase().withDefaultValue(null)),
    EFFORT("kt.field.type.effort", EffortField.getInstance()),
    CATEGORY("kt.field.type.category", CategoryField.getInstance()),
    WORKED_HOURS("kt.field.type.workedhours", WorkedHoursField.getInstance()),
    /**
     * Overtime hours reuse the same WorkedHoursField singleton as WORKED_HOURS.
     */
    OT_WORKED_HOURS("kt.field.type.otworkedhours", WorkedHoursField.getInstance()),
    REPORTER("kt.field.type.reporter", aStringField()),
    WEIGHT("kt.field.type.weight", WeightField.getInstance()),
    /**
     * Description is the only string type here configured with a maximum length, 500.
     */
    DESCRIPTION("kt.field.type.description", aStringField().withMaxLength(500)),
    TYPE("kt.field.type.type", aStringField()),
    ACCOUNT("kt.field.type.account", aStringField()),
    FREQUENCY("kt.field.type.frequency", FrequencyField.getInstance()),
    RECURRENCE_ON("kt.field.type.recurrence.on", RecurrenceOnField.getInstance()),
    RECURRENCE_BY("kt.field.type.recurrence.by", RecurrenceByField.getInstance()),
    BOOLEAN("kt.field.type.boolean", BooleanField.getInstance()),
    LABELS("kt.field.type.labels", LabelsField.getInstance()),
    DECIMAL("kt.field.type.decimal", DecimalField.aDecimalField()),
    /**
     * Shares DECIMAL's localization key, so both show the same label and differ only in being
     * required.
     */
    REQUIRED_DECIMAL("kt.field.type.decimal", DecimalField.aDecimalField().required()),
    OT_RULE("kt.field.type.otrule", aStringField()),
    WORKLOAD_SCHEME("kt.field.type.workload.scheme", IntegerField.anIntegerField()),
    HOLIDAY_SCHEME("kt.field.type.holiday.scheme", IntegerField.anIntegerField()),
    /**
     * CURRENCY is configured as required; EXPENSE_CURRENCY is the same type without that setting.
     */
    CURRENCY("kt.field.type.currency", CurrencyField.aCurrencyField().required()),
    EXPENSE_CURRENCY("kt.field.type.expense.currency", CurrencyField.aCurrencyField()),
    USERNAME("kt.field.type.username", aStringField().lowercase().withDefaultValue(null)),
    ROLENAME("kt.field.type.rolename", aStringField().lowercase().withDefaultValue(null));

    private String key;
    private ImportFieldType type;

    ImportFieldEnum(String key, ImportFieldType type) {
        this.key = key;
        this.type = type;
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * Looks up a constant by its exact, case-sensitive name, e.g. "DATE" returns the shared
     * DateField instance.
     */
    public static ImportFieldType getTypeInstance(String categoryName) {
        return valueOf(categoryName) != null ? valueOf(categoryName).type : DefaultField.getInstance();
    }

    /**
     * Returns the shared instance rather than a copy, so calling mutating builder methods such as
     * withDefaultValue on it would change the field for every later import.
     */
    public ImportFieldType getTypeInstance() {
        return type;
    }
}
