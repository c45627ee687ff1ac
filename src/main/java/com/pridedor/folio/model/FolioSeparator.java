package com.pridedor.folio.model;

import com.pridedor.folio.model.utils.LocalizedEnum;

/**
 * Separator for grouping of decimals.
 */
public enum FolioSeparator implements LocalizedEnum {
    NONE("kt.folio.none", '\u0000'), COMA("kt.folio.separator.coma", ','), DOT("kt.folio.separator.dot", '.'), QUOTE(
            "kt.folio.separator.quote", '\''), SPACE("kt.folio.separator.space", ' ');

    private String key;
    private char symbol;

    private FolioSeparator(String key, char symbol) {
        this.key = key;
        this.symbol = symbol;
    }

    @Override
    public String getKey() {
        return key;
    }

    public char getSymbol() {
        return symbol;
    }

    public static FolioSeparator getBySymbol(char symbol) {
        if (FolioSeparator.COMA.getSymbol() == symbol) {
            return FolioSeparator.COMA;
        }
        if (FolioSeparator.DOT.getSymbol() == symbol) {
            return FolioSeparator.DOT;
        }
        if (FolioSeparator.QUOTE.getSymbol() == symbol) {
            return FolioSeparator.QUOTE;
        }
        if (FolioSeparator.SPACE.getSymbol() == symbol) {
            return FolioSeparator.SPACE;
        }
        return FolioSeparator.NONE;
    }
}
