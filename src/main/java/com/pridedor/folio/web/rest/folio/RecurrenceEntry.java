/*
 * Serializable recurrence description: frequency, dates, interval, occurrences, the days it falls
 * on, display strings and payments. getRecurrenceBy maps the localized recurrenceBy entry back to
 * a MonthlyBy constant through its name.
 */
package com.pridedor.folio.web.rest.folio;

import com.pridedor.folio.model.expense.MonthlyBy;
import com.pridedor.folio.web.rest.LocalizedEnumEntry;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.cost.ExpensePaymentsEntry;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringUtils;

@XmlRootElement
public class RecurrenceEntry extends RestTemplate {

    @XmlElement
    public String displayRecurrence;
    @XmlElement
    public LocalizedEnumEntry frequency;
    @XmlElement
    public boolean canBeAmortized = false;
    @XmlElement
    public String startDate;
    @XmlElement
    public String endDate;
    @XmlElement
    public int[] recurrenceOn;
    @XmlElement
    public LocalizedEnumEntry recurrenceBy;
    @XmlElement
    public int occurrences;
    /**
     * Defaults to 1 when not sent.
     */
    @XmlElement
    public int interval = 1;
    @XmlElement
    public String shortDisplayRecurrence;
    @XmlElement
    public String displayRecurrenceWithoutDate;
    @XmlElement
    public ExpensePaymentsEntry payments;
    @XmlElement
    public boolean outOfScope;

    public MonthlyBy getRecurrenceBy() {
        // A null entry or blank name gives null; a name matching no constant makes valueOf throw
        // IllegalArgumentException.
        return recurrenceBy != null && StringUtils.isNotBlank(recurrenceBy.name) ? MonthlyBy.valueOf(recurrenceBy.name) : null;
    }
}
