/*
 * Returns selectable roles as a TreeSet of TypeEntry in that type's natural order, so entries it
 * judges equal are stored once.
 */
package com.pridedor.folio.web.rest.folio.report.workload;

import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.report.expense.TypeEntry;

import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RoleSelectionEntry extends RestTemplate {

    @XmlElement
    public Set<TypeEntry> roles = new TreeSet<>();

}
