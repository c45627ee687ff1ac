/*
 * Generates a report for a folio or portfolio and sends it as a download. doPost requires a
 * logged-in user and reads the isFolio and id request parameters. It takes the report name, format
 * and parameters from the path info and query string, loads the folio or portfolio for that user,
 * and asks ExportService for the export. A valid export is written with its content type and size.
 * Any invalid outcome or exception is logged, and the user is redirected to errorRedirectUrl.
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
import com.pridedor.folio.service.api.ExportService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.service.report.ExportUrlResolver;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servlet that generates and serves report requests.
 */
public class DataExportServlet extends AbstractExportServlet
{
    protected static final Logger logger = LoggerFactory.getLogger(DataExportServlet.class);

    private final ExportUrlResolver exportUrlResolver;
    private final ExportService exportService;

    public DataExportServlet(FolioUserService folioUserService,
                             LoginUriProvider loginUriProvider,
                             FolioService folioService,
                             PortfolioService portfolioService,
                             ExportUrlResolver exportUrlResolver,
                             ExportService exportService)
    {
        super(folioUserService, loginUriProvider, folioService, portfolioService);
        this.exportUrlResolver = exportUrlResolver;
        this.exportService = exportService;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        // GET shares POST's handling, so a plain link can request a report.
        doPost(req, resp);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        try
        {
            final FolioUser loggedInUser = folioUserService.getLoggedInUser();
            if (loggedInUser == null)
            {
                redirectToLogin(request, response);
                return;
            }

            // Boolean.valueOf yields true only for "true" in any letter case; a missing or other
            // value is false and selects the portfolio branch.
            Boolean isFolio = Boolean.valueOf((request.getParameter("isFolio")));

            final String pathInfo = request.getPathInfo();
            final String reportName = exportUrlResolver.parseReportName(pathInfo);
            final String reportFormat = exportUrlResolver.parseReportFormat(pathInfo);
            final Properties reportParameters = exportUrlResolver.parseReportParameters(request.getQueryString());
            // A missing or non-numeric id makes Long.valueOf throw NumberFormatException, which
            // the catch below turns into the error redirect.
            Long id = Long.valueOf(request.getParameter("id"));

            /*
                Generate the report.
             */
            ServiceOutcome<DataExport> dataExportOutcome;

            if (isFolio)
            {
                ServiceOutcome<Folio> folio = folioService.getFolio(loggedInUser, id);
                if (!folio.isValid())
                {
                    // Both invalid lookups throw, so the single catch logs and redirects. A folio
                    // failure carries its error collection, while a portfolio failure is a bare
                    // Exception.
                    throw new ServiceException(folio.getErrorCollection());
                }
                dataExportOutcome = exportService.exportReport(loggedInUser, folio.getReturnedValue(), reportName, reportFormat, reportParameters);
            } else {
                ServiceOutcome<Portfolio> folio = portfolioService.getPortfolio(loggedInUser, id);
                if (!folio.isValid())
                {
                    throw new Exception();
                }

                Portfolio portfolio = folio.getReturnedValue();
                dataExportOutcome = exportService.exportReport(loggedInUser, portfolio, reportName, reportFormat, reportParameters);
            }

            // An export that fails validation is logged and redirected without writing any headers
            // or content.
            if (!dataExportOutcome.isValid())
            {
                logger.error("Could not provide report.", ErrorCollectionUtils.getFirstErrorMessage(dataExportOutcome.getErrorCollection()));
                response.sendRedirect(errorRedirectUrl);
            }
            else
            {
                DataExport dataExport = dataExportOutcome.getReturnedValue();

                /*
                    Set the response headers.
                 */

                setFileDownloadHeaders(response, dataExport.size(), dataExport.getContentType().getMimeType());

                /*
                    Write the file to the response.
                 */
                dataExport.writeContent(response.getOutputStream());
            }
        }
        catch (Exception e)
        {
            // Parameter parsing, lookup and export failures all end here with a logged error and a
            // redirect.
            logger.error("Could not provide report.", e);
            response.sendRedirect(errorRedirectUrl);
        }
    }
}
