/*
 * Binds the filters of a workload report request: folio and portfolio, date range, grouping
 * frequency, roles, members, custom field filters and account, plus flags for overdue, unassigned
 * and sensitive data. memberDisplayNames stays out of the XML and is filled only through
 * setMembersDisplayNames.
 */
package com.pridedor.folio.web.rest.folio.report.workload;

import com.google.common.collect.Sets;
import com.pridedor.folio.model.expense.GroupingFrequency;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.AccountEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldFiltersEntry;

import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class WorkloadParameterEntry extends RestTemplate {
    @XmlElement
    public Long folioId;
    @XmlElement
    public Long portfolioId;
    @XmlElement
    public String portfolioName;
    @XmlElement
    public String from;
    @XmlElement
    public String to;
    @XmlElement
    public boolean showOverdue;
    @XmlElement
    public GroupingFrequency frequency;
    @XmlElement
    public List<Integer> roles;
    @XmlElement
    public List<String> members;
    @XmlElement
    public boolean showUnassigned;
    @XmlElement
    public boolean hideSensibleData;
    @XmlElement
    public String label;
    @XmlElement
    public CustomFieldFiltersEntry customFieldFilters;
    @XmlElement
    public AccountEntry account;
    /**
     * The LinkedHashSet keeps first-seen order and drops repeated names.
     */
    @XmlTransient
    public Set<String> memberDisplayNames = Sets.newLinkedHashSet();

    /**
     * Appends to the names already held rather than replacing them; a null list throws
     * NullPointerException from addAll.
     */
    public void setMembersDisplayNames(List<String> memberDisplayNames) {
        this.memberDisplayNames.addAll(memberDisplayNames);
    }
}
