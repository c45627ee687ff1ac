package com.pridedor.folio.util;

/**
 * Enums are stored by name in string columns.
 */
public final class EnumUtils {

    private EnumUtils() {
    }

    /**
     * @return the constant's name, or null for null.
     */
    public static String nullSafeStringValue(Enum<?> value) {
        // name() rather than toString(), so the stored text stays the constant's name.
        return value == null ? null : value.name();
    }
}
