/*
 * Extends the folio payload with one group of that folio's custom field values, marshalled under
 * the explicit root name FolioEditEntry.
 */
package com.pridedor.folio.web.rest.folio.config;

import com.pridedor.folio.web.rest.folio.CustomFieldGroup;
import com.pridedor.folio.web.rest.folio.FolioEntry;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "FolioEditEntry")
public class FolioEditEntry extends FolioEntry
{
    @XmlElement
    public CustomFieldGroup folioCustomFieldValues;    
}
