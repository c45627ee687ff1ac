/*
 * Carries a workload scheme as a JAXB-annotated bean, like HolidaySchemeEntry, plus a weekly
 * schedule of WorkloadDayEntry items. Constructors and setWorkloadScheme copy only id, name and
 * description, so the schedule holds whatever callers or deserialization add. getWorkingDays turns
 * that schedule into WorkingDay models for the model layer. The two static factories build fixed
 * entries named from the user's localized text.
 */
package com.pridedor.folio.web.rest.tempo;

import com.google.common.collect.Lists;
import com.pridedor.core.workload.api.WorkloadScheme;
import com.pridedor.folio.model.WorkingDay;
import com.pridedor.folio.model.time.WorkingScheduleFactory;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.RestTemplate;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class WorkloadSchemeEntry extends RestTemplate {

    @XmlElement
    public Integer id;

    @XmlElement
    public String name;

    @XmlElement
    public String description;

    /**
     * Private but serialized through the field annotation; it is set only by constructors and
     * factories.
     */
    @XmlElement
    private boolean canEdit;

    /**
     * Starts empty and is never filled by this class's constructors or setters.
     */
    @XmlElement
    public List<WorkloadDayEntry> weeklySchedule = Lists.newArrayList();

    private WorkloadSchemeEntry() {
    }

    public WorkloadSchemeEntry(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public WorkloadSchemeEntry(Integer id, boolean canEdit) {
        this.id = id;
        this.canEdit = canEdit;
    }

    public WorkloadSchemeEntry(WorkloadScheme workloadScheme, boolean canEdit) {
        setWorkloadScheme(workloadScheme);
        this.canEdit = canEdit;
    }

    /**
     * Leaves canEdit and weeklySchedule untouched; a null scheme throws NullPointerException on
     * the first getter.
     */
    public void setWorkloadScheme(WorkloadScheme workloadScheme) {
        this.id = workloadScheme.getId();
        this.description = workloadScheme.getDescription();
        this.name = workloadScheme.getName();
    }

    /**
     * No id and an empty schedule; it only names member workload and is always read-only.
     */
    public static WorkloadSchemeEntry TeamMemberWorkloadScheme(FolioUser user) {
        WorkloadSchemeEntry workloadSchemeEntry = new WorkloadSchemeEntry();
        workloadSchemeEntry.name = user.getI18n().getText("kt.folio.member.workload");
        workloadSchemeEntry.canEdit = false;
        return workloadSchemeEntry;
    }

    /**
     * Takes the FOLIO_DEFAULT id instead of a stored scheme id; the description stays null.
     */
    public static WorkloadSchemeEntry FolioWorkloadScheme(FolioUser user, boolean canEdit) {
        WorkloadSchemeEntry workloadSchemeEntry = new WorkloadSchemeEntry();
        workloadSchemeEntry.id = WorkingScheduleFactory.FOLIO_DEFAULT;
        workloadSchemeEntry.name = user.getI18n().getText("kt.folio.folio.workload");
        workloadSchemeEntry.canEdit = canEdit;
        return workloadSchemeEntry;
    }

    /**
     * Builds a new list with one WorkingDay per schedule entry, in schedule order; an empty
     * schedule gives an empty list.
     */
    public List<WorkingDay> getWorkingDays() {
        List<WorkingDay> workingDays = Lists.newArrayList();
        for (WorkloadDayEntry wde : weeklySchedule) {
            workingDays.add(wde.toWorkingDay());
        }
        return workingDays;
    }
}
