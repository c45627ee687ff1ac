/*
 * Builds wage terms that pair a wage value with a weight, from Wage models, WageEntry objects or
 * parallel lists of wages and allocations. Every instance comes from the static factories, and a
 * missing wage or weight yields an empty term whose value and weight are both null. The list
 * builders reduce their inputs to two BigDecimal lists and pair them by index.
 */
package com.pridedor.folio.util.math;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.member.Allocation;
import com.pridedor.folio.model.member.Wage;
import com.pridedor.folio.web.rest.folio.WageEntry;
import com.pridedor.folio.web.rest.folio.team.AllocationEntry;

import java.math.BigDecimal;
import java.util.List;

public class WageTerm implements WeightedTerm {

  private BigDecimal weight;
  private BigDecimal value;

  private WageTerm(BigDecimal value, BigDecimal weight) {
    this.value = value;
    this.weight = weight;
  }

  public static WageTerm emptyTerm() {
    return new WageTerm(null, null);
  }

  /**
   * If either argument is null the result is an empty term, so a term built here has either both
   * fields set or neither.
   */
  public static WageTerm asTerm(BigDecimal value, BigDecimal weight) {
    if (value == null) {
      return emptyTerm();
    } else if (weight == null) {
      return emptyTerm();
    } else {
      return new WageTerm(value, weight);
    }
  }

  public static WageTerm asTerm(Wage wage) {
    if (wage == null) {
      return emptyTerm();
    } else {
      return asTerm(wage.getWage(), wage.getWeight());
    }
  }

  /**
   * Only the entry's wage amount is read, so the weight has to be passed in separately.
   */
  public static WageTerm asTerm(WageEntry wage, BigDecimal weight) {
    if (wage == null) {
      return emptyTerm();
    } else {
      return asTerm(wage.getWage(), weight);
    }
  }

  /**
   * Unlike the allocation-weighted builders, null wages are kept as empty terms, so the output has
   * one element per input.
   */
  public static List<WageTerm> wagesAsTerms(List<Wage> wages) {
    return Lists.newArrayList(Iterables.transform(wages, new Function<Wage, WageTerm>() {
      public WageTerm apply(Wage wage) {
        return WageTerm.asTerm(wage);
      }
    }));
  }

  /**
   * Lists.transform returns lazy views, so the extraction functions run on every get call inside
   * the pairing loop.
   */
  public static List<WageTerm> wageWeightedByAllocationEntriesTerms(List<WageEntry> wages, List<AllocationEntry> allocations) {
    return wageWeightedByAllocationPercentageTerms(Lists.transform(wages, new Function<WageEntry, BigDecimal>() {
      public BigDecimal apply(WageEntry wage) {
        return wage != null ? wage.getWage() : null;
      }
    }), Lists.transform(allocations, new Function<AllocationEntry, BigDecimal>() {
      public BigDecimal apply(AllocationEntry allocation) {
        return allocation != null ? allocation.weight : null;
      }
    })
    );
  }

  public static List<WageTerm> wageWeightedByAllocationTerms(List<Wage> wages, List<Allocation> allocations) {
    return wageWeightedByAllocationPercentageTerms(Lists.transform(wages, new Function<Wage, BigDecimal>() {
      public BigDecimal apply(Wage wage) {
        return wage != null ? wage.getWage() : null;
      }
    }), Lists.transform(allocations, new Function<Allocation, BigDecimal>() {
      public BigDecimal apply(Allocation allocation) {
        return allocation != null ? allocation.getPercentage() : null;
      }
    })
    );
  }

  /**
   * Mismatched sizes return an empty list instead of failing, and positions where either side is
   * null are dropped. Example: wages [100, null, 80] with allocations [0.5, 0.3, null] give a
   * single term with value 100 and weight 0.5.
   */
  public static List<WageTerm> wageWeightedByAllocationPercentageTerms(List<BigDecimal> wages, List<BigDecimal> allocations) {
    if (wages.size() != allocations.size()) {
      return Lists.newArrayList();
    }
    List<WageTerm> wageTerms = Lists.newArrayList();
    for (int i = 0; i < wages.size(); ++i) {
      BigDecimal wage = wages.get(i);
      if (wage != null && allocations.get(i) != null) {
        wageTerms.add(asTerm(wage, allocations.get(i)));
      }
    }
    return wageTerms;
  }

  @Override
  public BigDecimal weight() {
    return weight;
  }

  public BigDecimal value() {
    return value;
  }
}
