/*
 * Turns a team role into a type option: the id is the role id as a string, the name is the role
 * name, and teamRoleId keeps the numeric id.
 */
package com.pridedor.folio.web.rest.folio.report.expense;

import com.pridedor.team.api.role.TeamRole;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RoleEntry extends TypeEntry {

    @XmlElement
    public Integer teamRoleId;

    public RoleEntry(final TeamRole teamRole) {
        super(String.valueOf(teamRole.getId()), teamRole.getName());
        teamRoleId = teamRole.getId();
    }
}
