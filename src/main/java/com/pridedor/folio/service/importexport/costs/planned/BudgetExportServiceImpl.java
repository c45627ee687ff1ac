/*
 * Exports a folio's planned budget as CSV, optionally for a chosen baseline. export reads the
 * baseline id from the report parameters, loads the rows from BudgetService, and throws a
 * ServiceException on failure instead of returning an error outcome. The CSV custom field columns
 * combine ACTUAL and TEAM custom fields. The inherited exportToCsv pairs getHeaderNames with
 * toDataRow to lay out each line. Non-CSV formats and portfolio exports yield error outcomes.
 */
package com.pridedor.folio.service.importexport.costs.planned;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.attachment.FileType;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.model.export.DataExport;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.ServiceException;
import com.pridedor.folio.service.api.BudgetService;
import com.pridedor.folio.service.i18n.labels.Labels;
import com.pridedor.folio.service.importexport.AbstractExporterService;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.web.rest.folio.ExportRow;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BudgetExportServiceImpl extends AbstractExporterService {
    /**
     * This is the report parameter key under which callers pass the baseline to export.
     */
    public static String BASELINE_ID_PARAMETER_NAME = "baselineId";

    @Autowired
    protected BudgetService budgetService;

    @Override
    public ServiceOutcome<DataExport> export(FolioUser user, Folio folio, FileType format, Properties reportParameters) {
        // A missing or non-numeric value falls back to -1, which is then passed on as null. For
        // example, "15" asks for baseline 15, while an absent key, "abc" or "-1" all export with
        // no baseline.
        Long baselineId = NumberUtils.toLong(reportParameters.getProperty(BASELINE_ID_PARAMETER_NAME), -1);
        ServiceOutcome<List<ExportRow>> budgetExportData = budgetService.getBudgetExportData(user, folio, baselineId != -1 ? baselineId : null);
        if (!budgetExportData.isValid()) {
            // Unlike the actual export, a data failure is thrown rather than returned, so callers
            // must handle ServiceException.
            throw new ServiceException(budgetExportData.getErrorCollection());
        }

        Map<Long, String> fieldsName = folio.getCustomFieldNames(CustomFieldType.ACTUAL);
        // putAll overwrites entries with equal keys, so if an id appears in both maps the TEAM
        // name is used for its column.
        fieldsName.putAll(folio.getCustomFieldNames(CustomFieldType.TEAM));
        // Only CSV is produced. Other formats get the unsupported-format outcome, after the data
        // has already been loaded.
        switch (format) {
            case CSV:
                return ServiceOutcomeImpl.ok(
                        exportToCsv(user, getCustomFieldColumns(fieldsName), budgetExportData.getReturnedValue(), true)
                );
            default:
                return unsupportedExportFormatError(format);
        }

    }

    @Override
    public ServiceOutcome<DataExport> export(FolioUser user, Portfolio portfolio, FileType fileType, Properties reportParameters) {
        // Portfolio exports are not offered, so this always returns the unimplemented error.
        return unimplementedExportError();
    }

    /**
     * The 20 localized headers must match toDataRow position by position. Compared with the actual
     * export, they add Effort, Cost rate and Allocation and drop Issue.
     */
    @Override
    protected List<String> getHeaderNames(FolioUser user) {
        I18n i18n = user.getI18n();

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
                i18n.getText(Labels.LABELS.getKey())
        );
    }

    /**
     * Values follow header order: Reporter gets the user key, Cost rate gets the wage, Allocation
     * gets the weight, and Display results by gets the frequency.
     */
    @Override
    protected List<String> toDataRow(ExportRow row, boolean canSeeSensibleData) {
        // Labels are the only value with a null guard, and a null is written as an empty string.
        return Lists.newArrayList(
                row.getCategory(),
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
                row.getLabels() != null ? row.getLabels() : ""
        );
    }

}
