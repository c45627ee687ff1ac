/*
 * Exports a folio's team positions as CSV. export fetches the team rows first, then hands them to
 * the inherited CSV writer together with the folio's team custom fields and the user's
 * sensible-data visibility. Headers from getHeaderNames and values from toDataRow must keep the
 * same sixteen-column order. Other file types and portfolio exports get error outcomes.
 */
package com.pridedor.folio.service.importexport.team;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.attachment.FileType;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.model.expense.PositionDao;
import com.pridedor.folio.model.export.DataExport;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.ServiceException;
import com.pridedor.folio.service.api.TeamService;
import com.pridedor.folio.service.i18n.labels.Labels;
import com.pridedor.folio.service.importexport.AbstractExporterService;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.web.rest.folio.ExportRow;

import java.util.List;
import java.util.Properties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TeamExportServiceImpl extends AbstractExporterService {

    @Autowired
    private TeamService teamService;

    /**
     * Decides, per user and folio, whether sensible position data may be shown in the export.
     */
    @Autowired
    private PositionDao positionDao;

    @Override
    public ServiceOutcome<DataExport> export(FolioUser user, Folio folio, FileType fileType, Properties reportParameters) {
        // The data is fetched before the file type is checked, so even an unsupported format costs
        // a fetch and can hit the failure below.
        final ServiceOutcome<List<ExportRow>> teamExportData = teamService.getTeamExportData(user, folio);
        if (!teamExportData.isValid()) {
            // A failed fetch is thrown as ServiceException instead of being returned as an error
            // outcome like the format case.
            throw new ServiceException(teamExportData.getErrorCollection());
        }

        switch (fileType) {
            case CSV:
                // Unlike the planned revenue export, the sensible-data flag comes from the user's
                // rights on this folio.
                return ServiceOutcomeImpl.ok(exportToCsv(user, getCustomFieldColumns(folio.getCustomFieldNames(CustomFieldType.TEAM)), teamExportData.getReturnedValue(),
                        positionDao.areSensibleDataVisible(user, folio)));
            default:
                return unsupportedExportFormatError(fileType);
        }
    }

    @Override
    public ServiceOutcome<DataExport> export(final FolioUser user, final Portfolio portfolio, final FileType fileType, final Properties properties) {
        // Portfolio-level team export has no implementation and always yields the inherited error
        // outcome.
        return unimplementedExportError();
    }

    @Override
    protected List<String> toDataRow(ExportRow row, boolean canSeeSensibleData) {
        // canSeeSensibleData is not read here, so wage and the other values are passed through as
        // the row holds them.
        return Lists.newArrayList(row.getCategory(),
                row.getType(),
                row.getName(),
                row.getMember(),
                row.getDescription(),
                row.getUserKey(),
                row.getWage(),
                row.getWeight(),
                row.getWorkedHours(),
                row.getOtWorkedHours(),
                row.getStartDate(),
                row.getEndDate(),
                row.isSynchWithJIRA(),
                row.getOtRuleName(),
                row.getHolidaySchemeId(),
                row.getWorkloadSchemeId());
    }

    @Override
    protected List<String> getHeaderNames(final FolioUser user) {
        final I18n i18n = user.getI18n();
        // Sixteen localized titles aligned with toDataRow: Member heads the member, Reporter the
        // user key, Cost Rate the wage, Allocation the weight and Overtime Rule the overtime rule
        // name.
        return Lists.newArrayList(
                i18n.getText(Labels.CATEGORY.getKey()),
                i18n.getText(Labels.TYPE.getKey()),
                i18n.getText(Labels.NAME.getKey()),
                i18n.getText(Labels.MEMBER.getKey()),
                i18n.getText(Labels.DESCRIPTION.getKey()),
                i18n.getText(Labels.REPORTER.getKey()),
                i18n.getText(Labels.COST_RATE.getKey()),
                i18n.getText(Labels.ALLOCATION.getKey()),
                i18n.getText(Labels.WORKED_HOURS.getKey()),
                i18n.getText(Labels.OVERTIME_HOURS.getKey()),
                i18n.getText(Labels.START_DATE.getKey()),
                i18n.getText(Labels.END_DATE.getKey()),
                i18n.getText(Labels.SYNCHRONIZED_WITH_JIRA_WORKLOGS.getKey()),
                i18n.getText(Labels.OVERTIME_RULE.getKey()),
                i18n.getText(Labels.HOLIDAY_SCHEME_ID.getKey()),
                i18n.getText(Labels.WORKLOAD_SCHEME_ID.getKey()));
    }
}
