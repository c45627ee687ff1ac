/*
 * Maps import text onto PlanItemType through one shared instance. Blank or null text is valid, set
 * text must resolve through PlanItemType.fromString to one of the five listed types, and convert
 * falls back to ISSUE whenever fromString gives null.
 */
package com.pridedor.jira.plan.core.importing.fields;

import com.pridedor.folio.service.importexport.fields.AbstractImportFieldType;
import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;
import com.pridedor.jira.plan.core.api.PlanItemType;

public class PlanItemTypeField extends AbstractImportFieldType {
    private static final PlanItemTypeField INSTANCE = new PlanItemTypeField();
    private static final PlanItemType DEFAULT_VALUE = PlanItemType.ISSUE;

    private PlanItemTypeField() {
    }

    public static PlanItemTypeField getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(String value, ImportExportFormatEntry formattingEntry) {
        if (value != null && !value.trim().isEmpty()) {
            // The null check has to come first because switching on a null enum reference throws
            // NullPointerException.
            if (PlanItemType.fromString(value) == null) {
                return false;
            }
            switch (PlanItemType.fromString(value)) {
                case PROJECT:
                case VERSION:
                case SPRINT:
                case COMPONENT:
                case ISSUE:
                    return true;
                default:
                    return false;
            }
        }
        return true;
    }

    @Override
    public PlanItemType convert(String value, ImportExportFormatEntry formattingEntry) {
        // Because isValid passes blank text, a blank cell that fromString can't resolve is
        // imported as ISSUE.
        return PlanItemType.fromString(value) != null ? PlanItemType.fromString(value) : DEFAULT_VALUE;
    }
}
