/*
 * Exports a folio's planned revenues as CSV. export reads an optional baseline id from the report
 * parameters and fetches the revenue rows for that baseline, or for current planning when none is
 * given. It hands those rows, with the folio's revenue custom fields, to the inherited CSV writer.
 * That writer pairs the localized headers from getHeaderNames with each row built by toDataRow, so
 * both lists must keep the same column order. Only CSV is supported, and portfolio exports get an
 * error outcome.
 */
package com.pridedor.folio.service.importexport.revenues.planned;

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

import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PlannedRevenueExportServiceImpl extends AbstractExporterService {
    /**
     * The parameter used to build this report for a specific baseline. A null value indicates the current planning values.
     */
    public static String BASELINE_ID_PARAMETER_NAME="baselineId";

    /**
     * Service for fetching the revenue data.
     */
    @Autowired
    protected RevenueService revenueService;

    @Override
    public ServiceOutcome<DataExport> export(FolioUser user, Folio folio, FileType fileType, Properties reportParameters) {
        // A missing or non-numeric parameter parses to -1, which is then passed on as null to mean
        // current planning values. For example "12" selects baseline 12, while "abc" or an absent
        // key falls back to current values, and an explicit "-1" is treated the same way.
        // reportParameters itself must not be null, since getProperty is called on it.
        Long baselineId=NumberUtils.toLong(reportParameters.getProperty(BASELINE_ID_PARAMETER_NAME),-1L);
        switch (fileType) {
            case CSV:
                // The sensible-data flag is fixed at true, so this export does not depend on the
                // user's visibility rights the way the team export does.
                return ServiceOutcomeImpl.ok(exportToCsv(user, getCustomFieldColumns(folio.getCustomFieldNames(CustomFieldType.REVENUE)), revenueService.getPlannedRevenueExportData(user, folio, baselineId!=-1?baselineId:null).getReturnedValue(), true));
            default:
                return unsupportedExportFormatError(fileType);
        }
    }

    @Override
    public ServiceOutcome<DataExport> export(FolioUser user, Portfolio portfolio, FileType fileType, Properties properties) {
        // Portfolio-level export of planned revenues has no implementation and always yields the
        // inherited error outcome.
        return unimplementedExportError();
    }

    @Override
    protected List<String> getHeaderNames(FolioUser user) {
        final I18n i18n = user.getI18n();
        // Twenty localized titles whose positions line up with toDataRow: Reporter heads the user
        // key, Cost Rate the wage, Allocation the weight and Display Results By the frequency.
        return Lists.newArrayList(
                i18n.getText(Labels.CATEGORY.getKey()),
                i18n.getText(Labels.TYPE.getKey()),
                i18n.getText(Labels.NAME.getKey()),
                i18n.getText(Labels.ACCOUNT.getKey()),
                i18n.getText(Labels.DESCRIPTION.getKey()),
                i18n.getText(Labels.REPORTER.getKey()),
                i18n.getText(Labels.AMOUNT.getKey()),
                i18n.getText(Labels.CURRENCY.getKey()),
                i18n.getText(Labels.AMORTIZED.getKey()),
                i18n.getText(Labels.EFFORT.getKey()),
                i18n.getText(Labels.COST_RATE.getKey()),
                i18n.getText(Labels.ALLOCATION.getKey()),
                i18n.getText(Labels.START_DATE.getKey()),
                i18n.getText(Labels.END_DATE.getKey()),
                i18n.getText(Labels.DISPLAY_RESULTS_BY.getKey()),
                i18n.getText(Labels.INTERVAL.getKey()),
                i18n.getText(Labels.OCCURRENCES.getKey()),
                i18n.getText(Labels.REPEAT_ON.getKey()),
                i18n.getText(Labels.REPEAT_BY.getKey()),
                i18n.getText(Labels.LABELS.getKey()));
    }

    @Override
    protected List<String> toDataRow(ExportRow row, boolean canSeeSensibleData) {
        // canSeeSensibleData is not read here, so every column, wage included, is written as the
        // row holds it.
        return Lists.newArrayList(row.getCategory(),
                row.getType(),
                row.getName(),
                row.getAccount(),
                row.getDescription(),
                row.getUserKey(),
                row.getAmount(),
                row.getCurrencyCode(),
                row.getAmortized(),
                row.getEffort(),
                row.getWage(),
                row.getWeight(),
                row.getStartDate(),
                row.getEndDate(),
                row.getFrequency(),
                row.getInterval(),
                row.getOccurrences(),
                row.getRecurrenceOn(),
                row.getRecurrenceBy(),
                row.getLabels());
    }
}
