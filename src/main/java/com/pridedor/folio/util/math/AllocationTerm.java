/*
 * Wraps one BigDecimal as a Term and turns lists of allocations or allocation entries into lists
 * of such terms, one term per input element, in the same order.
 */
package com.pridedor.folio.util.math;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.member.Allocation;
import com.pridedor.folio.web.rest.folio.team.AllocationEntry;

import java.math.BigDecimal;
import java.util.List;

public class AllocationTerm implements Term {

  private BigDecimal value;

  public AllocationTerm(BigDecimal value) {
    this.value = value;
  }

  public BigDecimal value() {
    return value;
  }

  /**
   * Each Allocation's percentage becomes the term value; Lists.newArrayList copies the lazy
   * transformed view into a new list.
   */
  public static List<AllocationTerm> percentageTermsOf(List<Allocation> allocations) {
    return Lists.newArrayList(Iterables.transform(allocations, new Function<Allocation, AllocationTerm>() {
      public AllocationTerm apply(Allocation allocation) {
        return new AllocationTerm(allocation.getPercentage());
      }
    }));
  }

  public static List<AllocationTerm> percentageTermsOfAllocationEntries(List<AllocationEntry> allocations) {
    return Lists.newArrayList(Iterables.transform(allocations, new Function<AllocationEntry, AllocationTerm>() {
      public AllocationTerm apply(AllocationEntry allocation) {
        // A null entry gives a null element instead of being skipped, so the result keeps the
        // input's size and positions.
        return allocation != null ? new AllocationTerm(allocation.weight) : null;
      }
    }));
  }
}
