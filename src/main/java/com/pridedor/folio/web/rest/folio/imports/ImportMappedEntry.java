/*
 * Request body naming the import type, the value format, and which file column maps to which field
 * key.
 */
package com.pridedor.folio.web.rest.folio.imports;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.RestTemplate;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ImportMappedEntry extends RestTemplate {

    @XmlElement
    public ImportExportFormatEntry formatEntry;

    @XmlElement
    public String type;

    /**
     * Each element links a column index to a target field key and name.
     */
    @XmlElement
    public List<MappedEntry> mappedFields = Lists.newArrayList();
}
