/*
 * Tracks, for one team, how much of each member's per-date availability is left once that member's
 * allocations on the same date are subtracted. Callers feed in availability with setAvailability
 * and allocations with addAllocation, and read results through getContribution and
 * getAvailability. Each write for a date recomputes the remaining contribution of every known
 * member for that date. Members are added on first use and are never removed, so the set of user
 * keys only grows.
 */
package com.pridedor.jira.plan.core.service;

import static com.google.common.collect.Maps.newHashMap;

import java.util.Collection;
import java.util.Map;

import org.joda.time.LocalDate;

//Data structure for easily tracking and exposing team contribution (allocations) beyond team availability.
public class TeamMembersContribution {

  private int teamId;
  private LocalDate startDate;
  private LocalDate endDateExclusive;
  /**
   * Keyed by user key; each value holds three date-keyed maps (availability, allocation and the
   * derived contribution), so all three maps for a user share one entry.
   */
  private Map<String, TeamMemberContribution> membersContribution;

  public TeamMembersContribution(int teamId, LocalDate startDate, LocalDate endDateExclusive) {
    this.teamId = teamId;
    this.startDate = startDate;
    this.endDateExclusive = endDateExclusive;
    this.membersContribution = newHashMap();
  }

  public int getTeamId() {
    return teamId;
  }

  public LocalDate getStartDate() {
    return startDate;
  }

  public LocalDate getEndDate() {
    return endDateExclusive;
  }

  public Collection<String> getUserKeys() {
    return membersContribution.keySet();
  }

  /**
   * Returns the member's own contribution map, the same object this class keeps writing to, so
   * later updates show through it and caller edits change the stored state; an unknown user gets a
   * new empty map that is not stored.
   */
  public Map<LocalDate, Double> getContribution(String userKey) {
    if (membersContribution.containsKey(userKey)) {
      return membersContribution.get(userKey).getMemberContribution();
    }
    return newHashMap();
  }

  public void setAvailability(String userKey, LocalDate date, double availability) {
    getOrCreateMemberContribution(userKey).setAvailability(date, availability);
    // The recalculation covers every member for this date, so a member with no data on that date
    // still gets a contribution entry of 0 written for it.
    recalculateTeamContribution(date);
  }

  public void addAllocation(String userKey, LocalDate date, double allocation) {
    double currentAllocation = getOrCreateMemberContribution(userKey).getAllocationByDate(date);
    // Allocations accumulate per date and are capped at 100, e.g. 30 then 90 gives min(120, 100) =
    // 100 rather than 120.
    getOrCreateMemberContribution(userKey).setAllocation(date, Math.min(currentAllocation + allocation, 100d));
    recalculateTeamContribution(date);
  }

  private void recalculateTeamContribution(LocalDate date) {
    Map<String, Double> teamAvailability = getAvailability(date);
    Map<String, Double> teamAllocations = getAllocation(date);
    teamAvailability.forEach((userKey, availability) -> {
      // Both maps are built from the same member keys, so get never returns null here; with
      // availability 80 and allocation 30 the contribution is 50, and with allocation 100 it is
      // max(-20, 0) = 0.
      availability = Math.max(availability - teamAllocations.get(userKey), 0d);
      setContribution(userKey, date, availability);
    });
  }

  private Map<String, Double> getAvailability(LocalDate date) {
    Map<String, Double> teamAvailability = newHashMap();
    membersContribution.forEach((userKey, memberContribution) -> {
      teamAvailability.put(userKey, memberContribution.getAvailabilityByDate(date));
    });
    return teamAvailability;
  }

  /**
   * Missing user and missing date both give 0, the same default used for the contribution
   * arithmetic.
   */
  public double getAvailability(String userKey, LocalDate date) {
    return getAvailability(userKey).getOrDefault(date, 0d);
  }

  private Map<LocalDate, Double> getAvailability(String userKey) {
    if (membersContribution.containsKey(userKey)) {
      return membersContribution.get(userKey).getMemberAvailability();
    } else {
      return newHashMap();
    }
  }

  private Map<String, Double> getAllocation(LocalDate date) {
    Map<String, Double> teamAllocations = newHashMap();
    membersContribution.forEach((userKey, memberContribution) -> {
      teamAllocations.put(userKey, memberContribution.getAllocationByDate(date));
    });
    return teamAllocations;
  }

  private void setContribution(String userKey, LocalDate date, double contribution) {
    getOrCreateMemberContribution(userKey).setMemberContribution(date, contribution);
  }

  /**
   * Lazily creates the member's entry, so a read through this path also registers the user key.
   */
  private TeamMemberContribution getOrCreateMemberContribution(String userKey) {
    if (!membersContribution.containsKey(userKey)) {
      createTeamMemberContribution(userKey);
    }
    return membersContribution.get(userKey);
  }

  private void createTeamMemberContribution(String userKey) {
    membersContribution.put(userKey, new TeamMemberContribution(teamId, userKey));
  }

  private static class TeamMemberContribution {
    private int teamId;
    private String userKey;
    private Map<LocalDate, Double> memberAvailability;
    private Map<LocalDate, Double> memberAllocations;
    private Map<LocalDate, Double> memberContribution;

    private TeamMemberContribution(int teamId, String userKey) {
      this.teamId = teamId;
      this.userKey = userKey;
      this.memberAvailability = newHashMap();
      this.memberAllocations = newHashMap();
      this.memberContribution = newHashMap();
    }

    private Map<LocalDate, Double> getMemberAvailability() {
      return memberAvailability;
    }

    private double getAvailabilityByDate(LocalDate date) {
      return memberAvailability.getOrDefault(date, 0d);
    }

    private void setAvailability(LocalDate date, double availability) {
      memberAvailability.put(date, availability);
    }

    private double getAllocationByDate(LocalDate date) {
      return memberAllocations.getOrDefault(date, 0d);
    }

    private void setAllocation(LocalDate date, double allocation) {
      memberAllocations.put(date, allocation);
    }

    private Map<LocalDate, Double> getMemberContribution() {
      return memberContribution;
    }

    private void setMemberContribution(LocalDate date, double contribution) {
      memberContribution.put(date, contribution);
    }
  }
}
