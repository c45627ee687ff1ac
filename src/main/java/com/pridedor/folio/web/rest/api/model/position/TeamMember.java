/*
 * Represents an actual, non-revenue position tied to an external team and team member. Unlike
 * ConsultingRevenue, it keeps every wage, allocation and worked-hours record from the model, not
 * just the first, plus whether user rates apply. fillTypeSpecificFields, run from the base
 * toEditEntry, copies the team ids and the user-rates flag into the entry and converts each list
 * element by element. ActualPosition then overlays the member and scheme fields.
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
import com.pridedor.folio.web.rest.folio.team.ExternalTeamEntry;
import com.pridedor.folio.web.rest.folio.workedhours.WorkedHoursEntry;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class TeamMember extends ActualPosition {
    @XmlElement public Integer teamMemberId;
    @XmlElement public Integer teamId;

    public TeamMember() {
    }

    /**
     * The lists are initialised inline, so the constructor can addAll into them and an instance
     * deserialized without these properties iterates over empty lists.
     */
    @XmlElement public List<Rate> rates = Lists.newArrayList();
    @XmlElement public List<Allocation> allocations = Lists.newArrayList();
    @XmlElement public boolean usesUserRates;
    @XmlElement public List<WorkedHours> workedHours = Lists.newArrayList();

    /**
     * Position.fromModel chooses this class for actual model positions that are not revenue; the
     * actual-versus-planned guard sits in ActualPosition.
     */
    public TeamMember(com.pridedor.folio.model.expense.Position position) {
        super(position);
        this.teamMemberId = position.getExternalTeamMemberId();
        this.teamId = position.getExternalTeamId();
        this.usesUserRates = position.isApplyingUserRates();
        this.rates.addAll(Rate.toRateList(position.getWages()));
        this.allocations.addAll(Allocation.toAllocationList(position.getAllocations()));
        this.workedHours.addAll(WorkedHours.toWorkedHoursList(position.getWorkedHours()));
    }

    @Override
    protected void fillTypeSpecificFields(PositionEditEntry positionEntry, FolioUser user, Folio folio, DateFormattingService datePickerHelper) {
        // revenue is forced to false, in line with fromModel sending revenue positions to
        // ConsultingRevenue instead.
        positionEntry.revenue = false;
        positionEntry.externalTeamMemberId = this.teamMemberId;
        // A new ExternalTeamEntry is created on every call and holds only teamId; a null teamId
        // still produces an entry.
        positionEntry.externalTeam = new ExternalTeamEntry();
        positionEntry.externalTeam.teamId = this.teamId;
        positionEntry.isApplyingUserRates = this.usesUserRates;
        // Each of the three lists is converted in its stored order and set even when empty, so the
        // entry receives empty lists rather than none.
        final List<WageEntry> wages = Lists.newArrayList();
        for (Rate rate : rates) {
            final WageEntry wageEntry = rate.toWageEntry(user, datePickerHelper);
            wages.add(wageEntry);
        }
        positionEntry.setWages(wages);
        final List<AllocationEntry> allocationEntries = Lists.newArrayList();
        for (Allocation allocation : this.allocations) {
            final AllocationEntry allocationEntry = allocation.toAllocationEntry(user, datePickerHelper);
            allocationEntries.add(allocationEntry);
        }
        positionEntry.setAllocations(allocationEntries);
        final List<WorkedHoursEntry> workedHoursEntries = Lists.newArrayList();
        for (WorkedHours worked : this.workedHours) {
            final WorkedHoursEntry workedHoursEntry = worked.toWorkedHoursEntry(user, datePickerHelper);
            workedHoursEntries.add(workedHoursEntry);
        }
        positionEntry.setWorkedHours(workedHoursEntries);
    }
}
