/*
 * Declares how an earned value report entry is built from the user, the folio, the report
 * parameters, the planned and actual folio statuses being compared, whether sensitive data may be
 * shown, and the team roles.
 */
package com.pridedor.folio.service.report.earnedvalue;

import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.IFolioStatus;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.report.earnedvalue.EarnedValueReportEntry;
import com.pridedor.folio.web.rest.folio.report.earnedvalue.EarnedValueReportParametersEntry;

public interface EarnedValueReportFactory {
    EarnedValueReportEntry createEarnedValueReport(FolioUser user, IFolio iFolio, EarnedValueReportParametersEntry params,
                                                   IFolioStatus plannedStatus, IFolioStatus actualStatus,
                                                   boolean canSeeSensibleData, TempoTeamRoles roles);
}
