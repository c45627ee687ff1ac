/*
 * Holds a folio's import or export formatting settings: a date format, grouping and decimal
 * separator characters, and the direction type. Date format and separators carry @Audited, so they
 * are the audited fields of this replicable model. The static column-name constants connect the
 * model to its table: fields() lists them for queries, and createFieldsMap uses them as keys when
 * building the column-to-value map for a new row linked to a folio.
 */
package com.pridedor.folio.model;

import com.pridedor.folio.model.audit.Audited;
import com.pridedor.folio.model.audit.ReplicableModel;
import com.pridedor.folio.util.DBUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Describes the import / export types.
 *
 */
@Label("kt.folio.export.formats")
public class FolioFormat extends ReplicableModel<FolioFormat> {

    private static final long serialVersionUID = -520208562979955699L;

    /**
     * Column names, used both as keys of the map built by createFieldsMap and as column names in
     * queries.
     */
    public static final String DATE_FORMAT = "DATE_FORMAT";

    public static final String FORMAT_TYPE = "TYPE";

    public static final String GROUPING_SEPARATOR = "GROUPING_SEPARATOR";

    public static final String DECIMAL_SEPARATOR = "DECIMAL_SEPARATOR";

    public static final String FOLIO_ID = "FOLIO_ID";

    @Audited
    @Label("kt.folio.date.format")
    private String dateFormat;

    @Audited
    @Label("kt.folio.grouping")
    private char groupingSeparator;

    @Audited
    @Label("kt.folio.decimal")
    private char decimalSeparator;

    private FormatType type;

    public static String[] fields() {
        // Inherited base columns come first, followed by the five format columns in the order
        // listed.
        return (String[]) ArrayUtils.addAll(AbstractModel.fields(), new String[] { DATE_FORMAT, FORMAT_TYPE,
                GROUPING_SEPARATOR, DECIMAL_SEPARATOR, FOLIO_ID });
    }

    public FolioFormat(Long id) {
        super(id);
    }

    @Override
    public FolioFormat copy() {
        // A null id makes the copy a new, unsaved model; the folio link is not copied because this
        // model holds none.
        FolioFormat folioFormat = new FolioFormat(null);
        folioFormat.setDateFormat(dateFormat);
        folioFormat.setDecimalSeparator(decimalSeparator);
        folioFormat.setGroupingSeparator(groupingSeparator);
        folioFormat.setType(type);
        return folioFormat;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public char getGroupingSeparator() {
        return groupingSeparator;
    }

    public void setGroupingSeparator(char groupingSeparator) {
        this.groupingSeparator = groupingSeparator;
    }

    public char getDecimalSeparator() {
        return decimalSeparator;
    }

    public void setDecimalSeparator(char decimalSeparator) {
        this.decimalSeparator = decimalSeparator;
    }

    public FormatType getType() {
        return type;
    }

    public void setType(FormatType type) {
        this.type = type;
    }

    public Map<String, Object> copyToFolio(Folio folio) {
        // Takes the folio id from the given folio, which must not be null, so a format's settings
        // can be recreated against another folio.
        return createFieldsMap(type, dateFormat, groupingSeparator, decimalSeparator, folio.getId());
    }

    public static Map<String, Object> createFieldsMap(FormatType type, String dateFormat, char groupingSeparator,
            char decimalSeparator, Long folioId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(FOLIO_ID, folioId);
        // The type is stored by its enum name, e.g. IMPORT becomes "IMPORT"; a null type throws
        // NullPointerException here.
        map.put(FORMAT_TYPE, type.name());
        map.put(DATE_FORMAT, dateFormat);
        // Appending "" turns the char into a one-character string, e.g. ',' becomes ",", before
        // DBUtils.toSafeDbString is applied.
        map.put(GROUPING_SEPARATOR, DBUtils.toSafeDbString(groupingSeparator + ""));
        map.put(DECIMAL_SEPARATOR, DBUtils.toSafeDbString(decimalSeparator + ""));
        return map;
    }

}
