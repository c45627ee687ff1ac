/*
 * Carries a daily expense recurrence between the domain model and the REST layer. The Expense
 * constructor takes the start date through the base class and copies the end date, interval and
 * occurrence count. toRecurrenceEntry then writes these fields into a RecurrenceEntry labelled
 * DAILY and localized for the user.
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

public class Daily extends Recurrence
{
	@XmlElement
	@XmlJavaTypeAdapter(ApiDateAdapter.class)
	public Date endDate;
    
	@XmlElement
	public int interval = 1;
	
	@XmlElement
	public int occurrences;

	public Daily(){}
	
	public Daily(Expense model)
	{
		super(model);
		// An expense without an end date leaves endDate null instead of calling toDate on null.
		this.endDate = model.getEndDate() == null ? null : model.getEndDate().toDate();
		this.interval = model.getInterval();
		this.occurrences = model.getNumberOfOccurrences();
	}

	@Override
	public RecurrenceEntry toRecurrenceEntry(FolioUser user, DateFormattingService datePickerHelper)
	{
		final I18n i18n = user.getI18n();
		final RecurrenceEntry data = new RecurrenceEntry();
		data.frequency = LocalizedEnumEntry.create(Frequency.DAILY, i18n);
		data.endDate = datePickerHelper.parseDateToString(endDate);
		data.startDate = datePickerHelper.parseDateToString(startDate);
		data.interval = interval;
		data.occurrences = occurrences;
		
		return data;
	}
}
