/*
 * Turns a position's availability periods into membership beans for XML output, one bean per
 * period. Each bean keeps the external team and member ids and the role. It also keeps both dates,
 * in a locale-dependent planner format and in ANSI format, and the availability as text. Dates are
 * set only through setDateFrom and setDateTo, which keep each display string and its ANSI twin in
 * step.
 */
package com.pridedor.folio.web.rest.folio.team.tempo;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.team.TeamMemberAvailability;
import com.pridedor.folio.util.calendaring.DateUtils;

import java.util.List;
import java.util.Locale;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.joda.time.LocalDate;

/**
 * Orders by the ANSI start date held in dateFromANSI.
 */
@XmlRootElement(name = "membership")
public class TeamMembershipBean implements Comparable<TeamMembershipBean> {

    /**
     * Not assigned by the constructor, so it stays 0 unless it is set directly.
     */
    @XmlAttribute
    public int id;

    @XmlAttribute
    public TeamRoleBean role;

    @XmlAttribute
    private String dateFrom;

    @XmlAttribute
    private String dateTo;

    @XmlAttribute
    private String dateFromANSI;

    @XmlAttribute
    private String dateToANSI;

    @XmlAttribute
    public String availability;

    @XmlAttribute
    public int teamMemberId;

    @XmlAttribute
    public int teamId;

    public TeamMembershipBean(final Position teamMember, final TeamMemberAvailability teamMemberAvailability, final Locale locale) {
        // Missing external ids become -1 rather than null; for example, a position with no
        // external team gets teamId -1.
        teamId = teamMember.getExternalTeamId() == null ? -1 : teamMember.getExternalTeamId().intValue();
        teamMemberId = teamMember.getExternalTeamMemberId() == null ? -1 : teamMember.getExternalTeamMemberId().intValue();
        role = new TeamRoleBean(teamMemberAvailability.getTeamRole());
        setDateFrom(teamMemberAvailability.getFromDate(), locale);
        // The to-date is moved back one day before formatting, so a stored to-date of the 10th
        // appears as the 9th. A null to-date stays null.
        LocalDate toDate = teamMemberAvailability.getToDate() == null ? null : teamMemberAvailability.getToDate().minusDays(1);
        setDateTo(toDate, locale);
        availability = String.valueOf(teamMemberAvailability.getAvailability());
    }

    /**
     * Maps each availability to a bean sharing the same position and locale. The result is a new
     * list copied from Guava's lazy view, in input order, and empty input gives an empty list.
     */
    static public List<TeamMembershipBean> beansFrom(final Position teamMember, final List<TeamMemberAvailability> teamMemberAvailabilities, final Locale locale) {
        return Lists.newArrayList(Iterables.transform(teamMemberAvailabilities,
                new Function<TeamMemberAvailability, TeamMembershipBean>() {
                    @Override
                    public TeamMembershipBean apply(TeamMemberAvailability teamMembership) {
                        return new TeamMembershipBean(teamMember, teamMembership, locale);
                    }
                }));
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public String getDateFromANSI() {
        return dateFromANSI;
    }

    /**
     * Both strings come from the same date: the planner form depends on the given locale, while
     * the ANSI form does not.
     */
    public void setDateFrom(final LocalDate dateFrom, final Locale locale) {
        this.dateFrom = DateUtils.toPlannerFormat(dateFrom, locale);
        this.dateFromANSI = DateUtils.toAnsiFormat(dateFrom);
    }

    public String getDateToANSI() {
        return dateToANSI;
    }

    public String getDateTo() {
        return dateTo;
    }

    public void setDateTo(final LocalDate dateTo, final Locale locale) {
        this.dateTo = DateUtils.toPlannerFormat(dateTo, locale);
        this.dateToANSI = DateUtils.toAnsiFormat(dateTo);
    }

    /**
     * Null start dates sort first, but two nulls give -1 both ways, which breaks the compareTo
     * contract. Dates are compared by their ANSI form, which sorts in date order.
     */
    @Override
    public int compareTo(final TeamMembershipBean o) {
        if (this.getDateFrom() == null) {
            return -1;
        }
        if (o.getDateFrom() == null) {
            return 1;
        }
        return this.getDateFromANSI().compareTo(o.getDateFromANSI());
    }
}
