/*
 * Declares reading, creating, updating and deleting of wages for folio positions, with each result
 * wrapped in a Jira ServiceOutcome. The writes are @Transactional, so each call commits or rolls
 * back as one unit. Several operations come in pairs. One form addresses the member by team member
 * id within a folio. The other takes a Position, or the wage id alone with no folio.
 */
package com.pridedor.folio.service.api;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.member.Wage;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.WageEntry;

import java.util.List;

public interface WageService {

	ServiceOutcome<Wage> getWage(FolioUser user, Folio folio, Long teamMemberId);

	ServiceOutcome<List<Wage>> getWages(FolioUser folioUser, Folio folio, Position position);

	@Transactional
	ServiceOutcome<Wage> addWage(FolioUser user, Folio folio, Long teamMemberId, WageEntry wageEntry);

	@Transactional
	ServiceOutcome<Wage> addWage(FolioUser user, Folio folio, Position position, WageEntry wageEntry);

	/**
	 * Returns the list of wages it created for the given position.
	 */
	@Transactional
	ServiceOutcome<List<Wage>> createDefaultWages(FolioUser user, Folio folio, Position position);

	@Transactional
	ServiceOutcome<Wage> updateWage(
		FolioUser user, Folio folio, Long teamMemberId, WageEntry wageEntry, Wage selectedWage
	);

	@Transactional
	ServiceOutcome<Wage> updateWage(FolioUser user, Long wageId, WageEntry wageEntry);

	@Transactional
	ServiceOutcome<Boolean> delete(FolioUser user, Folio folio, Long memberId, Long selectedWageID);

	@Transactional
	ServiceOutcome<Boolean> delete(FolioUser user, Long wageId);
}
