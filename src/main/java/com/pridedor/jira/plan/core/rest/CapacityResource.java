/*
 * A JSON REST resource under /capacity that builds a team capacity report for a date range cut
 * into periods of an ISO-8601 length. getCapacity loads the team's members in the range, drops
 * inactive users, loads the team's links, and gives CapacityReportBuilder a CapacityProvider as
 * the source of members, display names and per-interval entries. For one member and interval, the
 * provider combines allocations, team memberships and the user's work schedule into an Entry of
 * available, allocated and working hours plus a workload-weighted availability. Seconds are
 * converted to hours with SECONDS_IN_ONE_HOUR. A 5 × 8 hour week is the fallback when the time
 * converter is disabled.
 */
package com.pridedor.jira.plan.core.rest;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.util.ErrorCollection;
import com.google.common.collect.Lists;
import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.core.userschedule.api.UserScheduleManager;
import com.pridedor.core.view.api.DateUtils;
import com.pridedor.core.workload.api.WorkloadScheme;
import com.pridedor.core.workload.api.WorkloadService;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.AllocationService;
import com.pridedor.jira.plan.core.api.Assignee;
import com.pridedor.jira.plan.core.api.AssigneeType;
import com.pridedor.jira.plan.core.api.PlanQuery;
import com.pridedor.jira.plan.core.cache.PlanCoreRequestCache;
import com.pridedor.jira.plan.core.reports.capacity.CapacityReportBuilder;
import com.pridedor.jira.plan.core.reports.capacity.Entry;
import com.pridedor.platform.api.service.RestUtil;
import com.pridedor.platform.api.time.TimeConverter;
import com.pridedor.platform.api.time.TimeConverterSource;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;
import com.pridedor.team.api.TeamService;
import com.pridedor.team.api.link.TeamLink;
import com.pridedor.team.api.link.TeamLinkService;
import com.pridedor.team.api.member.TeamMember;
import com.pridedor.team.api.member.TeamMembership;

