/*
 * Routes export requests by name to one of five FolioExporter beans. afterPropertiesSet fills the
 * name-to-exporter map after Spring has injected the fields. Both exportReport overloads wrap
 * their work in a permission command: folio browse for a folio, access-folio for a portfolio. Each
 * then validates the name and format, looks up the exporter and calls its matching export overload
 * with FileType.from(exportFormat).
 */
package com.pridedor.folio.service.importexport;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.google.common.collect.Maps;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.attachment.FileType;
import com.pridedor.folio.model.export.DataExport;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.ErrorCollectionUtils;
import com.pridedor.folio.service.api.ExportService;
import com.pridedor.folio.util.CommandWithReturn;

import java.util.Map;
import java.util.Properties;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Service;

@Service
public class ExportServiceImpl extends AbstractResultService implements ExportService, InitializingBean {
    @Resource
    private FolioExporter actualExportServiceImpl;
    @Resource
    private FolioExporter budgetExportServiceImpl;
    @Resource
    private FolioExporter revenueExportServiceImpl;
    @Resource
    private FolioExporter plannedRevenueExportServiceImpl;
    @Resource
    private FolioExporter teamExportServiceImpl;

    /**
     * Filled only in afterPropertiesSet, so lookups made before that callback find nothing.
     */
    private Map<String, FolioExporter> exportServices = Maps.newHashMap();

    @Override
    public ServiceOutcome<DataExport> exportReport(final FolioUser user, final Folio folio,
                                                   final String exportName, final String exportFormat, final Properties reportParameters) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<DataExport>>() {
            @Override
            public ServiceOutcome<DataExport> execute() throws Exception {
                ErrorCollection validationResult = validate(exportName, exportFormat);

                if (validationResult.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(validationResult, null);
                }

                // validate has already confirmed the name is a key, so this returns the exporter
                // registered under it.
                final FolioExporter folioDataExporter = exportServices.get(exportName);
                return folioDataExporter.export(user, folio, FileType.from(exportFormat), reportParameters);
            }
        });


    }

    @Override
    public ServiceOutcome<DataExport> exportReport(final FolioUser user, final Portfolio portfolio,
                                                   final String exportName, final String exportFormat, final Properties reportParameters) {

        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<DataExport>>() {
            @Override
            public ServiceOutcome<DataExport> execute() throws Exception {
                ErrorCollection validationResult = validate(exportName, exportFormat);
                if (validationResult.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(validationResult, null);
                }

                final FolioExporter exporter = exportServices.get(exportName);
                return exporter.export(user, portfolio, FileType.from(exportFormat), reportParameters);
            }
        });
    }

    /**
     * Checks run in order and return the first failure: blank name, unregistered name, blank
     * format. Keys are case-sensitive, so "Budget" is reported as not existing. Messages here are
     * fixed English text rather than localized.
     */
    private ErrorCollection validate(final String exportName, final String exportFormat) {
        if (StringUtils.isBlank(exportName)) {
            return ErrorCollectionUtils.anErrorMessage("Export name must not be empty", ErrorCollection.Reason.VALIDATION_FAILED);
        }

        if (!exportServices.containsKey(exportName)) {
            return ErrorCollectionUtils.anErrorMessage("Export " + exportName + " does not exist", ErrorCollection.Reason.VALIDATION_FAILED);
        }

        if (StringUtils.isBlank(exportFormat)) {
            return ErrorCollectionUtils.anErrorMessage("Export format must not be empty", ErrorCollection.Reason.VALIDATION_FAILED);
        }

        return ErrorCollectionUtils.noErrors();
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        exportServices.put("actual", actualExportServiceImpl);
        exportServices.put("budget", budgetExportServiceImpl);
        exportServices.put("revenue", revenueExportServiceImpl);
        exportServices.put("planned", plannedRevenueExportServiceImpl);
        exportServices.put("team", teamExportServiceImpl);
    }
}
