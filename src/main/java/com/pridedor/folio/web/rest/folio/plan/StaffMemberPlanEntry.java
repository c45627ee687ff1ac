/*
 * Carries one staff member of a plan over REST: an id, the member as a user entry, a team id and a
 * role, each marshalled as its own element.
 */
package com.pridedor.folio.web.rest.folio.plan;

import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.UserEntry;
import com.pridedor.folio.web.rest.folio.report.expense.RoleEntry;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class StaffMemberPlanEntry extends RestTemplate {

    @XmlElement
    public Long id;

    @XmlElement
    public UserEntry member;

    @XmlElement
    public Integer teamId;

    @XmlElement
    public RoleEntry role;

}
