/*
 * Active Objects mapping of the FOLIO_FORMAT table: one row per format, linked to its folio by an
 * indexed, non-null reference.
 */
package com.pridedor.folio.model;

import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

/**
 * AO Interface class for the {@link FolioFormat} model, a Folio's format definition
 *
 */
@Table("FOLIO_FORMAT")
@Preload
public interface FolioFormatAO extends Entity {

    @NotNull
    @Indexed
    FolioAO getFolio();

    void setFolio(FolioAO folio);

    String getDateFormat();

    void setDateFormat(String dateFormat);

    /**
     * Both separators are strings here, while FolioFormat holds them as chars.
     */
    String getGroupingSeparator();

    void setGroupingSeparator(String groupingSeparator);

    String getDecimalSeparator();

    void setDecimalSeparator(String decimalSeparator);

    String getType();

    void setType(String type);

}
