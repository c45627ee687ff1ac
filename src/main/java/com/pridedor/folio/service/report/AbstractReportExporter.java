/*
 * Template that turns a report request into a downloadable export. It parses the parameter string
 * into the subclass's P type, fetches the data from the subclass's ReportService, and passes valid
 * data to the subclass's ExcelReportExporter. An invalid outcome is rethrown as a ServiceException
 * carrying its error collection. Any file type other than EXCEL throws
 * UnsupportedOperationException. The folio and portfolio paths are parallel and differ only in the
 * overloads they call.
 */
package com.pridedor.folio.service.report;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.attachment.FileType;
import com.pridedor.folio.model.export.DataExport;
import com.pridedor.folio.model.export.ExcelReportExport;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.ServiceException;
import com.pridedor.folio.service.api.report.ReportService;

import java.lang.reflect.ParameterizedType;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractReportExporter<P, R> implements ReportExporter {

    @Autowired
    private ReportParametersParser reportParametersParser;

    protected abstract ReportService<P, R> getReportService();

    protected abstract ExcelReportExporter<P, R> getExcelReportExporter();

    @Override
    public DataExport export(FolioUser user, Folio folio, String reportParameters, FileType fileType, boolean canSeeSensibleData, TempoTeamRoles roles) {
        // The parameter class is read reflectively on every export rather than passed in by the
        // subclass.
        Class<P> parameterType = getParameterClass();

        P parsedReportParameters = parseReportParameters(reportParameters, parameterType);
        ServiceOutcome<R> reportData = getReportService().getReport(user, folio, parsedReportParameters);
        if (!reportData.isValid()) {
            throw new ServiceException(reportData.getErrorCollection());
        }

        switch (fileType) {
            case EXCEL:
                return exportToExcel(user, folio, parsedReportParameters, reportData.getReturnedValue(), canSeeSensibleData, roles);
            default:
                throw new UnsupportedOperationException("Unsupported format: " + fileType);
        }

    }

    @Override
    public DataExport export(FolioUser user, Portfolio portfolio, String reportParameters, FileType fileType, boolean canSeeSensibleData, TempoTeamRoles roles) {
        Class<P> parameterType = getParameterClass();

        P parsedReportParameters = parseReportParameters(reportParameters, parameterType);
        ServiceOutcome<R> reportData = getReportService().getReport(user, portfolio, parsedReportParameters);
        if (!reportData.isValid()) {
            throw new ServiceException(reportData.getErrorCollection());
        }

        switch (fileType) {
            case EXCEL:
                return exportToExcel(user, portfolio, parsedReportParameters, reportData.getReturnedValue(), canSeeSensibleData, roles);
            default:
                throw new UnsupportedOperationException("Unsupported format: " + fileType);
        }

    }

    private P parseReportParameters(String reportParameters, Class<P> parameterType) {
        return reportParametersParser.parse(reportParameters, parameterType);
    }

    /**
     * Reads the first type argument of the direct superclass. For example, a class declared as
     * extending AbstractReportExporter<Foo, Bar> yields Foo.class. If a subclass sits below an
     * intermediate class that is not parameterized, the cast to ParameterizedType throws
     * ClassCastException.
     */
    private Class<P> getParameterClass() {
        return (Class<P>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
    }

    protected DataExport exportToExcel(FolioUser user, Folio folio, P reportParameters, R reportData, boolean canSeeSensibleData, TempoTeamRoles roles) {
        // A subclass returning null here has no Excel support, so even the EXCEL type is rejected.
        if (getExcelReportExporter() == null) {
            throw new UnsupportedOperationException("Unsupported format: " + FileType.EXCEL);
        }

        Workbook workbook = new HSSFWorkbook();

        // Order matters: styles first, because the exporter's style fields are null until then.
        // The parameters sheet is written last, so it follows the report sheets in the workbook.
        getExcelReportExporter().initializeStyles(workbook);
        getExcelReportExporter().exportReport(user, folio, reportParameters, reportData, workbook, canSeeSensibleData, roles);
        getExcelReportExporter().exportReportParameters(user, folio, reportParameters, reportData, workbook, roles);

        // The HSSF workbook produces the legacy .xls format.
        return new ExcelReportExport(workbook);
    }

    protected DataExport exportToExcel(FolioUser user, Portfolio portfolio, P reportParameters, R reportData, boolean canSeeSensibleData, TempoTeamRoles roles) {
        if (getExcelReportExporter() == null) {
            throw new UnsupportedOperationException("Unsupported format: " + FileType.EXCEL);
        }

        Workbook workbook = new HSSFWorkbook();

        getExcelReportExporter().initializeStyles(workbook);
        getExcelReportExporter().exportReport(user, portfolio, reportParameters, reportData, workbook, canSeeSensibleData, roles);
        getExcelReportExporter().exportReportParameters(user, portfolio, reportParameters, reportData, workbook, roles);

        return new ExcelReportExport(workbook);
    }

}
