/*
 * Report graph choices, each holding the message key that getKey returns for localized display.
 */
package com.pridedor.folio.model.indexes;

import com.pridedor.folio.model.utils.LocalizedEnum;

public enum GraphType implements LocalizedEnum {

    VARIANCE("kt.folio.indices.report.variance"),
    PERFORMANCE("kt.folio.indices.report.performance"),
    COMPLETION("kt.folio.eac"),
    ALL("kt.folio.all");


    private String key;

    GraphType(String key) {
        this.key = key;
    }


    @Override
    public String getKey() {
        return key;
    }


}
