/*
 * Maps a revenue-bearing actual position to and from its edit entry. The model constructor keeps
 * only the first wage as a single Rate, the first allocation if one is defined, and every
 * worked-hours record as billable hours. fillTypeSpecificFields, invoked from the base
 * toEditEntry, turns these back into single-element wage and allocation lists and a worked-hours
 * list, and marks the entry as revenue.
 */
package com.pridedor.folio.web.rest.api.model.position;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.web.rest.api.model.Allocation;
import com.pridedor.folio.web.rest.api.model.Rate;
import com.pridedor.folio.web.rest.api.model.WorkedHours;
import com.pridedor.folio.web.rest.folio.PositionEditEntry;
import com.pridedor.folio.web.rest.folio.WageEntry;
import com.pridedor.folio.web.rest.folio.team.AllocationEntry;
import com.pridedor.folio.web.rest.folio.workedhours.WorkedHoursEntry;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ConsultingRevenue extends ActualPosition {
    @XmlElement public Rate rate;
    @XmlElement public Allocation allocation;

    public ConsultingRevenue() {
    }

    /**
     * Position.fromModel chooses this class for model positions that are both actual and revenue.
     */
    public ConsultingRevenue(com.pridedor.folio.model.expense.Position position) {
        super(position);
        if (!position.isActual()) {
            throw new IllegalArgumentException("Attempt to build JSON model for actual position from a planned position.");
        }
        this.rate = new Rate(position.getFirstWage());
        // When the first allocation is undefined, allocation stays null and no allocation list is
        // later set on the edit entry.
        if (position.getFirstAllocation().isDefined()) {
            this.allocation = new Allocation(position.getFirstAllocation().get());
        }
        // billableHours is initialised at its declaration, and field initialisers run before this
        // body, so it is non-null here even though it is declared below.
        this.billableHours.addAll(WorkedHours.toWorkedHoursList(position.getWorkedHours()));
    }

    @XmlElement public List<WorkedHours> billableHours = Lists.newArrayList();

    @Override
    protected void fillTypeSpecificFields(final PositionEditEntry positionEntry, final FolioUser user, final Folio folio, final DateFormattingService datePickerHelper) {
        positionEntry.revenue = true;

        // rate can be null on an instance deserialized without one, in which case setWages is
        // skipped.
        if (rate != null) {
            positionEntry.setWages(Lists.newArrayList(rate.toWageEntry(user, datePickerHelper)));
        }
        if (this.allocation != null) {
            positionEntry.setAllocations(Lists.newArrayList(allocation.toAllocationEntry(user, datePickerHelper)));
        }
        // Worked hours are always set, as an empty list when billableHours is empty.
        final List<WorkedHoursEntry> workedHoursEntries = Lists.newArrayList();
        for (WorkedHours worked : this.billableHours) {
            final WorkedHoursEntry workedHoursEntry = worked.toWorkedHoursEntry(user, datePickerHelper);
            workedHoursEntries.add(workedHoursEntry);
        }
        positionEntry.setWorkedHours(workedHoursEntries);
    }
}
