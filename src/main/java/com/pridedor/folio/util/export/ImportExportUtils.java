package com.pridedor.folio.util.export;

public class ImportExportUtils {

    /**
     * Prefixes a comma, for every field after the first in a row; quotes inside the value are
     * doubled.
     */
    public static String wrap(final String attribute) {
        return "," + wrapFirst(attribute);
    }

    /**
     * First field of a row, quoted with no leading comma.
     */
    public static String wrapFirst(final String attribute) {
        return "\"" + String.valueOf(attribute).replace("\"", "\"\"") + "\"";
    }

    public static String eol() {
        return "\n";
    }

}
