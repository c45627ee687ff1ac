/*
 * Root XML element "member" pairing a position id and a membership record with the member they
 * belong to; the fields are public and assigned directly.
 */
package com.pridedor.folio.web.rest.folio.team.tempo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "member")
public class TeamMemberBean implements Serializable {

    @XmlAttribute
    public int id;

    @XmlAttribute
    public long positionId;

    @XmlAttribute
    public MemberBean member;

    @XmlAttribute
    public TeamMembershipBean membership;
}
