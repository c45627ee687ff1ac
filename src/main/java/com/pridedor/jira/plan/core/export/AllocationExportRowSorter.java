package com.pridedor.jira.plan.core.export;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class AllocationExportRowSorter {

  /**
   * Sort allocation export rows:
   * non-recurring rows are sorted by assignee type, then assignee name, then start, then end.
   * Each of them is followed by the recurring rows it is the parent of, sorted by start and end.
   *  
   * @param exportRowList rows to sort
   * @return sorted list
   */
  public List<AllocationExportRow> sortExportRowList(List<AllocationExportRow> exportRowList) {
    // The split and both sorts happen first, so the merge sees each part already in final order.
    List<List<AllocationExportRow>> listOfTwoLists = splitListFromRecurrences(exportRowList);
    List<AllocationExportRow> sortedMainList = sortMain(listOfTwoLists.get(0));
    List<AllocationExportRow> sortedRecurrenceList = sortRecurrences(listOfTwoLists.get(1));
    return mergeSortedLists(sortedMainList, sortedRecurrenceList);
  }

  /**
   * Split the rows into non-recurring and recurring ones
   * @param parentList
   * @return list holding the non-recurring and the recurring rows
   */
  private List<List<AllocationExportRow>> splitListFromRecurrences(List<AllocationExportRow> parentList) {
    List<List<AllocationExportRow>> listOfLists = Lists.newArrayList();
    List<AllocationExportRow> mainList = Lists.newArrayList();
    List<AllocationExportRow> recurrenceList = Lists.newArrayList();
    if (parentList != null) {
      for (AllocationExportRow row : parentList) {
        // Any value other than "false", including "" for a null flag, puts the row in the
        // recurring list. Such rows appear in the output only when a non-recurring parent claims
        // them.
        if (!row.getIsRecurring().equals("false")) {
          recurrenceList.add(row);
        } else {
          mainList.add(row);
        }
      }
    }
    listOfLists.add(mainList);
    listOfLists.add(recurrenceList);
    return listOfLists;
  }

  /**
   * Merge two lists
   * 
   * @param mainList
   * @param recurrenceList
   * @return List
   */
  private List<AllocationExportRow> mergeSortedLists(List<AllocationExportRow> mainList, List<AllocationExportRow> recurrenceList) {
    List<AllocationExportRow> returnList = Lists.newArrayList();
    if ((mainList == null) && (recurrenceList == null)) {
      return returnList;
    } else if (mainList == null) {
      return recurrenceList;
    } else if (recurrenceList == null) {
      return mainList;
    } else {
      for (AllocationExportRow row : mainList) {
        // A row with rule "NEVER" gets no children. A row with any other rule, including "", gets
        // every recurring row whose parent id string matches its own id string.
        if (row.getRecurrenceRule().equals("NEVER")) {
          returnList.add(row);
          continue;
        } else {
          returnList.add(row);
          for (AllocationExportRow row2 : recurrenceList) {
            // The match is on exported strings: a parent whose id exports as "" matches children
            // with no parent id. A recurring row whose parent is missing or already has the NEVER
            // rule is dropped from the output.
            if (row.getAllocationId().equals(row2.getParentAllocationId())) {
              returnList.add(row2);
            }
          }
        }
      }
    }
    return returnList;
  }

  /**
   * Sort main allocation list according to comparators
   * 
   * @param exportRows
   */
  protected List<AllocationExportRow> sortMain(List<AllocationExportRow> exportRows) {
    // Sorts the given list in place and returns the same list.
    Collections.sort(exportRows, AllocationExportRowComparators.byTypeNameStartAndEnd());
    return exportRows;
  }

  /**
   * Sort recurrence allocation list according to comparators
   * 
   * @param exportRows
   */
  protected List<AllocationExportRow> sortRecurrences(List<AllocationExportRow> exportRows) {
    Collections.sort(exportRows, AllocationExportRowComparators.byStartAndEnd());
    return exportRows;
  }
}
