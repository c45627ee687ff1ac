package com.pridedor.folio.model.utils;

public interface LocalizedEnum {

    /**
     * For JS enums we simply return the enum name
     * @return the enum name
     */
    String name();

    String getKey();

}
