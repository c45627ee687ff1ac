/*
 * Maps a domain worked-hours record to an API form and back into a WorkedHoursEntry. The API form
 * holds start and end dates, regular and overtime effort, and the reporter. In the
 * WorkedHoursEntry the dates become strings produced by the formatting service. toWorkedHoursList
 * converts a batch of domain records in order.
 */
package com.pridedor.folio.web.rest.api.model;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.web.rest.api.ApiDateAdapter;
import com.pridedor.folio.web.rest.folio.UserEntry;
import com.pridedor.folio.web.rest.folio.workedhours.WorkedHoursEntry;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
public class WorkedHours extends Model {

    /**
     * The binding framework uses this constructor when it reads a request, so any field missing
     * from the body keeps its default.
     */
    public WorkedHours() {
    }

    public WorkedHours(com.pridedor.folio.model.member.WorkedHours workedHours) {
        super(workedHours);
        // Both dates must be present on the domain record, or these conversions throw.
        this.startDate = workedHours.getStartDate().toDate();
        this.endDate = workedHours.getEndDate().toDate();
        this.effort = workedHours.getEffort();
        this.otEffort = workedHours.getOtEffort();
        this.reporter = workedHours.getReporter();
    }

    @XmlElement
    @XmlJavaTypeAdapter(ApiDateAdapter.class)
    public Date startDate;

    @XmlElement
    @XmlJavaTypeAdapter(ApiDateAdapter.class)
    public Date endDate;

    @XmlElement
    public BigDecimal effort;

    /**
     * Defaults to zero, so a request body that leaves out overtime still passes a value into
     * toWorkedHoursEntry.
     */
    @XmlElement
    public BigDecimal otEffort = BigDecimal.ZERO;

    @XmlElement
    public String reporter;

    public WorkedHoursEntry toWorkedHoursEntry(final FolioUser user, final DateFormattingService datePickerHelper) {
        WorkedHoursEntry workedHoursEntry = new WorkedHoursEntry();
        workedHoursEntry.id = id;
        workedHoursEntry.startDate = datePickerHelper.parseDateToString(startDate);
        workedHoursEntry.endDate = datePickerHelper.parseDateToString(endDate);
        workedHoursEntry.setEffort(effort);
        workedHoursEntry.setOtEffort(otEffort);
        // The single reporter string is passed as both arguments of UserEntry.create.
        workedHoursEntry.reporter = UserEntry.create(reporter, reporter);
        return workedHoursEntry;
    }

    /**
     * Output keeps input order, and a null input list throws when it is iterated.
     */
    public static List<WorkedHours> toWorkedHoursList(List<com.pridedor.folio.model.member.WorkedHours> workedHoursModels) {
        List<WorkedHours> workedHoursList = Lists.newArrayList();
        for (com.pridedor.folio.model.member.WorkedHours workedHoursModel : workedHoursModels) {
            workedHoursList.add(new WorkedHours(workedHoursModel));
        }
        return workedHoursList;
    }
}
