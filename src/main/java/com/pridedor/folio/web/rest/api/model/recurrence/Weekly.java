/*
 * Converts a weekly expense recurrence into the API shape. From an Expense it takes the start date
 * through the base class and copies the end date, interval, occurrence count and the weekdays it
 * repeats on. toRecurrenceEntry emits these as a RecurrenceEntry labelled WEEKLY, with the dates
 * formatted for the user.
 */
package com.pridedor.folio.web.rest.api.model.recurrence;

import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.Frequency;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.expense.RecurrenceHelper;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.web.rest.LocalizedEnumEntry;
import com.pridedor.folio.web.rest.api.ApiDateAdapter;
import com.pridedor.folio.web.rest.folio.RecurrenceEntry;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public class Weekly extends Recurrence
{
	@XmlElement
	@XmlJavaTypeAdapter(ApiDateAdapter.class)
	public Date endDate;
    
	@XmlElement
	public int interval = 1;
	
	@XmlElement
	public int occurrences;

	@XmlElement
	public int[] recurrenceOn;

	public Weekly(){}
	
	public Weekly(Expense model)
	{
		super(model);
		// A missing end date maps to null instead of calling toDate on null.
		this.endDate = model.getEndDate() == null ? null : model.getEndDate().toDate();
		this.interval = model.getInterval();
		this.occurrences = model.getNumberOfOccurrences();
		this.recurrenceOn = RecurrenceHelper.recurrenceOnWeekDays(model.getOnWeekDays());
	}

	@Override
	public RecurrenceEntry toRecurrenceEntry(FolioUser user, DateFormattingService datePickerHelper)
	{
		final I18n i18n = user.getI18n();
		final RecurrenceEntry data = new RecurrenceEntry();
		data.frequency = LocalizedEnumEntry.create(Frequency.WEEKLY, i18n);
		data.endDate = datePickerHelper.parseDateToString(endDate);
		data.startDate = datePickerHelper.parseDateToString(startDate);
		data.interval = interval;
		data.occurrences = occurrences;
		// Assigns the same array reference, so changes to the entry's array are visible through
		// this object too.
		data.recurrenceOn = recurrenceOn;
		
		return data;
	}
}
