/*
 * Converts worked-hours records to models. Date bounds become Joda LocalDate values and double
 * efforts become BigDecimal. update reverses those conversions onto an existing record, leaving
 * its id and deleted date untouched.
 */
package com.pridedor.folio.model.mappers;

import com.pridedor.folio.model.member.WorkedHours;
import com.pridedor.folio.model.member.WorkedHoursAO;

import java.math.BigDecimal;

import org.joda.time.LocalDate;
import org.springframework.stereotype.Service;

@Service
public class WorkedHoursMapper extends AbstractAOMapper<WorkedHoursAO, WorkedHours> {

    @Override
    public WorkedHours toModel(WorkedHoursAO workedHoursAO) {
        WorkedHours workedHours = new WorkedHours(workedHoursAO.getId());
        workedHours.setStartDate(new LocalDate(workedHoursAO.getStartDate()));
        workedHours.setEndDate(new LocalDate(workedHoursAO.getEndDate()));
        workedHours.setEffort(BigDecimal.valueOf(workedHoursAO.getEffort()));
        // A null overtime effort on the record becomes zero, so the model carries a number that
        // update can call doubleValue on.
        workedHours.setOtEffort(BigDecimal.valueOf(workedHoursAO.getOtEffort() != null ? workedHoursAO.getOtEffort() : 0));
        workedHours.setReporter(workedHoursAO.getReporter());
        workedHours.setDeletedDate(workedHoursAO.getDeletedDate());
        return workedHours;
    }

    @Override
    public void update(WorkedHours workedHours, WorkedHoursAO target) {
        target.setEffort(workedHours.getEffort().doubleValue());
        target.setOtEffort(workedHours.getOtEffort().doubleValue());
        target.setReporter(workedHours.getReporter());
        // Joda's toDate gives midnight at the start of that day in the default time zone.
        target.setStartDate(workedHours.getStartDate().toDate());
        target.setEndDate(workedHours.getEndDate().toDate());
    }
}
