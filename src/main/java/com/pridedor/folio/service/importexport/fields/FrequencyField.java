/*
 * Validates a frequency cell against the Frequency enum and converts it to the upper-cased
 * constant name. One shared instance serves every caller, and a blank cell becomes ONCE.
 */
package com.pridedor.folio.service.importexport.fields;

import com.pridedor.folio.model.expense.Frequency;
import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

public class FrequencyField extends AbstractImportFieldType {
    private static FrequencyField INSTANCE = new FrequencyField();
    private static String DEFAULT_VALUE =  Frequency.ONCE.name();

    private FrequencyField(){}

    public static FrequencyField getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(String value, ImportExportFormatEntry format) {
        // Matching ignores case: "once" is upper-cased to "ONCE" before the Frequency.exists
        // check, and a blank cell passes.
        return ! isValueSet(value) || Frequency.exists(value.toUpperCase());
    }

    @Override
    public String convert(String value, ImportExportFormatEntry format) {
        return isValueSet(value) ? value.toUpperCase() : DEFAULT_VALUE;
    }
}
