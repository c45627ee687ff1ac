/*
 * Returns selectable members in a TreeSet ordered by MemberEntry.compareTo: display name ignoring
 * case, then user key.
 */
package com.pridedor.folio.web.rest.folio.report.workload;

import com.pridedor.folio.web.rest.RestTemplate;

import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class MemberSelectionEntry extends RestTemplate {

    @XmlElement
    public Set<MemberEntry> members = new TreeSet<>();

}
