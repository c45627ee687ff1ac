/*
 * Converts allocation records to models and back. Dates move between java.util dates and Joda
 * LocalDate, and the percentage moves between the stored number and a BigDecimal.
 */
package com.pridedor.folio.model.mappers;

import com.pridedor.folio.model.member.Allocation;
import com.pridedor.folio.model.member.AllocationAO;

import java.math.BigDecimal;

import org.joda.time.LocalDate;
import org.springframework.stereotype.Service;

@Service
public class AllocationMapper extends AbstractAOMapper<AllocationAO, Allocation> {

    @Override
    public Allocation toModel(AllocationAO allocationAO) {
        Allocation allocation = new Allocation(allocationAO.getId());
        // Start and end dates are not null-checked, and Joda treats a null instant as the current
        // time, so a missing stored date would become today's date.
        allocation.setStartDate(new LocalDate(allocationAO.getStartDate()));
        allocation.setEndDate(new LocalDate(allocationAO.getEndDate()));
        // Going through doubleValue builds the BigDecimal from the double's shortest string form,
        // so 33.3 stays 33.3 rather than its long binary expansion.
        allocation.setPercentage(BigDecimal.valueOf(allocationAO.getPercentage().doubleValue()));
        allocation.setDeletedDate(allocationAO.getDeletedDate());

        return allocation;
    }

    @Override
    public void update(Allocation source, AllocationAO target) {
        // A model without a percentage is stored as 100.
        target.setPercentage(source.getPercentage() == null ? 100 :
                source.getPercentage().doubleValue());
        // Both dates are required here. LocalDate.toDate gives the start of that day in the JVM's
        // default time zone.
        target.setStartDate(source.getStartDate().toDate());
        target.setEndDate(source.getEndDate().toDate());
    }
}
