/*
 * Describes an import field as a key and a display name, ordered by name and then by key when
 * names differ only in case.
 */
package com.pridedor.folio.web.rest.folio.imports;

import com.pridedor.folio.util.CollectionUtils;
import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class FieldEntry extends RestTemplate implements Comparable<FieldEntry> {
    @XmlElement
    public String key;

    @XmlElement
    public String name;

    public FieldEntry(String key, String name) {
        this.key = key;
        this.name = name;
    }

    @Override
    public int compareTo(FieldEntry fieldEntry) {
        if (name.equalsIgnoreCase(fieldEntry.name)) {
            return key.compareTo(fieldEntry.key);
        } else {
            return CollectionUtils.COLLATOR.compare(name, fieldEntry.name);
        }
    }
}
