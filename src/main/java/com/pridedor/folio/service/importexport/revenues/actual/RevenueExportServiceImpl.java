/*
 * Exports a folio's actual revenues as CSV. export gathers the folio's revenue custom-field names
 * as extra columns, fetches the rows from RevenueService and passes both to the inherited
 * exportToCsv. getHeaderNames and toDataRow supply the fixed leading columns and must list them in
 * the same order. Portfolio exports return the unimplemented-export error outcome.
 */
package com.pridedor.folio.service.importexport.revenues.actual;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.attachment.FileType;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.model.export.DataExport;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.RevenueService;
import com.pridedor.folio.service.i18n.labels.Labels;
import com.pridedor.folio.service.importexport.AbstractExporterService;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.web.rest.folio.ExportRow;

import java.util.List;
import java.util.Properties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RevenueExportServiceImpl extends AbstractExporterService {
    @Autowired
    private RevenueService revenueService;

    @Override
    public ServiceOutcome<DataExport> export(FolioUser user, Folio folio, FileType format, Properties reportParameters) {
        switch (format) {
            case CSV:
                // Only the REVENUE custom fields of this folio become columns.
                return ServiceOutcomeImpl.ok(exportToCsv(user, getCustomFieldColumns(folio.getCustomFieldNames(CustomFieldType.REVENUE)),
                        revenueService.getRevenueExportData(user, folio).getReturnedValue(), true));
            // Any file type other than CSV gives the unsupported-format error outcome instead of
            // data.
            default:
                return unsupportedExportFormatError(format);
        }
    }

    @Override
    public ServiceOutcome<DataExport> export(FolioUser user, Portfolio portfolio, FileType fileType, Properties reportParameters) {
        return unimplementedExportError();
    }

    @Override
    protected List<String> toDataRow(ExportRow row, boolean canSeeSensibleData) {
        // Position i here must match header i in getHeaderNames. Some pairs differ by name:
        // getUserKey fills the REPORTER column, getWage fills COST_RATE, getWeight fills
        // ALLOCATION and getFrequency fills DISPLAY_RESULTS_BY. Adding or moving a value means
        // changing both lists.
        return Lists.newArrayList(
                row.getCategory(),
                row.getType(),
                row.getName(),
                row.getMember(),
                row.getAccount(),
                row.getDescription(),
                row.getUserKey(),
                row.getAmount(),
                row.getCurrencyCode(),
                row.getAmortized(),
                row.getWage(),
                row.getWeight(),
                row.getWorkedHours(),
                row.getOtWorkedHours(),
                row.getStartDate(),
                row.getEndDate(),
                row.getFrequency(),
                row.getInterval(),
                row.getOccurrences(),
                row.getRecurrenceOn(),
                row.getRecurrenceBy(),
                row.getLabels(),
                row.isSynchWithJIRA(),
                row.getOtRuleName(),
                row.getHolidaySchemeId(),
                row.getWorkloadSchemeId()
        );
    }

    @Override
    protected List<String> getHeaderNames(FolioUser user) {
        // Headers are localized with the exporting user's I18n, so the same data gets different
        // header text per user language.
        I18n i18n = user.getI18n();
        return Lists.newArrayList(i18n.getText(Labels.CATEGORY.getKey()), i18n.getText(Labels.TYPE.getKey()),
                i18n.getText(Labels.NAME.getKey()), i18n.getText(Labels.MEMBER.getKey()), i18n.getText(Labels.ACCOUNT.getKey()), i18n.getText(Labels.DESCRIPTION.getKey()),
                i18n.getText(Labels.REPORTER.getKey()), i18n.getText(Labels.AMOUNT.getKey()), i18n.getText(Labels.CURRENCY.getKey()), i18n.getText(Labels.AMORTIZED.getKey()),
                i18n.getText(Labels.COST_RATE.getKey()), i18n.getText(Labels.ALLOCATION.getKey()), i18n.getText(Labels.WORKED_HOURS.getKey()), i18n.getText(Labels.OVERTIME_HOURS.getKey()),
                i18n.getText(Labels.START_DATE.getKey()), i18n.getText(Labels.END_DATE.getKey()), i18n.getText(Labels.DISPLAY_RESULTS_BY.getKey()),
                i18n.getText(Labels.INTERVAL.getKey()), i18n.getText(Labels.OCCURRENCES.getKey()),
                i18n.getText(Labels.REPEAT_ON.getKey()), i18n.getText(Labels.REPEAT_BY.getKey()), i18n.getText(Labels.LABELS.getKey()),
                i18n.getText(Labels.SYNCHRONIZED_WITH_JIRA_WORKLOGS.getKey()), i18n.getText(Labels.OVERTIME_RULE.getKey()), i18n.getText(Labels.HOLIDAY_SCHEME_ID.getKey()),
                i18n.getText(Labels.WORKLOAD_SCHEME_ID.getKey())
        );
    }
}
