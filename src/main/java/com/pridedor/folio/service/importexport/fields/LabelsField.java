/*
 * Accepts any labels cell and splits it on spaces into a sorted set with duplicates removed. A
 * blank cell yields a shared empty set.
 */
package com.pridedor.folio.service.importexport.fields;

import com.google.common.base.Splitter;
import com.google.common.collect.Sets;
import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class LabelsField extends AbstractImportFieldType {
    private static LabelsField INSTANCE = new LabelsField();
    /**
     * The same static TreeSet is returned for every blank cell, so a caller adding labels to it
     * would change the default seen by later conversions.
     */
    private static Set<String> DEFAULT_VALUE = Sets.newTreeSet();

    private LabelsField() {
    }

    public static LabelsField getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(String value, ImportExportFormatEntry format) {
        return true;
    }

    @Override
    public Set<String> convert(String value, ImportExportFormatEntry format) {
        if (!StringUtils.isBlank(value)) {
            Set<String> labels = Sets.newTreeSet();
            // The split is on single spaces: "b a b" gives [a, b], while "a  b" also adds an
            // empty-string label from the double space.
            Iterable<String> split = Splitter.on(" ").split(value);

            for (String label : split) {
                labels.add(label);
            }

            return labels;
        } else {
            return DEFAULT_VALUE;
        }
    }
}
