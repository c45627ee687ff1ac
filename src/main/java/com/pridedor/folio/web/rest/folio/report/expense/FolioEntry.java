/*
 * A folio's id and name, plus whether earned value applies to it, for a report's folio list. The
 * natural ordering compares names alone using collation, so two folios with the same name compare
 * equal whatever their ids.
 */
package com.pridedor.folio.web.rest.folio.report.expense;

import com.pridedor.folio.util.CollectionUtils;
import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class FolioEntry extends RestTemplate implements Comparable<FolioEntry> {

    @XmlElement
    public Long id;
    @XmlElement
    public String name;
    @XmlElement
    public boolean withEarned;

    public FolioEntry(Long id, String name, boolean withEarned) {
        this.id = id;
        this.name = name;
        this.withEarned = withEarned;
    }

    @Override
    public int compareTo(FolioEntry folioEntry) {
        return CollectionUtils.compareWithCollation(this.name, folioEntry.name);
    }
}
