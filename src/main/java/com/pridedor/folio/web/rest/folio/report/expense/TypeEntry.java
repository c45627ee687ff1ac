/*
 * Serializable id/name pair offered as a report type option. Entries sort by collated name only,
 * so two entries with equal names compare as 0 whatever their ids.
 */
package com.pridedor.folio.web.rest.folio.report.expense;

import com.pridedor.folio.util.CollectionUtils;
import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TypeEntry extends RestTemplate implements Comparable<TypeEntry> {

    @XmlElement public String id;
    @XmlElement public String name;

    public TypeEntry(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public int compareTo(TypeEntry typeEntry) {
        return CollectionUtils.compareWithCollation(name, typeEntry.name);
    }
}
