/*
 * Maps one file column, by its index, to an import field key and its display name.
 */
package com.pridedor.folio.web.rest.folio.imports;

import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class MappedEntry extends RestTemplate {
    @XmlElement
    public int column;

    @XmlElement
    public String key;

    @XmlElement
    public String name;

    /**
     * A factory that fills all three fields on a new instance, since the class has only the
     * default constructor.
     */
    public static MappedEntry create(int column, String key, String name) {
        MappedEntry entry = new MappedEntry();
        entry.column = column;
        entry.name = name;
        entry.key = key;
        return entry;
    }
}
