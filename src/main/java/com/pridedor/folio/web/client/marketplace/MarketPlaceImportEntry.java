/*
 * Carries the request for a marketplace revenue import: vendor and add-on filters, marketplace
 * credentials, an optional date range and the CSV format, on top of the mapped fields inherited
 * from ImportMappedEntry.
 */
package com.pridedor.folio.web.client.marketplace;

import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;
import com.pridedor.folio.web.rest.folio.imports.ImportMappedEntry;

import javax.xml.bind.annotation.XmlElement;

public class MarketPlaceImportEntry extends ImportMappedEntry
{
    @XmlElement
    public String vendorId;

    @XmlElement
    public String pluginKey;

    @XmlElement
    public String username;

    @XmlElement
    public String password;

    @XmlElement
    public String startDate;

    @XmlElement
    public String endDate;

    @XmlElement
    public ImportExportFormatEntry formatEntry;
}
