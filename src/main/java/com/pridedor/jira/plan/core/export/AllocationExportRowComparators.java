/*
 * Comparators that order export rows for the sorter. They form two chains built with
 * ComparatorUtils.chainedComparator, where each comparator settles only the ties left by the one
 * before it. Both chains begin with a null check that sends null rows last and returns 0
 * otherwise, so later comparators only ever see two non-null rows. Dates are compared through the
 * rows' exported strings.
 */
package com.pridedor.jira.plan.core.export;

import com.pridedor.folio.util.CollectionUtils;

import java.util.Comparator;

import org.apache.commons.collections.ComparatorUtils;
import org.joda.time.LocalDate;

public class AllocationExportRowComparators {

  public static class NullCheckComparator implements Comparator<AllocationExportRow> {
    @Override
    public int compare(AllocationExportRow o1, AllocationExportRow o2) {
      if (o1 == null) {
        return 1;
      }
      if (o2 == null) {
        return -1;  
      }
      return 0;
    }
  }
  
  public static class TypeComparator implements Comparator<AllocationExportRow> {

    @Override
    public int compare(AllocationExportRow aRow, AllocationExportRow anotherRow) {
      String aType = aRow.getAssigneeType();
      String anotherType = anotherRow.getAssigneeType();
      // A missing type arrives as "" from the getter, so it sorts after "team" and ties with any
      // other type.
      if (aType == null) {
        return anotherType == null ? 0 : 1;
      }
      if (anotherType == null) {
        return -1;
      }
      if (aType.equals(anotherType)) {
        return 0;
      }
      if ("team".equals(anotherType)) {
        return 1;
      }
      if ("team".equals(aType)) {
        return -1;
      }
      // Two different non-team types tie here, leaving their order to name, start and end.
      return 0;
    }
  }

  public static class NameComparator implements Comparator<AllocationExportRow> {

    @Override
    public int compare(AllocationExportRow aRow, AllocationExportRow anotherRow) {
      // Missing names arrive as "" from the getter, so no null reaches the collation comparison.
      return CollectionUtils.compareWithCollation(aRow.getAssigneeDisplayName(), anotherRow.getAssigneeDisplayName());
    }

  }

  public static class StartDateComparator implements Comparator<AllocationExportRow> {

    @Override
    public int compare(AllocationExportRow aRow, AllocationExportRow anotherRow) {
      return dateComparison(aRow.getStart(), anotherRow.getStart());
    }
  }

  public static class EndDateComparator implements Comparator<AllocationExportRow> {

    @Override
    public int compare(AllocationExportRow aRow, AllocationExportRow anotherRow) {
      return dateComparison(aRow.getEnd(), anotherRow.getEnd());
    }
  }

  /**
   * Used for non-recurring rows: nulls last, teams before other types, then name, then start, then
   * end.
   */
  public static Comparator<AllocationExportRow> byTypeNameStartAndEnd() {
    return ComparatorUtils.chainedComparator(new Comparator[] { 
        new NullCheckComparator(),
        new TypeComparator(),
        new NameComparator(),
        new StartDateComparator(),
        new EndDateComparator()
    });
  }

  /**
   * Used for recurring rows, which are placed under their parent, so only start and end decide
   * their order.
   */
  public static Comparator<AllocationExportRow> byStartAndEnd() {
    return ComparatorUtils.chainedComparator(new Comparator[] { 
        new NullCheckComparator(),
        new StartDateComparator(),
        new EndDateComparator()
    });
  }

  /**
   * Strings come from getStart/getEnd. An empty string, meaning a missing date, is not a valid ISO
   * date, so it is not parsed and sorts after rows that have a date.
   */
  private static int dateComparison(String aDateString, String anotherDateString) {
    boolean aMissing = "".equals(aDateString);
    boolean anotherMissing = "".equals(anotherDateString);
    if (aMissing || anotherMissing) {
      return aMissing == anotherMissing ? 0 : (aMissing ? 1 : -1);
    }
    // Both strings are yyyy-MM-dd text that the LocalDate(String) constructor parses. End strings
    // are already moved back a day, which does not change their relative order.
    LocalDate aDate = new LocalDate(aDateString);
    LocalDate anotherDate = new LocalDate(anotherDateString);
    if (aDate.isAfter(anotherDate)) {
      return 1;
    }
    if (aDate.isBefore(anotherDate)) {
      return -1;
    }
    return 0;
  }
}
