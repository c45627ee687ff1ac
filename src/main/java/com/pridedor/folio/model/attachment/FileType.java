package com.pridedor.folio.model.attachment;

/**
 * The formats of the files the plug-in writes: reports and data exports.
 */
public enum FileType {

    /**
     * Checked in this order by from; a name or extension shared by two types would resolve to the
     * first.
     */
    CSV("text/csv", ".csv"),

    EXCEL("application/vnd.ms-excel", ".xls");

    private final String mimeType;

    private final String fileExtension;

    FileType(String mimeType, String fileExtension) {
        this.mimeType = mimeType;
        this.fileExtension = fileExtension;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * @return the extension with its leading dot, e.g. ".csv".
     */
    public String getFileExtension() {
        return fileExtension;
    }

    /**
     * The type named by a format, its name or its extension, in any case: "csv", "EXCEL", "xls".
     *
     * @throws IllegalArgumentException for any other format.
     */
    public static FileType from(String format) {
        for (FileType type : values()) {
            // substring(1) drops the leading dot, so "xls" matches but ".xls" does not; a null
            // format matches nothing and throws.
            if (type.name().equalsIgnoreCase(format) || type.fileExtension.substring(1).equalsIgnoreCase(format)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown file type: " + format);
    }
}
