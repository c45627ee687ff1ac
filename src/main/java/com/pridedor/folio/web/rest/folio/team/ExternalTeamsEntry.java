/*
 * Response payload that lists the external teams of a folio, together with whether the caller may
 * edit them.
 */
package com.pridedor.folio.web.rest.folio.team;

import com.pridedor.folio.web.rest.RestTemplate;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ExternalTeamsEntry extends RestTemplate {

    @XmlElement
    public boolean canEdit;

    @XmlElement
    public List<ExternalTeamEntry> externalTeams;

}
