/*
 * Exports a folio's actual expenses as CSV. export loads the rows from BudgetService and stops
 * with that call's errors if it fails. Otherwise it hands the rows, together with columns for the
 * folio's ACTUAL custom fields, to the inherited exportToCsv, which uses getHeaderNames for the
 * header line and toDataRow for each body line. Any format other than CSV ends in an error
 * outcome, and so does every portfolio export.
 */
package com.pridedor.folio.service.importexport.costs.actual;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.attachment.FileType;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.model.export.DataExport;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.BudgetService;
import com.pridedor.folio.service.i18n.labels.Labels;
import com.pridedor.folio.service.importexport.AbstractExporterService;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.web.rest.folio.ExportRow;

import java.util.List;
import java.util.Properties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActualExportServiceImpl extends AbstractExporterService {

    @Autowired
    protected BudgetService budgetService;

    @Override
    public ServiceOutcome<DataExport> export(FolioUser user, Folio folio, FileType format, Properties reportParameters) {
        // Data is loaded before the format is checked, so a request in an unsupported format still
        // runs the expense query.
        ServiceOutcome<List<ExportRow>> actualExpenseData = budgetService.getActualExpenseData(user, folio);
        if (!actualExpenseData.isValid()) {
            // The failed outcome's errors are passed on unchanged with no value, so callers see
            // BudgetService's own messages.
            return ServiceOutcomeImpl.from(actualExpenseData.getErrorCollection(), null);
        }

        // Only CSV is handled, and any other FileType value falls to the default branch.
        switch (format) {
            case CSV:
                // Custom field columns come only from ACTUAL custom fields, whereas the planned
                // budget export also adds TEAM fields.
                return ServiceOutcomeImpl.ok(
                        exportToCsv(user, getCustomFieldColumns(folio.getCustomFieldNames(CustomFieldType.ACTUAL)), actualExpenseData.getReturnedValue(), true)
                );
            default:
                return unsupportedExportFormatError(format);
        }
    }

    @Override
    public ServiceOutcome<DataExport> export(FolioUser user, Portfolio portfolio, FileType fileType, Properties reportParameters) {
        // Portfolio-level export is not offered for actual expenses, so this always returns the
        // unimplemented error.
        return unimplementedExportError();
    }

    /**
     * The 18 headers are localized for the requesting user. They must stay in the same order as
     * the values in toDataRow, because each CSV column pairs header i with value i.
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
                i18n.getText(Labels.START_DATE.getKey()),
                i18n.getText(Labels.END_DATE.getKey()),
                i18n.getText(Labels.DISPLAY_RESULTS_BY.getKey()),
                i18n.getText(Labels.INTERVAL.getKey()),
                i18n.getText(Labels.OCCURRENCES.getKey()),
                i18n.getText(Labels.REPEAT_ON.getKey()),
                i18n.getText(Labels.REPEAT_BY.getKey()),
                i18n.getText(Labels.LABELS.getKey()),
                i18n.getText(Labels.ISSUE.getKey())
        );
    }

    /**
     * Builds one body line in header order. The Reporter column holds the user key, Display
     * results by holds the frequency, and the last column holds the linked issue. Labels are
     * passed as returned, while the planned export replaces a null label with an empty string.
     */
    @Override
    protected List<String> toDataRow(ExportRow row, boolean canSeeSensibleData) {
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
                row.getStartDate(),
                row.getEndDate(),
                row.getFrequency(),
                row.getInterval(),
                row.getOccurrences(),
                row.getRecurrenceOn(),
                row.getRecurrenceBy(),
                row.getLabels(),
                row.getIssue()
        );
    }

}
