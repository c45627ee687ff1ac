/*
 * Converts WorkingDayAO records to WorkingDay models, carrying id, week day, hours and deleted
 * date. update copies week day and hours back onto a record.
 */
package com.pridedor.folio.model.mappers;

import com.pridedor.folio.model.WorkingDay;
import com.pridedor.folio.model.WorkingDayAO;

import org.springframework.stereotype.Service;

@Service
public class WorkingDayMapper extends AbstractAOMapper<WorkingDayAO, WorkingDay> {

    /**
     * The constructor is empty, and the mapper holds no fields.
     */
    public WorkingDayMapper() {
    }

    @Override
    public WorkingDay toModel(WorkingDayAO workingDayAO) {
        WorkingDay workingDay = new WorkingDay(workingDayAO.getId());
        workingDay.setWeekDay(workingDayAO.getWeekDay());
        workingDay.setHours(workingDayAO.getHours());
        workingDay.setDeletedDate(workingDayAO.getDeletedDate());
        return workingDay;
    }

    @Override
    public void update(WorkingDay workingDay, WorkingDayAO ao) {
        ao.setWeekDay(workingDay.getWeekDay());
        ao.setHours(workingDay.getHours());
    }
}
