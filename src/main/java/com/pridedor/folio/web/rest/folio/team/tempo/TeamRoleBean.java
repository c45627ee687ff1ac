/*
 * Snapshot of a team role's id, name and default flag, copied at construction and exposed
 * read-only; the name drives member ordering in TeamMembersAndDaysBean.
 */
package com.pridedor.folio.web.rest.folio.team.tempo;

import com.pridedor.team.api.role.TeamRole;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "role")
public class TeamRoleBean {

    @XmlAttribute
    private int id;

    @XmlAttribute
    private String name;

    @XmlAttribute(name = "default")
    private boolean isDefault;

    public TeamRoleBean(final TeamRole role) {
        this.id = role.getId();
        this.name = role.getName();
        this.isDefault = role.isDefault();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getDefault() {
        return isDefault;
    }
}
