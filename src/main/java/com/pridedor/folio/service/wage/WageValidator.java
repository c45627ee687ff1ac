/*
 * Declares the checks the wage service runs before writing or deleting wages, each returning an
 * ErrorCollection, along with the context names and message keys those errors use.
 */
package com.pridedor.folio.service.wage;

import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.WageEntry;

import java.math.BigDecimal;

public interface WageValidator {

    /**
     * Context names tie an error to the entry's start date or wage field; the constants after them
     * are text keys of the same form WageServiceImpl passes to getI18n().getText.
     */
    String WAGE_EFFECTIVE_DATE_ERROR_CONTEXT = "startDate";
    String WAGE_WAGE_ERROR_CONTEXT = "wage";
    String WAGE_EFFECTIVE_DATE_REQUIRED = "kt.wage.error.effective.date.required";
    String WAGE_OUT_OFF_RANGE = "kt.wage.error.wage.inrange";
    String WAGE_REQUIRED = "kt.error.wage.required";
    String RATE_REQUIRED = "kt.wage.error.rate.required";
    String WAGE_DELETION_NOT_PERMITTED = "kt.wage.error.can.not.delete";
    String WAGE_HAS_WORKED_HOURS_CAN_NOT_UPDATE = "kt.wage.error.has.workedhours.cant.update";
    String WAGE_HAS_ALLOCATION_CAN_NOT_UPDATE = "kt.wage.error.has.allocation.cant.update";
    String WAGE_CAN_ONLY_BE_ADDED_TO_TEAM_MEMBER = "kt.wage.error.add.team.member.only";
    String WAGE_NOT_FOUND = "kt.wage.error.not.found";
    String KT_WAGE_ERROR_DUPLICATE_ENTRY = "kt.wage.error.duplicate.entry";

    /**
     * WageServiceImpl calls this for both adds and updates, and on update merges its result into
     * that of validateUpdatedWagePeriod.
     */
    ErrorCollection validate(FolioUser user, Folio folio, Position position, WageEntry wageEntry);

    ErrorCollection validateEffectiveDate(FolioUser user, String startDate, Folio folio);

    ErrorCollection validateWage(FolioUser user, BigDecimal wage);

    ErrorCollection validateRate(FolioUser user, BigDecimal rate);

    ErrorCollection validateDuplication(FolioUser user, Folio folio, Position position, WageEntry wageEntry);

    /**
     * Checked by delete before the soft delete; any error in the result stops the deletion.
     */
    ErrorCollection canDelete(FolioUser user, Folio folio, Position position, Long wageId);

    ErrorCollection validateUpdatedWagePeriod(FolioUser user, Folio folio, Position position, WageEntry wageEntry);
}
