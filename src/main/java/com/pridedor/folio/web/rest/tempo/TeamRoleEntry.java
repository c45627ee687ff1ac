/*
 * Carries a team role's id and name as a JAXB-annotated bean, and orders entries by name through
 * CollectionUtils' collation-based comparison.
 */
package com.pridedor.folio.web.rest.tempo;

import com.pridedor.folio.util.CollectionUtils;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.team.api.role.TeamRole;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TeamRoleEntry extends RestTemplate implements Comparable<TeamRoleEntry> {

    @XmlElement
    public Integer id;

    @XmlElement
    public String name;

    public TeamRoleEntry() {
    }

    public TeamRoleEntry(TeamRole teamRole) {
        this.id = teamRole.getId();
        this.name = teamRole.getName();
    }

    @Override
    public int compareTo(TeamRoleEntry teamRoleEntry) {
        // Only the names decide the order; ids play no part in it.
        return CollectionUtils.compareWithCollation(this.name, teamRoleEntry.name);
    }
}
