/*
 * Maps import text onto a RecurrenceRule through one shared instance. Blank or null text is valid,
 * and set text must resolve through RecurrenceRule.fromString; convert returns the resolved rule,
 * or NEVER whenever fromString gives null, so it never returns null.
 */
package com.pridedor.jira.plan.core.importing.fields;

import com.pridedor.folio.service.importexport.fields.AbstractImportFieldType;
import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;
import com.pridedor.jira.plan.core.api.RecurrenceRule;

public class RecurrenceRuleField extends AbstractImportFieldType {
    private static final RecurrenceRuleField INSTANCE = new RecurrenceRuleField();
    private static final RecurrenceRule DEFAULT_VALUE = RecurrenceRule.NEVER;

    private RecurrenceRuleField() {
    }

    public static RecurrenceRuleField getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(String value, ImportExportFormatEntry formattingEntry) {
        if (value != null && !value.trim().isEmpty()) {
            return RecurrenceRule.fromString(value) != null;
        }
        return true;
    }

    @Override
    public RecurrenceRule convert(String value, ImportExportFormatEntry formattingEntry) {
        // Example: an empty cell passes isValid and, if fromString can't resolve it, imports as
        // NEVER.
        return RecurrenceRule.fromString(value) != null ? RecurrenceRule.fromString(value) : DEFAULT_VALUE;
    }
}
