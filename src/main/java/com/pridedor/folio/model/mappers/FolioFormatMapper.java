/*
 * Converts number and date format settings, with separators held as strings on the record and as
 * single chars on the model.
 */
package com.pridedor.folio.model.mappers;

import com.pridedor.folio.model.FolioFormat;
import com.pridedor.folio.model.FolioFormatAO;
import com.pridedor.folio.model.FormatType;
import com.pridedor.folio.util.DBUtils;

import org.springframework.stereotype.Service;

@Service
public class FolioFormatMapper extends AbstractAOMapper<FolioFormatAO, FolioFormat> {
    @Override
    public FolioFormat toModel(FolioFormatAO folioFormatAO) {
        FolioFormat folioFormat = new FolioFormat(folioFormatAO.getId());
        folioFormat.setDateFormat(folioFormatAO.getDateFormat());
        // Only the first character of a stored separator is kept, and null or empty becomes
        // Character.MIN_VALUE.
        folioFormat.setGroupingSeparator(convertToChar(folioFormatAO.getGroupingSeparator()));
        folioFormat.setDecimalSeparator(convertToChar(folioFormatAO.getDecimalSeparator()));
        // Type must be an exact constant name or valueOf throws.
        folioFormat.setType(FormatType.valueOf(folioFormatAO.getType()));
        folioFormat.setDeletedDate(folioFormatAO.getDeletedDate());
        return folioFormat;
    }

    @Override
    public void update(FolioFormat source, FolioFormatAO target) {
        // Concatenating with "" turns the char into a one-character string, e.g. ',' becomes ",",
        // which then goes through DBUtils.toSafeDbString before storing.
        target.setDecimalSeparator(DBUtils.toSafeDbString(source.getDecimalSeparator() + ""));
        target.setGroupingSeparator(DBUtils.toSafeDbString(source.getGroupingSeparator() + ""));
        // Type must be non-null because name() is called on it.
        target.setType(source.getType().name());
        target.setDateFormat(source.getDateFormat());
    }

    /**
     * For example, "." gives '.', ".," gives '.', and null or "" gives Character.MIN_VALUE.
     */
    private char convertToChar(String stringToConvert) {
        return (stringToConvert != null && !stringToConvert.equals("")) ? stringToConvert.charAt(0) :
                Character.MIN_VALUE;
    }
}
