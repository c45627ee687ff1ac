/*
 * Names the two folio kinds, each bound to a message key.
 */
package com.pridedor.folio.service.i18n.labels;

import com.pridedor.folio.model.utils.LocalizedEnum;

public enum FolioType implements LocalizedEnum {
    EVM("kt.folio.evm.base"),
    SIMPLE("kt.folio.simple"),
    ;

    private String key;

    FolioType(String key) {
        this.key = key;
    }

    public String getKey() { return key; }

    /**
     * Picks the kind from a flag: true gives EVM, false gives SIMPLE.
     */
    public static FolioType get(boolean evmBased) {
        return evmBased ? FolioType.EVM : FolioType.SIMPLE;
    }
}
