/*
 * Holds one capacity cell and derives from it the figures a report shows, each exposed as an XML
 * attribute. Two measures sit side by side: the team pair compares available hours with team
 * allocation, and the total pair compares full-time hours with all allocation. Cells are combined
 * into footer totals by withEntryAdded, which returns a new Entry and leaves both inputs
 * unchanged.
 */
package com.pridedor.jira.plan.core.reports.capacity;

import java.text.DecimalFormat;

import javax.xml.bind.annotation.XmlAttribute;

public class Entry {
    private final float availableTeam;
    private final float allocatedTeam;
    private final float allocated;
    private final float fullTimeHours;
    private final float FTE;
    /**
     * Prints at most two decimals with no trailing zeros, so 7.5 renders as 7.5 and 8.0 as 8.
     */
    private final DecimalFormat df = new DecimalFormat("0.##");

    /**
     * The argument order is available, allocated, allocatedTeam, so total allocation comes before
     * team allocation, unlike the field order.
     */
    public Entry(float available, float allocated, float allocatedTeam, float fullTimeHours, float FTE) {
        this.availableTeam = available;
        this.allocatedTeam = allocatedTeam;
        this.allocated = allocated;
        this.fullTimeHours = fullTimeHours;
        this.FTE = FTE;
    }

    /**
     * Adds every field pairwise, passing the sums in the constructor's order so allocated and
     * allocatedTeam stay in their own slots.
     */
    public Entry withEntryAdded(Entry other) {
        return new Entry(this.availableTeam + other.availableTeam, this.allocated + other.allocated, this.allocatedTeam + other.allocatedTeam, this.fullTimeHours + other.fullTimeHours, this.FTE + other.FTE);
    }

    @XmlAttribute(name = "FTETitle")
    public String getFTETitle() {
        // Formats the raw FTE, so a negative value shows here, whereas getFTEFormatted shows the
        // value clamped at zero.
        return String.format("%.2f", FTE);
    }

    @XmlAttribute(name = "FTEFormatted")
    public String getFTEFormatted() {
        return String.format("%.2f", getFTE());
    }

    @XmlAttribute(name = "FTE")
    public Float getFTE() {
        return FTE > 0 ? FTE : 0;
    }

    @XmlAttribute
    public String getRemainingTitle() {
        return String.format("(%s - %s)",
                df.format(this.availableTeam),
                df.format(this.allocatedTeam));
    }

    @XmlAttribute
    public String getTotalRemainingTitle() {
        return String.format("(%s - %s)",
                df.format(this.fullTimeHours),
                df.format(this.allocated));
    }

    @XmlAttribute
    public Float getRemaining() {
        // Over-allocation is reported as zero remaining; 40 available and 45 allocated gives 0.
        final float remaining = this.availableTeam - this.allocatedTeam;
        return remaining > 0 ?
                remaining :
                0f;
    }

    @XmlAttribute
    public Float getTotalRemaining() {
        final float remaining = this.fullTimeHours - this.allocated;
        return remaining > 0 ?
                remaining :
                0f;
    }

    @XmlAttribute
    public String getAvailabilityTitle() {
        final String availableTeamFormatted = df.format(this.availableTeam);
        final String allocatedTeamFormatted = df.format(this.allocatedTeam);

        // The positional arguments reuse the available hours twice, giving for example (40 - 30) /
        // 40.
        return String.format("(%1$s - %2$s) / %1$s", availableTeamFormatted, allocatedTeamFormatted);
    }

    @XmlAttribute
    public Float getAvailability() {
        // Returns the unallocated share, for example (40 - 30) / 40 = 0.25. It goes negative when
        // over-allocated and is 0 when nothing is available.
        if (this.availableTeam > 0) {
            return (this.availableTeam - this.allocatedTeam) / (this.availableTeam);
        } else {
            return 0f;
        }
    }

    @XmlAttribute
    public Float getTotalAvailability() {
        if (this.fullTimeHours > 0) {
            return (this.fullTimeHours - this.allocated) / (this.fullTimeHours);
        } else {
            return 0f;
        }
    }

    @Deprecated
    @XmlAttribute
    public String getPlannedVersusAvailablity() {
        return getPlannedVersusAvailability();
    }

    @XmlAttribute
    public String getPlannedVersusAvailability() {
        return String.format("%sh/%sh", df.format(allocatedTeam), df.format(availableTeam));
    }

    @Deprecated
    @XmlAttribute
    public String getTotalPlannedVersusTotalAvailablity() {
        return getTotalPlannedVersusTotalAvailability();
    }

    @XmlAttribute
    public String getTotalPlannedVersusTotalAvailability() {
        return String.format("%sh/%sh", df.format(allocated), df.format(fullTimeHours));
    }

    @XmlAttribute
    public Float getUtilisation() {
        // Prevent 'Infinity utilisation' when team available hours are 0
        if (this.availableTeam > 0) {
            // With 30 of 40 hours allocated this is 0.75; it exceeds 1 when over-allocated.
            return this.allocatedTeam / this.availableTeam;
        } else {
            return null;
        }
    }

    @XmlAttribute
    public Float getTotalUtilisation() {
        // Prevent 'Infinity utilisation' when full time hours are 0
        if (this.fullTimeHours > 0) {
            return this.allocated / this.fullTimeHours;
        } else {
            return null;
        }
    }

    @XmlAttribute
    public Float getAllocated() {
        // Reports the team allocation, while getTotalAllocated reports the total allocation.
        return allocatedTeam;
    }

    @XmlAttribute
    public Float getTotalAllocated() {
        return allocated;
    }

}
