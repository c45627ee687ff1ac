/*
 * Guava predicate that is true when a date falls on the same day as any entry of a given
 * non-working day list. Both sides are turned into start-of-day date-times in the default zone
 * before comparing.
 */
package com.pridedor.folio.model;

import com.google.common.base.Predicate;

import java.util.List;

import org.joda.time.LocalDate;

public class NonWorkingDayPredicate implements Predicate<LocalDate> {

	private final List<Nwd> nonWorkingDays;

	private NonWorkingDayPredicate(List<Nwd> nonWorkingDays) {
		this.nonWorkingDays = nonWorkingDays;
	}

	/**
	 * Keeps the list it is given rather than a copy, so later changes to that list change what the
	 * predicate matches.
	 */
	public static NonWorkingDayPredicate isDateIn(List<Nwd> nonWorkingDays) {
		return new NonWorkingDayPredicate(nonWorkingDays);
	}

	@Override
	public boolean apply(LocalDate date) {
		// A null date matches nothing instead of failing.
		if (date == null) {
			return false;
		}
		for (Nwd nonWorkingDay : nonWorkingDays) {
			if (nonWorkingDay.getDate().toDateTimeAtStartOfDay().isEqual(date.toDateTimeAtStartOfDay()))
				return true;
		}
		return false;
	}
}
