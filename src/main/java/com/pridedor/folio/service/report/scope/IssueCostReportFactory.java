/*
 * Contract for building issue cost report entries for a folio. One method builds an entry from
 * computed issue costs for a user. The other takes no cost data at all, only the folio, the
 * parameters and the visibility flag.
 */
package com.pridedor.folio.service.report.scope;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.IssuesCosts;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.report.scope.IssueCostReportParametersEntry;
import com.pridedor.folio.web.rest.folio.report.scope.IssuesCostEntry;

public interface IssueCostReportFactory {

  IssuesCostEntry createIssueCostReport(FolioUser user, Folio folio, IssuesCosts issuesCosts,
      IssueCostReportParametersEntry reportParameters, boolean canSeeSensibleData);

  IssuesCostEntry createEmptyIssueCostReport(
      Folio folio, IssueCostReportParametersEntry reportParameters, boolean canSeeSensibleData);
}
