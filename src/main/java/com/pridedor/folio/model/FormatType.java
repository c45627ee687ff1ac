/*
 * Import or export direction of a folio format, each with a label key.
 */
package com.pridedor.folio.model;

import com.pridedor.folio.model.utils.LocalizedEnum;

/**
 * Types for formatting like Import or Export.
 */
public enum FormatType implements LocalizedEnum {
    /**
     * name() is what is stored in and queried from the TYPE column.
     */
    IMPORT("kt.folio.import"), EXPORT("kt.folio.export");

    private String key;

    private FormatType(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
