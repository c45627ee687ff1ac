/*
 * Serves a report file for a folio or a portfolio to the logged-in user. GET is handed to POST,
 * which reads the report name and format from the request path and the target id and parameters
 * from the query. It loads the target through the folio or portfolio service and asks the report
 * export service for a DataExport. A valid export is streamed to the response with download
 * headers; an invalid outcome or any thrown exception is logged and ends in a redirect to the
 * inherited error URL.
 */
package com.pridedor.folio.servlet;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.export.DataExport;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.ErrorCollectionUtils;
import com.pridedor.folio.service.ServiceException;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.service.api.report.ReportExportService;
import com.pridedor.folio.service.report.ExportUrlResolver;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportExportServlet extends AbstractExportServlet {

    protected static final Logger logger = LoggerFactory.getLogger(ReportExportServlet.class);

    private final ExportUrlResolver reportExportUrlResolver;
    private final ReportExportService reportExportService;

    public ReportExportServlet(
            FolioUserService folioUserService,
            LoginUriProvider loginUriProvider,
            FolioService folioService,
            PortfolioService portfolioService,
            ExportUrlResolver reportExportUrlResolver,
            ReportExportService reportExportService
    ) {
        super(folioUserService, loginUriProvider, folioService, portfolioService);
        this.reportExportUrlResolver = reportExportUrlResolver;
        this.reportExportService = reportExportService;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // GET and POST take the same path, so a plain link to the export URL behaves exactly like
        // a form submission.
        doPost(req, resp);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            FolioUser loggedInUser = folioUserService.getLoggedInUser();
            // Checked before any parameter is read, so anonymous requests go to login rather than
            // failing later and landing on the error page.
            if (loggedInUser == null) {
                redirectToLogin(request, response);
                return;
            }
            // Boolean.valueOf yields true only for "true" in any letter case, so a missing or
            // unrecognised isFolio value falls through to the portfolio branch.
            Boolean isFolio = Boolean.valueOf(request.getParameter("isFolio"));
            String pathInfo = request.getPathInfo();
            String reportName = reportExportUrlResolver.parseReportName(pathInfo);
            String reportFormat = reportExportUrlResolver.parseReportFormat(pathInfo);
            String reportParameters = request.getParameter("report_parameters");
            // A missing or non-numeric id throws NumberFormatException here, which the catch below
            // turns into the error redirect.
            Long id = Long.valueOf(request.getParameter("id"));

            ServiceOutcome<DataExport> reportExportOutcome;

            if (isFolio) {
                ServiceOutcome<Folio> folio = folioService.getFolio(loggedInUser, id);
                // An invalid lookup is thrown rather than handled here, so the single catch does
                // the logging and redirect for both branches.
                if (!folio.isValid()) {
                    throw new ServiceException(folio.getErrorCollection());
                }
                reportExportOutcome = reportExportService.exportReport(loggedInUser, folio.getReturnedValue(), reportName, reportFormat,
                        reportParameters);


            } else {
                ServiceOutcome<Portfolio> portfolioServiceOutcome = portfolioService.getPortfolio(loggedInUser, id);
                if (!portfolioServiceOutcome.isValid()) {
                    throw new Exception();
                }
                Portfolio portfolio = portfolioServiceOutcome.getReturnedValue();
                reportExportOutcome = reportExportService.exportReport(loggedInUser, portfolio, reportName, reportFormat,
                        reportParameters);
            }

            // Failures reported through the outcome are logged with only their first error
            // message, while thrown exceptions are logged with their stack trace in the catch.
            if (!reportExportOutcome.isValid()) {
                logger.error("Could not provide report: {}", ErrorCollectionUtils.getFirstErrorMessage(reportExportOutcome.getErrorCollection()));
                response.sendRedirect(errorRedirectUrl);
            } else {
                DataExport reportExport = reportExportOutcome.getReturnedValue();
                // Headers are set from the export's size and MIME type before the body is written,
                // because they must precede any content sent on the stream.
                setFileDownloadHeaders(response, reportExport.size(), reportExport.getContentType().getMimeType());
                reportExport.writeContent(response.getOutputStream());
            }
        } catch (Exception e) {
            logger.error("Could not provide report.", e);
            response.sendRedirect(errorRedirectUrl);
        }
    }
}
