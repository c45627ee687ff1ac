/*
 * JAXB-serialized REST entry that describes an issue type by id, name and icon, and gives entries
 * a natural ordering so they can be sorted.
 */
package com.pridedor.folio.web.rest.folio.report;

import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class IssueTypeEntry extends RestTemplate implements Comparable<IssueTypeEntry> {
    @XmlElement
    public String id;
    @XmlElement
    public String name;
    @XmlElement
    public String icon;

    public IssueTypeEntry(String id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }


    /**
     * Orders by name, then by id when names match, so ("2","Bug") sorts after ("1","Bug"); both
     * are string comparisons, so id "10" sorts before "9".
     */
    @Override
    public int compareTo(IssueTypeEntry issueTypeEntry) {
        if (name.equals(issueTypeEntry.name)) {
            return id.compareTo(issueTypeEntry.id);
        } else {
            return name.compareTo(issueTypeEntry.name);
        }
    }
}
