/*
 * Maps import text onto a ScopeType through one shared instance, resolving it with
 * ScopeType.fromString. isValid demands text that fromString resolves, while convert substitutes
 * TEAM when it can't, so convert never returns null.
 */
package com.pridedor.jira.plan.core.importing.fields;

import com.pridedor.folio.service.importexport.fields.AbstractImportFieldType;
import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;
import com.pridedor.jira.plan.core.api.ScopeType;

public class ScopeTypeField extends AbstractImportFieldType {
    private static final ScopeTypeField INSTANCE = new ScopeTypeField();
    private static final ScopeType DEFAULT_VALUE = ScopeType.TEAM;

    private ScopeTypeField() {
    }

    public static ScopeTypeField getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(String value, ImportExportFormatEntry formattingEntry) {
        // No blank check comes before fromString, so blank text is valid only if fromString
        // resolves it.
        return ScopeType.fromString(value) != null;
    }

    @Override
    public ScopeType convert(String value, ImportExportFormatEntry formattingEntry) {
        return ScopeType.fromString(value) != null ? ScopeType.fromString(value) : DEFAULT_VALUE;
    }
}
