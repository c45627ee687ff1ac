/*
 * Combines a team's members with keyed lists of day schedules for XML output. The constructor
 * sorts the caller's member list in place and converts each DaySchedule into a DayScheduleBean,
 * keeping the map keys. getDaySchedules hands out a read-only view of the converted map.
 */
package com.pridedor.folio.web.rest.folio.team.tempo;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pridedor.core.userschedule.api.DaySchedule;
import com.pridedor.folio.util.CollectionUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

public class TeamMembersAndDaysBean {

    @XmlElement
    private List<UserWithMembershipInfoBean> teamMembers;

    @XmlElement
    private Map<String, List<DayScheduleBean>> daySchedules = Maps.newHashMap();

    /**
     * Leaves teamMembers null and daySchedules as an empty map.
     */
    private TeamMembersAndDaysBean() {
    }

    /**
     * The member list is not copied, so the caller's list is reordered and must be modifiable. An
     * empty schedule map yields an empty daySchedules.
     */
    public TeamMembersAndDaysBean(List<UserWithMembershipInfoBean> teamMembers, Map<String, List<DaySchedule>> daySchedules) {
        this.teamMembers = teamMembers;
        Collections.sort(this.teamMembers, new Comparator<UserWithMembershipInfoBean>() {
            @Override
            public int compare(UserWithMembershipInfoBean memberOne, UserWithMembershipInfoBean memberTwo) {
                List<TeamMembershipBean> membershipsOne = memberOne.getMemberships();
                List<TeamMembershipBean> membershipsTwo = memberTwo.getMemberships();
                // Members without memberships sort last; when both have none, they order by
                // display name.
                if ((membershipsOne.isEmpty()) && !membershipsTwo.isEmpty()) {
                    return 1;
                } else if (membershipsTwo.isEmpty() && !membershipsOne.isEmpty()) {
                    return -1;
                } else if (membershipsOne.isEmpty()) {
                    return CollectionUtils.compareWithCollation(memberOne.getDisplayName(), memberTwo.getDisplayName());
                }
                // Only each member's first membership is compared, in the list order the caller
                // supplied.
                TeamRoleBean roleOne = membershipsOne.get(0).role;
                TeamRoleBean roleTwo = membershipsTwo.get(0).role;

                // Role names compare with String.compareTo, which is case-sensitive and goes by
                // character code, so a role named Developer sorts ahead of Tester.
                if (!roleOne.getName().equals(roleTwo.getName())) {
                    return roleOne.getName().compareTo(roleTwo.getName());
                }

                // Within the same role, members flagged hasAvailability come first. Remaining ties
                // fall back to the collated display name.
                if (memberOne.hasAvailability && !memberTwo.hasAvailability) {
                    return -1;
                } else if (!memberOne.hasAvailability && memberTwo.hasAvailability) {
                    return 1;
                }
                return CollectionUtils.compareWithCollation(memberOne.getDisplayName(), memberTwo.getDisplayName());
            }
        });

        // Each entry keeps its key and gets a new list holding one DayScheduleBean per
        // DaySchedule, in the same order.
        for (Map.Entry<String, List<DaySchedule>> entry : daySchedules.entrySet()) {
            List<DayScheduleBean> dayScheduleBeans = Lists.newArrayList();
            for (DaySchedule daySchedule : entry.getValue()) {
                dayScheduleBeans.add(new DayScheduleBean(daySchedule));
            }

            this.daySchedules.put(entry.getKey(), dayScheduleBeans);
        }
    }

    public List<UserWithMembershipInfoBean> getTeamMembers() {
        return teamMembers;
    }

    public Map<String, List<DayScheduleBean>> getDaySchedules() {
        return Collections.unmodifiableMap(daySchedules);
    }

    /**
     * Non-static inner class with a private constructor, so only the enclosing bean creates
     * instances.
     */
    public class DayScheduleBean {
        @XmlAttribute
        private String date;

        @XmlAttribute
        private String type;

        @XmlAttribute
        private long requiredSeconds;

        @XmlAttribute
        private boolean isHoliday;

        private DayScheduleBean(DaySchedule daySchedule) {
            // The date is written as a four-digit year, month and day joined by dashes.
            date = daySchedule.getDate().toString("yyyy-MM-dd");
            type = daySchedule.getType().toString();
            requiredSeconds = daySchedule.getRequiredSeconds();
            // A day counts as a holiday whenever the schedule carries any holiday object, whatever
            // that object holds.
            isHoliday = daySchedule.getHoliday() != null;
        }

        public String getDate() {
            return date;
        }

        public String getType() {
            return type;
        }

        public long getRequiredSeconds() {
            return requiredSeconds;
        }

        /**
         * Excluded from binding, so the annotated field alone supplies the isHoliday attribute.
         */
        @XmlTransient
        public boolean isHoliday() {
            return isHoliday;
        }
    }
}
