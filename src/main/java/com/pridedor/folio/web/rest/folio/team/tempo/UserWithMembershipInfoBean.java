/*
 * Extends the user description with the person's team memberships, holiday and workload scheme
 * ids, an availability flag and capacity figures. The constructor fills the identity and scheme
 * data. hasAvailability, remainingCapacity and plannedToEnd are filled afterwards by callers,
 * through the public fields or the setters.
 */
package com.pridedor.folio.web.rest.folio.team.tempo;

import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.util.CollectionUtils;
import com.pridedor.platform.api.user.TempoUser;

import java.math.BigDecimal;
import java.net.URI;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class UserWithMembershipInfoBean extends UserBean implements Comparable<UserWithMembershipInfoBean> {

    /**
     * Stored by reference. TeamMembersAndDaysBean calls isEmpty and get(0) on it while sorting, so
     * it must be non-null there.
     */
    @XmlElement
    private List<TeamMembershipBean> memberships;

    @XmlAttribute
    private Integer holidaySchemeId;

    @XmlAttribute
    private Integer workloadSchemeId;

    @XmlAttribute
    public boolean hasAvailability;

    @XmlAttribute
    public BigDecimal remainingCapacity;

    @XmlAttribute
    public BigDecimal plannedToEnd;

    /**
     * The scheme ids are nullable Integers and are passed through unchanged.
     */
    public UserWithMembershipInfoBean(TempoUser user, Position teamMember, URI avatarUrl,
                                      List<TeamMembershipBean> memberships, Integer holidaySchemeId, Integer workloadSchemeId) {
        super(user, teamMember, avatarUrl);
        this.memberships = memberships;
        this.holidaySchemeId = holidaySchemeId;
        this.workloadSchemeId = workloadSchemeId;
    }

    public List<TeamMembershipBean> getMemberships() {
        return memberships;
    }

    public Integer getHolidaySchemeId() {
        return holidaySchemeId;
    }

    public Integer getWorkloadSchemeId() {
        return workloadSchemeId;
    }

    /**
     * Orders by collated display name only, unlike the role- and availability-aware ordering that
     * TeamMembersAndDaysBean applies.
     */
    @Override
    public int compareTo(UserWithMembershipInfoBean otherUserInfo) {
        return CollectionUtils.compareWithCollation(this.getDisplayName(), otherUserInfo.getDisplayName());
    }

    public void setRemainingCapacity(BigDecimal remainingCapacity) {
        this.remainingCapacity = remainingCapacity;
    }

    public void setPlannedToEnd(BigDecimal plannedToEnd) {
        this.plannedToEnd = plannedToEnd;
    }
}
