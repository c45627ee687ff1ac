/*
 * Holds a dated earned value as a count of completed units times a per-unit value, exposed through
 * DatedAmount so it can be sorted and accumulated alongside payments. The amount is computed on
 * every call rather than stored, and currency conversion returns a new instance with only the unit
 * value rescaled.
 */
package com.pridedor.folio.model.expense.matrix;

import com.pridedor.folio.model.exchangerate.CurrencyRates;
import com.pridedor.folio.model.expense.DatedAmount;

import java.io.Serializable;
import java.math.BigDecimal;

import org.joda.time.LocalDate;

import static com.pridedor.folio.util.math.MathUtils.multiply;

public class EarnedValue implements DatedAmount, Serializable {
	
	private static final long serialVersionUID = 8595196649597912884L;
	
	private LocalDate incurredDate;
	private BigDecimal earnedUnits;
	private BigDecimal earnedUnitValue;

	public EarnedValue(final LocalDate date, final BigDecimal earnedUnits,
					   final BigDecimal earnedUnitValue) {
		
		this.earnedUnits = earnedUnits;
		this.earnedUnitValue = earnedUnitValue;
		this.incurredDate = date;
	}

	public static EarnedValue earnedValue(final LocalDate date, final BigDecimal earnedUnits,
										  final BigDecimal earnedUnitValue) {
		return new EarnedValue(date, earnedUnits, earnedUnitValue);
	}

	@Override
	public LocalDate getDate() {
		return incurredDate;
	}

	@Override
	public BigDecimal getAmount() {
		// Amount is the unit value times the units; e.g. 3 units at 12.50 give 37.50.
		return multiply(earnedUnitValue, earnedUnits, 2);
	}

	@Override
	public EarnedValue convert(final CurrencyRates rates) {
		
		// The rate is looked up for the incurred date and scales only the unit value, so the units
		// stay as earned and the amount moves by the same factor.
		final BigDecimal factor = rates.forDate(incurredDate);
		
		return new EarnedValue(incurredDate, earnedUnits, multiply(earnedUnitValue, factor, 2));
	}
}
