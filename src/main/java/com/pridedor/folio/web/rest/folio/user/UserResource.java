/*
 * Provides JSON REST endpoints under /folio/user for a user's own settings: the last version the
 * user has seen, and which custom and standard columns are shown in the default folio. Each
 * handler wraps its work in a Callable that it hands to the inherited response helper. The two
 * column toggles first ask GlobalConfigurationService for the current user's default folio. If
 * that outcome is invalid they return its error response; otherwise they pass user, folio and
 * field id to FolioUserService and answer with no content.
 */
package com.pridedor.folio.web.rest.folio.user;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.GlobalConfigurationService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.web.rest.folio.AbstractFolioResource;

import java.util.concurrent.Callable;

import javax.ws.rs.Consumes;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/folio/user")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class UserResource extends AbstractFolioResource {
	/**
	 * Only the column toggles use this, to find the default folio; the other services go to the
	 * base class.
	 */
	private GlobalConfigurationService globalConfigurationService;

	public UserResource(FolioUserService folioUserService, FolioService folioService, PortfolioService portfolioService,
						DateFormattingService datePickerHelper, GlobalConfigurationService globalConfigurationService) {
		super(folioUserService, folioService, portfolioService, datePickerHelper);
		this.globalConfigurationService = globalConfigurationService;
	}

	@PUT
    @Path("/lastseen/version/{version}")
    public Response updateLastSeenVersion(@PathParam("version") final String version) {
        // The version string goes to the service exactly as it arrives in the path, with no
        // parsing or checks here.
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                getFolioUserService().updateLastSeenVersion(getUser(), version);
                return createNoContentResponse();
            }
        });
    }

    @PUT
    @Path("/column/toggle/{fieldId}")
    public Response updateColumnToDisplay(@PathParam("fieldId") final Long fieldId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                ServiceOutcome<Folio> defaultFolioOutcome = globalConfigurationService.getDefaultFolio(getUser());
                // An invalid outcome ends the request here, so the user service is never called
                // without a folio.
                if (!defaultFolioOutcome.isValid()) {
                    return createErrorResponse(defaultFolioOutcome);
                }
                getFolioUserService().updateColumnToDisplay(getUser(), defaultFolioOutcome.getReturnedValue(), fieldId);
                return createNoContentResponse();
            }
        });
    }

    @PUT
    @Path("/stdcolumn/toggle/{fieldId}")
    public Response updateStdColumnToDisplay(@PathParam("fieldId") final String fieldId) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                ServiceOutcome<Folio> defaultFolioOutcome = globalConfigurationService.getDefaultFolio(getUser());
                if (!defaultFolioOutcome.isValid()) {
                    return createErrorResponse(defaultFolioOutcome);
                }
                getFolioUserService().updateHiddenStdFields(getUser(), defaultFolioOutcome.getReturnedValue(), fieldId);
                return createNoContentResponse();
            }
        });
    }
	
}
