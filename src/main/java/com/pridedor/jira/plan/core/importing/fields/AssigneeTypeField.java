/*
 * Validates and converts an import column into an AssigneeType through one shared instance, using
 * AssigneeType.fromString for both steps; isValid accepts only text that fromString resolves,
 * while convert falls back to USER for anything else.
 */
package com.pridedor.jira.plan.core.importing.fields;

import com.pridedor.folio.service.importexport.fields.AbstractImportFieldType;
import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;
import com.pridedor.jira.plan.core.api.AssigneeType;

public class AssigneeTypeField extends AbstractImportFieldType {
    private static final AssigneeTypeField INSTANCE = new AssigneeTypeField();
    private static final AssigneeType DEFAULT_VALUE = AssigneeType.USER;

    private AssigneeTypeField() {
    }

    public static AssigneeTypeField getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(String value, ImportExportFormatEntry formattingEntry) {
        return AssigneeType.fromString(value) != null;
    }

    @Override
    public AssigneeType convert(String value, ImportExportFormatEntry formattingEntry) {
        // When fromString yields null the value becomes USER, so convert never returns null.
        return AssigneeType.fromString(value) != null ? AssigneeType.fromString(value) : DEFAULT_VALUE;
    }
}
