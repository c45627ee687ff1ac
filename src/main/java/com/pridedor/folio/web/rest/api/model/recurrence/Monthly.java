/*
 * Maps a monthly expense recurrence into the API form. Built from an Expense, it takes the start
 * date through the base class and copies the end date, interval, occurrence count and the model's
 * MonthlyBy choice. toRecurrenceEntry writes them into a RecurrenceEntry labelled MONTHLY,
 * formatting both dates through the DateFormattingService and localizing the MonthlyBy value with
 * the user's I18n.
 */
package com.pridedor.folio.web.rest.api.model.recurrence;

import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.Frequency;
import com.pridedor.folio.model.expense.MonthlyBy;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.web.rest.LocalizedEnumEntry;
import com.pridedor.folio.web.rest.api.ApiDateAdapter;
import com.pridedor.folio.web.rest.folio.RecurrenceEntry;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public class Monthly extends Recurrence
{
	@XmlElement
	@XmlJavaTypeAdapter(ApiDateAdapter.class)
	public Date endDate;
    
	@XmlElement
	public int interval = 1;
	
	@XmlElement
	public int occurrences;

	@XmlElement
	public MonthlyBy recurrenceBy;

	public Monthly(){}
	
	public Monthly(Expense model)
	{
		super(model);
		// An absent end date stays null rather than failing on toDate.
		this.endDate = model.getEndDate() == null ? null : model.getEndDate().toDate();
		this.interval = model.getInterval();
		this.occurrences = model.getNumberOfOccurrences();
		this.recurrenceBy = model.getMonthlyBy();
	}

	@Override
	public RecurrenceEntry toRecurrenceEntry(FolioUser user, DateFormattingService datePickerHelper)
	{
		final I18n i18n = user.getI18n();
		final RecurrenceEntry data = new RecurrenceEntry();
		data.frequency = LocalizedEnumEntry.create(Frequency.MONTHLY, i18n);
		data.endDate = datePickerHelper.parseDateToString(endDate);
		data.startDate = datePickerHelper.parseDateToString(startDate);
		data.interval = interval;
		data.occurrences = occurrences;
		// Among the recurrence kinds, only this one sends a by-choice, and it goes out as a
		// localized enum entry rather than as its raw value.
		data.recurrenceBy = LocalizedEnumEntry.create(recurrenceBy, i18n);
		
		return data;
	}
}
