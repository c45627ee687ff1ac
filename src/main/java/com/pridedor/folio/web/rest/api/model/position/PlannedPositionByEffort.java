/*
 * Describes a planned position by a budgeted effort in seconds, a start date, one rate and an
 * allocation weight, instead of an explicit time frame. When filling an edit entry it builds one
 * wage starting at startDate. It also builds one allocation running from startDate to the date the
 * folio's working schedule gives for the budgeted effort, so that end date is derived, not stored.
 * validate adds an effort-required error on top of the base checks.
 */
package com.pridedor.folio.web.rest.api.model.position;

import com.atlassian.jira.util.ErrorCollection;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.web.rest.api.ApiDateAdapter;
import com.pridedor.folio.web.rest.folio.PositionEditEntry;
import com.pridedor.folio.web.rest.folio.WageEntry;
import com.pridedor.folio.web.rest.folio.team.AllocationEntry;

import java.math.BigDecimal;
import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.joda.time.LocalDate;

@XmlRootElement
public class PlannedPositionByEffort extends PlannedPosition {
    @XmlElement public Long budgetedEffortInSeconds;
    @XmlElement @XmlJavaTypeAdapter(ApiDateAdapter.class) public Date startDate;
    @XmlElement public BigDecimal rate;
    @XmlElement public BigDecimal allocation;

    public PlannedPositionByEffort() {
    }

    /**
     * Reads only the first wage, whose start date becomes startDate and whose amount becomes rate;
     * allocation stays null when no first allocation is defined.
     */
    public PlannedPositionByEffort(com.pridedor.folio.model.expense.Position position) {
        super(position);
        this.budgetedEffortInSeconds = position.getBudgetedEffort();
        this.startDate = position.getFirstWage().getStartDate().toDate();
        this.rate = position.getFirstWage().getWage();
        if (position.getFirstAllocation().isDefined()) {
            this.allocation = position.getFirstAllocation().get().getPercentage();
        }
    }

    @Override
    protected void fillTypeSpecificFields(PositionEditEntry positionEntry, FolioUser user, Folio folio, DateFormattingService datePickerHelper) {
        // Calling super first sets the localized category before the wage and allocation are
        // added.
        super.fillTypeSpecificFields(positionEntry, user, folio, datePickerHelper);

        // actual is set explicitly to false for this planned entry.
        positionEntry.actual = false;
        final WageEntry wageEntry = new WageEntry();
        wageEntry.startDate = datePickerHelper.parseDateToString(startDate);
        wageEntry.setWage(rate);
        positionEntry.setWages(Lists.newArrayList(wageEntry));
        // The end date is computed from the folio's working schedule for the effort counted from
        // startDate, so changing either value moves the allocation end. Both are used here without
        // a null check; a missing effort is reported by validate.
        final LocalDate allocationEndDate = folio.getWorkingSchedule().getEndDateForEffort(new LocalDate(startDate), budgetedEffortInSeconds);
        final AllocationEntry allocationEntry = new AllocationEntry();
        allocationEntry.startDate = datePickerHelper.parseDateToString(startDate);
        allocationEntry.endDate = datePickerHelper.parseDateToString(allocationEndDate);
        // allocation holds the first allocation's percentage and is null when the model had none.
        allocationEntry.weight = allocation;
        positionEntry.setAllocations(Lists.newArrayList(allocationEntry));
    }

    @Override
    public ErrorCollection validate(FolioUser user) {
        // Adds to the collection returned by the superclass instead of creating a new one, so base
        // errors and the effort error come back together.
        final ErrorCollection folioErrorCollection = super.validate(user);
        if (budgetedEffortInSeconds == null) {
            folioErrorCollection.addErrorMessage(user.getI18n().getText("kt.position.error.effort.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return folioErrorCollection;
    }
}
