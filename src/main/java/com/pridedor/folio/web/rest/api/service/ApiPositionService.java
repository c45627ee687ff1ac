/*
 * Declares the REST API's position operations: add, update, delete and read a position of a folio,
 * and attach worked hours, billable hours, rates and allocations to a position given by id. It
 * also lists a position's payments. Each method that changes data is marked with the Active
 * Objects @Transactional annotation. The two reads, getPosition and getPositionPayments, are not
 * marked.
 */
package com.pridedor.folio.web.rest.api.service;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.api.model.Allocation;
import com.pridedor.folio.web.rest.api.model.Payment;
import com.pridedor.folio.web.rest.api.model.Rate;
import com.pridedor.folio.web.rest.api.model.WorkedHours;
import com.pridedor.folio.web.rest.api.model.position.Position;

import java.util.List;

public interface ApiPositionService {

    /**
     * Returns the id of the created position.
     */
    @Transactional
    ServiceOutcome<Long> addPosition(FolioUser user, Folio folio, Position position);

    @Transactional
    ServiceOutcome<Position> updatePosition(FolioUser user, Folio folio, Position position);

    @Transactional
    ServiceOutcome<Boolean> deletePosition(FolioUser user, Long positionId);

    ServiceOutcome<Position> getPosition(FolioUser user, Long positionId);

    @Transactional
    ServiceOutcome<Long> addWorkedHoursToTeamMember(FolioUser user, Long positionId, WorkedHours workedHours);

    @Transactional
    ServiceOutcome<Long> addBillableHoursToConsultingRevenue(FolioUser user, Long positionId, WorkedHours workedHours);

    @Transactional
    ServiceOutcome<Long> addRateToTeamPosition(FolioUser user, Long positionId, Rate rate);

    @Transactional
    ServiceOutcome<Boolean> addAllocationToTeamPosition(FolioUser user, Long positionId, Allocation allocation);

    ServiceOutcome<List<Payment>> getPositionPayments(FolioUser user, Long positionId);
}
