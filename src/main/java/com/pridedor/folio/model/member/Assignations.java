/*
 * Holds one team member's assignations in a set ordered by comparing their folios with
 * FolioStatusComparator. Callers add assignations singly or in bulk, then read them back as a
 * list, as the distinct role ids of their positions, or as a test of whether any is active on a
 * date. merge joins two groups for the same member into a new instance.
 */
package com.pridedor.folio.model.member;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.folio.model.comparator.FolioStatusComparator;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;

/**
 * Helper class that contains a collection of {@link Assignation}s of a single team member.
 */
public class Assignations {

  private static final FolioStatusComparator FOLIO_COMPARATOR = new FolioStatusComparator();
  private String teamMember;
  /**
   * Because this is a TreeSet, an assignation whose folio compares as equal to one already held is
   * not added.
   */
  private Set<Assignation> assignations = Sets.newTreeSet(new Comparator<Assignation>() {
    @Override
    public int compare(Assignation assignation, Assignation otherAssignation) {
      return FOLIO_COMPARATOR.compare(assignation.getFolio(), otherAssignation.getFolio());
    }
  });

  public Assignations(String teamMember) {
    this.teamMember = teamMember;
  }

  public Assignations(String teamMember, List<Assignation> assignations) {
    this.teamMember = teamMember;
    setAssignations(assignations);
  }

  public String getTeamMember() {
    return teamMember;
  }

  public void addAssignation(Assignation assignation) {
    this.assignations.add(assignation);
  }

  public void setAssignations(List<Assignation> assignations) {
    // Adds to the entries already held; nothing is removed.
    this.assignations.addAll(assignations);
  }

  public List<Assignation> getAssignations() {
    // Returns a fresh list in comparator order, so changes to it leave this set untouched.
    return Lists.newArrayList(assignations);
  }

  public List<Integer> getRoles() {
    // The HashSet removes repeated role ids but leaves the order of the result unspecified.
    return Lists.newArrayList(Sets.newHashSet(Iterables.transform(assignations,
        new Function<Assignation, Integer>() {

          @Override
          public Integer apply(Assignation assignation) {
            return assignation.getPosition().getTeamRoleId();
          }

        })));
  }

  public Assignations merge(Assignations assignations) {
    // StringUtils.equals counts two null members as equal, so two groups with no member can still
    // be merged.
    if (!StringUtils.equals(this.teamMember, assignations.teamMember)) {
      throw new IllegalArgumentException("Cannot merge assignations of different members. ["
          + this.teamMember + ", " + assignations.teamMember + "]");
    }

    List<Assignation> merged = Lists.newArrayList(this.assignations);
    merged.addAll(assignations.assignations);

    // Neither input is modified.
    return new Assignations(teamMember, merged);
  }

  public boolean hasActiveAssignation(final LocalDate date) {
    return Iterables.any(this.assignations, new Predicate<Assignation>() {

      @Override
      public boolean apply(Assignation assignation) {
        return assignation.isActiveOn(date);
      }
    });
  }

}