import java.text.ParseException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.Days;
import org.joda.time.Interval;
import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.format.ISOPeriodFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Path("/capacity")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class CapacityResource {

  private final AllocationService allocationService;
  private final TeamLinkService teamLinkService;
  private final TeamService teamService;
  private final UserRepository userRepository;
  private final UserScheduleManager userScheduleManager;
  private final TimeConverterSource timeConverterSource;
  private final WorkloadService workloadService;

  private static final Logger log = LoggerFactory.getLogger(CapacityResource.class);

  /**
   * Loop bound for summing the workload scheme's daily required seconds in
   * getProportionateWorkload.
   */
  private static final int DAYS_IN_A_WEEK = 7;
  private static final int SECONDS_IN_ONE_HOUR = 60 * 60;

  /**
   * Together with WORKING_DAYS_PER_WEEK this gives the fallback full week: 5 × 8 × 3600 = 144000
   * seconds.
   */
  private static final int WORKING_HOURS_PER_DAY = 8;
  private static final int WORKING_DAYS_PER_WEEK = 5;

  @Autowired
  public CapacityResource(
          final AllocationService allocationService,
          final TeamLinkService teamLinkService,
          final TeamService teamService,
          final UserRepository userRepository,
          final UserScheduleManager userScheduleManager,
          final TimeConverterSource timeConverterSource,
          final WorkloadService workloadService)
  {
    this.allocationService = allocationService;
    this.teamService = teamService;
    this.teamLinkService = teamLinkService;
    this.userRepository = userRepository;
    this.userScheduleManager = userScheduleManager;
    this.timeConverterSource = timeConverterSource;
    this.workloadService = workloadService;
  }

  /**
   * Parses the period text with Joda's ISO format (for example "P1W" for one week), which throws
   * IllegalArgumentException on malformed or missing text before any service is called.
   */
  @GET
  @Path("/report/{id}")
  public Response getCapacity(@PathParam("id") final int teamId,
                              @QueryParam("from") final String from,
                              @QueryParam("to") final String to,
                              @QueryParam("period") final String periodText) throws ParseException {
    Period period = ISOPeriodFormat.standard().parsePeriod(periodText);

    LocalDate fromDate = DateUtils.stringToLocalDate(from);
    LocalDate toDate = DateUtils.stringToLocalDate(to);
    // The range is end-exclusive, so the to date is the first day outside the report.
    ServiceOutcome<Set<TeamMember>> membersResult = teamService.getAllTeamMembersInPeriod(teamId, LocalDateRange.withEndExclusive(fromDate, toDate), true);
    if(!membersResult.isValid()) {
      return RestUtil.createErrorResponse(membersResult.getErrorCollection(), ErrorCollection.Reason.VALIDATION_FAILED);
    }
    ServiceOutcome<Collection<TeamLink>> linksOutcome = teamLinkService.getLinks(teamId);
    if(!linksOutcome.isValid()) {
      return RestUtil.createErrorResponse(linksOutcome.getErrorCollection(), ErrorCollection.Reason.VALIDATION_FAILED);
    }
    // Members whose user is inactive are dropped before the report is built, so they get no rows.
    Collection<TeamMember> members = membersResult.getReturnedValue().stream()
            .filter(m->userRepository.getUserByKeyEvenWhenUnknown(m.getUserKey()).isActive())
            .collect(Collectors.toList());
    Collection<TeamLink> teamLinks = linksOutcome.getReturnedValue();

    CapacityReportBuilder report = new CapacityReportBuilder(
            new Interval(fromDate.toDateTimeAtStartOfDay(), toDate.toDateTimeAtStartOfDay()),
            period,
            new CapacityProvider(teamId, members, teamLinks));
    return Response.ok(report.buildReport()).build();
  }

  /**
   * Passes the member name as the assignee key; getWorkingHours resolves it with a by-name user
   * lookup.
   */
  private float intervalToWorkingHours(TeamMember member, Interval interval) {
    return getWorkingHours(member.getMemberName(), AssigneeType.USER, interval.getStart().toLocalDate(), interval.getEnd().toLocalDate());
  }

  /**
   * An inner (non-static) class, so it uses the outer resource's services; it holds the team id
   * and links that isInTeamScope needs to tell this team's allocations from others.
   */
  private class CapacityProvider implements CapacityReportBuilder.CapacityProvider {
    private final int teamId;
    private final Collection<TeamMember> members;
    private final Collection<TeamLink> teamLinks;

    private CapacityProvider(int teamId, Collection<TeamMember> members, Collection<TeamLink> teamLinks) {
      this.teamId = teamId;
      this.members = members;
      this.teamLinks = teamLinks;
    }

    @Override
    public Collection<TeamMember> getMembers() {
      return members;
    }

    /**
     * Falls back to the raw member name when the lookup returns null.
     */
    @Override
    public String getMemberFullName(String memberName) {
      TempoUser u = userRepository.getUserByNameEvenWhenUnknown(memberName);
      if(u == null) {
        return memberName;
      }

      return u.getDisplayName();
    }

    @Override
    public Entry memberEntryForInterval(TeamMember member, Interval interval) {
      // The user may be null; the allocation query key then falls back to the Assignee built from
      // the member name.
      TempoUser user = userRepository.getUserByNameEvenWhenUnknown(member.getMemberName());
      Assignee assignee = new Assignee(member.getMemberName(), AssigneeType.USER);
      LocalDate start = interval.getStart().toLocalDate();
      LocalDate end = interval.getEnd().toLocalDate();

      String assigneeKey = user != null ? user.getKey() : assignee.getKey();

      PlanQuery query = new PlanQuery.Builder()
              .assigneeType(assignee.getType())
              .assigneeKeys(Lists.newArrayList(assigneeKey))
              .startDate(start)
              .endDate(end)
              .expandReflections(true)
              .build();

      // A failed allocation or membership fetch is logged and rethrown as a bare RuntimeException,
      // which ends the whole report rather than one cell.
      ServiceOutcome<Set<Allocation>> allocationOutcome = allocationService.getAllocations(query);
      if(!allocationOutcome.isValid()) {
        log.error("Error fetching allocations: {}", allocationOutcome.getErrorCollection().getErrors());
        throw new RuntimeException();
      }

      ServiceOutcome<Map<Integer, Collection<TeamMembership>>> userMembershipsResult = teamService.getMembershipsForUserInPeriod(user, start, end);
      if(!userMembershipsResult.isValid()) {
        log.error("Error fetching memberships: {}", userMembershipsResult.getErrorCollection().getErrors());
        throw new RuntimeException();
      }

      Set<Allocation> allocations = allocationOutcome.getReturnedValue();
      Map<Integer, Collection<TeamMembership>> teamMemberships = userMembershipsResult.getReturnedValue();

      float totalAllocatedHours = 0;
      float allocatedTeamHours  = 0;
      for (Allocation allocation : allocations) {
        // Each allocation spans midnight of its start date to midnight of its end date; Joda's
        // overlap returns null when the spans share no time, so such allocations are skipped.
        Interval allocationInterval = new Interval(allocation.getStartDate().toDateMidnight(), allocation.getEndDate().toDateMidnight());
        Interval overlap = allocationInterval.overlap(interval);
        if (overlap == null)
          continue;

        // Allocated seconds are asked for over the whole report interval, not only the overlap,
        // with a new request cache for each allocation.
        long allocatedSeconds = allocationService.getAllocatedSeconds(
                allocation, Pair.of(interval.getStart().toLocalDate(), interval.getEnd().toLocalDate()), new PlanCoreRequestCache());
        // For example, 28800 allocated seconds become 8.0 hours.
        float allocatedHours = allocatedSeconds / (float) SECONDS_IN_ONE_HOUR;
        // Team-scoped hours are added to both totals; other hours count only toward
        // totalAllocatedHours.
        if(isInTeamScope(allocation)) {
          allocatedTeamHours += allocatedHours;
        }
        totalAllocatedHours += allocatedHours;
      }


      float availableTeamHours = 0;
      float totalTeamAvailability = 0;
      for(Map.Entry<Integer, Collection<TeamMembership>> entry : teamMemberships.entrySet()) {
        Integer teamId = entry.getKey();
        Collection<TeamMembership> memberships = entry.getValue();
        for(TeamMembership membership : memberships) {
          // A null from or to date means the membership is open on that side, so it is clamped to
          // the report interval's bound.
          Interval membershipInterval = new Interval(membership.getFromDate() == null ? interval.getStart() : membership.getFromDate().toDateTimeAtStartOfDay(),
                  membership.getToDate() == null ? interval.getEnd() : membership.getToDate().toDateTimeAtStartOfDay());
          Interval overlap = interval.overlap(membershipInterval);
          if(overlap != null) {
            // Scheduled hours in the overlap are scaled by the availability percentage: 40 hours
            // at availability 50 give 20 hours.
            float availableHours = intervalToWorkingHours(member, overlap);
            availableHours *= (membership.getAvailability() / 100f);
            // The local teamId shadows the field and is unboxed for the comparison; only
            // memberships in the member's own team add to the two team totals.
            if(teamId == member.getTeamId()) {
              availableTeamHours += availableHours;
              // Adds day-weighted availability: 10 overlapping days at availability 50 add 5.0.
              int daysInOverlap = Days.daysBetween(overlap.getStart(), overlap.getEnd()).getDays();
              totalTeamAvailability += (daysInOverlap * (membership.getAvailability() / 100f));
            }
          }
        }
      }

      float proportionateWorkload = getProportionateWorkload(assignee.getKey());
      // Averages availability over the interval: 5.0 over a 10-day interval gives 0.5; a zero-day
      // interval makes this float division produce NaN or infinity, not an exception.
      float weighedAvailability = totalTeamAvailability / Days.daysBetween(interval.getStart(), interval.getEnd()).getDays();
      float workingHours = getWorkingHours(assignee.getKey(), assignee.getType(), start, end);

      // The last value is the workload fraction times weighted availability, so 1.0 × 0.5 gives
      // 0.5.
      return new Entry(availableTeamHours, totalAllocatedHours, allocatedTeamHours, workingHours, proportionateWorkload * weighedAvailability);
    }

    /**
     * FOLIO scope always counts for the team, TEAM scope only when its id equals this team's id,
     * PROJECT scope only when one of the team's project links has the same scope id; any other
     * scope type does not count.
     */
    private boolean isInTeamScope(Allocation allocation) {
      switch(allocation.getScopeType()) {
        case FOLIO:
          return true;
        case TEAM:
          return allocation.getScopeId() == teamId;
        case PROJECT:
          for(TeamLink teamLink : teamLinks) {
            if(TeamLink.Type.project.equals(teamLink.getScopeType()) && teamLink.getScope() == allocation.getScopeId()) {
              return true;
            }
          }
          return false;
        default:
          return false;
      }
    }
  }

  /**
   * Sums the user's weekly required seconds and divides by a full week's seconds: five 8-hour days
   * (144000 s) give 1.0, and four such days give 0.8.
   */
  public float getProportionateWorkload(String userName) {
    WorkloadScheme ws = workloadService.getUserScheme(userRepository.getUserByNameEvenWhenUnknown(userName));

    long workloadInAWeek = 0;
    for (int i = 1; i <= DAYS_IN_A_WEEK; i++) {
      // Entries 1 to 7 are read; a missing entry adds nothing.
      WorkloadScheme.WorkloadSchemeDay day = ws.getDays().get(i);
      if (day != null) { workloadInAWeek += day.getRequiredSeconds(); }
    }
    
    TimeConverter timeConverter = timeConverterSource.get();
    // When the time converter is enabled, its days per week and hours per day define the full week
    // instead of the 5 × 8 fallback.
    if(timeConverter.isEnabled()) {
        float workingDaysInWeek = timeConverter.getDaysPerWeek().floatValue();
        float hoursPerDay = timeConverter.getDefaultHoursPerDay().floatValue();
        return workloadInAWeek / ((float) workingDaysInWeek * hoursPerDay * SECONDS_IN_ONE_HOUR);
    }

    return workloadInAWeek / (float) ((WORKING_DAYS_PER_WEEK * WORKING_HOURS_PER_DAY) * SECONDS_IN_ONE_HOUR);
  }

  /**
   * Returns zero hours for TEAM assignees and for empty or reversed ranges; otherwise it uses the
   * named user's schedule, or the default schemes if no user has that name, over the end-exclusive
   * range.
   */
  private float getWorkingHours(String assigneeKey, AssigneeType assigneeType, LocalDate startDate, LocalDate endDate) {
      
      float workloadSeconds = 0;
      
      // isBefore is strict, so equal start and end dates yield zero hours.
      if (!AssigneeType.TEAM.equals(assigneeType) && startDate.isBefore(endDate)) {

          TempoUser user = userRepository.getUserByName(assigneeKey);
          
          if (user != null) {
              workloadSeconds = userScheduleManager.getRequiredSeconds(user, LocalDateRange.withEndExclusive(startDate, endDate));
          } else {
              workloadSeconds = userScheduleManager.getRequiredSecondsForDefaultSchemes(LocalDateRange.withEndExclusive(startDate, endDate));
          }          
      }
      
      return workloadSeconds / (float) SECONDS_IN_ONE_HOUR;
  }
}
