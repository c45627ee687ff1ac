/*
 * Describes a planned position by its first wage and first allocation, with a budgeted effort
 * derived from that allocation. The model constructor computes the effort in seconds.
 * fillTypeSpecificFields first lets the base class set the category, then converts the stored Rate
 * and Allocation back into single-element wage and allocation lists.
 */
package com.pridedor.folio.web.rest.api.model.position;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.EffortService;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.folio.web.rest.api.model.Allocation;
import com.pridedor.folio.web.rest.api.model.Rate;
import com.pridedor.folio.web.rest.folio.PositionEditEntry;
import com.pridedor.folio.web.rest.folio.WageEntry;
import com.pridedor.folio.web.rest.folio.team.AllocationEntry;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PlannedPositionByTimeFrame extends PlannedPosition {
    @XmlElement public Long budgetedEffort;
    @XmlElement public Rate rate;
    @XmlElement public Allocation allocation;

    public PlannedPositionByTimeFrame() {
    }

    public PlannedPositionByTimeFrame(com.pridedor.folio.model.expense.Position position) {
        super(position);
        this.rate = new Rate(position.getFirstWage());
        if (position.getFirstAllocation().isDefined()) {
            // Multiplies the allocation's hours by SECONDS_PER_HOUR at scale 2, then truncates
            // with longValue. For example, 7.5 hours with 3600 seconds per hour gives 27000.00,
            // stored as 27000. Without a defined allocation, budgetedEffort and allocation both
            // stay null.
            this.budgetedEffort = MathUtils.multiply(position.getFirstAllocation().get().inHours(), EffortService.SECONDS_PER_HOUR, 2).longValue();
            this.allocation = new Allocation(position.getFirstAllocation().get());
        }
    }

    @Override
    protected void fillTypeSpecificFields(PositionEditEntry positionEntry, FolioUser user, Folio folio, DateFormattingService datePickerHelper) {
        super.fillTypeSpecificFields(positionEntry, user, folio, datePickerHelper);
        positionEntry.actual = false;
        // rate and allocation are dereferenced directly, so both must be present when this runs.
        positionEntry.setWages(Lists.newArrayList(this.rate.toWageEntry(user, datePickerHelper)));
        positionEntry.setAllocations(Lists.newArrayList(this.allocation.toAllocationEntry(user, datePickerHelper)));
    }
}
