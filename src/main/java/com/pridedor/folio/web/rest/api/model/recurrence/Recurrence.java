/*
 * Abstract base for the recurrence kinds the API exposes. It holds the shared start date,
 * fromModel picks the subclass that matches an Expense's frequency, and each subclass builds its
 * own localized RecurrenceEntry. The Jackson annotations let JSON input name its concrete kind.
 */
package com.pridedor.folio.web.rest.api.model.recurrence;

import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.api.ApiDateAdapter;
import com.pridedor.folio.web.rest.folio.RecurrenceEntry;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

@XmlRootElement
@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS, include = JsonTypeInfo.As.PROPERTY, property = "kind")
@JsonSubTypes({
	@JsonSubTypes.Type(value = Once.class),
	@JsonSubTypes.Type(value = Daily.class),
	@JsonSubTypes.Type(value = Weekly.class),
	@JsonSubTypes.Type(value = Monthly.class),
	@JsonSubTypes.Type(value = Yearly.class),
})
abstract public class Recurrence extends RestTemplate
{
	@XmlElement
	@XmlJavaTypeAdapter(ApiDateAdapter.class)
	public Date startDate;
	
	public Recurrence(){}
	
	public Recurrence(Expense model)
	{
		// The expense must have a start date, because toDate is called on it without a null check.
		this.startDate = model.getStartDate().toDate();
	}
	
	public abstract RecurrenceEntry toRecurrenceEntry(FolioUser user, DateFormattingService datePickerHelper);
	
	public static Recurrence fromModel(Expense model)
	{
		switch(model.getFrequency())
		{
		case ONCE: return new Once(model);
		case DAILY: return new Daily(model);
		case WEEKLY: return new Weekly(model);
		case MONTHLY: return new Monthly(model);
		case YEARLY: return new Yearly(model);
		}
		
		// Reached only if the frequency matches none of the five cases; a null frequency throws
		// NullPointerException at the switch instead.
		return null;
	}
}
