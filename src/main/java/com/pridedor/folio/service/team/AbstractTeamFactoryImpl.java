package com.pridedor.folio.service.team;

import com.pridedor.folio.model.member.Allocation;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractFactory;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.web.rest.folio.team.AllocationEntry;

/**
 * Base team factory, containing utility methods that can be used in all the implementation
 * modules.
 *
 */
public class AbstractTeamFactoryImpl extends AbstractFactory {

    /**
     * Builds the REST view of one allocation, with dates formatted through the date picker helper.
     */
    protected AllocationEntry buildAllocationEntry(FolioUser user, Allocation allocation) {
        AllocationEntry allocationEntry = new AllocationEntry();
        allocationEntry.startDate = datePickerHelper.parseDateToString(allocation.getStartDate());
        allocationEntry.endDate = datePickerHelper.parseDateToString(allocation.getEndDate());
        allocationEntry.weight = allocation.getPercentage();
        allocationEntry.setCapacity(allocation.inHours());
        // Worked time is filled in only when the allocation starts on or before today;
        // otherwise it keeps the entry's initial value.
        if (DateUtils.beforeOrEquals(TimeUtils.today(), allocation.getStartDate())) {
            allocationEntry.worked = allocation.worked();
        }
        allocationEntry.id = allocation.getId();
        allocationEntry.folioName = allocation.getFolioName();
        // Marks the allocation current when today falls within its period.
        allocationEntry.isCurrent = allocation.getPeriod().contains(TimeUtils.today());
        return allocationEntry;
    }

}
