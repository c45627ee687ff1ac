/*
 * Base class for folio REST resources: it holds the folio, portfolio and date formatting services
 * and passes the user service up to AbstractResource. Subclasses call getFolio and getPortfolio to
 * look items up for the current user from getUser. multipartResponse runs a callable and
 * serializes its result, or an error-only result, as JSON text. It sends that text in an HTTP 200
 * reply marked text/html and no-cache.
 */
package com.pridedor.folio.web.rest.folio;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.gson.Gson;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.web.rest.AbstractResource;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.ResultEntry;

import java.util.concurrent.Callable;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class AbstractFolioResource extends AbstractResource {

    private final Logger log = Logger.getLogger(getClass());

    private FolioService folioService;
    private PortfolioService portfolioService;
    private DateFormattingService datePickerHelper;

    public AbstractFolioResource(FolioUserService folioUserService, final FolioService folioService,
                                 final PortfolioService portfolioService, final DateFormattingService datePickerHelper) {
        super(folioUserService);
        this.folioService = folioService;
        this.portfolioService = portfolioService;
        this.datePickerHelper = datePickerHelper;
    }

    protected Folio getFolio(final Long folioId) {
        // Unwraps the service outcome for the current user straight to its returned value.
        return folioService.getFolio(getUser(), folioId).getReturnedValue();
    }

    protected ServiceOutcome<Portfolio> getPortfolio(final Long portfolioId) {
        return portfolioService.getPortfolio(getUser(), portfolioId);
    }

    /**
     * The success path and the failure path both answer with status 200; a failure shows only
     * through the error collection in the body.
     */
    protected Response multipartResponse(Callable<RestTemplate> callable) {
        try {
            RestTemplate result = callable.call();
            return toHtmlContentJsonResponse(result);
        }
        catch (Throwable t) {
            log.error("Error handling multipart request", t);
            ErrorCollection errors = new SimpleErrorCollection();
            FolioUser user = getUser();
            // A blank or null exception message falls back to the user's localized
            // unknown-server-error text, so the error collection is never left empty.
            if (StringUtils.isNotBlank(t.getMessage())) {
                errors.addErrorMessage(t.getMessage(), ErrorCollection.Reason.SERVER_ERROR);
            }
            else {
                errors.addErrorMessage(user.getI18n().getText("kt.server.error.unknown"),
                    ErrorCollection.Reason.SERVER_ERROR);
            }
            ResultEntry errorResult = buildErrorOnlyResult(errors);
            return toHtmlContentJsonResponse(errorResult);
        }
    }

    private Response toHtmlContentJsonResponse(Object result) {
        // Creates a new Gson instance on each call and sets the media type to text/html even
        // though the body is JSON.
        return Response.ok(new Gson().toJson(result)).type(MediaType.TEXT_HTML).cacheControl(NO_CACHE).build();
    }

    public FolioService getFolioService() {
        return folioService;
    }

    public PortfolioService getPortfolioService() {
        return portfolioService;
    }

    public DateFormattingService getDatePickerHelper() {
        return datePickerHelper;
    }
}
