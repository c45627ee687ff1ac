/*
 * Represents a one-time expense recurrence that holds only the start date inherited from
 * Recurrence. Its RecurrenceEntry is labelled ONCE, fixes interval and occurrences at 1 and sets
 * no end date.
 */
package com.pridedor.folio.web.rest.api.model.recurrence;

import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.Frequency;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.web.rest.LocalizedEnumEntry;
import com.pridedor.folio.web.rest.folio.RecurrenceEntry;

public class Once extends Recurrence
{
	public Once(){}
	
	public Once(Expense model)
	{
		super(model);
	}
	
	@Override
	public RecurrenceEntry toRecurrenceEntry(FolioUser user, DateFormattingService datePickerHelper)
	{
		final I18n i18n = user.getI18n();
		final RecurrenceEntry data = new RecurrenceEntry();
		data.frequency = LocalizedEnumEntry.create(Frequency.ONCE, i18n);
		data.startDate = datePickerHelper.parseDateToString(startDate);
		// No fields back these values; the ONCE kind alone implies a single occurrence.
		data.interval = 1;
		data.occurrences = 1;
		return data;
	}
}
