/*
 * Pairs a saved filter configuration with the team members and days it applies to, so both travel
 * as one marshalled staff plan body.
 */
package com.pridedor.folio.web.rest.folio.plan;

import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.SavedFilterEntry;
import com.pridedor.folio.web.rest.folio.team.tempo.TeamMembersAndDaysBean;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class StaffPlanEntry extends RestTemplate {

    @XmlElement
    public SavedFilterEntry filterConfig;

    @XmlElement
    public TeamMembersAndDaysBean teamMembersAndDays;

}
