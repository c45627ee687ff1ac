/*
 * Declares baseline management for a folio: setting, listing, updating and deleting baselines as
 * BaselineEntry values, and deleting a draft for a collection type. Every method except
 * getBaselines is marked @Transactional.
 */
package com.pridedor.folio.service.api;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.BaselineEntry;

import java.util.List;

/**
 *
 * Baseline
 */
public interface BaselineService {

	/**
	 * Dotted key strings naming baseline failures; interface fields are implicitly static and
	 * final, so the modifiers add nothing.
	 */
	static final String BASELINE_MUST_BE_MODIFIED_BY_APPROVER = "kt.folio.baseline.modified.by.approver.only";
	static final String BASELINE_ALREADY_EXISTS = "kt.folio.baseline.already.exists";
	static final String BASELINE_NOT_FOUND = "kt.folio.baseline.not.found";

	@Transactional
	ServiceOutcome<BaselineEntry> setBaseline(FolioUser user, Folio folio, String writtenComments, BaselineEntry entry);

	ServiceOutcome<List<BaselineEntry>> getBaselines(FolioUser user, Folio folio, String writtenComments);

	@Transactional
	ServiceOutcome<Boolean> deleteBaseline(FolioUser user, Long baselineId);

	/**
	 * The parameter named baseline is an ExpenditureCollectionType selecting which draft to
	 * remove.
	 */
	@Transactional
	ServiceOutcome<Boolean> deleteDraft(FolioUser user, Folio folio, ExpenditureCollectionType baseline);

	@Transactional
	ServiceOutcome<BaselineEntry> updateBaseline(FolioUser user, Long id, BaselineEntry baselineToFromEntry);
}
