/*
 * Request body for a CSV import: the mapped-import data plus the uploaded file's name.
 */
package com.pridedor.folio.web.rest.folio.imports;

import javax.xml.bind.annotation.XmlElement;

public class CSVImportMappedEntry extends ImportMappedEntry {
    @XmlElement
    public String fileName;
}
