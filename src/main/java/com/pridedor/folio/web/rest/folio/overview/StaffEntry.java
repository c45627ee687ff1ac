/*
 * Describes staffing for display: counts of active, inactive, unassigned and over-capacity people,
 * hour and effort figures, an overhead value with its status, role counts split into assigned and
 * unassigned, and link URLs. The nested types hold the overhead, a single role's name and count,
 * and the assigned and unassigned role lists.
 */
package com.pridedor.folio.web.rest.folio.overview;

import com.pridedor.folio.web.rest.RestTemplate;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class StaffEntry extends RestTemplate {

    @XmlRootElement
    public static class RoleEntry extends RestTemplate {
        @XmlElement
        public String name;
        @XmlElement
        public int count;
    }

    @XmlRootElement
    public static class RolesEntry extends RestTemplate {
        @XmlElement
        public List<RoleEntry> assigned;
        @XmlElement
        public List<RoleEntry> unassigned;
    }

    @XmlRootElement
    public static class OverheadEntry extends RestTemplate {
        @XmlElement
        public BigDecimal value;
        @XmlElement
        public String status;
    }

    @XmlElement
    public OverheadEntry overhead;

    /**
     * The primitive int counts default to zero and always carry a number. notTrackedCount is an
     * Integer, so unlike them it can be null.
     */
    @XmlElement
    public int activeCount;

    @XmlElement
    public int inactiveCount;

    @XmlElement
    public int unassignedCount;

    @XmlElement
    public Integer notTrackedCount;

    @XmlElement
    public RolesEntry roles;

    @XmlElement
    public BigDecimal workedHours;

    @XmlElement
    public BigDecimal remainingCapacity;

    @XmlElement
    public BigDecimal remainingEstimate;

    @XmlElement
    public BigDecimal assignedRemainingEstimate;

    @XmlElement
    public BigDecimal plannedEffortFromToday;

    @XmlElement
    public BigDecimal remainingPlannedEffort;

    @XmlElement
    public String averageWage;

    /**
     * A Boolean wrapper, so it may be null as well as true or false.
     */
    @XmlElement
    public Boolean hideSensibleData;

    @XmlElement
    public int overCapacityCount;

    @XmlElement
    public BigDecimal notTrackedLoggedHours;

    @XmlElement
    public String navigatorUrl;

    @XmlElement
    public String assignedUrl;

    @XmlElement
    public String unassignedUrl;
}
