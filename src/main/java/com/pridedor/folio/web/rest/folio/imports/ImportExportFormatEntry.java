/*
 * Holds the date pattern and the number separators used to read imported values and write exported
 * ones. It defaults to yyyy/MM/dd, ',' and '.'.
 */
package com.pridedor.folio.web.rest.folio.imports;

import com.pridedor.folio.model.FolioFormat;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class ImportExportFormatEntry {

    @XmlElement
    public String dateFormat = "yyyy/MM/dd";

    @XmlElement
    public char groupingSeparator = ',';

    @XmlElement
    public char decimalSeparator = '.';

    @XmlTransient
    public static ImportExportFormatEntry create(FolioFormat exportFormat) {
        ImportExportFormatEntry entry = new ImportExportFormatEntry();
        if (exportFormat != null) {
            entry.dateFormat = exportFormat.getDateFormat();
            entry.groupingSeparator = exportFormat.getGroupingSeparator();
            entry.decimalSeparator = exportFormat.getDecimalSeparator();
        }
        return entry;
    }
}
