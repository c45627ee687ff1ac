/*
 * Static checks that a folio has a feature a report needs: earned value management or revenue
 * tracking. Each returns an empty error collection when the feature is on. Otherwise it returns
 * one error with the VALIDATION_FAILED reason, whose text is the constant key translated through
 * the user's i18n.
 */
package com.pridedor.folio.service.report;

import static com.atlassian.jira.util.ErrorCollection.Reason.VALIDATION_FAILED;
import static com.pridedor.folio.service.ErrorCollectionUtils.anErrorMessage;
import static com.pridedor.folio.service.ErrorCollectionUtils.noErrors;

import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.user.FolioUser;

public class ReportConditions {

	public static final String REPORT_REQUIRES_EVM = "kt.folio.error.report.requires.evm";
	public static final String REPORT_REQUIRES_REVENUE = "kt.folio.error.report.requires.revenue";

	public static ErrorCollection requiresEarnedValueManagement(FolioUser user, IFolio folio) {
		if (!folio.isWithEarned()) {
			return anErrorMessage(user.getI18n().getText(REPORT_REQUIRES_EVM), VALIDATION_FAILED);
		}
		return noErrors();
	}

	public static ErrorCollection requiresRevenueTracking(FolioUser user, IFolio folio) {
		if (!folio.isWithRevenue()) {
			return anErrorMessage(user.getI18n().getText(REPORT_REQUIRES_REVENUE), VALIDATION_FAILED);
		}
		return noErrors();
	}

}
