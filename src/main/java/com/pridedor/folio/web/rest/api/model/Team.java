/*
 * Wraps a list of positions as team members for the REST API, with one TeamMember per position in
 * input order.
 */
package com.pridedor.folio.web.rest.api.model;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.api.model.position.TeamMember;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Team extends RestTemplate {

    @XmlElement
    public List<TeamMember> members = Lists.newArrayList();

    /**
     * A null list gives an empty team rather than an error, because members starts as an empty
     * list.
     */
    public Team(List<Position> actualPositions) {
        if (actualPositions != null) {
            for (final Position actualPosition : actualPositions) {
                members.add(new TeamMember(actualPosition));
            }
        }
    }

}
