/*
 * Holds a yearly expense recurrence for the REST API. The Expense constructor fills the start date
 * through the base class and copies the end date, interval and occurrence count. toRecurrenceEntry
 * produces a RecurrenceEntry labelled YEARLY, with both dates formatted by the
 * DateFormattingService.
 */
package com.pridedor.folio.web.rest.api.model.recurrence;

import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.Frequency;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.web.rest.LocalizedEnumEntry;
import com.pridedor.folio.web.rest.api.ApiDateAdapter;
import com.pridedor.folio.web.rest.folio.RecurrenceEntry;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public class Yearly extends Recurrence
{
	@XmlElement
	@XmlJavaTypeAdapter(ApiDateAdapter.class)
	public Date endDate;

	@XmlElement
	public int interval = 1;
	
	@XmlElement
	public int occurrences;

	public Yearly(){}
	
	public Yearly(Expense model)
	{
		super(model);
		// A null end date in the model maps to null here rather than to a toDate call on null.
		this.endDate = model.getEndDate() == null ? null : model.getEndDate().toDate();
		this.interval = model.getInterval();
		this.occurrences = model.getNumberOfOccurrences();
	}

	@Override
	public RecurrenceEntry toRecurrenceEntry(FolioUser user, DateFormattingService datePickerHelper)
	{
		final I18n i18n = user.getI18n();
		final RecurrenceEntry data = new RecurrenceEntry();
		data.frequency = LocalizedEnumEntry.create(Frequency.YEARLY, i18n);
		data.startDate = datePickerHelper.parseDateToString(startDate);
		data.endDate = datePickerHelper.parseDateToString(endDate);
		data.interval = interval;
		data.occurrences = occurrences;
		
		return data;
	}
}
