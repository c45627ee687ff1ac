/*
 * Guava predicates over wages; hasEffectiveDate matches wages whose start date equals the given
 * date, and each tested wage needs a non-null start date.
 */
package com.pridedor.folio.model.member;

import com.google.common.base.Predicate;

import org.joda.time.LocalDate;

public class WagePredicates {

    public static Predicate<Wage> hasEffectiveDate(final LocalDate effectiveDate){
        return new Predicate<Wage>() {
            @Override
            public boolean apply(Wage wage) {
                return wage.getStartDate().equals(effectiveDate);
            }
        };
    }
}
