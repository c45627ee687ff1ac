/*
 * Response body listing the folios, roles and expense types returned for the categories endpoint;
 * each collection is a TreeSet, so entries come out sorted and deduplicated by their natural
 * ordering.
 */
package com.pridedor.folio.web.rest.folio;

import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.report.expense.RoleEntry;
import com.pridedor.folio.web.rest.folio.report.expense.TypeEntry;

import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ExpenditureTypesEntry extends RestTemplate {

    @XmlElement
    public Set<com.pridedor.folio.web.rest.folio.report.expense.FolioEntry> folios = new TreeSet<>();

    @XmlElement
    public Set<RoleEntry> roles = new TreeSet<>();

    @XmlElement
    public Set<TypeEntry> expenseTypes = new TreeSet<>();

}
